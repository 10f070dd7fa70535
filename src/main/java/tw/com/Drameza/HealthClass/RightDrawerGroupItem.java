/*
 * Holds one user row for the drawer. It bundles account, password, group name, display name, title
 * and photo path with a flag for whether this row is the current user. The adapter reads that flag
 * to decide which group gets the function children, the current marker and the fold icon.
 */
package tw.com.Drameza.HealthClass;

public class RightDrawerGroupItem
{
	String m_strAccount;
	String m_strPassword;
	String m_strGroupName;
	/**
	 * Set once in the constructor; there is no setter.
	 */
	boolean m_isCurrentUser;
	String m_strUserName;
	String m_strTitle;
	String m_strPhotoPath;
	
	public RightDrawerGroupItem(String groupName, boolean isCurrent,
			String account, String password, String username, String title,
			String path)
	{
		
		m_strAccount 	= account;
		m_strPassword 	= password;
		m_strGroupName 	= groupName;
		m_isCurrentUser = isCurrent;
		m_strUserName 	= username;
		m_strTitle 		= title;
		m_strPhotoPath 	= path;
	}
	
	String getAccount(){ return m_strAccount; };
	
	String getPassword(){ return m_strPassword; };
	
	String getGroupName(){ return m_strGroupName; };
	
	boolean isCurrentUser(){ return m_isCurrentUser; };
	
	String getUserName(){ return m_strUserName; };
	
	String getTitle(){ return m_strTitle; };
	
	String getPhotoPath(){ return m_strPhotoPath; };
	
		

}
