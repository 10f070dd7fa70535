/*
 * Creates and upgrades the app's SQLite schema: eight per-account data tables, plus social tables
 * and a C2DM table that onCreate and onUpgrade build with the same helper methods. The helpers for
 * the four social tables drop the table first, so any upgrade empties them, while the C2DM table
 * is only created when it is absent. The static C2DM methods each open their own helper and
 * database through the overridden getters, run one statement, and close again. A static field
 * records the version an upgrade started from, shared by every instance in the process.
 */
package tw.com.Drameza.Provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens DrameZa.sqlite at version 3 and builds or upgrades the schema. The read and write
 * getters keep retrying while the database is locked.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "DrameZa.sqlite";
	private static final int DATABASE_VERSION = 3;
	/**
	 * Starts at 3 and changes only in onUpgrade, so it differs from the current version only after
	 * an upgrade has run in this process. For example, opening a version-2 file sets it to 2 until
	 * the process ends.
	 */
	private static int m_intOldVersion = DATABASE_VERSION;

	public static final String TABLE_USERDATA = "UserData";
	public static final String TABLE_BLOOD_PRESSURE = "BloodPressure";
	public static final String TABLE_USERSETTING = "UserSetting";
	public static final String TABLE_GLUCOSE = "Glucose";
	public static final String TABLE_REMINDATA = "RemindData";
	public static final String TABLE_RANGEDATA = "RangeData";
	public static final String TABLE_WEIGHT = "Weight";
	public static final String TABLE_TEMPERATURE = "Temperature";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only for a database file that does not exist yet. It builds the full version-3 schema
	 * directly, including the UserData and UserSetting columns that onUpgrade adds with ALTER
	 * TABLE.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_BLOOD_PRESSURE + " (ID INTEGER PRIMARY KEY NOT NULL,SID INTEGER,SYS INTEGER,DIA INTEGER DEFAULT (null),BPM INTEGER,DATE TEXT,UPLOADED BOOL,ACCOUNT TEXT,LastUpdated TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_GLUCOSE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,SID INTEGER,TYPE BOOL,VALUE INTEGER,TIME TEXT,DATE TEXT,UPLOADED BOOL,ACCOUNT TEXT,LastUpdated TEXT,TIMETYPE INTEGER);");
		db.execSQL("CREATE TABLE "+ TABLE_RANGEDATA +" (ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,DATATYPE INTEGER DEFAULT 0,USINGTYPE INTEGER DEFAULT 0,TIMETYPE INTEGER DEFAULT 0,VALUE1 NUMERIC NOT NULL  DEFAULT 0,VALUE2 NUMERIC DEFAULT 0,DATE TEXT,ACCOUNT TEXT,BEUSE BOOL DEFAULT NO);");
		db.execSQL("CREATE TABLE "+ TABLE_REMINDATA +" (ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,DATATYPE INTEGER DEFAULT 0,USINGTYPE INTEGER DEFAULT 0,TIMETYPE INTEGER DEFAULT 0,VALUE NUMERIC NOT NULL  DEFAULT 0,TIME TEXT,DATE TEXT,ACCOUNT TEXT,BEUSE BOOL DEFAULT NO);");
		db.execSQL("CREATE TABLE "+ TABLE_TEMPERATURE +" (ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,SID INTEGER,TYPE INTEGER,TEMP NUMERIC,DATE TEXT,UPLOADED BOOL,ACCOUNT TEXT,LastUpdated TEXT);");
		db.execSQL("CREATE TABLE " + TABLE_USERDATA + " (isUsing INTEGER  NOT NULL,Account TEXT PRIMARY KEY  NOT NULL,Password TEXT NOT NULL,Name TEXT NOT NULL,NickName TEXT NOT NULL,BeMale INTEGER NOT NULL,Birth TEXT NOT NULL,Age INTEGER,Image TEXT,Email TEXT NOT NULL DEFAULT 0,Phone TEXT,Height NUMERIC NOT NULL  DEFAULT 0,Weight NUMERIC NOT NULL  DEFAULT 0,BloodType TEXT NOT NULL  DEFAULT 0,Menstrual TEXT,lastUpdated TEXT,planId INTEGER,tempPhoto TEXT,ImageUrl TEXT DEFAULT '',Type INTEGER DEFAULT 0,BloodID INTEGER);");
		db.execSQL("CREATE TABLE "+ TABLE_USERSETTING +" (Account TEXT PRIMARY KEY  NOT NULL,BPType INTEGER DEFAULT 0,GlucoseType INTEGER DEFAULT 0,WeightType INTEGER DEFAULT 0,HeightType INTEGER DEFAULT 0,TempeType INTEGER DEFAULT 0,SetPower INTEGER DEFAULT 0,SetRemind INTEGER DEFAULT 0,SetTarget INTEGER DEFAULT 0, SetPublish INTEGER DEFAULT 1, Token TEXT DEFAULT '');");
		db.execSQL("CREATE TABLE "+ TABLE_WEIGHT +" (ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,SID INTEGER,WEIGHT NUMERIC,BODYFAT NUMERIC,BMI NUMERIC,WATER NUMERIC,MUSCLE NUMERIC,BONE NUMERIC,OTHER1 NUMERIC,OTHER2 NUMERIC,OTHER3 NUMERIC,OTHER4 NUMERIC,DATE TEXT,UPLOADED BOOL,ACCOUNT TEXT,LastUpdated TEXT);");

		// These helpers are the same ones onUpgrade calls, so new and upgraded databases get the
		// same definitions for these tables.
		createSubscribingTable(db);
		createSubscribedTable(db);
		createNewsfeedTable(db);
		createLastUpdatedTable(db);
		createC2DMTable(db);
	}

	/**
	 * Ignores oldVersion and newVersion and runs every step on any upgrade. Each ALTER has its own
	 * try block, so when a column already exists, SQLite's duplicate-column error is dropped and
	 * the remaining steps still run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		m_intOldVersion = oldVersion;
		// For example, if a version-2 file already has ImageUrl, this ALTER throws and the error
		// is dropped, and the Type and BloodID columns are still added.
		try {
			db.execSQL("ALTER TABLE " + TABLE_USERDATA + " ADD COLUMN ImageUrl TEXT DEFAULT ''");
		} catch(Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE " + TABLE_USERDATA + " ADD COLUMN Type INTEGER DEFAULT 0");
		} catch(Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE " + TABLE_USERDATA + " ADD COLUMN BloodID INTEGER");
		} catch(Exception e) {
		}	
		
		try {
			db.execSQL("ALTER TABLE " + TABLE_USERSETTING + " ADD COLUMN SetPublish INTEGER DEFAULT 1");
		} catch(Exception e) {
		}
		
		try {
			db.execSQL("ALTER TABLE " + TABLE_USERSETTING + " ADD COLUMN Token TEXT DEFAULT ''");
		} catch(Exception e) {
		}

		// The four drop-and-create helpers discard every row in their tables on each upgrade.
		// createC2DMTable leaves an existing C2DM table and its rows alone.
		createSubscribingTable(db);
		createSubscribedTable(db);
		createNewsfeedTable(db);
		createLastUpdatedTable(db);
		createC2DMTable(db);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		// Retries every 10 ms while the database is locked. Any other error, or an interrupt
		// during the sleep, ends the loop by rethrowing.
		while (db == null) {
			try {
				db = super.getReadableDatabase();
			} catch (SQLException e) {
				if (!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				try {
					Thread.sleep(10l);
				} catch (InterruptedException e1) {
					// Sets the interrupt flag again before rethrowing the lock exception, so the
					// caller still sees that the thread was interrupted.
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		// Same retry loop as getReadableDatabase: a 10 ms pause, only while the database is locked.
		while (db == null) {
			try {
				db = super.getWritableDatabase();
			} catch (SQLException e) {
				if (!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				try {
					Thread.sleep(10l);
				} catch (InterruptedException e1) {
					// As in the read getter, an interrupt ends the wait and rethrows the lock
					// exception.
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
		return db;
	}
	
	
	public static int getOldVersion()
	{
		return m_intOldVersion;
	}
	
	/**
	 * Returns 3. If this differs from getOldVersion, an upgrade from that older version ran in
	 * this process.
	 */
	public static int getCurrentVersion()
	{
		return DATABASE_VERSION;
	}
	

	/**
	 * Dropping first lets onCreate and onUpgrade share this method without a "table exists" error.
	 * The composite key allows one row per pair of account and friend account.
	 */
	private void createSubscribingTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS Subscribing");
		db.execSQL("CREATE TABLE Subscribing (Account TEXT NOT NULL, FriendAccount TEXT NOT NULL, Name TEXT NOT NULL, NickName TEXT NOT NULL, Image TEXT, Status NUMERIC NOT NULL, LastUpdate TEXT, PRIMARY KEY (Account, FriendAccount))");
	}

	private void createSubscribedTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS Subscribed");
		db.execSQL("CREATE TABLE Subscribed (Account TEXT NOT NULL, FriendAccount TEXT NOT NULL, Name TEXT NOT NULL, NickName TEXT NOT NULL, Image TEXT, Status NUMERIC NOT NULL, LastUpdate TEXT, PRIMARY KEY (Account, FriendAccount))");
	}

	private void createNewsfeedTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS Newsfeed");
		// The key names FriendAccount while the column is declared friendAccount; SQLite treats
		// identifiers without regard to case, so the key is on that column.
		db.execSQL("CREATE TABLE Newsfeed (Account TEXT NOT NULL, friendAccount TEXT NOT NULL, RecordID NUMERIC NOT NULL, Type NUMERIC NOT NULL, Record TEXT, LastUpdated TEXT, PRIMARY KEY (Account, FriendAccount, RecordID))");
	}

	private void createLastUpdatedTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS LastUpdated");
		// Holds one timestamp per account and table name, because of the composite key.
		db.execSQL("CREATE TABLE LastUpdated (Account TEXT NOT NULL, TableName TEXT NOT NULL, LastUpdated TEXT, PRIMARY KEY (Account, TableName))");
	}

	/**
	 * There is no DROP here. If the table exists, CREATE throws and the error is dropped, so
	 * stored registration ids last through upgrades.
	 */
	private void createC2DMTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE C2DM (AppName TEXT UNIQUE, Type INTEGER, RegId TEXT, RingtoneUri TEXT, RingtoneSelectedIndex TEXT DEFAULT '0', RingtoneActive TEXT DEFAULT 'Y')");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the RegId of the first row whose Type equals type, or "" if no row matches. The int
	 * is written into the SQL as a plain number. The cursor and the database are closed before the
	 * method returns.
	 */
	public static String getC2DMRegId(Context context, int type) {
		String result = "";
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String strCmd = "SELECT * FROM C2DM WHERE Type = " + type;
		Cursor c = db.rawQuery(strCmd, null);	
		// The count check avoids reading from an empty cursor. With no match, the initial "" is
		// returned.
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			result = c.getString(c.getColumnIndex("RegId"));
		}
		c.close();
		db.close();
		return result;
	}	
	
	/**
	 * Ignores Type and returns the RegId of the first row, or "" if the table is empty. When only
	 * insertC2DMRegId has written rows, there is at most one row, so this is the id from the last
	 * insert.
	 */
	public static String getC2DMRegId(Context context) {
		String result = "";
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String strCmd = "SELECT * FROM C2DM";
		Cursor c = db.rawQuery(strCmd, null);	
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			result = c.getString(c.getColumnIndex("RegId"));
		}
		c.close();
		db.close();
		return result;
	}
	
	/**
	 * AppName is UNIQUE and always "DrameZa", so INSERT OR REPLACE keeps at most one row. A call
	 * with another type replaces the row and does not add one. Because REPLACE deletes the old
	 * row, RingtoneUri and the other unlisted columns go back to their defaults.
	 */
	public static void insertC2DMRegId(Context context, String regid, int type) 
	{
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String strCmd = "INSERT OR REPLACE INTO C2DM (AppName, RegId, Type) VALUES (?, ?, ?)";
		// The type goes in as text, for example "2". Because the Type column has INTEGER affinity,
		// SQLite stores it as the integer 2, which getC2DMRegId(context, 2) then matches.
		db.execSQL(strCmd, new String[] {"DrameZa", regid, "" + type});		
		db.close();		
	}
}
