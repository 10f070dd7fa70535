package tw.com.Drameza.SOAP;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parsing the XML to object which match to the response of SOAP. 
 *
 */
public class SAXContentHandler extends DefaultHandler {
	
	/** The stack for tag name. */
	private Stack<String> tagStack = new Stack<String>();
	
	/** The text collected for the current tag. */
	private StringBuilder textBuffer = new StringBuilder();
	
	/** The member plan data table. */
	private MemberPlanDataTable memberPlanDataTable;
	
	/**
	 * Gets the member plan data table.
	 *
	 * @return the member plan data table
	 */
	public MemberPlanDataTable getMemberPlanDataTable() {
		// Returns null until a parse has started.
		return this.memberPlanDataTable;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Initial the object.
		this.memberPlanDataTable = new MemberPlanDataTable();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
				throws SAXException {
		// Collect the tag value; the parser may deliver it in several pieces.
		this.textBuffer.append(ch, start, length);
	}
	
	/**
	 * Sets the value of the current tag from the collected text.
	 */
	private void setTagValue() {
		// Set the tag value.
		String chars = this.textBuffer.toString().trim();
		// After trim, whitespace-only text is empty and is skipped.
		// Non-numeric text under a numeric tag makes Integer.valueOf or Float.valueOf
		// throw NumberFormatException out of the parse.
		if (chars.length() > 0) {
			// The current tag name.
			String tagName = this.tagStack.peek();
			
			// The first six tags match case-sensitively; the later ones use equalsIgnoreCase.
			if (tagName.equals("Age")){				
				this.memberPlanDataTable.setAge(Integer.valueOf(chars));
			} else if(tagName.equals("Gender")){
				this.memberPlanDataTable.setGender(chars.equals("1"));
			} else if (tagName.equals("Height")) {
				this.memberPlanDataTable.setHeight(Float.valueOf(chars));
			}else if (tagName.equals("FtWeight")) {
				this.memberPlanDataTable.setFtWeight(Float.valueOf(chars));
			}else if (tagName.equals("TgWeight")) {
				this.memberPlanDataTable.setTgWeight(Float.valueOf(chars));
			} else if (tagName.equals("MemberPlanId")) {
				this.memberPlanDataTable.setMemberPlanId(Integer.valueOf(chars));				
			} else if (tagName.equalsIgnoreCase("BloodType")){
				this.memberPlanDataTable.setBloodType(chars);
			} else if (tagName.equalsIgnoreCase("MenstrualCycle")){
				this.memberPlanDataTable.setMenstrualCycle(chars);
			}else if (tagName.equalsIgnoreCase("StartDate")){
				this.memberPlanDataTable.setStartDate(chars);
			} else if (tagName.equalsIgnoreCase("BloodID")){
				this.memberPlanDataTable.setBloodID(Integer.valueOf(chars));
			}
			
			
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching uses qName, so a prefixed name such as "x:Age" does not hit any branch.
		this.textBuffer.setLength(0);
		this.tagStack.push(qName);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Popping on every end tag keeps the stack in step with nesting, so peek when setting
		// the tag value sees the right element.
		this.setTagValue();
		this.textBuffer.setLength(0);
		this.tagStack.pop();
	}
}
