/*
 * Tests ProfileParser reading unsigned values from hex text, both at a moving index and at fixed
 * offsets, in either byte order. It also covers slicing and writing the collected readings into an
 * Access's out document. The helper sets hex data without calling load, and the first two tests
 * show this is enough for reading.
 */
package com.dorritro.awareable.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dexels.navajo.script.api.Access;

import java.util.Date;

import org.junit.jupiter.api.Test;

class ProfileParserTest {

	private static ProfileParser parser(String hex) {
		ProfileParser p = new ProfileParser();
		p.setHexData(hex);
		return p;
	}

	@Test
	void readsOnFromIndexAndAtOffsetsInBothByteOrders() {
		// The bytes are 01 34 12 78 56 34 12 FF, and little endian is the default. Index reads
		// take 01, then 0x1234, then 0x12345678, leaving FF. Offset reads leave the index where it
		// is; after the switch to big endian, index 2 reads 12 78 as 0x1278.
		ProfileParser p = parser("01:34:12 78 56 34 12 FF");
		assertEquals(1, p.getUint8());
		assertEquals(0x1234, p.getUint16());
		assertEquals(0x12345678, p.getUint32());
		assertEquals(255, p.getUint8());
		assertEquals(0x1234, p.getUint16(1));
		assertEquals(0x12345678, p.getUint32(3));
		p.setLittleEndian(false);
		assertEquals(0x3412, p.getUint16(1));
		assertEquals(0x78563412, p.getUint32(3));
		p.setIndex(2);
		assertEquals(0x1278, p.getUint16());
		assertEquals(0x56, p.getUint8());
	}

	@Test
	void sliceReadsFromItsOwnStartAndLeavesTheIndex() {
		ProfileParser p = parser("01:34:12:78:56:34:12");
		p.setIndex(1);
		// The slice is expected to start at the parent's index 1 and cover 34 12, which reads as
		// 4660. The parent still reads 0x34, so slicing must not move its index.
		ProfileParser slice = p.getSlice(2);
		assertEquals(4660, slice.getUint16());
		assertEquals(0x34, slice.getUint8(0));
		assertEquals(0x34, p.getUint8());
	}

	@Test
	void storeWritesOneSensorDataElementPerValue() throws Exception {
		Access access = new Access();
		// 15 is 21 and E8 03 little endian is 1000. Each setValue after setType and setUnit is
		// expected to add one SensorData element, and ProfileServiceName defaults to "default".
		ProfileParser p = parser("15:E8:03");
		p.load(access);
		p.setProfileName("climate");
		Date at = new Date(0);
		p.setTimestamp(at);
		p.setType("temperature");
		p.setUnit("C");
		p.setValue(p.getUint8());
		p.setType("pressure");
		p.setUnit("hPa");
		p.setValue(p.getUint16());
		p.store();
		assertEquals("ProfileData\n"
				+ "  ProfileName = climate\n"
				+ "  ProfileServiceName = default\n"
				+ "  SensorData[]\n"
				+ "    SensorData[0]\n"
				+ "      Type = temperature\n"
				+ "      Value = 21\n"
				+ "      Unit = C\n"
				+ "      Timestamp = " + at + "\n"
				+ "    SensorData[1]\n"
				+ "      Type = pressure\n"
				+ "      Value = 1000\n"
				+ "      Unit = hPa\n"
				+ "      Timestamp = " + at + "\n", access.getOutDoc().toString());
	}
}
