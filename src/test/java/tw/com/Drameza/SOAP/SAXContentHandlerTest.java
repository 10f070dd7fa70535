/*
 * Parses a member plan XML document with the JDK's SAX parser and the app's content handler, and
 * checks that each field lands in the plan data object with the right type: integers, a boolean
 * gender read from "1", a float height and plain strings.
 */
package tw.com.Drameza.SOAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class SAXContentHandlerTest {

	@Test
	public void readsMemberPlan() throws Exception {
		String xml = "<MemberPlan><MemberPlanId>7</MemberPlanId><Age>41</Age><Gender>1</Gender>"
				+ "<Height>172.5</Height><FtWeight>70</FtWeight><TgWeight>65</TgWeight>"
				+ "<BloodType>A</BloodType><MenstrualCycle>28</MenstrualCycle>"
				+ "<StartDate>2026/11/02</StartDate><BloodID>1</BloodID></MemberPlan>";
		SAXContentHandler handler = new SAXContentHandler();
		// The handler fills its plan object while the parser walks the elements; it is read only
		// after parsing ends.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		MemberPlanDataTable plan = handler.getMemberPlanDataTable();
		assertEquals(7, plan.getMemberPlanId());
		assertEquals(41, plan.getAge());
		// A gender value of "1" comes out as true.
		assertTrue(plan.getGender());
		assertEquals(172.5f, plan.getHeight(), 0.001f);
		assertEquals("A", plan.getBloodType());
		assertEquals("2026/11/02", plan.getStartDate());
		assertEquals(1, plan.getBloodID());
	}
}
