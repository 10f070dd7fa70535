/*
 * Holds one drawer function entry: an icon resource ID and label read by the adapter, plus a
 * FunctionCode naming the action.
 */
package tw.com.Drameza.HealthClass;

public class RightDrawerChildItem
{
	int 			m_intIconID;
	String 			m_strFunction;
	FunctionCode 	m_FunctionCode;
	
	public RightDrawerChildItem(int iconid, String function, FunctionCode code){
		m_intIconID 	= iconid;
		m_strFunction	= function;
		m_FunctionCode 	= code;
	}	
	
	
	int getIconID(){ return m_intIconID; };
	
	String getFunction(){ return m_strFunction; };
	
	FunctionCode getFunctionCode(){ return m_FunctionCode; };
	
	/**
	 * Action codes for the entries; the comments give the original-language labels.
	 */
	public enum FunctionCode{		
			Reminder,           // 提醒事項
			Subscribe,          // 訂閱用戶
			Setting,            // 設定
			Logout              // 登出帳號
	}
}
