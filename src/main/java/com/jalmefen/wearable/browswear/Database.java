/*
 * Stores browsing history and bookmarks in an app-private SQLite file, creating both tables on
 * first use. Each table uses the URL as its primary key, so each URL appears at most once. Every
 * instance opens its own handle, which the caller must release with close.
 */
package com.jalmefen.wearable.browswear;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private final SQLiteDatabase database;

    public Database(Context c){
        database = c.openOrCreateDatabase("db.db",Context.MODE_PRIVATE,null);
        // lastVisited holds System.currentTimeMillis values, which getHistory sorts on.
        database.execSQL("CREATE TABLE IF NOT EXISTS history (URL VARCHAR(255) PRIMARY KEY,lastVisited NUMERIC)");
        database.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (URL VARCHAR(255) PRIMARY KEY)");
    }

    public void insertUrl(String url){
        ContentValues cv = new ContentValues();
        cv.put("URL",url);
        cv.put("lastVisited", System.currentTimeMillis());
        // Because URL is the primary key, CONFLICT_REPLACE turns a repeat visit into an update:
        // the old row is replaced and lastVisited moves to now.
        database.insertWithOnConflict("history", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns at most limit URLs, newest first, or null rather than an empty array when the
     * history has no rows.
     */
    public String[] getHistory(int limit){
        Cursor c= database.rawQuery("SELECT URL FROM history ORDER BY lastVisited DESC LIMIT " + limit,null);
        String[] result = null;
        if (c.moveToFirst()){
            result = new String[c.getCount()];
            int i = 0;
            do {
                result[i++]=c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public void close(){
        database.close();
    }

    public void clearHistory(){
        database.delete("history","",null);
    }

    public void addBookmark(String url) {
        ContentValues cv = new ContentValues();
        cv.put("URL", url);
        // Adding a URL that is already bookmarked replaces its row, so duplicates never
        // accumulate.
        database.insertWithOnConflict("bookmarks", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeBookmark(String url) {
        database.delete("bookmarks", "url = ?", new String[]{url});
    }


    /**
     * True when at least one bookmark row matches url exactly.
     */
    public boolean hasBookmark(String url) {
        Cursor c = database.rawQuery("SELECT URL FROM bookmarks WHERE url = ? ", new String[]{url});
        boolean result = c.moveToFirst();
        c.close();
        return result;
    }

    /**
     * Sorted alphabetically by URL; returns null when there are no bookmarks.
     */
    public String[] getBookmarks(){
        Cursor c = database.rawQuery("SELECT URL FROM bookmarks ORDER BY url", null);
        String[] result = null;
        if (c.moveToFirst()) {
            result = new String[c.getCount()];
            int i = 0;
            do {
                result[i++] = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }
}
