/*
 * Stand-in for the SOAP client's byte[] marshaller. The envelope always writes byte[] values
 * as base64, so registering changes nothing.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
	}
}
