/*
 * Column names, content URI and cursor positions for the RangeData table created by DBHelper. The
 * table stores two numeric values per row, VALUE1 and VALUE2. Callers query with Projection and
 * read each column at its COLUMNS_ index.
 */
package tw.com.Drameza.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RangeDataTable implements BaseColumns {

    public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_RANGEDATA";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/RangeData");
    /**
     * ID is AUTOINCREMENT, so descending ID lists the most recently inserted rows first.
     */
    public static final String DEFAULT_SORT_ORDER = "ID DESC";

    public static final String ID = "ID";
    public static final String DATATYPE = "DATATYPE";					//資訊類別
    public static final String USINGTYPE = "USINGTYPE";					//資料狀態
    public static final String TIMETYPE = "TIMETYPE";					//時間類別
    /**
     * The table declares this column NOT NULL with default 0, so a row inserted without it holds
     * 0. VALUE2 may be null.
     */
    public static final String VALUE1 = "VALUE1";						//數值1
    public static final String VALUE2 = "VALUE2";						//數值2
    public static final String DATE = "DATE";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String BEUSE = "BEUSE";							//是否生效

    /**
     * The order is the same as the CREATE TABLE column order, so the indices below fit a SELECT *
     * cursor too.
     */
    public static final String[] Projection = {
    	ID, DATATYPE, USINGTYPE, TIMETYPE, VALUE1, VALUE2, DATE, ACCOUNT, BEUSE
    };

    public static final int COLUMNS_ID = 0;
    public static final int COLUMNS_DATATYPE = 1;
    public static final int COLUMNS_USINGTYPE = 2;
    public static final int COLUMNS_TIMETYPE = 3;
    /**
     * VALUE1 and VALUE2 are the fifth and sixth entries in Projection, which gives indices 4 and
     * 5.
     */
    public static final int COLUMNS_VALUE1 = 4;
    public static final int COLUMNS_VALUE2 = 5;
    public static final int COLUMNS_DATE = 6;
    public static final int COLUMNS_ACCOUNT = 7;
    public static final int COLUMNS_BEUSE = 8;

}
