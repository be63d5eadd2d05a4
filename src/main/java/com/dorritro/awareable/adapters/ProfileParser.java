/*
 * Parses binary sensor profiles as a Navajo adapter and writes the readings into the output
 * document. Raw bytes arrive as hex through setHexData or as a byte array through the constructor,
 * and are wrapped in a DataView. The getUint methods read numbers either at a given offset or at a
 * cursor that each read advances. Readings are collected by setValue into a list, and store, which
 * needs the Access captured in load, emits them under a ProfileData message.
 */
package com.dorritro.awareable.adapters;

import com.dexels.navajo.document.Navajo;
import com.dexels.navajo.script.api.Access;
import com.dexels.navajo.script.api.AccessException;
import com.dexels.navajo.script.api.Mappable;
import com.dexels.navajo.script.api.MappableException;
import com.dorritro.awareable.api.DataView;
import com.dorritro.awareable.api.Utils;
import com.dorritro.awareable.validator.hub.SensorData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class ProfileParser implements Mappable {

	private byte[] data;
	private DataView dataView;
	private String profileName;
	private String profileServiceName  = "default";
	private String hexData;
	private boolean littleEndian = true;
	/**
	 * Cursor for the no-argument getUint reads and for getSlice; setHexData does not reset it.
	 */
	private int index = 0;
	private  List<SensorData> sensorData = new ArrayList<>();
	private String type;
	private String unit = "na";
	private Object value;
	private Date timestamp;
	private Access myAccess;
	
	public ProfileParser() {
	}
	

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProfileServiceName(String profileServiceName) {
		this.profileServiceName = profileServiceName;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	// Every value set records a sensor reading with the current type, unit and timestamp
	public void setValue(Object value) {
		this.value = value;
		if(timestamp==null) {
			timestamp = new Date();
		}
		SensorData sd = new SensorData(type,unit,value,timestamp);
		sensorData.add(sd);
	}
	
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	public ProfileParser(byte[] data) {
		this.data = data;
		dataView = new DataView(data);
	}
	
	public void setLittleEndian(boolean littleEndian) {
		this.littleEndian = littleEndian;
	}
	public void setHexData(String s) {
		this.hexData = s;
		data = Utils.hexStringToByteArray(hexData);
		dataView = new DataView(data);
	}
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The slice starts at the cursor, not at zero. The new parser starts with little-endian order
	 * and index 0, whatever this one's settings are.
	 */
	public ProfileParser getSlice(Integer sliceLength) {
		return new ProfileParser(dataView.slice(index, sliceLength));
	}

	/**
	 * Offset reads leave the cursor untouched.
	 */
	public int getUint8(Integer offset) {
		return dataView.getUint8(offset);
	}
	
	public int getUint16(Integer offset) {
		return dataView.getUint16(offset, littleEndian);
	}
	
	public int getUint32(Integer offset) {
		return dataView.getUint32(offset, littleEndian);
	}

	public int getUint8() {
		int result = dataView.getUint8(index);
		index = index + 1;
		return result;
	}
	
	/**
	 * The cursor moves by the width read: with index 3, this reads at offset 3 and leaves index at
	 * 5.
	 */
	public int getUint16() {
		int result = dataView.getUint16(index, littleEndian);
		index = index + 2;
		return result;
	}
	
	public int getUint32() {
		int result = dataView.getUint32(index, littleEndian);
		index = index + 4;
		return result;
	}
		
	@Override
	public void load(Access access) throws MappableException, AccessException {
		this.myAccess = access;
		
	}


	@Override
	public void store() throws MappableException, AccessException {
		Navajo out = myAccess.getOutDoc();
		out.message("ProfileData", m ->{
			m.property("ProfileName", profileName);
			m.property("ProfileServiceName", profileServiceName);
			m.messageList("SensorData",  e -> {
				// Each reading becomes one element of the SensorData list, in the order setValue
				// was called.
				for(SensorData sd : sensorData) {
					e.element(s -> {
						s.property("Type",sd.getType());
						s.property("Value",sd.getValue());
						s.property("Unit",sd.getUnit());
						s.property("Timestamp",sd.getTimestamp());
					});
				}
			});
		});
		
	}


	@Override
	public void kill() {
		
	}

}
