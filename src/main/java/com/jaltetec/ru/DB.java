/*
 * Stores and queries the data of one SQLite database: accounts in `schet`, currencies in `valuta`,
 * per-account balances in `balans`, operations in `rashodi`, `obmen` and `moving`, a `history`
 * log, categories, budgets and report filter tables. `open()` must be called before any other
 * method, because every method works through `mDB`. Methods that write an operation also keep
 * `balans` in step by adding to or subtracting from the row for one (`id_schet`, `id_val`) pair,
 * and record a `history` row that the list queries later join back to the operation. Many queries
 * splice ids, caller SQL fragments and comma-separated id lists from default SharedPreferences
 * into the statement. Most return a live Cursor that is also kept in the shared field `c`, which
 * the next query overwrites.
 */
package com.jaltetec.ru;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class DB {
	private static final String LOG_TAG = "asd_DB_helper";

	/**
	 * Passed to SQLiteOpenHelper. Because `onUpgrade` has an empty body, raising this number
	 * changes no schema on existing databases. Tables added later are created by `createHistory`
	 * and `createBudget` with IF NOT EXISTS.
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "mydb";

	/**
	 * Used three ways: to build the helper, for resources when the tables are first created, and
	 * for the default SharedPreferences that hold the list filters.
	 */
	private final Context mCtx;

	private DBHelper mDBHelper;
	/**
	 * Stays null until `open()` runs. Every query and write goes through it.
	 */
	private SQLiteDatabase mDB;
	/**
	 * Scratch text for the statement being built. Each method assigns it afresh before appending,
	 * so nothing carries over between calls.
	 */
	private String sql;
	/**
	 * Holds the most recent cursor. The next query replaces it, so a caller that keeps a returned
	 * cursor must keep its own reference to it.
	 */
	private Cursor c;
	/**
	 * Reloaded at the start of each method that reads list filters, so changed preferences take
	 * effect on the next query.
	 */
	SharedPreferences sPref;

	/**
	 * Only stores the context. No database is opened until `open()` is called.
	 */
	public DB(Context ctx) {
		mCtx = ctx;
	}

	// //////////////////подключение
	public void open() {
		// The helper is built once and reused across `close()`/`open()` cycles. The first
		// `getWritableDatabase` on a missing file runs `DBHelper.onCreate`, which builds every
		// table.
		if (mDBHelper == null) {
			mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
		}
		mDB = mDBHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper also closes `mDB`. A later `open()` reuses the same helper to get a fresh
	 * writable database.
	 */
	public void close() {
		if (mDBHelper != null)
			mDBHelper.close();
	}

	// //////////////////для импорта экспорта

	public Cursor getStrForExport(String tableName) {
		// The table name is spliced in unquoted, so it must be an existing table name. Columns
		// come back in table order.
		sql = "SELECT * FROM " + tableName;
		c = mDB.rawQuery(sql, null);
		return c;
	}

	/**
	 * Each `rashodi` row is joined to the names of its currency, `schet` and main category. The
	 * inner joins drop any row whose currency, `schet` or `id_cat` row no longer exists. The LEFT
	 * JOIN keeps rows whose `id_podCat` matches no category (for example 0) and leaves
	 * `subcategory` null. `time` is always an empty string, and rows are sorted by the stored
	 * `date`.
	 */
	public Cursor getRashodiForExportCSV() {// вывод расходов+экспорт в csv
		sql = " SELECT R.key as 'transaction', S.name as account, R.summa as summa,  ";
		sql += " VAL.name as currency, CAT.name as category, CAT2.name as subcategory, R.date as date, '' as time, R.opis as note ";
		sql += "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id ";
		sql += "INNER JOIN schet as S ON R.id_schet=S._id ";
		sql += "INNER JOIN category as CAT ON R.id_cat=CAT._id ";
		sql += "LEFT JOIN category as CAT2 ON R.id_podCat=CAT2._id ";
		sql += " ORDER BY date";

		c = mDB.rawQuery(sql, null);

		return c;
	}

	/**
	 * `summaFrom` is `summa2` in the currency of `id_val2`, and `summaTo` is `summa1` in the
	 * currency of `id_val1`. This matches `changeVals`, which subtracts `summa2` from `id_val2`
	 * and adds `summa1` to `id_val1`.
	 */
	public Cursor getObmenForExportCSV() {// вывод обменов+экспорт в csv
		sql = " SELECT S.name as account, O.summa2 as summaFrom, V2.name as currencyFrom, O.summa1 as summaTo, V.name as currencyTo,  ";
		sql += "  O.date as date,'' as time, O.opis as note FROM obmen O  ";
		sql += "INNER JOIN valuta V ON V._id=O.id_val1  ";
		sql += "INNER JOIN valuta V2 ON V2._id=O.id_val2  ";
		sql += "INNER JOIN schet S ON S._id=O.id_schet ";
		sql += "ORDER BY date ";
		c = mDB.rawQuery(sql, null);

		return c;
	}

	/**
	 * `accountFrom` is `id_schet1` and `accountTo` is `id_schet2`, matching `moveSchet`, which
	 * takes the amount off `id_schet1` and adds it to `id_schet2`.
	 */
	public Cursor getMovingForExportCSV() {// вывод перемещений+экспорт в csv
		sql = " SELECT S.name as accountFrom, S2.name as accountTo, M.summa as summa, V.name as currency,  ";
		sql += " M.date as date, '' as time, M.opis as note FROM moving M  ";
		sql += "INNER JOIN valuta V ON V._id=M.id_val  ";
		sql += "INNER JOIN schet S ON S._id=M.id_schet1  ";
		sql += "INNER JOIN schet S2 ON S2._id=M.id_schet2  ";
		sql += "ORDER BY date ";

		c = mDB.rawQuery(sql, null);
		return c;
	}

	
	
	
	/**
	 * Logs each row as "column = value; " pairs. The loop leaves the cursor after its last row, so
	 * any caller that reads a cursor returned after logging must first move it back, for example
	 * with `moveToFirst()`. An empty cursor logs nothing.
	 */
	void logCursor(Cursor c) { //логирование курсора
	      if (c != null) {
	        if (c.moveToFirst()) {
	          String str;
	          do {
	            str = "";
	            for (String cn : c.getColumnNames()) {
	              str = str.concat(cn + " = "
	                  + c.getString(c.getColumnIndex(cn)) + "; ");
	            }
	            Log.d(LOG_TAG, str);
	          } while (c.moveToNext());
	        }
	      } else
	        Log.d(LOG_TAG, "Cursor is null");
	    }
	
	/**
	 * `por_nom` is the position written by `updSortSchet`, so this returns the accounts in the
	 * user's sort order.
	 */
	public Cursor getSchetData() {
		sql = "SELECT * FROM schet  ORDER BY por_nom";
		
		return mDB.rawQuery(sql, null);
	}

	/**
	 * `_id` is the primary key, so the result has at most one `moving` row plus its currency name.
	 * Because it has been logged, the returned cursor sits after its last row.
	 */
	public Cursor getSchetImportMove(int id_db) {
		sql="SELECT M.opis as opis,M.id_val as id_val,M.date as date,M.summa as summa, ";
		sql+=" V.name as valName,M.id_schet1 as id_schet1,M.id_schet2 as id_schet2 ";
		sql+="FROM moving M ";
		sql+="INNER JOIN valuta V ON V._id=M.id_val ";
		sql+="WHERE M._id="+id_db+" ";
		sql+="ORDER BY V.vis";
		
		c = mDB.rawQuery(sql, null);
Log.e("asd", "cursor schetmove");
logCursor(c);
Log.e("asd", "cursor schetmove ");
		return c;
	}
	
	/**
	 * Returns one `obmen` row with both currency names: `valName1` belongs to `id_val1` and
	 * `valName2` to `id_val2`. Logging leaves the cursor after its last row.
	 */
	public Cursor getSchetImportChange(int id_db) {
		sql="SELECT M.opis as opis,M.id_val1 as id_val1,M.id_val2 as id_val2,M.date as date, ";
		sql+=" M.summa1 as summa1,M.summa2 as summa2,  V.name as valName1,V2.name as valName2,M.id_schet as id_schet ";
		sql+="FROM obmen M  ";
		sql+="INNER JOIN valuta V ON V._id=M.id_val1  ";
		sql+="INNER JOIN valuta V2 ON V2._id=M.id_val2  ";
		sql+="WHERE M._id="+id_db+" ";
		sql+="ORDER BY V.vis,V2.vis";
		
		c = mDB.rawQuery(sql, null);
Log.e("asd", "cursor");
logCursor(c);
Log.e("asd", "cursor");
		return c;
	}


	/**
	 * Returns true when `schet` has at least one row. The cursor is closed in both branches, so
	 * the field `c` then refers to a closed cursor.
	 */
	public boolean checkSchet() {
		sql = "SELECT _id FROM schet";
		c = mDB.rawQuery(sql, null);
		boolean a = false;
		if (c.moveToFirst()) {
			a = true;
			c.close();
		} else {
			a = false;
			c.close();
		}
		;
		return a;
	}

	/**
	 * Same check as `checkSchet`, applied to the `valuta` table.
	 */
	public boolean checkVals() {
		sql = "SELECT _id FROM valuta";
		c = mDB.rawQuery(sql, null);
		boolean a = false;
		if (c.moveToFirst()) {
			a = true;
			c.close();
		} else {
			a = false;
			c.close();
		}
		;
		return a;
	}

	/**
	 * Counts the `history` rows dated within the current calendar month and caps the result at 50.
	 * Only day, hour and minute are set on the calendar; second and millisecond keep the values of
	 * the current moment. The bounds are strict on both sides.
	 */
	public int checkPRO() {
		int mPro = 50;
		// get month
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		long fromTime = cal.getTimeInMillis();

		cal.set(Calendar.DAY_OF_MONTH,
				cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		long toTime = cal.getTimeInMillis();

		// Both bounds are epoch milliseconds, the same unit that `addHistory` stores in `date`.
		sql = "SELECT count(_id) as cnt FROM history WHERE date>" + fromTime + " AND date<"
				+ toTime;
		
		c = mDB.rawQuery(sql, null);
		
		//дебаг!
		Cursor c1 = mDB.rawQuery("SELECT * FROM history", null);
// Writes the entire `history` table to the log on every call.
logCursor(c1);
		
		// `mPro` starts at 50 and is replaced only when the count is lower. For example, 12 rows
		// return 12 and 80 rows return 50.
		if (c.moveToFirst()) {
			Log.e(LOG_TAG, "count=" + c.getCount() + ", cnt="+c.getInt(c.getColumnIndex("cnt")));
			if (c.getInt(c.getColumnIndex("cnt")) < 50)
				mPro = c.getInt(c.getColumnIndex("cnt"));
		} else {
			c.close();
			mPro = 0;
		}
		;
		return mPro;
	}

	/**
	 * Returns true only when `rashodi` holds more than 10 rows: 10 rows give false, 11 give true.
	 * The local `c` hides the field.
	 */
	public Boolean checkForOtziv() {

		sql = "SELECT COUNT(_id) as cnt FROM rashodi";

		Cursor c = mDB.rawQuery(sql, null);
		if (c.moveToFirst() && c.getInt(c.getColumnIndex("cnt")) > 10) {
			return true;
		} else
			return false;
	}

	/**
	 * Callers pass 1 or 2 for `rashodi` (their key plus 1), 3 for `moving` and 4 for `obmen`. Any
	 * other key is logged but still inserted. The stored `date` is the insertion time, not the
	 * operation's own date.
	 */
	public void addHistory(int key, long id_oper) {
		ContentValues cv = new ContentValues();
		switch (key) {
		case 1: // расходы
		case 2: // доходы
		case 3: // перемещения
		case 4: // обмены

			break;
		default:
			Log.e("asd", " !");
		}

		cv.put("id_key", key);
		cv.put("id_oper", id_oper);
		cv.put("date", Calendar.getInstance().getTimeInMillis());
		mDB.insert("history", null, cv);

	}

	/**
	 * Has no effect on tables that already exist. The schemas are the same as those `onCreate`
	 * builds, so databases created before these tables existed can gain them.
	 */
	public void createHistory() {
		mDB.execSQL("create table if not exists history (_id integer primary key autoincrement,"
				+ "id_key integer, id_oper integer, date integer, mode integer);");

		mDB.execSQL("create table if not exists obmen (_id integer primary key autoincrement,"
				+ "id_val1 integer,id_val2 integer, id_schet integer, summa1 real, summa2 real, date integer, opis text, mode integer);");

		mDB.execSQL("create table if not exists moving (_id integer primary key autoincrement, "
				+ "id_schet1 integer,id_schet2 integer, id_val integer, summa real, date integer,opis text, mode integer);");

	}

	/**
	 * Builds one list over all three operation kinds. `filtr` is a raw SQL condition written after
	 * "AND" in each of the three parts, so it must be non-empty and valid against alias `M` in all
	 * of them. Each part yields the same 15 columns in the same order, filling missing ones with
	 * ''.
	 */
	public Cursor getHistory(String filtr) {

		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		String filtrVals2 = "";
		// The account filter expects a comma-terminated id list, and "0" closes it: "1,3," becomes
		// IN (1,3,0). A stored value of one character or less adds no filter.
		str = sPref.getString("schets_history", "");
		if (str.length() > 1)
			filtrSchets = " AND S._id IN (" + str + "0)";

		str = sPref.getString("cats_history", "");
		// The trailing comma is cut off, e.g. "4,7," becomes "4,7". A row passes when its
		// subcategory is listed, or when its main category is listed and it has no subcategory
		// (`id_podCat` = 0).
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (M.id_podCat IN (" + str + ") OR  (M.id_cat IN ("
					+ str + ") AND M.id_podCat=0))";
		}

		str = sPref.getString("vals_history", "");
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND M.id_val IN (" + str + ")";
			filtrVals2 = " AND (M.id_val1 IN (" + str + ") OR M.id_val2 IN ("
					+ str + "))";
		}

		
		
		sql = "SELECT H._id as _id,M.summa as summa, H.id_key as id_key,H.date as dateH,M.date as date, V.name as valName,C.name as catName,C2.name as podCatName,S.name as schetName,";
		sql += "'' as valName2,'' as summa2,'' as schetName2,C.color as colorCat,  H.id_oper as id_oper, M.opis as opis ";
		sql += "FROM history H  ";
		sql += "INNER JOIN rashodi M ON M._id=H.id_oper  ";
		sql += "INNER JOIN valuta V ON V._id=M.id_val  ";
		sql += "INNER JOIN schet S ON S._id=M.id_schet  ";
		sql += "LEFT JOIN category C ON C._id=M.id_cat  ";
		sql += "LEFT JOIN category C2 ON C2._id=M.id_podCat  ";
		// `id_key` 1 or 2 selects the `rashodi` rows. Category and currency filters apply only to
		// this part.
		sql += "WHERE H.id_key>0 AND H.id_key<3 AND "+filtr+ filtrSchets +filtrCats+filtrVals + " ";
		sql += " ";

		sql += " union ";
		// For `obmen`, `summa`/`valName` carry `summa2` in the currency of `id_val2`, while
		// `summa2`/`valName2` carry `summa1` in the currency of `id_val1`.
		sql += " SELECT H._id as _id,M.summa2 as summa,H.id_key as id_key,  H.date as dateH, M.date as date, V2.name as valName,'' as catName,'' as podCatName, S.name as schetName,V.name as valName2, M.summa1 as summa2, ";
		sql += "'' as schetName2, '' as colorCat,H.id_oper as id_oper, M.opis as opis ";
		sql += "FROM history H  ";
		sql += "INNER JOIN obmen M ON M._id=H.id_oper  ";
		sql += "INNER JOIN valuta V ON V._id=M.id_val1  ";
		sql += "INNER JOIN valuta V2 ON V2._id=M.id_val2  ";
		sql += "INNER JOIN schet S ON S._id=M.id_schet  ";
		// An exchange passes the currency filter when either of its two currencies is selected.
		sql += "WHERE H.id_key==4  AND "+filtr+ filtrSchets +filtrVals2 + " ";

		sql += " union ";

		sql += " SELECT H._id as _id,M.summa as summa,H.id_key as id_key,  H.date as dateH, M.date as date, V.name as valName,'' as catName,'' as podCatName, S.name as schetName,";
		sql += "'' as valName2, '' as summa2, S2.name as schetName2, '' as colorCat,H.id_oper as id_oper, M.opis as opis ";
		sql += "FROM history H  ";
		sql += "INNER JOIN moving M ON M._id=H.id_oper  ";
		sql += "INNER JOIN valuta V ON V._id=M.id_val  ";
		sql += "INNER JOIN schet S ON S._id=M.id_schet1  ";
		sql += "INNER JOIN schet S2 ON S2._id=M.id_schet2  ";
		sql += "WHERE H.id_key==3  AND "+filtr+ filtrSchets +filtrVals + " ";

		// Sorts by the operation's own `date`, not the history insertion time `dateH`.
		sql += " ORDER BY date DESC ";

		
		c = mDB.rawQuery(sql, null);
		return c;
	}
	
	
	/**
	 * Returns `rashodi` rows of one `key` (kind) for a report drill-down. Key 0 reads the
	 * `*_otcheti_ras` preferences and any other key reads `*_otcheti_doh`.
	 */
	public Cursor getOchetHistory(String filtr, int key, int id_cat,
			int id_podCat) {

		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}

		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}

		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		// An `id_podCat` of -1 selects every row of the main category, whatever its subcategory.
		// Any other value selects only rows with exactly that pair, e.g. `id_cat` 5 with
		// `id_podCat` 9.
		if (id_podCat == -1) {// родительская категория
			filtrCats = " AND R.id_cat=" + id_cat + " ";
		} else {
			filtrCats = " AND (R.id_cat=" + id_cat + " AND R.id_podCat="
					+ id_podCat + ")";
		}


		if (key == 0) {
			str = sPref.getString("vals_otcheti_ras", "");
		} else {
			str = sPref.getString("vals_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}


		
		sql = "SELECT H._id as _id,R.summa as summa, H.id_key as id_key,H.date as dateH,R.date as date, V.name as valName,C.name as catName,C2.name as podCatName,S.name as schetName,";
		sql += "'' as valName2,'' as summa2,'' as schetName2,C.color as colorCat,  H.id_oper as id_oper, R.opis as opis ";
		sql += "FROM history H  ";
		sql += "INNER JOIN rashodi R ON R._id=H.id_oper  ";
		sql += "INNER JOIN valuta V ON V._id=R.id_val  ";
		sql += "INNER JOIN schet S ON S._id=R.id_schet  ";
		sql += "LEFT JOIN category C ON C._id=R.id_cat  ";
		sql += "LEFT JOIN category C2 ON C2._id=R.id_podCat  ";
		// `H.id_key<3` keeps only history rows that point at `rashodi`. `R.key` then narrows them
		// to one kind. Logging leaves the returned cursor after its last row.
		sql += "WHERE H.id_key<3 AND R.key="+key+" AND "+filtr+ filtrSchets +filtrCats+filtrVals + " ";
		sql += " ";

		c = mDB.rawQuery(sql, null);
logCursor(c);
		return c;
	}

	/**
	 * `query` with null columns returns every column of that single account. Logging leaves the
	 * cursor after its last row.
	 */
	public Cursor getSchetEditData(int id_schet) {
		c = mDB.query("schet", null, "_id=" + id_schet, null, null, null, null);

		logCursor(c);
		return c;
	}

	/**
	 * An `id_text` of -2 lists every currency. Any other value hides the currencies already used
	 * by `balansTemp` rows of other `id_text` values, so one input row keeps its own currency. For
	 * example, with (`id_text` 0, currency 1) and (`id_text` 1, currency 2) stored, asking for
	 * `id_text` 1 returns every currency except 1.
	 */
	public Cursor getValAllForDialogBalans(int id_text) {
		if (id_text == -2) { // установка
			c = mDB.rawQuery(
					"SELECT name, _id,vis FROM valuta ORDER BY vis ", null);

		} else {
			c = mDB.rawQuery(
					"SELECT name, _id,vis FROM valuta WHERE _id NOT IN (SELECT id_val FROM balansTemp WHERE id_text<>"
							+ id_text + ") " + "ORDER BY vis ", null);

		}

		return c;
	}

	/**
	 * Returns all currencies in the `vis` order written by `updSortVal`.
	 */
	public Cursor getValAllForRashodiNew() {
		c = mDB.rawQuery("SELECT name, _id,vis FROM valuta " + "ORDER BY vis ",
				null);

		return c;
	}

	/**
	 * For `who` 0, the count covers categories of key 0 or 1. For `who` 1 or 3 it covers key 0,
	 * and for any other value key 1; for example `who` 2 counts key 1. The logged cursor is left
	 * open and positioned after its last row.
	 */
	public int getCatsCol(int who) {
		if (who == 0) {
			sql = "SELECT _id FROM category WHERE key <2 ";
		} else {
			sql = "SELECT _id FROM category WHERE key=" + ((who == 3 || who == 1) ? 0 : 1);
		}

		c = mDB.rawQuery(sql, null);
		logCursor(c);

		return c.getCount();
	}

	/**
	 * Uses the same key rule as `getCatsCol`, limited to the ids in `str`. `str` must be
	 * comma-terminated or empty, since "0" is appended: "5,9," becomes IN(5,9,0) and "" becomes
	 * IN(0). AUTOINCREMENT ids start at 1, so the added 0 matches no row.
	 */
	public int getCatsColIn(String str, int who) {
		if (who == 0) {
			sql = "SELECT _id FROM category WHERE key <2 AND _id IN(" + str
					+ "0)";
		} else {
			sql = "SELECT _id FROM category WHERE key="
					+ ((who == 3 || who == 1) ? 0 : 1) + " AND _id IN(" + str
					+ "0)";
		}

		c = mDB.rawQuery(sql, null);
		logCursor(c);

		return c.getCount();
	}

	/**
	 * Counts the accounts among the ids in the comma-terminated `str`. The appended 0 closes the
	 * list and matches no row.
	 */
	public int getSchetsColIn(String str) {

		sql = "SELECT _id FROM schet WHERE _id IN(" + str + "0)";

		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c.getCount();
	}

	/**
	 * Counts the currencies among the ids in the comma-terminated `str`, using the same appended 0
	 * as `getSchetsColIn`.
	 */
	public int getValsColIn(String str) {

		sql = "SELECT _id FROM valuta WHERE _id IN(" + str + "0)";

		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c.getCount();
	}

	/**
	 * Returns the number of rows in `schet`. The result does not depend on `who`.
	 */
	public int getSchetsCol(int who) {

		sql = "SELECT _id FROM schet ";

		c = mDB.rawQuery(sql, null);
		return c.getCount();
	}

	/**
	 * Returns the number of rows in `valuta`. The result does not depend on `who`.
	 */
	public int getValsCol(int who) {

		sql = "SELECT _id FROM valuta ";

		c = mDB.rawQuery(sql, null);
		return c.getCount();
	}
	
	/**
	 * Totals each currency across all accounts. The LEFT JOIN keeps currencies with no `balans`
	 * row, which come back with a null `summa`.
	 */
	public Cursor getValAllForValuts() {
		c = mDB.rawQuery("SELECT V._id as _id, V.name as name,"+
			" SUM(B.summa) as summa FROM valuta as V " +
			" LEFT JOIN balans as B on V._id=B.id_val " +
			" GROUP BY V._id "+
				"ORDER BY vis ", null);
		logCursor(c);
		return c;
	}

	/**
	 * Returns the `balansTemp` rows whose `id_but` equals `id`.
	 */
	public Cursor getTempForSchetNew(int id) {
		  c=mDB.rawQuery("SELECT * FROM balansTemp WHERE id_but="+id, null);
		  
		  Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
		return c;
	}

	/**
	 * Reads `balansTemp` row `_id` `id_text + 1`. This assumes the rows are numbered from 1 in
	 * order after `dropAndCreate`, so position 0 maps to `_id` 1. `updStr` uses the same offset.
	 */
	public Cursor getTempSummaForSchetNewDialog(int id_text) {
		  c=mDB.rawQuery("SELECT summa,id_val FROM balansTemp WHERE _id="+(id_text+1), null);
		  Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd??");
		  
		  logCursor(c);
		return c;
	}

	/**
	 * Currency `_id` is aliased as `_id`, the column Android CursorAdapter requires. An empty
	 * `groupBy` adds no grouping. One row is returned per balance of the account.
	 */
	public Cursor getBalansForSchet(long id_schet) {
		String table = "balans as BAL inner join valuta as VAL on BAL.id_val = VAL._id";
		String[] columns = { "VAL._id as _id", "VAL.name as name", "summa" };
		String groupBy = "";
		String where = "id_schet=" + id_schet;

		c = mDB.query(table, columns, where, null, groupBy, null, null);
		logCursor(c);
		return c;
	}

	/**
	 * One row per currency used in `rashodi`. `summaD` totals the key-1 rows and `summaR` the
	 * key-0 rows that match the condition `str[1]`, and either is null when no such rows exist.
	 * The outer GROUP BY collapses the one joined row per `rashodi` record into one row per
	 * currency.
	 */
	public Cursor getBalansAllChange() {
		String[] str = new MY().dateStr(2);

		sql = "SELECT D1.summaD,R1.summaR,V.name FROM rashodi R ";
		sql += " LEFT JOIN (SELECT SUM(summa) as summaD, id_val as valD FROM rashodi R where key=1 AND "
				+ str[1] + " GROUP BY id_val ) as D1 ON R.id_val=D1.valD ";
		sql += " LEFT JOIN (SELECT SUM(summa) as summaR, id_val as valR FROM rashodi R where key=0 AND "
				+ str[1] + " GROUP BY id_val ) as R1 ON R.id_val=R1.valR ";
		sql += " INNER JOIN valuta as V ON V._id=R.id_val ";
		sql += " GROUP BY id_val";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}

	/**
	 * Zero balances are skipped, so an account with no non-zero balance returns an empty cursor.
	 */
	public Cursor getBalansData(long id_schet) {
		sql = "SELECT B.summa,V.name as valName FROM balans B ";
		sql += "INNER JOIN valuta V ON V._id=B.id_val ";
		sql += "WHERE B.id_schet=" + id_schet + " AND B.summa<>0 "
				+ "ORDER BY V.vis";
		c = mDB.rawQuery(sql, null);
		logCursor(c);

		return c;
	}

	/**
	 * Sums the non-zero balances of each currency over all accounts. The grouped `_id` is the
	 * `_id` of one of the grouped `balans` rows, which SQLite picks for bare columns.
	 */
	public Cursor getBalansAll() {
		sql = "SELECT B._id as _id,V.name as valName, SUM(B.summa) as balSumma FROM balans as B INNER JOIN valuta as V ON B.id_val=V._id ";
		sql += "WHERE B.summa<>0 GROUP BY B.id_val ORDER BY V.vis";

		c = mDB.rawQuery(sql, null);
		logCursor(c);

		return c;
	}

	/**
	 * Records an exchange inside one account: `summa1` is added to currency `id_val1` and `summa2`
	 * is taken from `id_val2`. For example, balances of 100 and 500 with `summa1` 10 and `summa2`
	 * 300 become 110 and 200. A missing balance row is inserted with the bare amount (+`summa1` or
	 * −`summa2`).
	 */
	public void changeVals(int id_schet, float mSumma1, float mSumma2,
			int mIdVal1, int mIdVal2, long date, String opis) {

		ContentValues cv = new ContentValues();
		cv.put("id_val1", mIdVal1);
		cv.put("id_val2", mIdVal2);
		cv.put("summa1", mSumma1);
		cv.put("summa2", mSumma2);
		cv.put("id_schet", id_schet);
		cv.put("date", date);
		cv.put("opis", opis);

		long id_obmen = mDB.insert("obmen", null, cv);
		addHistory(4, id_obmen);

		int id;
		float lastSum1 = 0;
		float lastSum2 = 0;
		// Every balance of the account is scanned once, picking up the starting sums of both
		// currencies.
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet;
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		boolean mCheck1 = false;
		boolean mCheck2 = false;

		if (c.moveToFirst()) {
			do {
				id = c.getInt(c.getColumnIndex("id_val"));
				if (id == mIdVal1) {
					mCheck1 = true;
					lastSum1 = c.getFloat(c.getColumnIndex("summa"));
				}
				if (id == mIdVal2) {
					mCheck2 = true;
					lastSum2 = c.getFloat(c.getColumnIndex("summa"));
				}
			} while (c.moveToNext());
		}
		// The clear is required: `cv` still holds the `obmen` columns, which `balans` lacks, so
		// updating with them would fail.
		cv.clear();

		// +
		if (mCheck1) {
			cv.put("summa", mSumma1 + lastSum1);
			mDB.update("balans", cv, "id_schet=" + id_schet + " AND id_val="
					+ mIdVal1, null);
		} else {
			cv.put("summa", mSumma1);
			cv.put("id_schet", id_schet);
			cv.put("id_val", mIdVal1);
			mDB.insert("balans", null, cv);

		}

		cv.clear();
		// -

		if (mCheck2) {
			cv.put("summa", -mSumma2 + lastSum2);
			mDB.update("balans", cv, "id_schet=" + id_schet + " AND id_val="
					+ mIdVal2, null);
		} else {
			cv.put("summa", -mSumma2);
			cv.put("id_schet", id_schet);
			cv.put("id_val", mIdVal2);
			mDB.insert("balans", null, cv);
		}

	}

	/**
	 * Rewrites an exchange. The old effect on the old account is undone first, then the new values
	 * are applied exactly as in `changeVals`. The `history` row is left unchanged.
	 */
	public void changeValsEdit(int id_schet, float mSumma1, float mSumma2,
			int mIdVal1, int mIdVal2, int id_schet_old, float mSumma1_old,
			float mSumma2_old, int mIdVal1_old, int mIdVal2_old, long date,
			String opis, int id_db, int id_h_db) {
		ContentValues cv = new ContentValues();
		cv.put("id_val1", mIdVal1);
		cv.put("id_val2", mIdVal2);
		cv.put("summa1", mSumma1);
		cv.put("summa2", mSumma2);
		cv.put("id_schet", id_schet);
		cv.put("date", date);
		cv.put("opis", opis);

		mDB.update("obmen", cv, "_id=" + id_db, null);
	
		// убираем изменения
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet_old+" AND id_val="+mIdVal1_old;
		c = mDB.rawQuery(sql, null);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa",
					c.getFloat(c.getColumnIndex("summa")) - mSumma1_old);
			mDB.update("balans", cv, "id_schet=" + id_schet_old + " AND id_val="
					+ mIdVal1_old, null);
		}
		
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet_old+" AND id_val="+mIdVal2_old;
		c = mDB.rawQuery(sql, null);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa",
					c.getFloat(c.getColumnIndex("summa")) + mSumma2_old);
			mDB.update("balans", cv, "id_schet=" + id_schet_old + " AND id_val="
					+ mIdVal2_old, null);
		}

		int id;
		float lastSum1 = 0;
		float lastSum2 = 0;
		// Reads the starting balances only after the reversal, so they already exclude the old
		// exchange.
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet;
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		boolean mCheck1 = false;
		boolean mCheck2 = false;

		if (c.moveToFirst()) {
			do {
				id = c.getInt(c.getColumnIndex("id_val"));
				if (id == mIdVal1) {
					mCheck1 = true;
					lastSum1 = c.getFloat(c.getColumnIndex("summa"));
				}
				if (id == mIdVal2) {
					mCheck2 = true;
					lastSum2 = c.getFloat(c.getColumnIndex("summa"));
				}
			} while (c.moveToNext());
		}
		cv.clear();

		// +
		if (mCheck1) {
			cv.put("summa", mSumma1 + lastSum1);
			mDB.update("balans", cv, "id_schet=" + id_schet + " AND id_val="
					+ mIdVal1, null);
		} else {
			cv.put("summa", mSumma1);
			cv.put("id_schet", id_schet);
			cv.put("id_val", mIdVal1);
			mDB.insert("balans", null, cv);
	
		}

		cv.clear();
		// -

		if (mCheck2) {
			cv.put("summa", -mSumma2 + lastSum2);
			mDB.update("balans", cv, "id_schet=" + id_schet + " AND id_val="
					+ mIdVal2, null);
		} else {
			cv.put("summa", -mSumma2);
			cv.put("id_schet", id_schet);
			cv.put("id_val", mIdVal2);
			mDB.insert("balans", null, cv);
		
		}

	}

	/**
	 * Undoes an exchange's effect on its account, then deletes its `history` row `id_h_db` and its
	 * `obmen` row `id_db`. A balance row that no longer exists is not recreated.
	 */
	public void changeSchetDelete(int id_schet_old, float mSumma1_old,
			int mIdVal1_old, float mSumma2_old, int mIdVal2_old, int id_db,
			int id_h_db) {
		ContentValues cv = new ContentValues();


		// уменьшение суммы1
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet_old+" AND id_val="+mIdVal1_old;
		c = mDB.rawQuery(sql, null);

		logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
		
			cv.put("summa",
					c.getFloat(c.getColumnIndex("summa")) - mSumma1_old);
			mDB.update("balans", cv, "id_schet=" + id_schet_old + " AND id_val="
					+ mIdVal1_old, null);
		
		}

		// увеличение суммы2
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet_old+" AND id_val="+mIdVal2_old;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
		
			cv.put("summa",
					c.getFloat(c.getColumnIndex("summa")) + mSumma2_old);
			mDB.update("balans", cv, "id_schet=" + id_schet_old + " AND id_val="
					+ mIdVal2_old, null);
		
		}

		// удаляем записи
		mDB.delete("history", "_id=" + id_h_db, null);
		mDB.delete("obmen", "_id=" + id_db, null);
		
	}
	
	
	/**
	 * Undoes a transfer: the amount goes back to `id_schet1` and comes off `id_schet2`. The
	 * `history` and `moving` rows are then deleted. Missing balance rows are skipped.
	 */
	public void moveSchetDelete(int id_schet1_old, int id_schet2_old, float mSumma_old,
			int mIdVal_old, int id_db, int id_h_db) {
		ContentValues cv = new ContentValues();


		// увеличение суммы1
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet1_old+" AND id_val="+mIdVal_old;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa", c.getFloat(c.getColumnIndex("summa"))+mSumma_old);
			mDB.update("balans", cv, "id_schet=" + id_schet1_old + " AND id_val="+ mIdVal_old, null);
			
		} 

		
		//уменьшение суммы2
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet2_old+" AND id_val="+mIdVal_old;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa", c.getFloat(c.getColumnIndex("summa"))-mSumma_old);
			mDB.update("balans", cv, "id_schet=" + id_schet2_old + " AND id_val="+ mIdVal_old, null);
		
		
		}

		// удаляем запись
		mDB.delete("history", "_id=" + id_h_db, null);
		mDB.delete("moving", "_id=" + id_db, null);

	}
	
	
	
	
	
	
	
	
	/**
	 * Rewrites a transfer. The `moving` row is updated, the old transfer is undone, and the new
	 * one is applied: `mSumma` is taken from `id_schet1` and added to `id_schet2`. The `history`
	 * row is not touched.
	 */
	public void moveSchetEdit(int id_schet1, int id_schet2, float mSumma,  int mIdVal, int id_schet1_old, int id_schet2_old, float mSumma_old, int mIdVal_old, int id_db, int id_h_db, long date, String opis) {
		ContentValues cv = new ContentValues();

		cv.put("id_val", mIdVal);
		cv.put("id_schet1", id_schet1);
		cv.put("id_schet2", id_schet2);
		cv.put("summa", mSumma);
		cv.put("date", date);
		cv.put("opis", opis);
		long rows = mDB.update("moving", cv, "_id=" + id_db, null);
	Log.e("asd", "row="+rows);
		// убираем изменения
		
		// увеличение суммы1
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet1_old+" AND id_val="+mIdVal_old;
		c = mDB.rawQuery(sql, null);

logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa", c.getFloat(c.getColumnIndex("summa"))+mSumma_old);
			mDB.update("balans", cv, "id_schet=" + id_schet1_old + " AND id_val="+ mIdVal_old, null);
			
		} 
	
		//уменьшение суммы2
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet2_old+" AND id_val="+mIdVal_old;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
			cv.clear();
			cv.put("summa", c.getFloat(c.getColumnIndex("summa"))-mSumma_old);
			mDB.update("balans", cv, "id_schet=" + id_schet2_old + " AND id_val="+ mIdVal_old, null);
		
		}
		
		// These reads happen after the reversal, so when old and new accounts match, the starting
		// sums already exclude the old transfer.
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet1+" AND id_val="+mIdVal;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		float lastSum1 = 0;
		float lastSum2 = 0;
		boolean mCheck1 = false;
		boolean mCheck2 = false;
		if (c.moveToFirst()) {
			
				lastSum1 = c.getFloat(c.getColumnIndex("summa"));
				mCheck1 = true;
		}
		
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet2+" AND id_val="+mIdVal;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
				lastSum2 = c.getFloat(c.getColumnIndex("summa"));
				mCheck2 = true;
		}
		cv.clear();
		// Without an existing row, `lastSum1` stays 0, so the new row holds −`mSumma`.
		if (mCheck1) {
			cv.put("summa", lastSum1-mSumma);
			mDB.update("balans", cv, "id_schet=" + id_schet1 + " AND id_val="+ mIdVal, null);
		} else {
			cv.put("summa", lastSum1-mSumma);
			cv.put("id_val", mIdVal);
			cv.put("id_schet", id_schet1);
			mDB.insert("balans", null, cv);
		}
		cv.clear();
		if (mCheck2) {
			cv.put("summa", lastSum2+mSumma);
			mDB.update("balans", cv, "id_schet=" + id_schet2 + " AND id_val="+ mIdVal, null);
		} else {
			cv.put("summa", lastSum2+mSumma);
			
			cv.put("id_val", mIdVal);
			cv.put("id_schet", id_schet2);
			mDB.insert("balans", null, cv);
		}

		
	}
	
	
	
	
	/**
	 * Records a transfer in one currency. The `moving` row and its `history` entry (key 3) are
	 * written first, then the balances. For example, `id_schet1` at 50 with no row for
	 * `id_schet2`, moving 20, gives 30 and a new row of 20.
	 */
	public void moveSchet(int id_schet1, int id_schet2, float mSumma, int mIdVal,  long date, String opis) {
		ContentValues cv = new ContentValues();

		cv.put("id_val", mIdVal);
		cv.put("id_schet1", id_schet1);
		cv.put("id_schet2", id_schet2);
		cv.put("summa", mSumma);
		cv.put("date", date);
		cv.put("opis", opis);
		long id_moving = mDB.insert("moving", null, cv);
		addHistory(3, id_moving);

		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet1+" AND id_val="+mIdVal;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		float lastSum1 = 0;
		float lastSum2 = 0;
		boolean mCheck1 = false;
		boolean mCheck2 = false;
		if (c.moveToFirst()) {
			
				lastSum1 = c.getFloat(c.getColumnIndex("summa"));
				mCheck1 = true;
		}
		
		sql = "SELECT summa,id_val FROM balans WHERE id_schet=" + id_schet2+" AND id_val="+mIdVal;
		c = mDB.rawQuery(sql, null);
logCursor(c);
		if (c.moveToFirst()) {
				lastSum2 = c.getFloat(c.getColumnIndex("summa"));
				mCheck2 = true;
		}
		cv.clear();

		if (mCheck1) {
			cv.put("summa", lastSum1-mSumma);
			mDB.update("balans", cv, "id_schet=" + id_schet1 + " AND id_val="+ mIdVal, null);
		} else {
			cv.put("summa", lastSum1-mSumma);
			cv.put("id_val", mIdVal);
			cv.put("id_schet", id_schet1);
			mDB.insert("balans", null, cv);
		}
		cv.clear();
		// If both account ids are equal, this write replaces the previous one using the same
		// starting sum, so the balance ends `mSumma` higher.
		if (mCheck2) {
			cv.put("summa", lastSum2+mSumma);
			
			mDB.update("balans", cv, "id_schet=" + id_schet2 + " AND id_val="+ mIdVal, null);
		} else {
			cv.put("summa", lastSum2+mSumma);
			
			cv.put("id_val", mIdVal);
			cv.put("id_schet", id_schet2);
			mDB.insert("balans", null, cv);
		}

	}

	/**
	 * With `checkNull` true, zero balances are left out. `id_schet` needs no prefix in the first
	 * form because only `balans` has that column. Logging leaves the cursor after its last row.
	 */
	public Cursor getForSpinSchetObmenBalans(int id_schet, boolean checkNull) {
		if (!checkNull) {
			sql = "SELECT B._id,B.summa,V.name as valName FROM balans B ";
			sql += "INNER JOIN valuta as V ON V._id=B.id_val ";
			sql += "WHERE id_schet=" + id_schet + " ORDER BY V.vis";
		} else {
			sql = "SELECT B._id,B.summa,V.name as valName FROM balans B ";
			sql += "INNER JOIN valuta as V ON V._id=B.id_val ";
			sql += "WHERE B.id_schet=" + id_schet + " AND B.summa<>0  ORDER BY V.vis";
		}

		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}

	/**
	 * Appends one editable balance row to `balansTemp`. Its `_id` is assigned by AUTOINCREMENT.
	 */
	public void addStr(float summa, Integer id_val, Integer id_text,
			Integer id_but) {
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("summa", summa);
		cv.put("id_val", id_val);
		cv.put("id_text", id_text);
		cv.put("id_but", id_but);
		mDB.insert("balansTemp", null, cv);
	}

	/**
	 * Uses the same `id + 1` mapping as `getTempSummaForSchetNewDialog`. The amount is written as
	 * text, which the REAL column converts back to a number.
	 */
	public void updStr(float summa, Integer id_val, int id) {
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("summa", String.valueOf(summa));
		mDB.update("balansTemp", cv, "_id = " + (id+1), null);
		Log.d("asd", "db, summa=" + summa);
	}

	/**
	 * Deletes by the raw `_id`, with no `+1` offset.
	 */
	public void delStr(Integer id) {
		mDB.delete("balansTemp", "_id=" + id, null);
	}

	/**
	 * Returns every `balansTemp` row with its currency name. The inner join drops rows whose
	 * currency no longer exists.
	 */
	public Cursor getBalansTemp() {
		sql = "SELECT B.id_val,B.summa,V.name as valName FROM balansTemp B ";
		sql += "INNER JOIN valuta as V ON V._id=B.id_val ";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}

	/**
	 * Returns false when no currency is left after excluding those used by `balansTemp` rows whose
	 * `id_text` is not 0, including the case of an empty `valuta`.
	 */
	public Boolean checkPlusSchetNew() {
		c = getValAllForDialogBalans(0);
		int a = c.getCount();
		c.close();
		if (a == 0)
			return false;
		return true;
	}

	/**
	 * Dropping the table also drops its AUTOINCREMENT counter, so new rows are numbered from 1
	 * again. The `id + 1` lookups rely on this.
	 */
	public void dropAndCreate() {
		mDB.execSQL("drop table if exists " + "balansTemp");
		mDB.execSQL("create table balansTemp (" + "_id integer primary key autoincrement,"
				+ "id_val integer,id_text integer,id_but integer,"+"summa real"+");");
	}

	/**
	 * Fills `balansTemp` with each existing balance of the account plus a 0 row for every other
	 * currency. `id_text` and `id_but` stay null. On a freshly recreated `balansTemp` the `_id`s
	 * start at 1.
	 */
	public void fillBalansTemp(int id_schet) { // для редактирования счета
		sql = "SELECT id_val,summa,'0' as vis FROM balans WHERE id_schet="+id_schet+" ";
		sql+="union ";
		sql+="SELECT _id as id_val,0 as summa,vis FROM valuta WHERE _id NOT IN (SELECT id_val FROM balans WHERE id_schet="+id_schet+") ";
		sql += "ORDER BY vis ";
		// UNION also removes exact duplicate rows across the two parts.
		c = mDB.rawQuery(sql, null);
		
		logCursor(c);
		ContentValues cv = new ContentValues();
		if(c.moveToFirst()){
			
			do {
				cv.put("id_val", c.getInt(c.getColumnIndex("id_val")));
				cv.put("summa", c.getFloat(c.getColumnIndex("summa")));
				mDB.insert("balansTemp", null, cv);
			} while (c.moveToNext());
		}
	}

	/**
	 * Adds a `rashodi` row (`id` 0) or edits one (`id` not 0), keeping the matching `balans` row
	 * in step. Key 0 lowers the balance by `summa` and any other key raises it. Logs `history` and
	 * `balans` to the log.
	 */
	public void addRashodi(int id, int id_h_db, int key, float summa,
			int id_val, long date, int id_cat, int id_podCat, int id_schet, String opis) {

		ContentValues cv = new ContentValues();

dbRead("history");
		long row = 0;
		// если редактирование, то удаляем из счета старые данные
		if (id != 0) { // редактирование ранее посчитанной суммы
			// Editing (id != 0): the operation's own history row (kind below 3) is re-keyed in case
			// it switched between expense and income; id_h_db is 0 when opened from a list. The old
			// row's effect is then taken off its old account and currency before the new values are applied.
			cv.put("id_key", key+1);
			mDB.update("history", cv, "id_oper=? AND id_key<3", new String[] { String.valueOf(id) });
			logCursor(mDB.rawQuery("SELECT * from history", null));
			cv.clear();
	
			// Assumes the edited row exists; with no row, `getInt` on the empty cursor throws.
			c = mDB.rawQuery("SELECT id_val, id_schet, summa,key FROM rashodi WHERE _id="+ id, null);
			c.moveToFirst();
			int id_val_old = c.getInt(c.getColumnIndex("id_val"));
			int id_schet_old = c.getInt(c.getColumnIndex("id_schet"));
			double summaOld = c.getDouble(c.getColumnIndex("summa"));
			int key_old = c.getInt(c.getColumnIndex("key"));
			// For example, an old key-0 amount of 30 becomes −30, so a balance of 70 minus −30
			// restores 100.
			if (key_old == 0)
				summaOld *= -1; // если расходы-->умножаем на -1

			Cursor c2 = mDB.rawQuery("SELECT summa FROM balans WHERE id_val="
					+ id_val_old + " AND id_schet=" + id_schet_old, null);

			if (c2.moveToFirst()) {
				double summaBal = c2.getDouble(c2.getColumnIndex("summa"));
				double summaTemp = summaBal - summaOld;

				cv.clear();
				cv.put("summa", summaTemp);
				row = mDB.update("balans", cv, "id_val=" + id_val_old
						+ " AND id_schet=" + id_schet_old, null);
				Log.d("asd_DB", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, row=" + row + ", summaOld="
						+ summaOld + ",summaBal=" + summaBal + ",summaTemp="
						+ summaTemp);
			}

		}

		// вычисление сумм + добавление
		double summaTemp;
		// With balance 100 and a key-0 `summa` of 30, the result is 70. Without a balance row, a
		// new one starts at −30.
		if (key == 0) // расходы
			summaTemp = -1 * summa;
		else
			summaTemp = summa;

		c = mDB.rawQuery("SELECT summa FROM balans WHERE id_schet=" + id_schet
				+ " AND id_val=" + id_val, null);

		if (c.moveToFirst()) {
			double summaBal = c.getDouble(c.getColumnIndex("summa"));
			summaTemp += summaBal;

			cv.clear();
			cv.put("summa", summaTemp);
			row = mDB.update("balans", cv, "id_schet=" + id_schet
					+ " AND id_val=" + id_val, null);
			Log.d("asd_DB", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, row=" + row + ", summa=" + summa
					+ ",summaBal=" + summaBal + ",summaTemp=" + summaTemp);

		} else {
			cv.clear();
			cv.put("summa", summaTemp);
			cv.put("id_val", id_val);
			cv.put("id_schet", id_schet);
			row = mDB.insert("balans", null, cv);
			Log.d("asd_DB", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, row=" + row + ", summa=" + summa);

		}

		// добавление в расходы
		cv.clear();
		cv.put("key", key);
		cv.put("summa", summa);
		cv.put("id_val", id_val);
		cv.put("date", date);
		cv.put("id_cat", id_cat);
		cv.put("id_podCat", id_podCat);
		cv.put("id_schet", id_schet);
		cv.put("opis", opis);
		// Only new rows get a `history` entry, with key `key + 1` (1 or 2). Edits keep the one
		// re-keyed above.
		if (id == 0) {
			row = mDB.insert("rashodi", null, cv);
			
			addHistory(key + 1, row);

		} else {
			mDB.update("rashodi", cv, "_id=" + id, null);
		}
		Log.d("asd_DB", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd balans");
		dbRead("balans");
		

	}
	
	/**
	 * Reverses a `rashodi` row's balance effect, then deletes the row and its `history` entry.
	 * `key` comes from the caller rather than the row, so it must match the stored key. Otherwise
	 * the balance moves the wrong way and the `history` row with the other key stays.
	 */
	public void delRashodi(int _id, int key){
		c = mDB.rawQuery("SELECT id_val,id_schet,summa FROM rashodi WHERE _id=" + _id, null);
		// Assumes the row exists; with no row, `getInt` throws.
		c.moveToFirst();
		int id_val = c.getInt(c.getColumnIndex("id_val"));
		int id_schet = c.getInt(c.getColumnIndex("id_schet"));
		
		double summa = c.getDouble(c.getColumnIndex("summa"));
		if(key==0) summa*=-1; // расход
		
		Cursor c2 = mDB.rawQuery("SELECT summa FROM balans WHERE id_schet="+id_schet+" AND id_val="+id_val, null);
		
		if(c2.moveToFirst()){
			double summaBal=c2.getDouble(c2.getColumnIndex("summa"));
			double summaTemp=summaBal-summa;
			ContentValues cv = new ContentValues();
			cv.put("summa", summaTemp);
			mDB.update("balans", cv, "id_schet="+id_schet+" AND id_val="+id_val, null);
		}
		mDB.delete("rashodi", "_id="+_id, null);
		mDB.delete("history", "id_oper="+_id+" AND id_key="+(key+1), null);
		
		
	}

	/**
	 * Key 2 creates an account. Any other key updates account `id_schet` and deletes all of its
	 * balances. Either way, every `balansTemp` row is then copied into `balans` for that account,
	 * so `balansTemp` must hold the full intended set.
	 */
	public void addSchet(String editName, String editOpis, int key,
			int id_schet, int col) {
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("name", editName);
		cv.put("opis", editOpis);
		cv.put("color", col);

		if (key == 2) { // новый счет
			id_schet = (int) mDB.insert("schet", null, cv);
		} else {
			mDB.update("schet", cv, "_id=" + id_schet, null);
			int delRow = mDB.delete("balans", "id_schet=" + id_schet, null);
			Log.d("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + delRow);

		}

		// Rows are copied with the `id_schet` chosen above, so a new account uses the id returned
		// by `insert`.
		sql = "SELECT id_val,summa FROM balansTemp";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		if (c.moveToFirst()) {
			do {
				cv.clear();
				cv.put("id_schet", id_schet);
				cv.put("id_val", c.getInt(c.getColumnIndex("id_val")));
				cv.put("summa", c.getDouble(c.getColumnIndex("summa")));
				mDB.insert("balans", null, cv);
			} while (c.moveToNext());
		}
	}

	/**
	 * Deletes the account, its balances and its `rashodi` rows. `moving` and `obmen` rows that
	 * name the account are left as they are.
	 */
	public void delSchet(int id_schet) {
		int a = mDB.delete("schet", "_id=" + id_schet, null);
		Log.d("asd_delSchet", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + a);
		a = mDB.delete("balans", "id_schet=" + id_schet, null);
		Log.d("asd_delSchet", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + a);
		a = mDB.delete("rashodi", "id_schet=" + id_schet, null);
		Log.d("asd_delSchet", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + a);
	}

	/**
	 * Returns top-level categories (`id_roditel` 0) of one key. `kolvo` counts each category's
	 * children and is null when it has none. Rows are ordered by `nom`.
	 */
	public Cursor getCategoryGroup(int key) {
		c = mDB.rawQuery("SELECT CAT.name,CAT.color,CAT._id,C.kolvo,CAT.id_roditel "
				+ "FROM category as CAT "
				+ " LEFT JOIN (SELECT COUNT(_id) as kolvo,id_roditel as id_rod FROM category GROUP BY id_roditel) as C ON CAT._id=C.id_rod "
				+ "WHERE key=" + key + " AND id_roditel=0 " + "ORDER BY nom",
				null); 
		logCursor(c);
		return c;
	}

	/**
	 * Returns the category itself plus its direct children. Sorting by `id_roditel` puts a
	 * top-level parent (`id_roditel` 0) before its children.
	 */
	public Cursor getCategoryGroupWithChild(int key, int id) { // вывод самой категории и её дочерних
		sql = "SELECT CAT.name as name,CAT.color as color,CAT._id as _id,CAT.id_roditel as id_roditel ";
		sql += "FROM category as CAT ";
		sql += " WHERE key=" + key + " AND _id=" + id + " ";
		sql += "union ";
		sql += "SELECT CAT.name as name,CAT.color as color,CAT._id as _id,CAT.id_roditel as id_roditel ";
		sql += "FROM category as CAT " + " WHERE key=" + key
				+ " AND id_roditel=" + id + " ";
		sql += "ORDER BY id_roditel";

		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}

	/**
	 * Returns the direct children of one category for one key, with all columns.
	 */
	public Cursor getCategoryChild(int id_roditel, int key) {
		c = mDB.rawQuery("SELECT * FROM category WHERE key=" + key + " AND id_roditel="
				+ id_roditel, null);
		return c;
	}

	/**
	 * Totals `rashodi` per main category and currency, with the largest totals first. Key 0 reads
	 * the `*_rashodi` filters and any other key reads `*_dohodi`. The list handling is the same as
	 * in `getHistory`.
	 */
	public Cursor getRashodiGroupCategory(int key, String filtr) { // выборка
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_rashodi", "");
		} else {
			str = sPref.getString("schets_dohodi", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}

		
		if (key == 0) {
			str = sPref.getString("cats_rashodi", "");
		} else {
			str = sPref.getString("cats_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_rashodi", "");
		} else {
			str = sPref.getString("vals_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}
		

		c = mDB.rawQuery(
						"SELECT R._id, SUM(R.summa) as summa, VAL.name as valName ,CAT.name as catName,CAT.color as color,R.id_cat as id_cat,R.id_val as id_val "
									+ "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id "
									+ "INNER JOIN category as CAT ON R.id_cat=CAT._id "
									+ " WHERE R.key="+key+" AND "+filtr
									+filtrSchets
									+ filtrCats
									+ filtrVals
									+" GROUP BY R.id_cat,R.id_val "
									+ " ORDER BY summa DESC ", null);

		logCursor(c);
		return c;
	}

	/**
	 * Lists the rows of one main category and currency, newest first. `catName` is the subcategory
	 * name and is null for rows without one.
	 */
	public Cursor getRashodiChildCategory(int id_cat, int key, int id_val, String filtr) { // выборка
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		if (key == 0) {
			str = sPref.getString("schets_rashodi", "");
		} else {
			str = sPref.getString("schets_dohodi", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		if (key == 0) {
			str = sPref.getString("cats_rashodi", "");
		} else {
			str = sPref.getString("cats_dohodi", "");
		}
		// If the opened category is itself selected, ",0" is added so its rows without a
		// subcategory also pass. For example, "3,8," with `id_cat` 3 becomes IN (3,8,0). Each
		// entry must parse as an integer, or `parseInt` throws.
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			String[] strA = str.split(",");
			for (int i = 0; i < strA.length; i++) {
				if (Integer.parseInt(strA[i]) == id_cat)
					str += ",0"; // категория без подкатегории
			}
			filtrCats = " AND  R.id_podCat IN (" + str + ") ";
		}

		if (key == 0) {
			sPref.getString("vals_rashodi", "");
		} else {
			sPref.getString("vals_dohodi", "");
		}
		
		sql = " SELECT R.id_cat,R.id_podCat,R._id as _id,R.opis as opis,R.summa as summa, S.name as schetName,R.date as date,";
		sql += "  VAL.name as valName ,CAT.name as catName,S.color as color ";
		sql += "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id  ";
		sql += "INNER JOIN schet as S ON R.id_schet=S._id  ";
		sql += "LEFT JOIN category as CAT ON R.id_podCat=CAT._id ";
		sql += " WHERE R.key="+key+" AND "+filtr
		+filtrSchets
		+filtrCats
				+ " AND R.id_cat=" + id_cat
				+ " AND R.id_val="+id_val
				+" ORDER BY date DESC  ";

		c = mDB.rawQuery(sql,null);

		return c;
	}

	/**
	 * Lists individual `rashodi` rows of one key, newest first, with account, currency, category
	 * and subcategory names and colors. Rows whose main category is missing are dropped by the
	 * inner join.
	 */
	public Cursor getRashodiList(int key, String filtr) { // выборка
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_rashodi", "");
		} else {
			str = sPref.getString("schets_dohodi", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		if (key == 0) {
			str = sPref.getString("cats_rashodi", "");
		} else {
			str = sPref.getString("cats_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_rashodi", "");
		} else {
			str = sPref.getString("vals_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}

		sql = " SELECT R._id as _id,R.opis as opis,R.summa as summa, S.name as schetName,R.date as date,";
		sql += "  VAL.name as valName ,CAT.name as catName,CAT2.name as podCatName,CAT.color as color,S.color as colorSchet ";
		sql += "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id  ";
		sql += "INNER JOIN schet as S ON R.id_schet=S._id  ";
		sql += "INNER JOIN category as CAT ON R.id_cat=CAT._id ";
		sql += "LEFT JOIN category as CAT2 ON R.id_podCat=CAT2._id ";
		sql += " WHERE R.key="+key+" AND "+filtr
		+filtrSchets
		+filtrCats
		+filtrVals
				+" ORDER BY date DESC  ";

		c = mDB.rawQuery(sql,null);
		logCursor(c);
	
		

		return c;
	}

	/**
	 * For one row, returns the total of every row sharing its category, currency and key
	 * (`summaAllCat`), regardless of date or preference filters.
	 */
	public Cursor getRashodiOneCategory(int id, int key) { // просто те,
															// которые нажаты
															// в категории

		c = mDB.rawQuery(
				
						"SELECT R._id, R.id_cat, B2.summaAllCat as summaAllCat, VAL.name as valName ,CAT.name as catName,CAT.color as color "
									+ "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id "
									+ "INNER JOIN (SELECT SUM(summa) AS summaAllCat,id_cat,id_val "
									+ "from rashodi WHERE key="+key+"  " +
											" GROUP BY id_cat,id_val) as B2 on R.id_cat = B2.id_cat AND R.id_val=B2.id_val "
									+ "INNER JOIN category as CAT ON R.id_cat=CAT._id "
									+ "WHERE R._id="+id+" GROUP BY R.id_cat,R.id_val  ", null);

		return c;
	}

	/**
	 * Returns the stored fields of one row for editing. The inner join returns nothing if its
	 * currency no longer exists.
	 */
	public Cursor getRashodiForEdit(int id) {
		sql = "SELECT R._id, R.key as key, R.date as date,R.opis, R.id_cat,R.id_podCat, R.summa, VAL.name as valName,R.id_schet,R.id_val  ";
		sql += "FROM rashodi as R  ";
		sql += "INNER JOIN valuta as VAL ON R.id_val=VAL._id  ";
		sql += "WHERE R._id="+id;

		c = mDB.rawQuery(sql, null);

		return c;
	}
	
	/**
	 * Totals one key's rows per currency under the same preference filters as `getRashodiList`.
	 */
	public Cursor getRashodiAll(int key, String filtr){
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_rashodi", "");
		} else {
			str = sPref.getString("schets_dohodi", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		
		if (key == 0) {
			str = sPref.getString("cats_rashodi", "");
		} else {
			str = sPref.getString("cats_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_rashodi", "");
		} else {
			str = sPref.getString("vals_dohodi", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}
		
		sql = "SELECT R._id,SUM(R.summa) as summa, VAL.name as valName ";
		sql += "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id ";
		sql += " WHERE R.key="+key+" AND "+filtr+filtrCats+filtrSchets+filtrVals+" GROUP BY R.id_val ";
		sql += "ORDER BY R.id_val   ";
		
		c = mDB.rawQuery(sql, null);
		return c;
	}

	/**
	 * Returns the accounts in their user sort order for a selector.
	 */
	public Cursor getForSpinSchetRashodi() {
		sql = "SELECT _id, color, name FROM schet  ORDER BY por_nom";
		c = mDB.rawQuery(sql, null);
		return c;
	}


	/**
	 * Returns top-level categories of one key in `nom` order.
	 */
	public Cursor getForSpinCatRashodi(int key) {
		sql = "SELECT _id, color, name,nom FROM category WHERE id_roditel=0 AND key="+key+" ORDER BY nom";
		c = mDB.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Key 2 takes categories of both keys. Parents give `gr` = their own `_id`, and children give
	 * `gr` = the parent `_id` plus the parent's `nom` and name. Each parent therefore sorts just
	 * before its children: parent 5 (`nom` 2, `id_roditel` 0) comes before child 9 (`nom` 2, `gr`
	 * 5, `id_roditel` 5).
	 */
	public Cursor getForSpinCatRashodiNEW(int key) {

		if(key==2) //перемещение
			sql = "SELECT nom,key,color,name,_id as gr,id_roditel,_id,'' as nameGroup FROM category WHERE  id_roditel=0 ";
		else
			sql = "SELECT nom,key,color,name,_id as gr,id_roditel,_id,'' as nameGroup FROM category WHERE key="+key+" AND id_roditel=0 ";
		sql+="union ";
		sql+="SELECT C2.nom,C.key as key,C.color,C.name,C.id_roditel as gr,C.id_roditel,C._id, C2.name as nameGroup FROM category C ";
		sql+=" LEFT JOIN category C2 ON C2._id=C.id_roditel " ;
		// Rows that name themselves as parent are left out of the child part.
		if(key==2)
			sql+=" WHERE C.id_roditel>0 AND C.id_roditel<>C._id ";
		else 
			sql+=" WHERE C.key="+key+" AND C.id_roditel>0 AND C.id_roditel<>C._id ";
		sql += "ORDER BY ";
		if(key==2)
			sql+="key,";
		sql+="nom,gr,id_roditel ";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}

	/**
	 * Returns the siblings under `id_roditel` for one key, leaving out category `id` itself.
	 */
	public Cursor getForSpinPodCatRashodi(int id_roditel, int key, int id) { // при добавлении категории/редактировании
		sql = "SELECT _id, color, name, nom,id_roditel FROM category WHERE id_roditel="+id_roditel+" AND _id<>"+id+" AND key="+key+" ORDER BY nom";
		c = mDB.rawQuery(sql, null);
	
		
		return c;
	}
	
	/**
	 * Returns one category's color, name and parent.
	 */
	public Cursor getCategoryForEdit(int id){ //для добавления/редактирования категорий
		sql="SELECT _id, color, name,id_roditel FROM category WHERE _id="+id;
		c=mDB.rawQuery(sql, null);
		return c;
	}
	
	
	/**
	 * With `id` greater than 0 the category is updated and 0 is returned. Otherwise the new `_id`
	 * from `insert` is returned, or −1 if it fails.
	 */
	public int addCat(String catName, int id_cat, int id_color, int key, int id){ //id==0, если добавляем
	
		ContentValues cv = new ContentValues();
		cv.put("name", catName);
		cv.put("id_roditel", id_cat);
		cv.put("color", id_color);
		cv.put("key", key);
		int id_return=0;
		if(id>0) { 
			mDB.update("category", cv, "_id="+id, null);
			// When the edited category is top-level, every child takes the parent's new color.
			if (id_cat==0){ // редактирование родителя, а не дочерней
				Log.e("asd", "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd !!!!");
				cv.clear();
				cv.put("color", id_color);
				mDB.update("category", cv, "id_roditel="+id, null);
			}
		} 
		else {
			id_return = (int) mDB.insert("category", null, cv);
		}
		
		return id_return;
	}

	/**
	 * Rows using subcategory `id_db` move to the category whose `_id` is `key + 1`, with no
	 * subcategory. The category row is then deleted.
	 */
	public void updRashodiDelPodCat(int id_db, int key){
		ContentValues cv = new ContentValues();
		cv.put("id_cat", key+1);
		cv.put("id_podCat", 0);
		mDB.update("rashodi", cv, "id_podCat="+id_db, null);
		cv.clear();
		mDB.delete("category", "_id="+id_db, null);
	}
	
	/**
	 * Rows that use `id_db` as either main or subcategory get `id_cat` `key + 1`, while
	 * `id_podCat` is unchanged. Children of `id_db` are re-parented to `key + 1` and take its
	 * color, and only then is `id_db` deleted.
	 */
	public void updRashodiDelCat(int id_db, int key){
		ContentValues cv = new ContentValues();
		cv.put("id_cat", key+1);
		mDB.update("rashodi", cv, "id_podCat="+id_db+" OR id_cat="+id_db, null);
		
		cv.clear();
		cv.put("id_roditel", key+1);
		cv.put("color", getColorCat(key+1));
		mDB.update("category", cv,  "id_roditel="+id_db, null);
		Log.d("asd", "id_db="+id_db+"key+1="+key+"1");
		mDB.delete("category", "_id="+id_db, null);
	}
	
	/**
	 * Only `id_cat` changes; the rows keep `id_podCat` `id_db`.
	 */
	public void updRoditelCategoryNew(int id_catNew, int id_db){ // id_db-удаляемая категория
		ContentValues cv = new ContentValues();
		cv.put("id_cat", id_catNew);
		mDB.update("rashodi", cv, "id_podCat="+id_db, null);
	}
	
	/**
	 * Returns 0 when no category has that `_id`.
	 */
	public int getColorCat(int id){
		c= mDB.rawQuery("SELECT color FROM category WHERE _id="+id, null);
		int color=0;
		if(c.moveToFirst()){
			color=c.getInt(c.getColumnIndex("color"));
		}
		c.close();
		return color;
	}
	
	
	/**
	 * Rows that had `id` as their subcategory now have it as their main category, with no
	 * subcategory.
	 */
	public void updInCatCategoryNew(int id, int key){ //вход 
		ContentValues cv = new ContentValues();
		cv.put("id_cat", id);
		cv.put("id_podCat", 0); 
		mDB.update("rashodi", cv, "id_podCat="+id, null);
	}
	
	/**
	 * Rows whose main category is `id` move to category `key + 1`. Children of `id` are
	 * re-parented there with color value 11.
	 */
	public void updOutCatCategoryNew(int id, int key){ //выход
		ContentValues cv = new ContentValues();
		cv.put("id_cat", key+1);
		mDB.update("rashodi", cv, "id_cat="+id, null);
		cv.clear();
		cv.put("id_roditel", key+1);
		cv.put("color", 11);
		mDB.update("category", cv, "id_roditel="+id, null);
	}
	
	/**
	 * Returns one report row per main category and currency, in ascending order of total. Unlike
	 * the other report queries, the account list here has its trailing comma cut rather than a 0
	 * appended: "1,3," becomes IN (1,3).
	 */
	public Cursor getOtchetMain(int key, String filtr){ // по дате, категории, по валюте,
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}
		
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		
		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_otcheti_ras", "");
		} else {
			str = sPref.getString("vals_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ") ";
		}
		
		sql="SELECT SUM(R.summa) as sumSumma,C.color, C.name,R.id_val FROM rashodi as R ";
		sql+="INNER JOIN category as C ON C._id=R.id_cat ";
		// Rows with `id_val` 0 or below are left out.
		sql+=" WHERE R.key="+key+" AND "+filtr+filtrSchets+filtrCats+filtrVals+" AND R.id_val>0 GROUP BY id_cat,id_val ORDER BY sumSumma";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}
	
	/**
	 * Returns one grand total for a key under the report filters. SUM always yields one row, so
	 * `moveToFirst` succeeds even when nothing matches.
	 */
	public double getOtchetSummaAll(int key, String filtr){ // по дате, категории, по валюте,
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		
		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_otcheti_ras", "");
		} else {
			str = sPref.getString("vals_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}
		
		
		
		sql = "SELECT SUM(R.summa) as summa FROM rashodi as R "; 
		sql+=" WHERE R.key="+key+" AND "+filtr+filtrSchets
		+filtrCats
		+filtrVals;
		
		
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		double a=0;
		if(c.moveToFirst()){
			a=c.getDouble(c.getColumnIndex("summa"));	
		}
		return a;
	}
	
	
	/**
	 * Same filters as `getOtchetSummaAll`, but the total is split per currency, each row carrying
	 * its currency name.
	 */
	public Cursor getOtchetSummaAllWithVals(int key, String filtr){ // по дате, категории, по валюте,
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		
		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_otcheti_ras", "");
		} else {
			str = sPref.getString("vals_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}
		
		sql="SELECT SUM(R.summa) as summa, VAL.name as valName FROM rashodi as R ";
		sql+="INNER JOIN valuta as VAL ON R.id_val=VAL._id  ";
		sql+=" WHERE R.key="+key+" AND "+filtr+filtrSchets+filtrCats+filtrVals+" GROUP BY R.id_val";
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		return c;
	}
	
	
	/**
	 * Returns report totals per main category and currency, largest first. The constant `nom` '0'
	 * marks these as group rows, as opposed to the '1' rows from `getOtchetChildCategory`.
	 */
	public Cursor getOtchetGroupCategory(int key, String filtr){
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		String filtrVals = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			str = sPref.getString("vals_otcheti_ras", "");
		} else {
			str = sPref.getString("vals_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrVals = " AND R.id_val IN (" + str + ")";
		}

		c = mDB.rawQuery(
						"SELECT R._id,SUM(R.summa) as summa, VAL.name as valName ,CAT.name as catName,CAT.color as color,R.id_cat as id_cat,'0' as nom,"
									+"R.id_podCat as id_podCat,R.id_val as id_val "
									+ "FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id "
									+ "INNER JOIN category as CAT ON R.id_cat=CAT._id  "
									+ " WHERE R.key="+key+" AND "+filtr
									+filtrSchets
									+filtrCats
									+filtrVals
									+" GROUP BY R.id_cat,R.id_val ORDER BY  summa DESC,R.id_val ", null);
		logCursor(c);
		return c;
	}
	
	/**
	 * Returns the totals per subcategory within one main category and currency. `catName` is the
	 * subcategory name (null when 0), while `catName2` and `color` come from the main category.
	 */
	public Cursor getOtchetChildCategory(int key, int id, String filtr, int id_val){
		sPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String str;
		String filtrSchets = "";
		String filtrCats = "";
		if (key == 0) {
			str = sPref.getString("schets_otcheti_ras", "");
		} else {
			str = sPref.getString("schets_otcheti_doh", "");
		}
		
		if (str.length() > 1) {
			str += "0";
			filtrSchets = " AND R.id_schet IN (" + str + ")";
		}
		if (key == 0) {
			str = sPref.getString("cats_otcheti_ras", "");
		} else {
			str = sPref.getString("cats_otcheti_doh", "");
		}
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
			filtrCats = " AND  (R.id_podCat IN (" + str + ") OR  (R.id_cat IN ("
					+ str + ") AND R.id_podCat=0))";
		}

		if (key == 0) {
			sPref.getString("vals_otcheti_ras", "");
		} else {
			sPref.getString("vals_otcheti_doh", "");
		}
		
		c = mDB.rawQuery(
				"SELECT R._id as _id,SUM(R.summa) as summa, VAL.name as valName ,CAT.name as catName,CAT2.name as catName2,CAT2.color as color,"
							+"R.id_podCat as id_podCat,R.id_cat as id_cat,'1' as nom  " 
							+"FROM rashodi as R INNER JOIN valuta as VAL ON R.id_val=VAL._id "
							+ "LEFT JOIN category as CAT ON R.id_podCat=CAT._id  "
							+ "LEFT JOIN category as CAT2 ON R.id_cat=CAT2._id  "
							+ " WHERE R.key="+key+" AND R.id_cat="+id+" AND R.id_val="+id_val+" AND "+filtr
							+filtrSchets
							+filtrCats
							+" GROUP BY R.id_podCat,R.id_val  "
							+ "ORDER BY nom,summa DESC  ", null);
logCursor(c);
	return c;
	
	}
	
	// сначала получаем все счета, потом все категории
	public Cursor getOtchetAllSchet(){
		// Returns the accounts in their sort order.
		sql="SELECT _id,name,color,opis FROM schet  ORDER BY por_nom";
		c = mDB.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Returns the top-level categories of one key.
	 */
	public Cursor getOtchetGroupCategories(int key){
		sql="SELECT _id,name,color FROM category WHERE key="+key+" AND id_roditel=0";
		c = mDB.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Returns the children of one category for one key.
	 */
	public Cursor getOtchetChildCategories(int key, int id){
		sql="SELECT _id,name,color FROM category WHERE key="+key+" AND id_roditel="+id;
		c = mDB.rawQuery(sql, null);
		return c;
	}

	/**
	 * Logs every row of `table` between two marker lines. The table name is spliced unquoted.
	 */
	public void dbRead(String table) { // чтение базы, таблицы
		Log.d(LOG_TAG, "----------- \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + table + " ----------------");
		c = mDB.rawQuery("SELECT * FROM " + table, null);
		logCursor(c);
		Log.d(LOG_TAG, "----------- \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + table + "----------------");
	}

	// //////для отчётов
	public void OnCreateOtchetTables() {
		// The Temp tables keep their flag in `check2` and the Post tables in `check1`. The save
		// and load methods below rely on these column names.
		mDB.execSQL("CREATE TABLE IF NOT EXISTS otchetTempCat (_id integer primary key autoincrement,"
				+ "id_cat integer, check2 integer);");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS otchetPostCat (_id integer primary key autoincrement,"
				+ "id_cat integer, check1 integer);");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS otchetTempSchet (_id integer primary key autoincrement,"
				+ "id_schet integer, check2 integer);");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS otchetPostSchet (_id integer primary key autoincrement,"
				+ "id_schet integer, check1 integer);");
		
	}

	/**
	 * `temp` true clears both Temp tables; false clears both Post tables.
	 */
	public void delOtchetTemp(boolean temp) {
		if (temp) {
			mDB.delete("otchetTempCat", null, null);
			mDB.delete("otchetTempSchet", null, null);
		} else {
			mDB.delete("otchetPostCat", null, null);
			mDB.delete("otchetPostSchet", null, null);
		}
	}

	/**
	 * Appends one category flag as 1 or 0. Clear the table with `delOtchetTemp` first, or an id
	 * can be stored more than once.
	 */
	public void saveOtchetTemp(int i, boolean check, boolean temp) {
		ContentValues cv = new ContentValues();
		cv.put("id_cat", i);
		if (temp) {
			cv.put("check2", check ? 1 : 0);
			mDB.insert("otchetTempCat", null, cv);
		} else {
			cv.put("check1", check ? 1 : 0);
			mDB.insert("otchetPostCat", null, cv);
		}

	}

	/**
	 * Same as `saveOtchetTemp`, but for account ids.
	 */
	public void saveOtchetTempSchet(int i, boolean check, boolean temp) {
		ContentValues cv = new ContentValues();
		cv.put("id_schet", i);
		if (temp) {
			cv.put("check2", check ? 1 : 0);
			mDB.insert("otchetTempSchet", null, cv);
		} else {
			cv.put("check1", check ? 1 : 0);
			mDB.insert("otchetPostSchet", null, cv);
		}

	}

	/**
	 * Returns the category flags from the table pair chosen by `temp`.
	 */
	public Cursor loadOtchetTemp(boolean temp) {
		if (temp) {
			sql = "SELECT id_cat, check2 FROM otchetTempCat";
		} else {
			sql = "SELECT id_cat,check1 FROM otchetPostCat";
		}
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		
		return c;
	}

	/**
	 * Returns the account flags from the table pair chosen by `temp`.
	 */
	public Cursor loadOtchetTempSchet(boolean temp) {
		if (temp) {
			sql = "SELECT id_schet, check2 FROM otchetTempSchet";
		} else {
			sql = "SELECT id_schet, check1 FROM otchetPostSchet";
		}
		c = mDB.rawQuery(sql, null);
		logCursor(c);
		
		return c;
	}

	// //// настройки валюты
	public void actionVal(String mName, int mId) { // удаление, добавление,
													// редактирование
		ContentValues cv = new ContentValues();
		// `mId` 0 inserts, a non-null name with an `mId` updates, and a null name deletes. Insert
		// and update both set `vis` to 1, so an update also resets the order written by
		// `updSortVal`. The local `c` hides the field.
		cv.put("name", mName);
		cv.put("vis", 1);

		long c;
		if (mId == 0) {
			c = mDB.insert("valuta", null, cv);
			Log.d(LOG_TAG, "insert, id=" + c);

		} else if (mName != null) {
			c = mDB.update("valuta", cv, "_id=" + mId, null);
			Log.d(LOG_TAG, "update, id=" + c);
		} else {
			c = mDB.delete("valuta", "_id=" + mId, null);
			Log.d(LOG_TAG, "delete, id=" + c);
		}

	}

	/**
	 * Always inserts. `mId` is not read, and the new `_id` (or −1) is returned.
	 */
	public long actionValFirst(String mName, int mId) {
		ContentValues cv = new ContentValues();
		cv.put("name", mName);
		cv.put("vis", 1);
		return mDB.insert("valuta", null, cv);
	}

	// //бюджеты
	public void dropAndCreateBudget() {
		// Drops and recreates `budget`, so every budget is lost. The new table starts empty.
		mDB.execSQL("DROP TABLE IF EXISTS " + "budget");

		mDB.execSQL("CREATE TABLE IF NOT EXISTS budget " + "("
				+ "_id integer primary key autoincrement," + "id_cat integer, "
				+ "id_val integer," + "summa real, " + "date integer,"
				+ "mode integer" + ");");
		mDB.delete("budget", null, null);

	}

	/**
	 * Has no effect when `budget` already exists.
	 */
	public void createBudget() {
		mDB.execSQL("create table if not exists budget "
				+ "(_id integer primary key autoincrement,"
				+ "id_cat integer,id_val integer,summa real,date integer, mode integer);");
	}

	/**
	 * Returns the budgets of one `mode` whose row matches `str[0]`. Each carries `summaR`, the
	 * key-0 `rashodi` total of its category and currency within `str[1]`, or null when there is
	 * none.
	 */
	public Cursor getBudgetList(int mMode) {
		MY my = new MY();
		createBudget(); // на всякий случай
		String[] str = my.dateStr(mMode);
		sql = "SELECT B._id,B.id_cat,B.summa,B.date, V.name as vName,C.name as cName, C.color, R2.summaR ";
		sql += " FROM budget as B ";
		sql += " INNER JOIN valuta as V ON V._id=B.id_val ";
		sql += " LEFT JOIN category as C ON C._id=B.id_cat  ";
		sql += " LEFT JOIN (SELECT SUM(summa) as summaR,id_cat,id_val,date FROM rashodi as R WHERE key=0 AND "
				+ str[1] + " GROUP BY id_cat,id_val)";
		sql += " as R2 ON B.id_cat=R2.id_cat AND B.id_val=R2.id_val ";
		sql += " WHERE mode=" + mMode + " AND " + str[0]
				+ " ORDER BY R2.summaR/B.summa DESC";
		c = mDB.rawQuery(sql, null);
		return c;
	}

	/**
	 * Totals planned budgets per currency for one `mode`, with `summaR2` the spending in budgeted
	 * category/currency pairs. The inner join pairs each `rashodi` row with every matching budget,
	 * so two budgets for one pair count that spending twice.
	 */
	public Cursor getBudgetListAll(int mMode) {
		MY my = new MY();
		String[] str = my.dateStr(mMode);
		sql = "SELECT SUM(B.summa) as summaB,V.name as vName,R2.summaR as summaR2 FROM budget B  LEFT JOIN( ";
		sql += "SELECT SUM(R.summa) as summaR,R.id_val  ";
		sql += "FROM budget B,rashodi R  ";
		sql += "WHERE  B.id_val=R.id_val AND B.id_cat=R.id_cat AND B.mode="
				+ mMode + " AND " + str[0] + " AND " + str[1];
		sql += " GROUP BY R.id_val) as R2 ON R2.id_val=B.id_val  ";
		sql += " INNER JOIN valuta V ON V._id=B.id_val ";
		sql += " WHERE B.mode=" + mMode + " AND " + str[0];
		sql += " GROUP BY B.id_val ";
		c = mDB.rawQuery(sql, null);
		Log.i(LOG_TAG, "сейчас будет обшая сумма");
		logCursor(c);
		return c;
	}
	
	/**
	 * Returns the other budgets (excluding `mId`) with the same category, currency and `mode`
	 * whose row matches the period condition. A non-empty result means a duplicate.
	 */
	public Cursor checkBudgetCurrent(int mId, int mIdCat, int mIdVal, int mMode){
		MY my=new MY();
		sql="SELECT B._id,B.id_cat,B.id_val,B.mode FROM budget as B WHERE _id <> "+mId+" AND id_cat="+mIdCat+" AND mode="+mMode;
		sql+=" AND id_val="+mIdVal+" AND "+my.dateStr(mMode)[0];
		c=mDB.rawQuery(sql, null);
		Log.i(LOG_TAG, "выдача проверки");
		logCursor(c);
		return c;
	}

	/**
	 * Returns one budget with its currency name. The inner join returns nothing if the currency is
	 * gone.
	 */
	public Cursor getBudget(int mId) {
		sql = "SELECT B.id_cat,B.summa,B.id_val,V.name as vName,B.mode FROM budget as B ";
		sql += "INNER JOIN valuta as V ON V._id=B.id_val ";
		sql += "WHERE B._id= " + mId;

		c = mDB.rawQuery(sql, null);
		return c;
	}

	/**
	 * `mId` 0 inserts, otherwise that row is updated. Both paths stamp `date` with the current
	 * time.
	 */
	public void saveBudget(int mId, float mSumma, int mIdVal, int mIdCat,
			int mMode) {
		ContentValues cv = new ContentValues();
		cv.put("id_val", mIdVal);
		cv.put("summa", mSumma);
		cv.put("mode", mMode);
		cv.put("id_cat", mIdCat);
		cv.put("date", Calendar.getInstance().getTimeInMillis());

		if (mId == 0) {
			long i = mDB.insert("budget", null, cv);
			Log.i("asd", "добавлено, id=" + i);
		}

		else {
			long i = mDB.update("budget", cv, "_id=" + mId, null);
			Log.i("asd", "upgrade, id=" + i);
		}
	}

	/**
	 * Deletes one budget by `_id` and logs the number of rows removed.
	 */
	public void delBudget(int mId) {
		long i = mDB.delete("budget", "_id=" + mId, null);
		Log.i("asd", "delete, id=" + i);
	}

	
	
	//////////////////////// ДЕМО
	
	public void addDemo(StringBuilder builder) {
		// `execSQL` runs one statement, so the builder must hold exactly one, such as the
		// multi-row INSERT built by `addHistoryDemo`.
		mDB.beginTransaction();
				
		mDB.execSQL(builder.toString());
		
		mDB.setTransactionSuccessful();
		mDB.endTransaction();

	}
	
	
	/**
	 * Creates one `history` row per `rashodi` row, with key `key + 1` and the operation's own
	 * date. Rows are written in multi-row INSERT batches of 491 rows. For example, 1000 rows are
	 * flushed at row 491, row 982, and the last 18 at the end.
	 */
	public void addHistoryDemo(){
		sql="SELECT _id,key,date FROM rashodi";
		c=mDB.rawQuery(sql, null);
		int last=c.getCount();
		StringBuilder str = new StringBuilder();
		str.append("INSERT INTO 'history' ('id_key','id_oper','date') VALUES ");
		if(c.moveToFirst()){
			int i=0;
			
			do{
				i++;
				last--;
				str.append("("+(c.getInt(c.getColumnIndex("key"))+1)+","+c.getInt(c.getColumnIndex("_id"))+","+c.getLong(c.getColumnIndex("date"))+")");
				// `last` counts the rows still to come, so no comma follows the final row. After a
				// flush, `i` is 0, so nothing is run twice when the last row closes a batch.
				if(i>490){
					i=0;
					addDemo(str);
					str = new StringBuilder(); 
					str.append("INSERT INTO 'history' ('id_key','id_oper','date') VALUES ");
				}
				else if(last>0) str.append(",");
			} while(c.moveToNext());
			if(i>0) addDemo(str);
		}

	}
	
	
	/**
	 * Inserts a row without touching `balans`, then logs it in `history` with the given date
	 * instead of the current time.
	 */
	public void addDemoRashodi (int key, float summa, long date, int id_cat, int id_podCat, int id_schet,  String opis, int id_val) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("summa", summa);
		cv.put("id_val", id_val);
		cv.put("date", date);
		cv.put("id_cat", id_cat);
		cv.put("id_podCat", id_podCat);
		cv.put("id_schet", id_schet);
		cv.put("opis", opis);
		long row = mDB.insert("rashodi", null, cv);
		addHistoryDemo(key + 1, row, date);
	}
	
	/**
	 * Same as `addHistory`, but stores the given `date`.
	 */
	public void addHistoryDemo(int key, long id_oper, long date) {
		ContentValues cv = new ContentValues();
		cv.put("id_key", key);
		cv.put("id_oper", id_oper);
		cv.put("date", date);
		mDB.insert("history", null, cv);

	}

	/**
	 * Returns every row of `table`. The name is spliced unquoted.
	 */
	public Cursor read(String table) {
		Log.i("asd",table);
		c = mDB.rawQuery("SELECT * FROM " + table, null);
		return c;		
	}
	
	
	///////////настройки
	public void updSortSchet(int id, int pos){
		// Stores the position that `getSchetData` and the account selectors sort by.
		ContentValues cv=new ContentValues();
		cv.put("por_nom", pos);
		mDB.update("schet", cv, "_id="+id, null);
	}
	
	/**
	 * `vis` is the column the currency queries sort by.
	 */
	public void updSortVal(int id, int pos){
		ContentValues cv=new ContentValues();
		cv.put("vis", pos);
		mDB.update("valuta", cv, "_id="+id, null);
	}
	
	/**
	 * `nom` is the column the category queries sort by.
	 */
	public void updSortCat(int id, int pos){
		ContentValues cv=new ContentValues();
		cv.put("nom", pos);
		mDB.update("category", cv, "_id="+id, null);
	}
	
	/**
	 * Inserts fixed balances for accounts 1 to 3 in currency 1 inside one transaction. No check
	 * confirms that those accounts or that currency exist.
	 */
	public void addBalansDemo(){
		sql="INSERT INTO 'balans'('id_schet','id_val','summa') VALUES (1,1,678),(2,1,127),(3,1,9) ";
			
		mDB.beginTransaction();
			
		mDB.execSQL(sql);
			
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}


	/**
	 * Opens or creates the database file named `DB_NAME` at `DB_VERSION`, building the schema
	 * through `onCreate`.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs once, when the file is first created. It builds every table and seeds
		 * `categoryNull` with two rows and `category` from resource arrays. The roditels, keys and
		 * colors arrays must be at least as long as the cats array, or indexing throws. `nom` is
		 * set to the array index, which gives the initial order.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) { // при создании
			Log.d(LOG_TAG, "--- onCreate database ---");
			ContentValues cv = new ContentValues();

			Resources res = mCtx.getResources();

			String str;

			str = "create table schet (" + "_id integer primary key autoincrement,"
					+ "name text," + "id_val_um integer,"
					+ "color integer," + "opis text,"
					+ "por_nom integer," // позиция в сортировке
					+ "um integer" + ");";
			db.execSQL(str);
			
			str = "create table valuta (" + "_id integer primary key autoincrement,"
					+ "name text,name_long text," + "vis integer" + ");";

			db.execSQL(str);
			
			str = "create table balansTemp (" + "_id integer primary key autoincrement,"
			+ "id_val integer,id_text integer,id_but integer,"+"summa real"+");";
			db.execSQL(str);

			str = "create table categoryNull (" + "_id integer primary key autoincrement,"
					+ "name text," + "key integer," + "nom integer," + "id_roditel integer,"
					+ "color integer" + ");";
			db.execSQL(str);

			String[] nn = { " ", res.getString(R.string.DB_main_category) };
			for (int i = 0; i < nn.length; i++) {
				cv.clear();
				cv.put("name", nn[i]);
				cv.put("id_roditel", "0");
				cv.put("key", "0");
				cv.put("color", "0");
				db.insert("categoryNull", null, cv);
			}

			str = "create table category (" + "_id integer primary key autoincrement,"
					+ "name text," + "key integer," + "nom integer," + "id_roditel integer,"
					+ "color integer" + ");";
			db.execSQL(str);

			String[] mCatNames = res.getStringArray(R.array.cats);
			int[] mCatRoditels = res.getIntArray(R.array.roditels);
			int[] mCatKeys = res.getIntArray(R.array.keys);
			int[] mCatColors = res.getIntArray(R.array.colors);

			for (int i = 0; i < mCatNames.length; i++) {
				cv.clear();
				cv.put("name", mCatNames[i]);
				cv.put("id_roditel", mCatRoditels[i]);
				cv.put("key", mCatKeys[i]);
				cv.put("color", mCatColors[i]);
				cv.put("nom", i);
				db.insert("category", null, cv);
			}

			
			str = "create table rashodi (" + "_id integer primary key autoincrement, "
					+ "opis text,key integer," + "id_cat integer,"
					+ "id_podCat integer, " + "summa real, " + "date integer , "
					+ "id_val integer, " + "id_schet integer" + ");";
			db.execSQL(str);

			str="create table balans (_id integer primary key autoincrement," +
					"id_schet integer,id_val integer,summa real);";
			db.execSQL(str);
	
			String sql;
			sql = "create table if not exists history (_id integer primary key autoincrement,"
				+ "id_key integer, id_oper integer, date integer, mode integer);";
			db.execSQL(sql);
			
			sql = "create table if not exists obmen (_id integer primary key autoincrement,"
					+ "id_val1 integer,id_val2 integer, id_schet integer, summa1 real, summa2 real, date integer, opis text, mode integer);";
			db.execSQL(sql);
			sql = "create table if not exists moving (_id integer primary key autoincrement, "
					+ "id_schet1 integer,id_schet2 integer, id_val integer, summa real, date integer,opis text, mode integer);";
			db.execSQL(sql);
			
			sql = "create table if not exists budget (_id integer primary key autoincrement,"
				+ "id_cat integer,id_val integer,summa real,date integer, mode integer);";
			db.execSQL(sql);
			
		}
		
		/**
		 * The body is empty, so an existing database keeps its schema and data when `DB_VERSION`
		 * rises.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
	}
}
