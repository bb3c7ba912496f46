package com.ralnevan.ww.android.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Semaphore;

/**
 * Keeps the bodies of failed requests in an SQLite database in the app's data, so they survive a
 * restart and can be sent again, oldest first. open(name) picks the queue nextRequest reads.
 * The read lock lets one resend chain run at a time; it may be released from another thread than
 * the one that took it, as the resend's callbacks do.
 */
public class FailedRequestStore {
  private static final String TABLE = "failed_requests";

  private final Context context;
  private final Semaphore lock = new Semaphore(1);
  private SQLiteDatabase db;
  private String name;

  public FailedRequestStore(Context context) {
    this.context = context;
  }

  public synchronized void open(String name) {
    this.name = name;
    if (db == null) {
      db = new SQLiteOpenHelper(context, "failed_requests.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
          db.execSQL("CREATE TABLE " + TABLE
              + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, content TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
      }.getWritableDatabase();
    }
  }

  public synchronized void storeRequest(String name, String content) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("content", content);
    db.insert(TABLE, null, values);
  }

  /** Takes the lock if it is free; never waits. */
  public boolean acquireReadLock() {
    return lock.tryAcquire();
  }

  public void releaseLock() {
    lock.release();
  }

  /** The oldest request kept under the opened name, or null when there is none. */
  public synchronized FailedRequest nextRequest() {
    Cursor c = db.query(TABLE, new String[] {"id", "content"}, "name = ?", new String[] {name},
        null, null, "id", "1");
    try {
      return c.moveToFirst() ? new FailedRequest(c.getLong(0), c.getString(1)) : null;
    } finally {
      c.close();
    }
  }

  public synchronized void deleteRequest(long id) {
    db.delete(TABLE, "id = ?", new String[] {String.valueOf(id)});
  }
}
