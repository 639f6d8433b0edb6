/*
 * Stores high scores in the SQLite table "highscore", one row per entry with name, score and
 * difficulty. getDatabase builds a new wrapper on each call, and every method opens the database
 * and closes it before returning. Ranks are computed per difficulty by counting rows with an equal
 * or higher score, and getSortedHighScores both reads the top MAX_ENTRIES rows and deletes any
 * ranked below them.
 */
package com.ixterio.animalsscratchgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HighScoreDatabase {
	
	/**
	 * Rows kept per difficulty; getSortedHighScores deletes those ranked beyond this count.
	 */
	public static final int MAX_ENTRIES = 10;
	
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		private static final String DATABASE_TABLE = "highscore";
		private static final String DATABASE_NAME = "highscore.db";
		private static final int DATABASE_VERSION = 1;

		public static final String KEY_ROWID = "_id";
		public static final String KEY_NAME = "name";
		public static final String KEY_SCORE = "score";
		public static final String KEY_GAME_DIFFICULTY = "difficulty";
		
		DatabaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + 
					DATABASE_TABLE + " (" +
					KEY_ROWID + " INTEGER PRIMARY KEY," + 
					KEY_NAME + " TEXT NOT NULL," + 
					KEY_SCORE + " INTEGER NOT NULL," + 
					KEY_GAME_DIFFICULTY + " INTEGER NOT NULL" +
					");"
			);
		}

		/**
		 * Any version change drops the table and recreates it, so all stored scores are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w(getClass().getName(), "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public static class HighScoreEntry {
		public final String name;
		public final int score;
		public final int difficulty;
		
		public HighScoreEntry(String name, int score, int difficulty) {
			this.name = name;
			this.score = score;
			this.difficulty = difficulty;
		}
	}
	
	private final DatabaseOpenHelper helper;
	
	private HighScoreDatabase(Context context) {
		helper = new DatabaseOpenHelper(context);
	}

	public static HighScoreDatabase getDatabase(Context context) {
		return new HighScoreDatabase(context);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long addEntry(String name, int score, int difficulty) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DatabaseOpenHelper.KEY_NAME, name);
		initialValues.put(DatabaseOpenHelper.KEY_SCORE, score);
		initialValues.put(DatabaseOpenHelper.KEY_GAME_DIFFICULTY, difficulty);

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.insert(DatabaseOpenHelper.DATABASE_TABLE, null, initialValues);
		} finally {
			db.close();
		}
	}
	
	// returns one plus the number of entries of this difficulty with a score not below the given one
	public int getPositionForScore(int score, int difficulty){
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseOpenHelper.DATABASE_TABLE +
					" WHERE " + DatabaseOpenHelper.KEY_SCORE + " >= " + score +
					" AND " + DatabaseOpenHelper.KEY_GAME_DIFFICULTY + " = " + difficulty, null);
			try {
					cursor.moveToFirst();
					// COUNT(*) always yields exactly one row. For example, with scores 50, 80, 120
					// and score 100, the count is 1 and the result is 2.
					return cursor.getInt(0) + 1;
				
				} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}
	
	/**
	 * Like getPositionForScore but leaves out the row with this id, so an entry being rescored is
	 * not counted against itself. For example, with rows scoring 120, 90 and this row's old 80, a
	 * new score of 100 counts only 120 and returns 2.
	 */
	public int getPositionForUpdateScore(int score, int difficulty, long id){
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseOpenHelper.DATABASE_TABLE +
					" WHERE " + DatabaseOpenHelper.KEY_SCORE + " >= " + score +
					" AND " + DatabaseOpenHelper.KEY_GAME_DIFFICULTY + " = " + difficulty +
					" AND " + DatabaseOpenHelper.KEY_ROWID + " != " + id, null);
			try {
					cursor.moveToFirst();
					return cursor.getInt(0) + 1;
				
				} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}
	
	public List<HighScoreEntry> getSortedHighScores(int difficulty) {
		List<HighScoreEntry> list = new ArrayList<HighScoreEntry>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			qb.setTables(DatabaseOpenHelper.DATABASE_TABLE);
			// Scores sort descending and ties go to the lower row id, so rank order matches the
			// positions computed above.
			Cursor cursor = qb.query(db,
					null,
					DatabaseOpenHelper.KEY_GAME_DIFFICULTY + " = " + difficulty,
					null,
					null,
					null,
					DatabaseOpenHelper.KEY_SCORE + " DESC, " + DatabaseOpenHelper.KEY_ROWID);
			try {
				if (! cursor.moveToFirst()) {
					return list;
				}

				int idxId = cursor.getColumnIndex(DatabaseOpenHelper.KEY_ROWID);
				int idxName = cursor.getColumnIndex(DatabaseOpenHelper.KEY_NAME);
				int idxScore = cursor.getColumnIndex(DatabaseOpenHelper.KEY_SCORE);
				
				int i = 0;
				do {
					String name = cursor.getString(idxName);
					int score = cursor.getInt(idxScore);
					// Rows after the first MAX_ENTRIES are deleted while the cursor is still open
					// and left out of the list; continue in this do-while jumps to the moveToNext
					// test.
					if (++i > MAX_ENTRIES) {
						db.execSQL("DELETE FROM " + DatabaseOpenHelper.DATABASE_TABLE +
								" WHERE " + DatabaseOpenHelper.KEY_ROWID + " = " + cursor.getInt(idxId));
						continue;
					}
					
					// Difficulty is taken from the argument rather than the row, which the WHERE
					// clause makes equal.
					list.add(new HighScoreEntry(name, score, difficulty));
				} while (cursor.moveToNext());
				
			} finally {
				cursor.close();
			}

		} finally {
			db.close();
		}

		return list;
	}
	
	/**
	 * Changes only the score; name and difficulty stay. An id that matches no row changes nothing.
	 */
	public void updateEntry(long rowId, int score){
		SQLiteDatabase db = helper.getWritableDatabase();
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put(DatabaseOpenHelper.KEY_SCORE, score);
			db.update(DatabaseOpenHelper.DATABASE_TABLE, initialValues, 
				DatabaseOpenHelper.KEY_ROWID + "=?",
				new String[] {String.valueOf(rowId)});
			
		}finally{
			db.close();
		}
	}
}
