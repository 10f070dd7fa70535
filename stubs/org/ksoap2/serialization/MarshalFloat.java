/*
 * Stand-in for the SOAP client's float/double marshaller. The envelope always writes Float
 * and Double values as their decimal text, so registering changes nothing.
 */
package org.ksoap2.serialization;

public class MarshalFloat {

	public void register(SoapSerializationEnvelope envelope) {
	}
}
