/*
 * SQLite helper for the dynamic ad slots. addAd appends one row per ad, getAds reads every row
 * back into new DynamicAdData objects in insertion order, and deleteAllAds empties the table.
 * addAd never replaces a row, so a slot added twice comes back twice; clearing the table first
 * keeps one row per slot.
 */
package com.sytera.webaccess;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the ad slots read from the feed, so an offline start still has the last feed.
 */
public class AVDynamicAdvertManager extends SQLiteOpenHelper {

	private static final String TABLE = "ads";
	/**
	 * The order of these columns fixes the cursor indices used in getAds, from 0 for slotid to 7
	 * for active.
	 */
	private static final String[] COLUMNS = { "slotid", "imgurl", "adurl",
			"updatetime", "x", "y", "hd", "active" };

	private final Activity activity;

	public AVDynamicAdvertManager(Activity activity) {
		super(activity, "avads.db", null, 1);
		this.activity = activity;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (slotid TEXT, imgurl TEXT, adurl TEXT, updatetime INTEGER,"
				+ " x REAL, y REAL, hd INTEGER, active INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addAd(DynamicAdData ad) {
		ContentValues values = new ContentValues();
		values.put("slotid", ad.slotid);
		values.put("imgurl", ad.imgurl);
		values.put("adurl", ad.adurl);
		values.put("updatetime", ad.updatetime);
		values.put("x", ad.x);
		values.put("y", ad.y);
		// Booleans are stored as 1 or 0 in INTEGER columns and read back as true only when equal
		// to 1.
		values.put("hd", ad.hd ? 1 : 0);
		values.put("active", ad.getActive() ? 1 : 0);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public ArrayList<DynamicAdData> getAds() {
		ArrayList<DynamicAdData> ads = new ArrayList<DynamicAdData>();
		// Ordered by rowid, so ads come back in the order they were inserted.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null,
				null, null, "rowid");
		while (c.moveToNext()) {
			DynamicAdData ad = new DynamicAdData(activity);
			ad.slotid = c.getString(0);
			ad.imgurl = c.getString(1);
			ad.adurl = c.getString(2);
			ad.updatetime = c.getInt(3);
			ad.x = c.getFloat(4);
			ad.y = c.getFloat(5);
			ad.hd = c.getInt(6) == 1;
			ad.setActive(c.getInt(7) == 1);
			ads.add(ad);
		}
		c.close();
		return ads;
	}

	public void deleteAllAds() {
		getWritableDatabase().delete(TABLE, null, null);
	}

}
