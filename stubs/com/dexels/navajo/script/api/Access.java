// Stand-in for the Navajo host: one access of a script, with its user and out document.
package com.dexels.navajo.script.api;

import com.dexels.navajo.document.Navajo;

public class Access {

	private String username;
	private final Navajo outDoc = new Navajo();

	public Access() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Navajo getOutDoc() {
		return outDoc;
	}
}
