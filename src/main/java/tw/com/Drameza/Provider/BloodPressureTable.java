/*
 * Column names, content URI and cursor positions for the BloodPressure table that DBHelper
 * creates. Callers pass Projection as the column list of a query and then read each value at the
 * matching COLUMNS_ index.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BloodPressureTable implements BaseColumns {

	public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_BLOOD_PRESSURE";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/BloodPressure");
    /**
     * DATE is a TEXT column, so the newest-first order is a descending string comparison of the
     * stored dates.
     */
    public static final String DEFAULT_SORT_ORDER = "DATE DESC";
    
    public static final String ID = "ID";
    public static final String SID = "SID";
    public static final String SYS = "SYS";
    public static final String DIA = "DIA";
    public static final String BPM = "BPM";
    public static final String DATE = "DATE";
    public static final String UPLOADED = "UPLOADED";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String LASTUPDATED = "LastUpdated";
    
    /**
     * The order is the same as the table's column order in DBHelper.onCreate, so the indices below
     * also fit a SELECT * cursor.
     */
    public static final String[] Projection = {
    	ID, SID, SYS, DIA, BPM, DATE, UPLOADED, ACCOUNT, LASTUPDATED
    };
    
    /**
     * Each index is the position of its column in Projection. For example, SYS is third, so
     * COLUMNS_SYS is 2.
     */
    public static final int COLUMNS_ID = 0; 
    public static final int COLUMNS_SID = 1;
    public static final int COLUMNS_SYS = 2;
    public static final int COLUMNS_DIA = 3;
    public static final int COLUMNS_BPM = 4;
    public static final int COLUMNS_DATE = 5;
    public static final int COLUMNS_UPLOADED = 6;
    public static final int COLUMNS_ACCOUNT = 7;
    public static final int COLUMNS_LASTUPDATED = 8;
}
