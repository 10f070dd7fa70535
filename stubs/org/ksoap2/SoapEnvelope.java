/*
 * Stand-in for the SOAP client's envelope versions. Only SOAP 1.2 is used by the app.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER12 = 120;
}
