/*
 * Column names, content URI and cursor positions for the Glucose table created by DBHelper.
 * Projection lists the ten columns in table order, and each COLUMNS_ value is that column's index
 * within it. The time of a reading is kept in TIME, apart from DATE.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class GlucoseTable implements BaseColumns {

	public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_GLUCOSE";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Glucose");
    /**
     * Rows are sorted only on the TEXT column DATE. Readings with equal DATE strings come back in
     * no fixed order, because TIME is not part of the sort.
     */
    public static final String DEFAULT_SORT_ORDER = "DATE DESC";
    
    public static final String ID = "ID";
    public static final String SID = "SID";
    public static final String TYPE = "TYPE";
    public static final String VALUE = "VALUE";
    public static final String TIME = "TIME";
    public static final String DATE = "DATE";
    public static final String UPLOADED = "UPLOADED";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String LASTUPDATED = "LastUpdated";
    public static final String TIMETYPE = "TIMETYPE";
    
    /**
     * TIMETYPE is last here, just as it is last in the CREATE TABLE, so the order is the same for
     * Projection and for SELECT *.
     */
    public static final String[] Projection = {
    	ID, SID, TYPE, VALUE, TIME, DATE, UPLOADED, ACCOUNT, LASTUPDATED, TIMETYPE
    };
    
    public static final int COLUMNS_ID = 0; 
    public static final int COLUMNS_SID = 1;
    public static final int COLUMNS_TYPE = 2;
    public static final int COLUMNS_VALUE = 3;
    public static final int COLUMNS_TIME = 4;
    public static final int COLUMNS_DATE = 5;
    public static final int COLUMNS_UPLOADED = 6;
    public static final int COLUMNS_ACCOUNT = 7;
    public static final int COLUMNS_LASTUPDATED = 8;
    /**
     * TIMETYPE is the tenth entry in Projection, so its index is 9.
     */
    public static final int COLUMNS_TIMETYPE = 9;
}
