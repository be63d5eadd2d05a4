// Stand-in for the Navajo host: the adapter interface the server calls.
package com.dexels.navajo.script.api;

public interface Mappable {

	void load(Access access) throws MappableException, AccessException;

	void store() throws MappableException, AccessException;

	void kill();
}
