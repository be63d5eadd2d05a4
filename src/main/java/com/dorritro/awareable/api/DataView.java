/*
 * Reads unsigned 8, 16 and 32-bit values, or copies byte ranges, at given offsets of a fixed byte
 * array in either byte order.
 */
package com.dorritro.awareable.api;

import java.util.Arrays;

public class DataView {

	private final byte[] data;

	public DataView(byte[] data) {
		this.data = data;
	}

	public byte[] slice(int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public int getUint8(int offset) {
		return data[offset] & 255;
	}

	public int getUint16(int offset, boolean littleEndian) {
		return (int) read(offset, 2, littleEndian);
	}

	public int getUint32(int offset, boolean littleEndian) {
		return (int) read(offset, 4, littleEndian);
	}

	/**
	 * Bytes are taken highest first, so little endian starts at the last one: 34 12 gives 0x1234.
	 */
	private long read(int offset, int length, boolean littleEndian) {
		long result = 0;
		for (int i = 0; i < length; i++) {
			int b = getUint8(littleEndian ? offset + length - 1 - i : offset + i);
			result = result << 8 | b;
		}
		return result;
	}
}
