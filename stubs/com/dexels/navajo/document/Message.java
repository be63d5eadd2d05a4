// Stand-in for the Navajo host: a message holding properties, sub messages or array elements.
package com.dexels.navajo.document;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Message {

	private final String name;
	private final List<Object> children = new ArrayList<>();

	Message(String name) {
		this.name = name;
	}

	public Message property(String name, Object value) {
		children.add(name + " = " + value);
		return this;
	}

	public Message message(String name, Consumer<Message> body) {
		Message m = new Message(name);
		children.add(m);
		body.accept(m);
		return this;
	}

	public Message messageList(String name, Consumer<Message> body) {
		return message(name + "[]", body);
	}

	public Message element(Consumer<Message> body) {
		return message(name.replace("[]", "[" + children.size() + "]"), body);
	}

	void write(StringBuilder sb, String indent) {
		for (Object child : children) {
			if (child instanceof Message m) {
				sb.append(indent).append(m.name).append('\n');
				m.write(sb, indent + "  ");
			} else {
				sb.append(indent).append(child).append('\n');
			}
		}
	}
}
