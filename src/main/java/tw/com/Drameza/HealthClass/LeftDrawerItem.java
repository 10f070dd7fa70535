package tw.com.Drameza.HealthClass;

/**
 * Class to save information of left drawer layout item ==> if data_type == 4, means it's a note.
 *
 */
public class LeftDrawerItem {
	
	/**
	 * Type picked by the constructor that was called. LeftDrawerAdapter.getView switches on it,
	 * handling 0 to 6.
	 */
	int m_intType;
	/** Title1 of item */
	String m_strTitle1;
	/** Title2 of item */
	String m_strTitle2;
	/** Title3 of item */
	String m_strTitle3;
	/** Icon resource ID */
	int m_intIconID;
	/** Icon Resource ID */
	int m_intTitleIconID;
	/** Add button resource ID */
	int m_intBtnAddID;
	/**
	 * Constructor for type 0 (empty title) or type 1 item
	 * @param strTitle Title
	 */
	public LeftDrawerItem(String strTitle) {
		m_strTitle1 = strTitle;
		// An empty title makes a type 0 spacer row. A null title throws NullPointerException here.
		if (strTitle.equals(""))
		{
			m_intType = 0;
		}
		else
		{
			m_intType = 1;
		}
	}
	/**
	 * Constructor for type 2 item
	 * @param strTitle Title
	 * @param intTitleIcon Icon resource ID
	 */
	public LeftDrawerItem(String strTitle, int intTitleIcon) {
		m_strTitle2 = strTitle;
		m_intIconID = intTitleIcon;
		m_intType = 2;
	}
	/**
	 * Constructor for type 3 item
	 * @param strTitle Title
	 * @param intIconID Icon resource ID
	 * @param intBtnAdd Add button resource ID
	 */
	public LeftDrawerItem(String strTitle, int intIconID, int intBtnAdd)
	{
		m_strTitle2 = strTitle;
		m_intIconID = intIconID;
		m_intBtnAddID = intBtnAdd;
		m_intType = 3;
	}
	
	/**
	 * Constructor for type 4 (note) item
	 */
	public LeftDrawerItem(String strVersion, boolean isNote) {
		m_strTitle3 = strVersion;
		m_intType = 4;
	}
	
	/**
	 * isCompany is not read. The icon goes to m_intTitleIconID, which getIconID does not return.
	 */
	public LeftDrawerItem(String strTitle, int intTitleIcon, boolean isCompany) {
		m_strTitle1 = strTitle;
		m_intTitleIconID = intTitleIcon;
		m_intType = 5;
	}

	
	/**
	 * Constructor for an item of the given type
	 * @param title1 title1
	 * @param title2 title 2
	 */
	public LeftDrawerItem(String title1, String title2, int iconTitle, int iconItem, int type) {
		m_strTitle1 = title1;
		m_strTitle2 = title2;
		m_intTitleIconID = iconTitle;
		m_intIconID = iconTitle;
		// The type is stored unchecked.
		m_intType = type;
	}
		
	int getType()
	{
		return m_intType;
	}
	/**
	 * Get first title
	 * @return String of title
	 */
	String getTitle1() {
		return m_strTitle1;
	}
	
	String getTitle2() {
		return m_strTitle2;
	}
	/**
	 * Get resource ID of item icon
	 * @return Resource ID
	 */
	int getIconID() {
		return m_intIconID;
	}	
	/**
	 * Get resource ID of add button icon
	 * @return Resource ID
	 */	
	int getBtnAddID() {
		return m_intBtnAddID;
	}
}
