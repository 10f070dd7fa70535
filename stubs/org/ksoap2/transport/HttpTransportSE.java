/*
 * Stand-in for the SOAP client's HTTP transport: call() POSTs the envelope's SOAP 1.2 request
 * to the URL given at construction and reads the reply into the envelope. requestDump and
 * responseDump keep the raw texts of the last call.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;
	private String xmlVersionTag = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
		// Both dumps are filled on every call whatever debug holds, whereas ksoap2's transport
		// keeps them only when debug is true.
		requestDump = envelope.writeRequest(xmlVersionTag);
		responseDump = "";
		byte[] request = requestDump.getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				responseDump = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			}
			if (status >= 400) {
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + responseDump);
			}
		}
		finally {
			connection.disconnect();
		}
		envelope.parseResponse(responseDump);
	}
}
