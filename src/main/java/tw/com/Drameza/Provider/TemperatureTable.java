/*
 * Column names, content URI and cursor positions for the Temperature table created by DBHelper.
 * Projection lists the eight columns in table order, and each COLUMNS_ value is that column's
 * index, from ID at 0 to LastUpdated at 7.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TemperatureTable implements BaseColumns {

	public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_TEMPERATURE";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Temperature");
    /**
     * DATE is TEXT, so newest-first means a descending string comparison.
     */
    public static final String DEFAULT_SORT_ORDER = "DATE DESC";
    
    public static final String ID = "ID";
    public static final String SID = "SID";
    public static final String TYPE = "TYPE";
    /**
     * TEMP is a NUMERIC column, so a fractional reading can be stored.
     */
    public static final String TEMP = "TEMP";
    public static final String DATE = "DATE";
    public static final String UPLOADED = "UPLOADED";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String LASTUPDATED = "LastUpdated";
    
    public static final String[] Projection = {
    	ID, SID, TYPE, TEMP, DATE, UPLOADED, ACCOUNT, LASTUPDATED
    };
    
    public static final int COLUMNS_ID = 0; 
    public static final int COLUMNS_SID = 1;
    public static final int COLUMNS_TYPE = 2;
    public static final int COLUMNS_TEMP = 3;
    /**
     * There is no TIME column here, so DATE follows TEMP at index 4, not at 5 as in GlucoseTable.
     */
    public static final int COLUMNS_DATE = 4;
    public static final int COLUMNS_UPLOADED = 5;
    public static final int COLUMNS_ACCOUNT = 6;
    public static final int COLUMNS_LASTUPDATED = 7;
}
