/*
 * Stand-in for the SOAP client's simple value: a response element holding only text.
 * toString() gives that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
