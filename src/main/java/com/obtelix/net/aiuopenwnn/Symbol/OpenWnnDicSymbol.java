/*
 * Stores and looks up symbol words in two private SQLite files opened through the current IME: a
 * user dictionary and a learning dictionary, each holding one table of type, stroke and candidate
 * rows. setInUseState(true) must run first to open both files and create the tables. searchWord
 * then runs prefix queries on both files, and getNextWord and getNextWordLearn each return one row
 * per call from the shared cursors until their counters reach zero. Edits run inside transactions,
 * and the learning table is trimmed before each insert; groupbyDictionary rebuilds tables without
 * duplicate pairs while a flag stops freeDatabase from dropping the database references.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelix.net.aiuopenwnn.AIUOpenWnn;
import com.obtelix.net.aiuopenwnn.WnnPOS;
import com.obtelix.net.aiuopenwnn.WnnWord;

/**
 * Several engine-facing methods here only return 0, null or false without touching either
 * database; only the SQLite-backed methods read or change state.
 */
public class OpenWnnDicSymbol {

	protected static final String TABLE_NAME_DIC = "dic";
	protected static final String COLUMN_NAME_ID = "rowid";
	protected static final String COLUMN_NAME_CANDIDATE = "candidate";
	protected static final String COLUMN_NAME_TYPE = "type";
	protected static final String COLUMN_NAME_STROKE = "stroke";
	/**
	 * Besides capping the learning table in learnWord, this is the row limit for both search
	 * queries in createQuery and for the rebuilt learning table in groupbyDictionary.
	 */
	protected static final int MAX_WORDS_IN_LEARN_DICTIONARY = 300;
	/**
	 * addWordToUserDictionary stops inserting once the user table would pass this many rows.
	 */
	protected static final int MAX_WORDS_IN_USER_DICTIONARY = 10000;
	/**
	 * addWordToUserDictionary and learnWord skip words whose stroke is empty or longer than this,
	 * without reporting an error.
	 */
	public static final int MAX_STROKE_LENGTH = 30;//変換前
	public static final int MAX_CANDIDATE_LENGTH = 100;//変換後
	private SQLiteDatabase mDbDic;
	private SQLiteDatabase mDbLearn;
	/**
	 * mDbCursor holds user dictionary results and mDbCursorLearn holds learning results, both
	 * replaced by each createQuery call.
	 */
	private SQLiteCursor mDbCursor;
	private SQLiteCursor mDbCursorLearn;
	/**
	 * Rows still to be read from mDbCursor (mCountCursor) and mDbCursorLearn (mCountCursor0); the
	 * getNext methods decrement them, and an error sets them to zero.
	 */
	private int mCountCursor;
	private int mCountCursor0;

	// グループ化中はデータベースを解放しない
	private boolean mGBflag;

	//辞書の単語数表示用
	private int mUserWordCount;

	public OpenWnnDicSymbol() {  }
	public OpenWnnDicSymbol(AIUOpenWnn wnn, OpenWnnEngineSymbol engine) {  }

	public boolean isActive() { return false; }

