/*
 * Names the columns, their cursor positions and the content URI for a weight measurement table
 * served through an Android ContentProvider. Callers pass Projection to a query on CONTENT_URI and
 * then read each value by the matching COLUMNS_ index, which works only while the array order and
 * those constants agree.
 */
package tw.com.Drameza.Provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WeightTable implements BaseColumns{

	/**
	 * This forms the host part of CONTENT_URI and must equal the authority the provider is
	 * registered under, or the resolver cannot route requests to it.
	 */
	public static final String AUTHORITY = "tw.com.Drameza.Provider.TABLE_WEIGHT";
	
	/**
	 * Orders rows by the DATE column, newest first.
	 */
	public static final String DEFAULT_SORT_ORDER = "DATE DESC";
	
	public static final String ID = "ID";
	public static final String SID= "SID";
	public static final String BMI = "BMI";	
	public static final String WEIGHT = "WEIGHT";
	public static final String BODYFAT = "BODYFAT";
	public static final String WATER = "WATER";
	public static final String MUSCLE = "MUSCLE";
	public static final String BONE = "BONE";
	public static final String OTHER1 = "OTHER1";
	public static final String OTHER2 = "OTHER2";
	public static final String OTHER3 = "OTHER3";
	public static final String OTHER4 = "OTHER4";
	public static final String DATE = "DATE";
	public static final String UPLOADED = "UPLOADED";
	public static final String ACCOUNT="ACCOUNT";
	public static final String LASTUPDATED="LastUpdated";
	
	/**
	 * Each entry's position is its COLUMNS_ constant, e.g. DATE is the thirteenth entry, so
	 * COLUMNS_DATE is 12; inserting or moving a name shifts every later index.
	 */
	public static final String[] Projection = {
		ID, 
		SID, 
		WEIGHT,
		BODYFAT, 
		BMI,
		WATER,		
		MUSCLE, 
		BONE, 
		OTHER1, 
		OTHER2, 
		OTHER3, 
		OTHER4, 
		DATE,
		UPLOADED,
		ACCOUNT,
		LASTUPDATED
	};
	
	public static final int COLUMNS_ID = 0;
	public static final int COLUMNS_SID = 1;
	public static final int COLUMNS_WEIGHT = 2;
	public static final int COLUMNS_BODYFAT = 3;
	public static final int COLUMNS_BMI = 4;
	public static final int COLUMNS_WATER = 5;
	public static final int COLUMNS_MUSCLE = 6;
	public static final int COLUMNS_BONE = 7;
	public static final int COLUMNS_OTHER1 = 8;
	public static final int COLUMNS_OTHER2 = 9;
	public static final int COLUMNS_OTHER3 = 10;	
	public static final int COLUMNS_OTHER4 = 11;
	public static final int COLUMNS_DATE = 12;
	public static final int COLUMNS_UPLOADED = 13;	
	public static final int COLUMNS_ACCOUNT = 14;
	public static final int COLUMNS_LASTUPDATED = 15;
	
	/**
	 * Joins the content scheme, AUTHORITY and the path segment Weight into one URI, built once
	 * when the class loads.
	 */
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "Weight");
	
	
}
