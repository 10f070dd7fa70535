/*
 * Stand-in for the SOAP client's structured value: a named element with an ordered list of
 * named properties. It is the request (method name plus parameters) and the parsed response
 * (the <Method>Response element with one property per child element).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
	}

	/**
	 * Returns the first property with this name, or null when there is none.
	 */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		return index < 0 ? null : propertyValues.get(index);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}
}