	/**
	 * Databases are opened only when none are open and an IME instance exists. Each failed open is
	 * swallowed and leaves its field null, so callers must check for null. Passing false closes
	 * cursors and databases unless a grouping is running.
	 */
	public void setInUseState(boolean state) {
		if( state ) {
			//辞書を開く
			if( mDbDic == null && AIUOpenWnn.getCurrentIme() != null ) {
				String dicPath1 = "symbol.dic";
				String dicPath2 = "symbollearn.dic";

				try {
					mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dicPath1,Context.MODE_PRIVATE, null);
				} catch ( Exception e ) { }
				try {
					mDbLearn = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dicPath2,Context.MODE_PRIVATE, null);
				} catch( Exception e ) { }

				if( mDbDic != null ) createDictionaryTable();
			}
		} else {
			freeDatabase( true );
		}
	}

	protected void createDictionaryTable() {
		// Both tables are created together, so if either file failed to open, neither table is
		// created.
		if( mDbDic == null || mDbLearn == null ) return;

		String sqlStr0 = "create table if not exists "+TABLE_NAME_DIC;
		// The autoincrement rowid gives insertion order: learning queries sort it descending to
		// put the newest first, and learnWord trims from the lowest.
		String sqlStr2 = " (rowid integer primary key autoincrement, type integer, stroke text, candidate text)";
		try {
			//辞書
			mDbDic.execSQL(sqlStr0+sqlStr2);
			//学習辞書
			mDbLearn.execSQL(sqlStr0+sqlStr2);

		} catch( SQLException ex) {
			ex.printStackTrace();
		}
	}

	protected void createQuery(String stroke, int operation, int option) {
		// Old cursors are closed before new ones are assigned, so repeated searches do not leave
		// open cursors behind.
		freeCursor();
		mCountCursor = 0;
		mCountCursor0 = 0;
		String sqlSelect,sqlSelectLearn;
		String order = "order by "+COLUMN_NAME_STROKE;
		String orderLearn = "order by "+COLUMN_NAME_ID+" DESC";
		String limitLearn = " limit "+MAX_WORDS_IN_LEARN_DICTIONARY;
		String queryWordOrigin="select "+COLUMN_NAME_STROKE+","+COLUMN_NAME_CANDIDATE+" from "+TABLE_NAME_DIC+" ";
		// A null or empty stroke drops the where clause, so each query returns up to 300 rows of
		// its whole table.
		if( stroke != null && !stroke.equals("")) {
			String sqlWhere = "where "+COLUMN_NAME_STROKE+" like ? ";
			sqlSelect = queryWordOrigin+sqlWhere+order+limitLearn;
			sqlSelectLearn = queryWordOrigin+sqlWhere+orderLearn+limitLearn;
			// The trailing % makes LIKE a prefix match: "ab" becomes "ab%", which matches "abc"
			// but not "xab".
			stroke = stroke + "%";
			String[] arg = new String []{stroke};
			mDbCursor = (SQLiteCursor)mDbDic.rawQuery(sqlSelect,arg);
			mDbCursorLearn = (SQLiteCursor)mDbLearn.rawQuery(sqlSelectLearn,arg);
		} else {
			sqlSelect = queryWordOrigin+order+limitLearn;
			sqlSelectLearn = queryWordOrigin+orderLearn+limitLearn;
			mDbCursor = (SQLiteCursor)mDbDic.rawQuery(sqlSelect,null);
			mDbCursorLearn = (SQLiteCursor)mDbLearn.rawQuery(sqlSelectLearn,null);
		}
		if( mDbCursor != null ) {
			mCountCursor = mDbCursor.getCount();
			// An empty cursor is deactivated at once; its zero count then makes the getNext
			// methods return null before they read it.
			if ( mCountCursor == 0 ) mDbCursor.deactivate();
		}
		if ( mDbCursorLearn != null ) {
			mCountCursor0 = mDbCursorLearn.getCount();
			if ( mCountCursor0 == 0 ) mDbCursorLearn.deactivate();
		}
	}

	/**
	 * Always returns false after releasing cursors and databases.
	 */
	public boolean dbclose() {
		freeDatabase( true );
		System.gc();
		return false;
	}
	/**
	 * With closeMode false the references are only dropped, not closed. Cursors are always
	 * released, but the databases are kept while mGBflag is set.
	 */
	protected void freeDatabase( boolean closeMode ) {
		freeCursor();
		if( !mGBflag ) {
			if( mDbDic != null ) {
				if( closeMode ) mDbDic.close();
				mDbDic = null;
			}
			if( mDbLearn != null ) {
				if( closeMode ) mDbLearn.close();
				mDbLearn = null;
			}
		}
	}
	protected void freeCursor() {
		if( mDbCursorLearn != null ) { mDbCursorLearn.close(); mDbCursorLearn = null; }
		if( mDbCursor != null ) { mDbCursor.close(); mDbCursor = null; }
	}

	public int clearDictionary() { return 0; }
	public int setDictionary(int dictionary, int connectionCost, int wordCostOrder) { return 0; }

	public void clearApproxPattern() { /* do nothing */ }
	public int setApproxPattern(String from, String to) { return 0; }

	public int setApproxPattern(int type) { return 0; }

	/**
	 * Places each cursor on its first row so the getNext methods can read columns straight away.
	 * If a database is missing or the query throws, both counts become zero and the getNext
	 * methods return null. The method always returns 0, so callers find results through the
	 * getNext methods.
	 */
	public int searchWord(int option, int wordCostOrder, String query) {
		if( mDbDic != null && mDbLearn != null ) {
			try {
				createQuery( query, option, wordCostOrder );
				if( mDbCursor != null && !mDbCursor.isClosed() ) {
					mDbCursor.moveToFirst();
				}
				if( mDbCursorLearn != null && !mDbCursorLearn.isClosed() ) {
					mDbCursorLearn.moveToFirst();
				}
			} catch ( SQLException e ) {

				if( mDbCursor != null ) mDbCursor.deactivate();
				mCountCursor = 0;
				if( mDbCursorLearn != null ) mDbCursorLearn.deactivate();
				mCountCursor0 = 0;
			}
		} else {
			mCountCursor = 0;
			mCountCursor0 = 0;
		}
		return 0;
	}
	public int searchWord(int option, int wordCostOrder, String query, WnnWord mPreWW) { return 0;}

	/**
	 * Reads stroke from column 0 and candidate from column 1, matching the select order in
	 * createQuery. For a 3-row result, three calls return words, the third also deactivates the
	 * cursor, and the fourth returns null.
	 */
	public WnnWord getNextWordLearn(int dictionary) {
		if( mDbLearn == null || mDbCursorLearn == null || mCountCursor0 <= 0 ) return null;
		WnnWord word = new WnnWord();

		try {
			if( mCountCursor0 > 0 ) {
				word.stroke = mDbCursorLearn.getString(0);
				word.candidate = mDbCursorLearn.getString(1);
				mDbCursorLearn.moveToNext();
				if( --mCountCursor0 <= 0 ) {
					mDbCursorLearn.deactivate();
				}
			} else {
				mDbCursorLearn.deactivate();
				return null;
			}
		} catch( SQLException e ) {
			mDbCursorLearn.deactivate();
			mCountCursor0 = 0;
			return null;
		}
		return word;
	}

	/**
	 * Works the same as getNextWordLearn but on user dictionary rows sorted by stroke. Because
	 * both cursors and counters are shared fields, a new searchWord call ends any walk still in
	 * progress.
	 */
	public WnnWord getNextWord(int dictionary) {
		if( mDbDic == null || mDbCursor == null || mCountCursor <= 0 ) return null;
		WnnWord word = new WnnWord();

		try {
			if( mCountCursor > 0 ) {
				word.stroke = mDbCursor.getString(0);
				word.candidate = mDbCursor.getString(1);
				mDbCursor.moveToNext();
				if( --mCountCursor <= 0 ) {
					mDbCursor.deactivate();
				}
			} else {
				mDbCursor.deactivate();
				return null;
			}
		} catch( SQLException e ) {
			mDbCursor.deactivate();
			mCountCursor = 0;
			return null;
		}
		return word;
	}
	/**
	 * Reads one page of the user table sorted by stroke. With 25 rows, offset 20 and limit 10, the
	 * page size is 25-20=5; with offset 0 it is 10; a limit of 0 means all rows after offset. If
	 * offset is at or past the row count, the method returns null.
	 */
	public WnnWord[] getUserDictionaryWords( int offset, int limit ) {
		if( mDbDic == null ) return null;
		SQLiteCursor sqlCursor = null;
		try {
			sqlCursor = (SQLiteCursor)mDbDic.query( TABLE_NAME_DIC,
					new String[]{ COLUMN_NAME_STROKE,COLUMN_NAME_CANDIDATE },
					null, null, null, null, COLUMN_NAME_STROKE );
			int nwords = sqlCursor.getCount();
			// The total is stored before the page size is clamped, so getSize reports the whole
			// dictionary, not the page.
			mUserWordCount = nwords;
			nwords = (limit != 0 && nwords-offset>limit)?limit:(nwords-offset);
			if( nwords > 0 ) {
				WnnWord[] wnnWords = new WnnWord[nwords];
				if( offset != 0 ) {
					sqlCursor.moveToPosition( offset );
				} else {
					sqlCursor.moveToFirst();
				}
				for( int i=0;i<nwords; i++ ) {
					wnnWords[i] = new WnnWord();
					wnnWords[i].stroke = sqlCursor.getString( 0 );
					wnnWords[i].candidate = sqlCursor.getString( 1 );
					sqlCursor.moveToNext();
				}
				return wnnWords;
			}
		} catch(SQLException  e) {
			return null;
		} finally {
			if( sqlCursor != null ) {
				sqlCursor.close();
			}
		}
		return null;
	}

	public byte[][] getConnectMatrix() { return null; }

	public WnnPOS getPOS(int id) { return null; }
	/**
	 * Deletes every row but keeps the table. The autoincrement counter is not reset, so new rowids
	 * keep rising.
	 */
	public int clearUserDictionary() {
		if( mDbDic != null ) {
			try {
				mDbDic.execSQL( String.format( "delete from %s", TABLE_NAME_DIC ) );
			} catch( SQLException e ) { e.printStackTrace(); }
		}
		return 0;
	}
	public int clearLearnDictionary() {
		if( mDbLearn != null ) {
			try {
				mDbLearn.execSQL( String.format( "delete from %s", TABLE_NAME_DIC ) );
			} catch( SQLException e ) { e.printStackTrace(); }
		}
		return 0;
	}
	/**
	 * Counts existing rows first to respect the 10000-row cap. Only words within the length bounds
	 * are inserted, always with type 0, and duplicates are not checked. Returns -1 if SQL fails,
	 * in which case the transaction ends without being marked successful and nothing is committed;
	 * otherwise returns 0, including when no database is open.
	 */
	public int addWordToUserDictionary(WnnWord[] word) {
		if( mDbDic != null ) {
			String sqlstr="select "+COLUMN_NAME_STROKE+" from "+TABLE_NAME_DIC+";" ;
			SQLiteCursor sqlCursor = (SQLiteCursor)mDbDic.rawQuery(sqlstr,null);
			int dicCount = sqlCursor.getCount();
			sqlCursor.close();

			int endflag;
			// Example: with 9998 rows and 5 new words, endflag is 2, so only word[0] and word[1]
			// are considered.
			if ((dicCount + word.length) >OpenWnnDicSymbol.MAX_WORDS_IN_USER_DICTIONARY) {
				endflag=OpenWnnDicSymbol.MAX_WORDS_IN_USER_DICTIONARY -dicCount;
			} else {
				endflag=word.length;
			}

			mDbDic.beginTransaction();
			try {
				StringBuilder sbkey = new StringBuilder();
				StringBuilder sbrep = new StringBuilder();

				String sqlins="insert into "+TABLE_NAME_DIC+"("+COLUMN_NAME_TYPE+
						","+COLUMN_NAME_STROKE+","+COLUMN_NAME_CANDIDATE+") "
						+"values (0,?,?);";

				SQLiteStatement sqlStatement = mDbDic.compileStatement(sqlins);
				int i;
				// Words skipped for length still count against endflag, so invalid entries use up
				// part of the remaining quota.
				for ( i=0; i<endflag; i++) {
					if ((word[i].stroke.length() > 0) && (word[i].stroke.length() <= OpenWnnDicSymbol.MAX_STROKE_LENGTH)
							&& (word[i].candidate.length() > 0) && (word[i].candidate.length() <= OpenWnnDicSymbol.MAX_CANDIDATE_LENGTH)) {
						sbkey.setLength(0);
						sbrep.setLength(0);
						DatabaseUtils.appendEscapedSQLString( sbkey, word[i].stroke );
						DatabaseUtils.appendEscapedSQLString( sbrep, word[i].candidate );
						sqlStatement.bindString(1,word[i].stroke);
						sqlStatement.bindString(2,word[i].candidate);
						sqlStatement.execute();
					}
				}
				sqlStatement.close();
				mDbDic.setTransactionSuccessful();
			} catch (SQLException e) {
				return -1;
			} finally {
				mDbDic.endTransaction();
				sqlCursor.close();
			}

		}
		return 0;
	}
	public int addWordToUserDictionary(WnnWord word) {
		WnnWord[] adword = new WnnWord[1];
		adword[0] = word;
		return addWordToUserDictionary(adword);
	}
	/**
	 * Deletes every row whose stroke and candidate both match exactly, skipping entries with an
	 * empty field. Returns 1 on success or when no database is open, and -1 after a failed,
	 * uncommitted transaction.
	 */
	public int removeWordFromUserDictionary( WnnWord[] word ) {
		if( mDbDic != null ) {
			mDbDic.beginTransaction();
			try {
				SQLiteStatement sqlStatement
				= mDbDic.compileStatement( "delete from "+TABLE_NAME_DIC+" where "
						+COLUMN_NAME_STROKE+" = ? and "
						+COLUMN_NAME_CANDIDATE+" = ?;" );
				for ( int i=0; i<word.length; i++ ) {
					if ((word[i].stroke.length() > 0) && (word[i].candidate.length() > 0)) {
						sqlStatement.bindString(1,word[i].stroke);
						sqlStatement.bindString(2,word[i].candidate);
						sqlStatement.execute();
					}
				}
				sqlStatement.close();
				mDbDic.setTransactionSuccessful();
			} catch (SQLException e) {
				return -1;
			} finally {
				mDbDic.endTransaction();
			}
		}
		return 1;
	}
	public int removeWordFromUserDictionary(WnnWord word) {
		WnnWord[] adword = new WnnWord[1];
		adword[0] = word;
		return removeWordFromUserDictionary(adword);
	}
	public int learnWord(WnnWord word) {
		return learnWord(word,null);
	}
	/**
	 * Records a word only when its stroke and candidate pass the length bounds; otherwise returns
	 * 0 with no change. When the learning table already holds 300 or more rows, the oldest row's
	 * pair is removed before inserting. Example: 300 rows whose oldest pair appears twice gives
	 * 298 rows after the delete and 299 after the insert.
	 */
	public int learnWord(WnnWord word, WnnWord previous) {

		if( mDbLearn != null ) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sb0 = new StringBuilder();

			if ( previous != null) {
				if ((previous.stroke.length() > 0) && (previous.stroke.length() <= OpenWnnDicSymbol.MAX_STROKE_LENGTH)
						&& (previous.candidate.length() > 0) && (previous.candidate.length() <= OpenWnnDicSymbol.MAX_CANDIDATE_LENGTH)) {
					DatabaseUtils.appendEscapedSQLString( sb, previous.stroke );
					DatabaseUtils.appendEscapedSQLString( sb0, previous.candidate );
				}
			}

			if ((word.stroke.length() > 0) && (word.stroke.length() <= OpenWnnDicSymbol.MAX_STROKE_LENGTH)
					&& (word.candidate.length() > 0) && (word.candidate.length() <= OpenWnnDicSymbol.MAX_CANDIDATE_LENGTH)) {

				StringBuilder sb2 = new StringBuilder();
				StringBuilder sb3 = new StringBuilder();
				DatabaseUtils.appendEscapedSQLString( sb2, word.stroke );
				DatabaseUtils.appendEscapedSQLString( sb3, word.candidate );
				SQLiteCursor sqlCursor = (SQLiteCursor)mDbLearn.query(TABLE_NAME_DIC,
						new String[]{ COLUMN_NAME_STROKE,COLUMN_NAME_CANDIDATE },
						null, null, null, null ,String.format( "%s ASC", COLUMN_NAME_ID ) );

				//上限に達していれば最も古い単語を消す
				if (sqlCursor.getCount() >= OpenWnnDicSymbol.MAX_WORDS_IN_LEARN_DICTIONARY) {
					//対象のレコードを削除
					mDbLearn.beginTransaction();
					try {
						// The query sorts by rowid ascending, so the first row is the oldest
						// entry.
						sqlCursor.moveToFirst();
						StringBuilder sb4 = new StringBuilder();
						StringBuilder sb5 = new StringBuilder();
						DatabaseUtils.appendEscapedSQLString(sb4,sqlCursor.getString(0));
						DatabaseUtils.appendEscapedSQLString(sb5,sqlCursor.getString(1));

						// Deleting by value rather than by rowid removes every copy of the oldest
						// pair. The values are passed as quoted literals built by
						// appendEscapedSQLString, because no where arguments are given.
						mDbLearn.delete(TABLE_NAME_DIC,
								String.format( "%s=%s and %s=%s",
										COLUMN_NAME_STROKE, sb4.toString(),
										COLUMN_NAME_CANDIDATE, sb5.toString() ),
										null );

						mDbLearn.setTransactionSuccessful();
					} catch (SQLException e) {
						return -1;
					} finally {
						mDbLearn.endTransaction();
						sqlCursor.close();
					}
				} else {
					sqlCursor.close();
				}

				//挿入
				ContentValues values = new ContentValues();
				values.clear();
				values.put(COLUMN_NAME_TYPE		, word.type);
				values.put(COLUMN_NAME_STROKE		, word.stroke);
				values.put(COLUMN_NAME_CANDIDATE	, word.candidate);

				// The insert runs in its own transaction, so if it fails and returns -1, the
				// earlier trim has already been committed.
				mDbLearn.beginTransaction();
				try {
					mDbLearn.insert(TABLE_NAME_DIC, null, values);
					mDbLearn.setTransactionSuccessful();
				} catch (SQLException e) {
					return -1;
				} finally {
					mDbLearn.endTransaction();
				}
				return 0;


			}

		}
		return 0;

	}

	/**
	 * Returns the number of rows deleted: 0 when nothing matched or no database is open, and -1 on
	 * SQL failure.
	 */
	public int removeWordFromlearnDictionary( WnnWord word) {
		int rst = 0;
		if( mDbLearn != null ) {
			StringBuilder sb2 = new StringBuilder();
			StringBuilder sb3 = new StringBuilder();
			DatabaseUtils.appendEscapedSQLString( sb2, word.stroke );
			DatabaseUtils.appendEscapedSQLString( sb3, word.candidate );
			//削除
			mDbLearn.beginTransaction();
			try {
				int num = mDbLearn.delete( TABLE_NAME_DIC,
						String.format( "%s=%s and %s=%s",
								COLUMN_NAME_STROKE, sb2.toString(),
								COLUMN_NAME_CANDIDATE, sb3.toString() ),
								null );
				mDbLearn.setTransactionSuccessful();
				rst = num;
			} catch (SQLException e) {
				return -1;
			} finally {
				mDbLearn.endTransaction();
			}
		}
		return rst;
	}

	/**
	 * Holds the total from the most recent getUserDictionaryWords call, and 0 before any call.
	 */
	public int getSize() {
		return mUserWordCount;
	}

	/**
	 * learnDic 0 rebuilds both tables and 1 rebuilds only the learning table; any other value only
	 * sets and clears the flag. Each rebuild copies one row per stroke and candidate pair into
	 * temp, drops the original table and renames temp. SQL errors are swallowed.
	 */
	public void groupbyDictionary( int learnDic ) {
		mGBflag = true;//フラグ開始
		String sqlStr00 = "create table if not exists "+"temp";
		String sqlStr01 = " (rowid integer primary key autoincrement, type integer, stroke text, candidate text) ";
		if( learnDic == 0 ) {
			try {
				//辞書のグループ化
				mDbDic.execSQL( sqlStr00+sqlStr01 );
				// select * copies rowid as well, so insertion order survives the rebuild. The user
				// table's stroke and candidate index is dropped here and recreated after vacuum.
				mDbDic.execSQL( "insert into "+"temp "+" select * from "+TABLE_NAME_DIC+" group by "+COLUMN_NAME_STROKE+","+COLUMN_NAME_CANDIDATE+" order by "+COLUMN_NAME_STROKE+" ASC;" );
				mDbDic.execSQL( "drop table if exists "+TABLE_NAME_DIC+";" );
				mDbDic.execSQL( "drop index if exists "+"symindex"+";" );
				mDbDic.execSQL( "alter table "+"temp "+" rename to "+TABLE_NAME_DIC+";" );
				mDbDic.execSQL( "vacuum;" );
				mDbDic.execSQL( "create index "+"symindex"+" on "
						+TABLE_NAME_DIC+"("+COLUMN_NAME_STROKE+","+COLUMN_NAME_CANDIDATE+");"  );
			} catch ( SQLException e ) { }
		}
		if( learnDic == 0 || learnDic == 1 ) {
			try {
				//学習辞書　グループ化
				mDbLearn.execSQL( sqlStr00+sqlStr01 );
				// The rebuilt learning table keeps at most 300 grouped rows, taken in descending
				// rowid order.
				mDbLearn.execSQL( "insert into temp select * from "+TABLE_NAME_DIC+" group by "+COLUMN_NAME_STROKE+","+COLUMN_NAME_CANDIDATE+" order by "+COLUMN_NAME_ID+" DESC limit "+MAX_WORDS_IN_LEARN_DICTIONARY+";" );
				mDbLearn.execSQL( "drop table if exists "+TABLE_NAME_DIC+";" );
				mDbLearn.execSQL( "alter table temp rename to "+TABLE_NAME_DIC+";" );
				mDbLearn.execSQL( "vacuum;" );

			} catch ( SQLException e ) { }
		}
		mGBflag = false;//フラグ終了
		return;
	}
	//0=通常(読み）１＝自動処理（書き）
	public int backUp(int rule) {
		// Closes and reopens both files. With rule 0 they stay open for normal use; with rule 1
		// they are closed again and left null, so the files can be copied while closed. The tables
		// are not recreated here, and the result is always 1.
		String dicPath1 = "symbol.dic";
		String dicPath2 = "symbollearn.dic";
		int rst=1;
		if( mDbDic != null ) {
			mDbDic.close();
			mDbDic = null;
		}
		int flag =Context.MODE_PRIVATE;//アプリが自分でコピーするので非公開のまま
		try {
			mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dicPath1,flag, null);
		} catch ( Exception e ) { }
		if( rule == 1 && mDbDic != null ) { mDbDic.close(); mDbDic = null; }
		if( mDbLearn != null ) {mDbLearn.close(); mDbLearn = null;}

		try {
			mDbLearn = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dicPath2,flag, null);
		} catch ( Exception e ) { }
		if( rule == 1 && mDbLearn != null ) { mDbLearn.close(); mDbLearn = null; }
		return rst ;
	}

	/**
	 * Always returns 0 without querying.
	 */
	public int searchWord(WnnWord mPreWW) {
		return 0;
	}
}
