/*
 * Column names, content URI and cursor positions for the RemindData table created by DBHelper. The
 * layout is the same as RangeData except that a single VALUE and a TIME column take the place of
 * VALUE1 and VALUE2. Projection follows the table's column order, and each COLUMNS_ value indexes
 * into it.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RemindDataTable implements BaseColumns {

    public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_REMINDATA";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/RemindData");
    /**
     * ID is AUTOINCREMENT, so the most recently inserted reminder comes first.
     */
    public static final String DEFAULT_SORT_ORDER = "ID DESC";

    public static final String ID = "ID";
    public static final String DATATYPE = "DATATYPE";					//資訊類別
    public static final String USINGTYPE = "USINGTYPE";					//資料狀態
    public static final String TIMETYPE = "TIMETYPE";					//時間類別
    /**
     * The table declares VALUE as NUMERIC NOT NULL with default 0.
     */
    public static final String VALUE = "VALUE";						    //數值
    public static final String TIME = "TIME";						    //發送時間
    public static final String DATE = "DATE";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String BEUSE = "BEUSE";							//是否生效

    public static final String[] Projection = {
    	ID, DATATYPE, USINGTYPE, TIMETYPE, VALUE, TIME, DATE, ACCOUNT, BEUSE
    };

    public static final int COLUMNS_ID = 0;
    public static final int COLUMNS_DATATYPE = 1;
    public static final int COLUMNS_USINGTYPE = 2;
    public static final int COLUMNS_TIMETYPE = 3;
    /**
     * In RangeData, index 5 is VALUE2; here it is TIME. Cursor code that handles both tables must
     * use each table's own constants.
     */
    public static final int COLUMNS_VALUE = 4;
    public static final int COLUMNS_TIME = 5;
    public static final int COLUMNS_DATE = 6;
    public static final int COLUMNS_ACCOUNT = 7;
    public static final int COLUMNS_BEUSE = 8;

}
