/*
 * Stand-in for the SOAP client's envelope: holds the outgoing SoapObject (bodyOut), writes it
 * as a SOAP 1.2 request, and reads a SOAP 1.2 response into bodyIn (a SoapObject whose
 * properties are the response element's children: text-only children as SoapPrimitive,
 * children with child elements as nested SoapObject).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {

	private static final String SOAP12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

	public Object bodyOut;
	public Object bodyIn;
	public boolean dotNet;
	/**
	 * Neither flag is read in this stub, so no request ever carries xsi:type attributes; in
	 * ksoap2, dotNet changes how the request's namespaces are written and implicitTypes turns type
	 * attributes off.
	 */
	public boolean implicitTypes;

	/**
	 * Only SoapEnvelope.VER12 is written.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first property of the response (the method's Result), or null when it has none.
	 */
	public Object getResponse() {
		// With several response properties this stub returns only the first, whereas ksoap2
		// returns all of them in a Vector.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).propertyValues.get(0);
		}
		return null;
	}

	/**
	 * The request document: xmlVersionTag followed by the envelope around bodyOut.
	 */
	public String writeRequest(String xmlVersionTag) {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append(xmlVersionTag);
		sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		sb.append(" xmlns:soap12=\"").append(SOAP12_NAMESPACE).append("\">");
		sb.append("<soap12:Body>");
		sb.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\" />");
				continue;
			}
			String text;
			if (value instanceof byte[]) {
				text = Base64.getEncoder().encodeToString((byte[]) value);
			}
			else {
				text = escape(value.toString());
			}
			sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
		}
		sb.append("</").append(request.name).append('>');
		sb.append("</soap12:Body></soap12:Envelope>");
		return sb.toString();
	}

	/**
	 * Reads a response document into bodyIn. A SOAP Fault is thrown as an IOException.
	 */
	public void parseResponse(String xml) throws IOException, XmlPullParserException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new XmlPullParserException("Unreadable SOAP response: " + e.getMessage());
		}
		Element body = firstChildElement(document.getDocumentElement(), "Body");
		if (body == null) {
			throw new XmlPullParserException("SOAP response has no Body");
		}
		Element response = firstChildElement(body, null);
		if (response == null) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		}
		bodyIn = read(response);
	}

	private static SoapObject read(Element element) {
		SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			if (firstChildElement(child, null) != null) {
				result.addProperty(child.getLocalName(), read(child));
			}
			else {
				result.addProperty(child.getLocalName(), new SoapPrimitive(child.getTextContent()));
			}
		}
		return result;
	}

	private static Element firstChildElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\r':
					sb.append("&#13;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
