// Stand-in for the Navajo host: binary content of a document.
package com.dexels.navajo.document.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Binary {

	private byte[] data = new byte[0];
	private ByteArrayOutputStream out;

	public Binary() {
	}

	public Binary(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return out != null ? out.toByteArray() : data;
	}

	public InputStream getDataAsStream() {
		return new ByteArrayInputStream(getData());
	}

	public OutputStream getOutputStream() {
		out = new ByteArrayOutputStream();
		return out;
	}
}
