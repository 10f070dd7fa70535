/*
 * Column names, content URI and cursor positions for the UserSetting table created by DBHelper.
 * The table holds one row of display and feature settings per account, keyed by Account.
 * Projection lists nine columns, and each COLUMNS_ value is that column's index within it.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UserSettingTable implements BaseColumns {

    public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_USERSETTING";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/UserSetting");
    /**
     * Account is the TEXT primary key, so settings rows sort in descending string order of
     * account.
     */
    public static final String DEFAULT_SORT_ORDER = "Account DESC";
    
    public static final String ACCOUNT = "Account";							//帳號
    /**
     * In the table, this column and every column through SetTarget default to 0, so a row inserted
     * with only Account reads 0 for each of them.
     */
    public static final String BPTYPE = "BPType";							//血壓顯示類別
    public static final String GLUCOSETYPE = "GlucoseType";					//血糖顯示類別
    public static final String WEIGHTTYPE = "WeightType";					//體重顯示類別
    public static final String HEIGHTTYPE = "HeightType";					//身高顯示類別
    public static final String TEMPETYPE = "TempeType";						//體溫顯示類別
    public static final String SETPOWER = "SetPower";						//設定權限
    public static final String SETREMIND = "SetRemind";						//設定提醒
    public static final String SETTARGET = "SetTarget";						//設定運動目標
    
    /**
     * These nine names match the first nine table columns, in table order. SetPublish, which
     * defaults to 1, and Token come after them in the table and are not in this list.
     */
    public static final String[] Projection = {
    	ACCOUNT, BPTYPE, GLUCOSETYPE, WEIGHTTYPE, HEIGHTTYPE, TEMPETYPE, SETPOWER, SETREMIND, SETTARGET
    };
    
    public static final int COLUMNS_ACCOUNT = 0; 
    public static final int COLUMNS_BPTYPE = 1;
    public static final int COLUMNS_GLUCOSETYPE = 2;
    public static final int COLUMNS_WEIGHTTYPE = 3;
    public static final int COLUMNS_HEIGHTTYPE = 4;
    public static final int COLUMNS_TEMPETYPE = 5;
    public static final int COLUMNS_SETPOWER = 6;
    public static final int COLUMNS_SETREMIND = 7;
    /**
     * SetTarget is the ninth entry, so its index is 8. On a SELECT * cursor, SetPublish and Token
     * follow at 9 and 10.
     */
    public static final int COLUMNS_SETTARGET = 8;

}
