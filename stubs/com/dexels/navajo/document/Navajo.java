// Stand-in for the Navajo host: a document of messages, shown as indented text.
package com.dexels.navajo.document;

import java.util.function.Consumer;

public class Navajo {

	private final Message root = new Message(null);

	public Navajo message(String name, Consumer<Message> body) {
		root.message(name, body);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		root.write(sb, "");
		return sb.toString();
	}
}
