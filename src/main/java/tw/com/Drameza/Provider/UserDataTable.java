/*
 * Column names, content URI and cursor positions for the UserData table created by DBHelper. The
 * table is keyed by Account, so each account has one row. Projection covers only the first
 * eighteen table columns, and each COLUMNS_ value is an index into that array.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UserDataTable implements BaseColumns {

    public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_USERDATA";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/UserData");
    /**
     * Account is the TEXT primary key, so rows come back in descending string order of account.
     */
    public static final String DEFAULT_SORT_ORDER = "Account DESC";
    
    public static final String ISUSING = "isUsing";
    /**
     * Account is the primary key, so inserting a second row with the same account fails unless the
     * insert replaces.
     */
    public static final String ACCOUNT = "Account";
    public static final String PASSWORD = "Password";
    public static final String NAME = "Name";
    public static final String NICKNAME = "NickName";
    public static final String BEMALE = "BeMale";
    public static final String BIRTH = "Birth";
    public static final String AGE = "Age";
    public static final String IMAGE = "Image";							//圖片路徑
    /**
     * The table gives Email, Height, Weight and BloodType defaults of 0, so a row inserted without
     * them holds 0 there, not null.
     */
    public static final String EMAIL = "Email";
    public static final String PHONE = "Phone";
    public static final String HEIGHT = "Height";						//身高
    public static final String WEIGHT = "Weight";						//體重
    public static final String BLOODTYPE = "BloodType";					//血型
    public static final String MENSTRUAL = "Menstrual";					//生理
    public static final String LASTUPDATED = "lastUpdated";
    public static final String PLANID = "planId";						//計畫ID
    public static final String TEMPPHOTO = "tempPhoto";					//預留圖片路徑

    /**
     * These eighteen names are the first eighteen table columns, in table order. ImageUrl, Type
     * and BloodID come after them in the table and are not listed, so reading them needs a
     * different column list.
     */
    public static final String[] Projection = {
    	ISUSING, ACCOUNT, PASSWORD, NAME, NICKNAME, BEMALE, BIRTH, AGE, IMAGE, EMAIL, PHONE, HEIGHT, WEIGHT,BLOODTYPE, MENSTRUAL, LASTUPDATED, PLANID, TEMPPHOTO
    };
    
    /**
     * Because the order matches the table, these indices also work on a SELECT * cursor, where
     * ImageUrl, Type and BloodID follow at 18, 19 and 20.
     */
    public static final int COLUMNS_ISUSING = 0; 
    public static final int COLUMNS_ACCOUNT = 1;
    public static final int COLUMNS_PASSWORD = 2;
    public static final int COLUMNS_NAME = 3;
    public static final int COLUMNS_NICKNAME = 4;
    public static final int COLUMNS_BEMALE = 5;
    public static final int COLUMNS_BIRTH = 6;
    public static final int COLUMNS_AGE = 7;
    public static final int COLUMNS_IMAGE = 8;
    public static final int COLUMNS_EMAIL = 9;
    public static final int COLUMNS_PHONE = 10;
    public static final int COLUMNS_HEIGHT = 11;
    public static final int COLUMNS_WEIGHT = 12;
    public static final int COLUMNS_BLOODTYPE = 13;
    public static final int COLUMNS_MENSTRUAL = 14;
    public static final int COLUMNS_LASTUPDATED = 15;
    public static final int COLUMNS_PLANID = 16;
    /**
     * tempPhoto is the eighteenth and last entry in Projection, so its index is 17.
     */
    public static final int COLUMNS_TEMPPHOTO = 17;

}
