/*
 * Stand-in for the SOAP client's HTTP header pair: one extra request header that
 * HttpTransportSE.call sends with the request.
 */
package org.ksoap2;

public class HeaderProperty {

	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
