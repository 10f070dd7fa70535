package tw.com.Drameza.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the CONTENT_URI of every *Table class from DrameZa.sqlite. The first path segment of the
 * URI is the table name, e.g. content://tw.com.Drameza.Provider.TABLE_USERDATA/UserData.
 */
public class DataProvider extends ContentProvider {

	/**
	 * Splits "ID DESC LIMIT 50" into the order "ID DESC" and the limit "50".
	 */
	private static final Pattern SORT_LIMIT = Pattern.compile("^(.*?)\\s*\\bLIMIT\\s+(\\S+)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private DBHelper m_DBHelper;

	@Override
	public boolean onCreate() {
		m_DBHelper = new DBHelper(getContext());
		return true;
	}

	/**
	 * A null projection returns all columns in schema order, an empty selection all rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String orderBy = sortOrder;
		String limit = null;
		if (sortOrder != null) {
			Matcher m = SORT_LIMIT.matcher(sortOrder);
			if (m.matches()) {
				orderBy = m.group(1).isEmpty() ? null : m.group(1);
				limit = m.group(2);
			}
		}

		SQLiteDatabase db = m_DBHelper.getReadableDatabase();
		return db.query(getTable(uri), projection, selection, selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * Returns the URI with the new row id as its last segment (the reminders use it as the alarm
	 * id), or null when the row could not be added.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = m_DBHelper.getWritableDatabase();
		long id = db.insert(getTable(uri), null, values);
		if (id < 0)
			return null;
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = m_DBHelper.getWritableDatabase();
		return db.update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = m_DBHelper.getWritableDatabase();
		return db.delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private String getTable(Uri uri) {
		return uri.getPathSegments().get(0);
	}
}
