/*
 * One sensor reading: its type, unit, value of any kind and time, held in final fields set by the
 * constructor and only read back through getters.
 */
package com.dorritro.awareable.validator.hub;

import java.util.Date;

public class SensorData {

	private final String type;
	private final String unit;
	private final Object value;
	private final Date timestamp;

	public SensorData(String type, String unit, Object value, Date timestamp) {
		this.type = type;
		this.unit = unit;
		this.value = value;
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public Object getValue() {
		return value;
	}

	public Date getTimestamp() {
		return timestamp;
	}
}
