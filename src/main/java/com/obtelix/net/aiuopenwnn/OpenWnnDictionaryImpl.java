/*
 * Wraps a native dictionary engine, reached through the handle in mWnnWork, together with two
 * SQLite databases: a writable user dictionary with tables dic and predic, and a learning
 * dictionary with its own dic table. setInUseState must open the databases before any search, and
 * setDictionary with ids -1 and -2 must set a frequency offset of zero or more before the SQL
 * parts of a search run. A search fills several cursors at once, with the user-dictionary query on
 * a worker thread, the learning query and the native search on the caller's thread. getNextWord
 * then drains them in a fixed order: prediction rows, learned rows, user prefix rows, user exact
 * rows and finally native results. Cursors, their row counters, the per-source "exhausted" flags
 * and the static limitHigh flag are state shared by all of these methods.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenWnnDictionaryImpl implements WnnDictionary {
    /** The pointer for WNN dictionary structure */
    protected long mWnnWork = 0;

    /** The path for writable dictionary */
    protected String mDicFilePath = "";

    /** The database for writable dictionary */
    protected SQLiteDatabase mDbDic = null;

    /** The database cursor for writable dictionary */
    protected SQLiteCursor mDbCursor = null;

    /** The number of matches for writable dictionary */
    protected int mCountCursor = 0;

    /** The type of last SQL query for writable dictionary */
    protected int mTypeOfQuery = -1;
    /**
     * Query kinds for the other cursors: the 0 field pairs with mDbCursorLearn, the 1 field with
     * mDbCursor1 and the 3 field with mDbCursorLearn3. Each freeCursor method resets its own field
     * to -1. createQuery compares the 0 field with the new entry type to decide whether the open
     * learn cursor can be reused.
     */
    protected int mTypeOfQuery0 = -1;
    protected int mTypeOfQuery1 = -1;
    protected int mTypeOfQuery3 = -1;

    /** The argument array for exact search SQL query */
    protected String[] mExactQueryArgs = new String[1];

    /** The argument array for full prefix match SQL query. */
    protected String[] mFullQueryArgs = new String[MAX_LENGTH_OF_QUERY * (MAX_PATTERN_OF_APPROX + 1)];

    /** The argument array for fast prefix match SQL query. */
    protected String[] mFastQueryArgs = new String[FAST_QUERY_LENGTH * (MAX_PATTERN_OF_APPROX + 1)];

    /** The frequency offset for words in the writable dictionary */
    protected int mFrequencyOffsetOfUserDictionary = -1;

    /** The frequency offset for learning */
    protected int mFrequencyOffsetOfLearnDictionary = -1;

    /**
     * Set by getNextWord once a source returns no more rows, so that later calls skip that source.
     * They are reset when every source is empty, and by the search methods.
     */
    private boolean mNolearn = false;
    private boolean mNoUser = false;
    private boolean mNolearn3 = false;


    /**
     * SQL text built once in the constructor from the query templates. Every one stays null when
     * no writable dictionary path is given, and dbclose sets them back to null. Variants ending in
     * H use limit 50; the M2 and H2 exact queries have no distinct and no order by.
     */
    protected String mExactQuerySqlOrderByFreq;
    protected String mFullPrefixQuerySqlOrderByFreq;
    protected String mFastPrefixQuerySqlOrderByFreq;
    private String mExactQuerySqlOrderByFreqM2;
    private String mExactQuerySqlOrderByFreqH;
    private String mExactQuerySqlOrderByFreqH2;
    private String mFullPrefixQuerySqlOrderByFreqH;
    private String mFastPrefixQuerySqlOrderByFreqH;
    /**
     * Link queries match the previous stroke and candidate as well as the prefix condition.
     * LINK_QUERY adds no limit clause, so these return every match, newest first.
     */
    protected String mFullLinkQuerySqlOrderByFreq;
    protected String mFastLinkQuerySqlOrderByFreq;

    /** Constants */
    /** The max length of query for prefix match. */
    protected static final int MAX_LENGTH_OF_QUERY = 50;
    /**
     * Length bounds checked before a word is added, learned or removed. A word outside them is
     * skipped silently rather than reported as an error.
     */
    public static final int MAX_STROKE_LENGTH = 30;
    public static final int MAX_CANDIDATE_LENGTH = 100;
    /**
     * Keys of up to 20 characters use the shorter fast prefix query. Longer keys use the full
     * query built for 50 characters.
     */
    protected static final int FAST_QUERY_LENGTH = 20;
    protected static final int MAX_PATTERN_OF_APPROX = 6;
    protected static final int OFFSET_FREQUENCY_OF_USER_DICTIONARY = 2000;
    /**
     * Besides being a frequency value, the learn constant also caps how many grouped rows
     * groupbyDictionary keeps in the learning table: 3000.
     */
    protected static final int OFFSET_FREQUENCY_OF_LEARN_DICTIONARY = 3000;

    /**
     * Placeholders, in order: the previous-stroke column, the previous-candidate column, a prefix
     * condition and the order-by clause.
     */
    protected static final String LINK_QUERY =
        "select distinct type,stroke,candidate,posLeft,posRight,prevStroke,prevCandidate from dic where %s = ? and %s = ? and %s order by %s ;";

    protected static final String TABLE_NAME_DIC = "dic";
    protected static final String TABLE_NAME_PREDIC = "predic";
    protected static final String TABLE_NAME_LEARN = "learn";
    protected static final String COLUMN_NAME_TYPE = "type";
    protected static final String COLUMN_NAME_STROKE = "stroke";
    protected static final String COLUMN_NAME_CANDIDATE = "candidate";
    protected static final String COLUMN_NAME_POS_LEFT = "posLeft";
    protected static final String COLUMN_NAME_POS_RIGHT = "posRight";
    protected static final String COLUMN_NAME_PREVIOUS_STROKE = "prevStroke";
    protected static final String COLUMN_NAME_PREVIOUS_CANDIDATE = "prevCandidate";
    protected static final String COLUMN_NAME_PREVIOUS_POS_LEFT = "prevPosLeft";
    protected static final String COLUMN_NAME_PREVIOUS_POS_RIGHT = "prevPosRight";
    /**
     * Ordering by rowid DESC returns the most recently inserted rows first. This is the order all
     * prefix and link queries use.
     */
    protected static final String COLUMN_NAME_ID = "rowid";

    /**
     * learnWord and learnWords store type 1 unless the word's own type is above 1000. learnWords2
     * stores type 3 into predic under the same rule.
     */
    protected static final int TYPE_NAME_LEARN = 1;
    protected static final int TYPE_NAME_USER = 2;
    protected static final int TYPE_NAME_EX = 3;

    /**
     * Set only by getUserDictionaryWords and returned by getSize. It stays 0 until that method has
     * run.
     */
    private int mUserWordCount;
    private int mCount;
    /**
     * mBingo counts the rows getNextWord1 has returned since the last prefix query, and mKey holds
     * the last key createQuery1 saw. Together they decide whether the next key triggers a new
     * query.
     */
    private int mBingo;
    private String mKey;
    /**
     * Result of the last native search made through searchWord. Its being above 0 is one of the
     * conditions that make searchWord return 1.
     */
    private int mRetjni;
    private SQLiteDatabase mDbLearn;
    private SQLiteCursor mDbCursorLearn;
    private SQLiteCursor mDbCursor1;
    private SQLiteCursor mDbCursorLearn3;
    /**
     * Static, so it is shared by every instance. Both searchWord overloads clear it on exit, so a
     * caller sets it just before the search it should widen.
     */
    public static boolean limitHigh;
    private boolean mConvflag;
    /**
     * These are not compile-time constants, so the templates below are built by static
     * initializers that run in text order. Moving these fields below the templates would
     * concatenate "null" into the SQL.
     */
    private static String mLimitL = "limit 5;";
    private static String mLimitM = "limit 10;";
    private static String mLimitH = "limit 50;";
    /**
     * Exact-match templates with a single where placeholder and no distinct or ordering.
     * createQuery2 fills them with "stroke=?".
     */
    protected static final String NORMAL_QUERYM = "select type,stroke,candidate from dic where %s " + mLimitM;
    protected static final String NORMAL_QUERYH = "select type,stroke,candidate from dic where %s " + mLimitH;

    /**
     * Main template with the seven columns the learn readers use. With stroke=? it becomes "select
     * distinct type,stroke,candidate,posLeft,posRight,prevStroke,prevCandidate from dic where
     * stroke=? order by rowid DESC limit 5;".
     */
    protected static final String NORMAL_QUERY =
        "select distinct type,stroke,candidate,posLeft,posRight,prevStroke,prevCandidate from dic where %s order by %s "
        + mLimitL;
    /**
     * True while groupbyDictionary runs. During that time freeDatabase closes only the cursors and
     * leaves both databases open.
     */
    private boolean mGBflag;
    /**
     * Set through setAimaiFlag. In search mode 1 it turns on the user-dictionary prefix query.
     */
    private boolean mAimai;
    /**
     * Static cap on rows in the user dic table, enforced by addWordToUserDictionary and changeable
     * through setMax.
     */
    protected static int MAX_WORDS_IN_USER_DICTIONARY = 30000;
    /**
     * Rows not yet consumed in mDbCursorLearn, mDbCursor1 and mDbCursorLearn3. The getNextWord
     * readers decrement them, and a value above 0 means that cursor still has rows to give.
     */
    private int mCountCursor0;
    private int mCountCursor1;
    private int mCountCursor3;

    /**
     * Passes a null writable path, so the native engine is created but no SQL text is built.
     */
    public OpenWnnDictionaryImpl(String path) {
        this(path,null);
    }

    /**
     * The path is stored even when null. The SQL strings are built only when the native work area
     * was created and a writable path was given. Otherwise they stay null, and the SQL parts of a
     * search must not be reached.
     */
    public OpenWnnDictionaryImpl(String libFilePath, String writableDictionaryFilePath) {
            mDicFilePath = writableDictionaryFilePath;
            mWnnWork = OpenWnnDictionaryImplJni.createWnnWork(libFilePath);
            if ((mWnnWork != 0) && (writableDictionaryFilePath != null)) {
                String elementColumnName = COLUMN_NAME_STROKE;

                // "rowid DESC" puts the newest inserted rows first.
                String dicOrderBy = String.format("%s DESC", COLUMN_NAME_ID);
                mExactQuerySqlOrderByFreqM2 =
                    String.format(NORMAL_QUERYM, String.format("%s=?", elementColumnName));
                mExactQuerySqlOrderByFreqH2 =
                    String.format(NORMAL_QUERYH, String.format("%s=?", elementColumnName));
                // The native engine returns the where-condition for an approximate prefix match.
                // createQuery later builds the bind values with the same length and pattern
                // arguments, so the two calls must stay paired for the placeholder counts to line
                // up.
                String fullPrefixQueryBase = OpenWnnDictionaryImplJni.createQueryStringBase(
                        mWnnWork,
                        MAX_LENGTH_OF_QUERY,
                        MAX_PATTERN_OF_APPROX,
                        elementColumnName);
                String fastPrefixQueryBase = OpenWnnDictionaryImplJni.createQueryStringBase(
                        mWnnWork,
                        FAST_QUERY_LENGTH,
                        MAX_PATTERN_OF_APPROX,
                        elementColumnName);
                mExactQuerySqlOrderByFreq =
                    String.format(NORMAL_QUERY,String.format("%s=?", elementColumnName),
                            dicOrderBy);
                mFullPrefixQuerySqlOrderByFreq =
                    String.format(NORMAL_QUERY,fullPrefixQueryBase, dicOrderBy);
                mFastPrefixQuerySqlOrderByFreq =
                    String.format(NORMAL_QUERY,fastPrefixQueryBase, dicOrderBy);
                // The same statement with limit 50 instead of limit 5, used when limitHigh is
                // set.
                String highLimitQuery = NORMAL_QUERY.replace(mLimitL,mLimitH);
                mExactQuerySqlOrderByFreqH = String.format(highLimitQuery,String.format("%s=?", elementColumnName), dicOrderBy);
                mFullPrefixQuerySqlOrderByFreqH =
                    String.format(highLimitQuery,fullPrefixQueryBase, dicOrderBy);
                mFastPrefixQuerySqlOrderByFreqH =
                    String.format(highLimitQuery,fastPrefixQueryBase, dicOrderBy);

                // The first two placeholders bind prevStroke and prevCandidate. createQuery
                // therefore puts the previous word's stroke and candidate in front of the native
                // bind values.
                mFullLinkQuerySqlOrderByFreq = String.format(LINK_QUERY, COLUMN_NAME_PREVIOUS_STROKE, COLUMN_NAME_PREVIOUS_CANDIDATE, fullPrefixQueryBase, dicOrderBy);
                mFastLinkQuerySqlOrderByFreq = String.format(LINK_QUERY, COLUMN_NAME_PREVIOUS_STROKE, COLUMN_NAME_PREVIOUS_CANDIDATE, fastPrefixQueryBase, dicOrderBy);
         }
    }


    static {
        // Any Throwable is swallowed. A missing library therefore shows up only at the first
        // native call, as a link error.
        try {
    	    System.loadLibrary("aiuopenwnndict");
    	    } catch (Throwable e){}

    }
    /**
     * Zero is ignored. Because the field is static, a new cap applies to every instance.
     */
    public static void setMax(int max){
    	if(max != 0)
    	MAX_WORDS_IN_USER_DICTIONARY = max;
    }
    /**
     * Returns true when a native work area existed and was freed, and false otherwise. Cursors are
     * always closed, and databases are closed unless groupbyDictionary is running. After this call
     * isActive returns false and the SQL strings are null, so searches use none of the SQL paths.
     */
    public boolean dbclose(){
    	boolean on = true;
        if (mWnnWork != 0) {
            freeDatabase(true);
            OpenWnnDictionaryImplJni.freeWnnWork(mWnnWork);
            mWnnWork = 0;
            mExactQuerySqlOrderByFreqM2 = null;
            mExactQuerySqlOrderByFreqH2 = null;
            mExactQuerySqlOrderByFreq = null;
            mExactQuerySqlOrderByFreqH = null;
            mFullPrefixQuerySqlOrderByFreq = null;
            mFastPrefixQuerySqlOrderByFreq = null;
            mFullPrefixQuerySqlOrderByFreqH = null;
            mFastPrefixQuerySqlOrderByFreqH = null;
            mFullLinkQuerySqlOrderByFreq = null;
            mFastLinkQuerySqlOrderByFreq = null;
            System.gc();
        } else {
        	System.gc();
        	on = false;
        }
        return on;
        }

    /**
     * Does nothing, so the native work area is released only when dbclose is called.
     */
    @Override
    protected void finalize() {
    }

    /**
     * Creates dic and predic in the user database and dic in the learning database, all with the
     * same schema, when they are missing. Each statement's SQLException is printed and ignored, so
     * one failure does not stop the others.
     */
    protected void createDictionaryTable() {
        String sqlBase1 = "create table if not exists dic";
        String sqlBase2 = "create table if not exists predic";
        String sqlCreate = "";
        sqlCreate += " (rowid integer primary key autoincrement,";
        sqlCreate += " type integer,";
        sqlCreate += " stroke text,";
        sqlCreate += " candidate text,";
        sqlCreate += " posLeft integer,";
        sqlCreate += " posRight integer,";
        sqlCreate += " prevStroke text,";
        sqlCreate += " prevCandidate text,";
        sqlCreate += " prevPosLeft integer,";
        sqlCreate += " prevPosRight integer);";
        if (mDbDic != null) {
            try {
                mDbDic.execSQL(sqlBase1 + sqlCreate);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                mDbDic.execSQL(sqlBase2 + sqlCreate);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (mDbLearn != null) {
            try {
                mDbLearn.execSQL(sqlBase1 + sqlCreate);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always closes all four cursors. The databases are dropped only when groupbyDictionary is not
     * running. With bforce false their references are cleared without closing them.
     */
    protected void freeDatabase(boolean bforce) {


        freeCursor();
        freeCursor0();
        freeCursor1();
        freeCursor3();
        if(!mGBflag){
	        if (mDbDic != null) {
	            if(bforce)
	            	mDbDic.close();
	            mDbDic = null;
	        }
	        if (mDbLearn != null) {
	            if(bforce)
	            	mDbLearn.close();
	            mDbLearn = null;
	        }
	        SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Same cursor cleanup as freeDatabase, but the databases are not touched.
     */
    protected void freeCursorAll() {
        freeCursor();
        freeCursor0();
        freeCursor1();
        freeCursor3();
    }

    /**
     * A second call does nothing more, because the cursor is already null. Resetting the query
     * kind forces the next query to be a new rawQuery.
     */
    protected void freeCursor() {
        if (mDbCursor != null) {
            mDbCursor.close();
            mDbCursor = null;
            mTypeOfQuery = -1;
        }
    }
    protected void freeCursor0() {
        if (mDbCursorLearn != null) {
            mDbCursorLearn.close();
            mDbCursorLearn = null;
            mTypeOfQuery0 = -1;
        }
    }
    protected void freeCursor1() {
        if (mDbCursor1 != null) {
            mDbCursor1.close();
            mDbCursor1 = null;
            mTypeOfQuery1 = -1;
        }
    }
    protected void freeCursor3() {
        if (mDbCursorLearn3 != null) {
            mDbCursorLearn3.close();
            mDbCursorLearn3 = null;
            mTypeOfQuery3 = -1;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isActive() {
        return (mWnnWork != 0);
    }

        /**
         * Copies until end of stream and returns the number of bytes written. Both streams are
         * closed in finally, even when the copy fails, so callers must not reuse them. The total
         * is an int and wraps past Integer.MAX_VALUE.
         */
        static int copy(InputStream ins, OutputStream outs) throws IOException {
            // 入出力のストリームをバッファに入れる
            // バッファサイズはお好み
            BufferedInputStream bis = new BufferedInputStream(ins, 8192);
            BufferedOutputStream bos = new BufferedOutputStream(outs, 8192);
            byte[] buf = new byte[8192]; // 転送バイト配列は適当な大きさで(大きすぎとメモリの無駄遣い)
            int total = 0;
            int size = 0;
            try {
                while ((size = bis.read(buf)) != -1) {
                    // 読み取ったバイトがある分だけ書き出しをする
                    bos.write(buf, 0, size);
                    // コピー量集計
                    total += size;
                }
            } finally {
                bis.close();
                bos.close();
            }
            return total;
        }
        
    /**
     * Opening is lazy: the user database opens only when it is null and an IME instance exists,
     * and the learning database opens only when it is null. Tables are created afterwards on every
     * call. Passing false releases everything instead.
     */
    public void setInUseState(boolean inUse, int lang) {
        if (inUse) {
            if (mDbDic == null && AIUOpenWnn.getCurrentIme() != null) {
            // Two places are involved: dic is the file under the app data directory, and stored is
            // the app's database directory with a trailing slash.
            String dic = AIUOpenWnn.getCurrentIme().getApplicationInfo().dataDir + "/" + mDicFilePath;
            String stored = AIUOpenWnn.getCurrentIme().getDatabasePath(mDicFilePath).getParent()+"/";
            	try{
                	mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dic, Context.MODE_PRIVATE, null);
                    try {mDbDic.execSQL("PRAGMA temp_store = MEMORY");} catch (Exception ee){}
                    try {mDbDic.execSQL("PRAGMA cache_size = 50000");} catch (Exception ee){}
                    try {mDbDic.execSQL("PRAGMA synchronous = OFF");} catch (Exception ee2){}
                	}catch (Exception e1){
                            // Fallback when the data-directory path cannot be opened. If that file
                            // exists, it is copied into the database directory under mDicFilePath.
                            // Either way the database is then opened by bare name, which Android
                            // resolves inside the app's database directory.
                            String dicName = dic;
                            File srcFile = new File(dicName);
                            File dstFile = null;
                                if (srcFile.exists()) {
                                    FileInputStream  fins = null;
                                	FileOutputStream fous = null;

                                    try {
                    					fins = new FileInputStream(dicName);
                    				} catch (FileNotFoundException e) {
                    					e.printStackTrace();
                    				}
                                    // dstFile is used only to make sure the parent directory
                                    // exists before the copy writes into it.
                                    dstFile = new File(stored, srcFile.getName());
                                    if (!dstFile.exists()) {
                                            dstFile.getParentFile().mkdirs();
                                    }
                                    try {
                    					fous = new FileOutputStream(stored + mDicFilePath);
                    				} catch (FileNotFoundException e) {
                    					e.printStackTrace();
                    				}
                                    try {
                    					copy(fins,fous);
                    				} catch (IOException e) {
                    					e.printStackTrace();
                    				}
                                    dstFile.exists();
                                }
                                try {
                                	mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(mDicFilePath, Context.MODE_PRIVATE, null);
                                    try {mDbDic.execSQL("PRAGMA temp_store = MEMORY");} catch (Exception ee){}
                                    try {mDbDic.execSQL("PRAGMA cache_size = 50000");} catch (Exception ee){}
                                    try {mDbDic.execSQL("PRAGMA synchronous = OFF");} catch (Exception ee2){}
                                } catch (Exception e) {
                                }
            	    }
            }

            if (mDbLearn == null) {

            	// Language 2 selects the English learning file; any other value selects the
            	// Japanese one.
            	String learnDicName = "learnJAJP.dic";

            	if (lang == 2) {
            		learnDicName = "learnEN.dic";
            	}
                if (learnDicName != null) {
                    try {
                        mDbLearn = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(learnDicName, Context.MODE_PRIVATE, null);
                        try {mDbLearn.execSQL("PRAGMA temp_store = MEMORY");} catch (Exception ee){}
                        try {mDbLearn.execSQL("PRAGMA cache_size = 50000");} catch (Exception ee){}
                        try {mDbLearn.execSQL("PRAGMA synchronous = OFF");} catch (Exception ee2){}
                    } catch (Exception e1) {
                    }
                }
            }
            // Runs on every in-use call so that freshly created files get their tables. "if not
            // exists" makes repeated calls harmless.
            createDictionaryTable();
        } else {
            // Releasing the dictionary frees cursors and closes the databases; the next use opens
            // them again.
            freeDatabase(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int clearDictionary() {
        // Both offsets go back to -1, which turns off the SQL parts of searchWord until
        // setDictionary sets them again.
        if (mWnnWork != 0)
        {
            mFrequencyOffsetOfUserDictionary = -1;
            mFrequencyOffsetOfLearnDictionary = -1;
            return OpenWnnDictionaryImplJni.clearDictionaryParameters(mWnnWork);
        } else {
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int setDictionary(int dictionaryId, int dictionaryType, int dictionaryFrequency) {
        // Ids -1 and -2 never reach the native engine. They set the user and learning frequency
        // offsets, and both always return 0. The offset is stored only when 0 <= type <=
        // frequency; for example (-1, 100, 200) stores 200, while (-1, 300, 200) stores -1, which
        // turns that source off.
        if (mWnnWork != 0)
        {
            switch (dictionaryId) {
            case -1:
                if (dictionaryType < 0 || dictionaryFrequency < 0 || dictionaryType > dictionaryFrequency) {
                    mFrequencyOffsetOfUserDictionary = -1;
                } else {
                    mFrequencyOffsetOfUserDictionary = dictionaryFrequency;
                }
                return 0;
            case -2:
                if (dictionaryType < 0 || dictionaryFrequency < 0 || dictionaryType > dictionaryFrequency) {
                    mFrequencyOffsetOfLearnDictionary = -1;
                } else {
                    mFrequencyOffsetOfLearnDictionary = dictionaryFrequency;
                }
                return 0;
            default:
                return OpenWnnDictionaryImplJni.setDictionaryParameter(mWnnWork, dictionaryId, dictionaryType, dictionaryFrequency);
            }
        } else {
        	return -1;
        }
    }

    /**
     * User-dictionary prefix scan. It finds the first row whose stroke matches "key%" and reads
     * the rows from that rowid on: 200 when limitHigh is set, otherwise 10. getNextWord1 then
     * keeps only rows whose stroke contains mKey. An empty or null key does nothing.
     */
    protected void createQuery1(String key){
                if ((key != null) && (!key.equals(""))) {
                	String[] args = new String[1];
                	if(limitHigh){
                        mKey = key;
                        mBingo = 0;
                        freeCursor1();
                        args[0] = key + "%";
                        String query = "select type,stroke,candidate from dic where rowid >= (select rowid from dic where stroke like ? limit 1) limit 200;";
                        mDbCursor1 = (SQLiteCursor) mDbDic.rawQuery(query, args);
                	}else{
                      // A new query runs only when the last one produced hits, when the key got
                      // shorter, or when it is a single character. Example: after key "a" gave no
                      // hits (mBingo 0), key "ab" skips the query, frees the cursor and returns.
                      // That return leaves mCountCursor1 as searchWord zeroed it.
                      if(mBingo > 0 || (mKey != null && mKey.length() > key.length()) || key.length() == 1){
                        mKey = key;
                        mBingo = 0;
                        freeCursor1();
                        args[0] = key + "%";
                        String query = "select type,stroke,candidate from dic where rowid >= (select rowid from dic where stroke like ? limit 1) limit 10;";
                        mDbCursor1 = (SQLiteCursor) mDbDic.rawQuery(query, args);
                    }else {
                    mKey = key;
                    freeCursor1();
                    return;
                    	}
                	}
                }else return;
                // A zero count deactivates the cursor, and getNextWord1 then returns null straight
                // away.
                if(mDbCursor1 != null){
                	mCountCursor1 = mDbCursor1.getCount();
                    if (mCountCursor1 == 0) {
                        mDbCursor1.deactivate();
                    }
                }

    }
    /**
     * Exact user-dictionary query run on the worker thread that searchWord starts for mode 0. The
     * last three parameters are not used.
     */
    protected void createQuery2(String key, WnnWord target, int operation, int searchType) {
    	mCountCursor = 0;
        // The cursor is always freed first, so each call runs a new exact query: up to 50 rows
        // when limitHigh is set, otherwise 10. A failed query leaves the count at 0.
        freeCursor();
        // createQuery fills the same array in mode 0. During one searchWord call both write the
        // same key.
        String[] queryArgs = mExactQueryArgs;
        queryArgs[0] = key;
        String entry;

    	if(limitHigh){
            entry = mExactQuerySqlOrderByFreqH2;
    	}else{
    		entry = mExactQuerySqlOrderByFreqM2;
    	}
        if (mDbCursor == null) {

  	                try {
  	        	    	mDbCursor = (SQLiteCursor) mDbDic.rawQuery(entry, queryArgs);
  	        		} catch (Exception e1){
  	        	    }
         }


        if ((mDbCursor != null) && (!mDbCursor.isClosed())) {

            mCountCursor = mDbCursor.getCount();
            if (mCountCursor == 0) {

                mDbCursor.deactivate();
            }
        }

    }

    /**
     * Queries the learning database. Operation 0 is an exact match; 1 and 2 are prefix matches,
     * and 2 also links to nextWord. entryType 0 to 4 names the SQL text chosen, so it can be
     * compared with the previous query. An unknown operation clears the learn cursor and leaves
     * with a count of 0.
     */
    protected void createQuery(String key, WnnWord nextWord, int operation, int searchType) {
    	// Only a link operation (2) keeps nextWord. Otherwise it is cleared so the plain prefix
    	// query is used.
    	if (nextWord == null || operation != 2){
    		nextWord = null;
    	}
        String sqlEntry;
        int entryType;
        String[] queryArgsYomi;

        switch (operation) {
        case 0:

            {
                entryType = 0;
                queryArgsYomi = mExactQueryArgs;
                queryArgsYomi[0] = key;
                if(limitHigh){
                    sqlEntry = mExactQuerySqlOrderByFreqH;
            	}else{
            		sqlEntry = mExactQuerySqlOrderByFreq;
            	}

            }
            break;
        case 2:
        case 1:

            int length;

            // Example: a 5-character key uses the fast query with length 20. It gets entryType 2,
            // or 1 when linked to a previous word. A 25-character key uses length 50 and entryType
            // 4, or 3 when linked.
            if (key.length() <= FAST_QUERY_LENGTH) {
                length = FAST_QUERY_LENGTH;
                queryArgsYomi = mFastQueryArgs;
                if (nextWord != null) {
                    entryType = 1;
                    sqlEntry = mFastLinkQuerySqlOrderByFreq;
                } else {
                    entryType = 2;
                    if(limitHigh){
                        sqlEntry = mFastPrefixQuerySqlOrderByFreqH;
                	}else{
                		sqlEntry = mFastPrefixQuerySqlOrderByFreq;
                	}

                }
            } else {
                length = MAX_LENGTH_OF_QUERY;
                queryArgsYomi = mFullQueryArgs;
                if (nextWord != null) {
                    entryType = 3;
                    sqlEntry = mFullLinkQuerySqlOrderByFreq;
                } else {
                    entryType = 4;
                    if(limitHigh){
                    sqlEntry = mFullPrefixQuerySqlOrderByFreqH;
                	}else{
                			sqlEntry = mFullPrefixQuerySqlOrderByFreq;
                	}
                }
            }
            // For a link query, the native bind values are shifted up by two. If the native array
            // has n values, the result has n + 2, with the previous stroke at 0 and the previous
            // candidate at 1.
            String[] queryArgs = OpenWnnDictionaryImplJni.createBindArray(mWnnWork, key, length, MAX_PATTERN_OF_APPROX);
            if (nextWord != null) {
                queryArgsYomi = new String[queryArgs.length + 2];
                for (int i = 0; i < queryArgs.length; i++) {
                    queryArgsYomi[i + 2] = queryArgs[i];
                }
                queryArgsYomi[0] = nextWord.stroke;
                queryArgsYomi[1] = nextWord.candidate;
            } else {
                queryArgsYomi = queryArgs;
            }
            break;

        default: // Unknown operation
        	mCountCursor0 = 0;
            freeCursor0();
            return;
        }

        // The same entryType (limitHigh adds 10) means the same SQL text and argument count, so
        // the open cursor is reused with new arguments and a requery instead of a new rawQuery.
        if (limitHigh) entryType += 10;
        // Reuse also requires the learning database to be open. A failing requery or rawQuery
        // returns early without updating mCountCursor0.
        if ((mDbCursorLearn != null) && (mTypeOfQuery0 == entryType)) {
        	try {
                if (mDbLearn.isOpen() && (mDbCursorLearn != null) && (!mDbCursorLearn.isClosed())) {
                    mDbCursorLearn.setSelectionArguments(queryArgsYomi);
                    mDbCursorLearn.requery();
                    }
        	} catch (SQLException e1) {
        		return;
        	}
        } else {

                try {
                	mDbCursorLearn = (SQLiteCursor) mDbLearn.rawQuery(sqlEntry, queryArgsYomi);
        		} catch (SQLException e1) {
        		    return;
        		}

                mTypeOfQuery0 = entryType;
            }

        // A zero count deactivates the cursor, so getNextWordLearn reads nothing from it.
        if((mDbCursorLearn != null) && (!mDbCursorLearn.isClosed())){
        	mCountCursor0 = mDbCursorLearn.getCount();
            if (mCountCursor0 == 0) {
            	mDbCursorLearn.deactivate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
public int searchWord(int searchMode, int searchType, String key) {
	// Starts every source for a key, then reports 1 when the user, prefix, learn or native search
	// found anything, and -1 otherwise. When the SQL paths are skipped or fail, it returns the
	// native result directly. mCountCursor3 from searchWord(WnnWord) is left as it is, so
	// prediction rows can still come first from getNextWord.
	mCount = 0;
    int ret = -1;
    // Native results from any earlier search are dropped before the new ones are made.
    OpenWnnDictionaryImplJni.clearResult(mWnnWork);
    mRetjni = -1;
    // SQL is used only when the user database is open and at least one frequency offset is 0 or
    // more. Otherwise only the native engine is searched.
    if (mDbDic != null && (mFrequencyOffsetOfUserDictionary >= 0 || mFrequencyOffsetOfLearnDictionary >= 0)) {
        try {
            if (key.length() > 0) {
            	mNolearn = false;
            	mNoUser = false;
            	// Rows left from an earlier search are dropped; only the queries below fill them.
            	mCountCursor = 0;
            	mCountCursor1 = 0;
                // The user-dictionary query runs on its own thread while the learn query and
                // native search run here. It is joined before the counts are checked, so the
                // counts are final when ret is chosen.
                Thread thread1 = null;
                // In mode 1 the user dictionary prefix query runs only in aimai mode or when
                // limitHigh is set; mode 0 runs the exact user query instead.
                if (searchMode == 1) {
                    if (mAimai || limitHigh) {
                	final String Key = key;
                    thread1 = new Thread(new Runnable() {
                        public void run(){
                            createQuery1(Key);
                            if((mDbCursor1 != null) && (!mDbCursor1.isClosed()) && (mCountCursor1 > 0)){
                                try {mDbCursor1.moveToFirst();} catch (Exception ee){}
                            }
                          }
                      });
                        thread1.start();
                    }
                }else if (searchMode == 0) {
                	final String Key = key;
                	final int Mode = searchMode;
                	final int SchType = searchType;
                    thread1 = new Thread(new Runnable() {
                        public void run(){
                            createQuery2(Key, null, Mode, SchType);
                            if((mDbCursor != null) && (!mDbCursor.isClosed()) && (mCountCursor > 0)){
                                try {mDbCursor.moveToFirst();} catch (Exception ee){}
                            }
                          }
                      });
                        thread1.start();
                }

                // moveToFirst positions the learn cursor so getNextWordLearn can read from its
                // first row.
                createQuery(key, null, searchMode, searchType);
                if((mDbCursorLearn != null) && (!mDbCursorLearn.isClosed()) && (mCountCursor0 > 0)){
                    try {mDbCursorLearn.moveToFirst();} catch (Exception ee){}
                }
                mRetjni = jniSearch(searchMode, searchType, key);
                // If join is interrupted, the loop waits until the thread ends. The user cursors
                // are therefore never read while the worker may still be writing them.
                if(thread1 != null){
                    try {
                    	thread1.join();
                    } catch (InterruptedException e) {
                        while(thread1.isAlive()){
                            // 合流するまではループを回す
                        }
                    }
                }
                // Example: 3 learn rows and a native result of 0 give 1. If every count is 0 and
                // the native result is 0, ret stays -1.
                if ((mCountCursor > 0) || (mCountCursor0 > 0) || (mCountCursor1 > 0) || (mRetjni > 0)) ret = 1;
            }else {
                // An empty key shuts off the user and learn cursors and zeroes their counts.
                // getNextWord then yields only native results, and the native result is returned
                // as it is.
                if (mDbCursor != null) mDbCursor.deactivate();
                mCountCursor = 0;
                if (mDbCursor1 != null) mDbCursor1.deactivate();
                mCountCursor1 = 0;
                if (mDbCursorLearn != null) mDbCursorLearn.deactivate();
                mCountCursor0 = 0;
                ret = jniSearch(searchMode, searchType, key);
            }
        } catch (SQLException e) {
            // Any SQLException falls back to a native-only search, with the SQL sources emptied.
            if (mDbCursor != null) mDbCursor.deactivate();
            mCountCursor = 0;
            if (mDbCursor1 != null) mDbCursor1.deactivate();
            mCountCursor1 = 0;
            if (mDbCursorLearn != null) mDbCursorLearn.deactivate();
            mCountCursor0 = 0;
            ret = jniSearch(searchMode, searchType, key);
        }
    } else {
        mCountCursor = 0;
        mCountCursor0 = 0;
        mCountCursor1 = 0;
        ret = jniSearch(searchMode, searchType, key);
    }
    // limitHigh is static and is cleared after every search, so setting it widens the limits of
    // only the next search.
    limitHigh = false;
    return ret;
}

/**
 * Returns -1 when no native work area exists.
 */
public int jniSearch(int searchMode, int searchType, String key) {
	if (mWnnWork != 0){
		return  OpenWnnDictionaryImplJni.searchWord(mWnnWork, searchMode, searchType, key);
	}
    return -1;
}

    /**
     * {@inheritDoc}
     */
public int searchWord(int searchMode, int searchType, String key, WnnWord previousWord) {
		// Link search after a previous word: only the learning database and the native engine are
		// queried, not the user dictionary. A null previous word returns -1 without touching any
		// state.
		int ret = -1;
		mCount = 0;
		if (previousWord == null) {
		    return ret;
		}

		mRetjni = -1;
		// A missing part of speech is filled in with the fixed pair that user dictionary words also
		// use.
		if (previousWord.partOfSpeech == null){
		    previousWord.partOfSpeech = new WnnPOS(101, 198);
		}
		// Same gate as the plain search. The native search runs after the learn query whether or
		// not the learn query found rows.
		if (mDbDic != null && (mFrequencyOffsetOfUserDictionary >= 0 || mFrequencyOffsetOfLearnDictionary >= 0)) {
			try {
	        	mNolearn = false;
	        	mNoUser = false;
			    createQuery(key, previousWord, searchMode, searchType);
			    if((mDbCursorLearn != null) && (!mDbCursorLearn.isClosed()) && (mCountCursor0 > 0)){
			        try {mDbCursorLearn.moveToFirst();} catch (Exception ee){}
			    }
			    mRetjni = jniSearch(searchMode, searchType, key, previousWord);
			    // Example: 0 learn rows and a native result of 4 give 1.
			    if ((mCountCursor0 > 0) || (mRetjni > 0)) ret = 1;
			} catch (SQLException e) {
			    if (mDbCursorLearn != null)mDbCursorLearn.deactivate();
			    mCountCursor0 = 0;
			    ret = jniSearch(searchMode, searchType, key, previousWord);
			}
		}else {
	        mCountCursor0 = 0;
	        ret = jniSearch(searchMode, searchType, key, previousWord);
	    }
    	limitHigh = false;
		return ret;
	}

	/**
	 * Loads the previous word into the native engine and selects it before searching, so the
	 * native search links to it. previousWord.partOfSpeech must be non-null; the searchWord
	 * overload fills it in when needed.
	 */
	public int jniSearch(int searchMode, int searchType, String key, WnnWord previousWord) {
		OpenWnnDictionaryImplJni.clearResult(mWnnWork);
		OpenWnnDictionaryImplJni.setStroke(mWnnWork, previousWord.stroke);
		OpenWnnDictionaryImplJni.setCandidate(mWnnWork, previousWord.candidate);
		OpenWnnDictionaryImplJni.setLeftPartOfSpeech(mWnnWork, previousWord.partOfSpeech.left);
		OpenWnnDictionaryImplJni.setRightPartOfSpeech(mWnnWork, previousWord.partOfSpeech.right);
		OpenWnnDictionaryImplJni.selectWord(mWnnWork);
	   	if (mWnnWork != 0){
	   		return  OpenWnnDictionaryImplJni.searchWord(mWnnWork, searchMode, searchType, key);
	   	}else {
	   		return -1;
	   	}
	   	}

    /**
     * {@inheritDoc}
     */

public WnnWord getNextWord() {
		// Drains sources in a fixed order: prediction rows, learned rows, user prefix rows, then
		// user exact rows followed by native results. Example: with 2 learn rows and 1 prefix row,
		// calls 1 and 2 return learned words, call 3 the prefix word, and later calls go to
		// getNextWord(0). When that last source also returns null, every skip flag is reset for
		// the next search.
		WnnWord nw = null;
		if(mCountCursor3 > 0 && !mNolearn3){
			nw = getNextWordLearn3(0);
			if(nw != null){
				return nw;
			}
			mNolearn3 = true;
		}
	    if(mCountCursor0 > 0 && !mNolearn){
	    	nw = getNextWordLearn(0);
	        if(nw != null){
	        	return nw;
	        }
	        mNolearn = true;
	    }
        if (nw == null && !mNoUser) {
        	nw = getNextWord1(0);
            if(nw != null){
            	return nw;
            }
            mNoUser = true;
        }
        if(nw == null){
		// The final source: the user exact cursor first, then native results.
		nw = getNextWord(0);
        	if(nw == null){
        		mNolearn = false;
        		mNolearn3 = false;
        		mNoUser = false;
        	}
	    }
		return nw;
	}
/**
 * Reads the next prediction row made by predict1. Rows are skipped when the learn offset is
 * negative, which skips them all, or when stringLength > 0 and the stroke length differs. Each
 * consumed row lowers mCountCursor3, and the cursor is deactivated once it reaches 0. Part of
 * speech is not set here.
 */
public WnnWord getNextWordLearn3(int stringLength) {
		WnnWord nextWord = null;
		if (mDbLearn != null) {
			if ((mDbCursorLearn3 != null) && (mCountCursor3 > 0)) {
				nextWord = new WnnWord();
				try {
					// With stringLength 0 and an offset of 0 or more, this loop never skips a row.
					while ((mCountCursor3 > 0)
							&& ((mFrequencyOffsetOfLearnDictionary < 0) || (
									(stringLength > 0)
									&& (mDbCursorLearn3.getString(1).length() != stringLength)))) {
						mDbCursorLearn3.moveToNext();
						mCountCursor3 --;
					}
					if(mCountCursor3 > 0) {
						nextWord.type = mDbCursorLearn3.getInt(0);
						nextWord.stroke = mDbCursorLearn3.getString(1);
						nextWord.candidate = mDbCursorLearn3.getString(2);
						// Every learned word gets the same frequency, the learn offset, so learned
						// rows are not ranked among themselves here.
						nextWord.frequency = mFrequencyOffsetOfLearnDictionary;
						mDbCursorLearn3.moveToNext();
						mCountCursor3 --;
						if(mCountCursor3 <= 0) {
							mDbCursorLearn3.deactivate();
						}
					} else {
						mDbCursorLearn3.deactivate();
						nextWord = null;
					}
            	} catch (SQLException e) {
  					mDbCursorLearn3.deactivate();
					nextWord = null;
					mCountCursor3 = 0;
      		    }
			}
		}
		return nextWord;
	}
/**
 * Same skipping and counting rules as the prediction reader, but all seven columns are read,
 * including part of speech and the previous word.
 */
public WnnWord getNextWordLearn(int stringLength) {
	WnnWord nextWord = null;
	if (mDbLearn != null) {
		if ((mDbCursorLearn != null) && (mCountCursor0 > 0)) {
			nextWord = new WnnWord();
			// An error on the chosen row makes this call return null without advancing.
			// getNextWord then marks the learn source as done for this search.
			try {
				while ((mCountCursor0 > 0)
						&& ((mFrequencyOffsetOfLearnDictionary < 0) || (
								(stringLength > 0)
								&& (mDbCursorLearn.getString(1).length() != stringLength)))) {
					mDbCursorLearn.moveToNext();
					mCountCursor0 --;
				}
				if (mCountCursor0 > 0) {
					try {
						nextWord.type = mDbCursorLearn.getInt(0);
						nextWord.stroke = mDbCursorLearn.getString(1);
						nextWord.candidate = mDbCursorLearn.getString(2);
						nextWord.partOfSpeech.left = mDbCursorLearn.getInt(3);
						nextWord.partOfSpeech.right = mDbCursorLearn.getInt(4);
						nextWord.prestroke = mDbCursorLearn.getString(5);
						nextWord.precandidate = mDbCursorLearn.getString(6);
						nextWord.frequency = mFrequencyOffsetOfLearnDictionary;
						mDbCursorLearn.moveToNext();
						mCountCursor0 --;
						if (mCountCursor0 <= 0) {
							mDbCursorLearn.deactivate();
						}
					 } catch (Exception e1){
						nextWord = null;
				       }
				} else {
					mDbCursorLearn.deactivate();
					nextWord = null;
				}
            	} catch (SQLException e) {
            		mDbCursorLearn.deactivate();
            		nextWord = null;
            		mCountCursor0 = 0;
        		    }
		 	}

			}
		return nextWord;
	}

    /**
     * Returns user exact-match rows first, with the user offset as frequency. Once they are gone,
     * it asks the native engine for its next word. It returns null when neither has one or when no
     * native work area exists.
     */
    public WnnWord getNextWord(int stringLength) {
    	WnnWord nextWord = null;
        if (mDbDic != null && mDbCursor != null && mCountCursor > 0) {
            nextWord = new WnnWord();
            try {
                while (mCountCursor > 0
                        && ((mFrequencyOffsetOfUserDictionary < 0)
                                || ((stringLength > 0)
                                    && (mDbCursor.getString(1).length() != stringLength)))) {
                    mDbCursor.moveToNext();
                    mCountCursor --;
                }
                if (mCountCursor > 0) {
                    nextWord.type = mDbCursor.getInt(0);
                    nextWord.stroke = mDbCursor.getString(1);
                    nextWord.candidate = mDbCursor.getString(2);
                    // User dictionary rows carry no part of speech, so the fixed pair 101/198 is
                    // used. learnWord uses the same pair as its default.
                    nextWord.partOfSpeech.left = 101;
                    nextWord.partOfSpeech.right = 198;
                    nextWord.frequency = mFrequencyOffsetOfUserDictionary;
                    mDbCursor.moveToNext();
                    mCountCursor--;
                    if (mCountCursor <= 0) {
                        mDbCursor.deactivate();
                    }
                    return nextWord;
            	}else{
            		mDbCursor.deactivate();
            	}
            } catch (SQLException e) {
            	mDbCursor.deactivate();
            	nextWord = null;
            	mCountCursor = 0;
            }
        }

        if(mWnnWork != 0){
         WnnWord targetWord = null;
		// A result above 0 means the native engine has loaded a word whose fields can be read. 0
		// and negative values both yield null.
		int result = OpenWnnDictionaryImplJni.getNextWord(mWnnWork, stringLength);
		if (result > 0) {
            targetWord = new WnnWord();
            if (targetWord != null) {
                targetWord.stroke = OpenWnnDictionaryImplJni.getStroke(mWnnWork);
                targetWord.candidate = OpenWnnDictionaryImplJni.getCandidate(mWnnWork);
                targetWord.frequency = OpenWnnDictionaryImplJni.getFrequency(mWnnWork);
                targetWord.partOfSpeech.left = OpenWnnDictionaryImplJni.getLeftPartOfSpeech(mWnnWork);
                targetWord.partOfSpeech.right = OpenWnnDictionaryImplJni.getRightPartOfSpeech(mWnnWork);
            }
		} else if (result == 0) {
            targetWord = null;
        } else {
            targetWord = null;
        }
		return targetWord;}

        return null;
    }
/**
 * Reads user prefix rows from createQuery1. Besides the usual skipping, a row must have mKey
 * inside its stroke. The first row that fails ends the whole cursor. Example: with mKey "ka" and
 * rows "ka", "kai", "ki", two words are returned and the third call sets the count to 0.
 */
public WnnWord getNextWord1(int stringLength) {
	WnnWord nextWord1 = null;
	if (mDbDic != null && mDbCursor1 != null && mCountCursor1 > 0) {
				nextWord1 = new WnnWord();
				try {
                while (mCountCursor1 > 0
                        && ((mFrequencyOffsetOfUserDictionary < 0)
                                || ((stringLength > 0)
                                    && (mDbCursor1.getString(1).length() != stringLength)))) {
                	mDbCursor1.moveToNext();
                	mCountCursor1 --;
                }
				if (mCountCursor1 > 0 && (mKey == null ||
						mDbCursor1.getString(1)
						.contains(mKey))) {
					// Counting a hit makes createQuery1 run a fresh query for the next key, even a
					// longer one.
					mBingo++;
					nextWord1.type = mDbCursor1.getInt(0);
					nextWord1.stroke = mDbCursor1.getString(1);
					nextWord1.candidate = mDbCursor1.getString(2);
					nextWord1.partOfSpeech.left = 101;
					nextWord1.partOfSpeech.right = 198;
					nextWord1.frequency = mFrequencyOffsetOfUserDictionary;
                    mDbCursor1.moveToNext();
                    mCountCursor1 --;
                    if(mCountCursor1 <= 0) {
                        mDbCursor1.deactivate();
                    }
				} else {
					mDbCursor1.deactivate();
					nextWord1 = null;
					mCountCursor1 = 0;
				}
            	} catch (SQLException e) {
					mDbCursor1.deactivate();
					nextWord1 = null;
					mCountCursor1 = 0;
            		}
				}
	return nextWord1;
		}


    /**
     * {@inheritDoc}
     */
    public WnnWord[] getUserDictionaryWords(int firstIndex, int listSize) {
        // Returns a page of user words sorted by stroke, or null when the page is empty or the
        // lookup fails. Example: with 25 rows, (10, 10) gives 10 words, and (20, 10) gives 25 - 20
        // = 5. listSize 0 returns everything from firstIndex on. A firstIndex at or past the end
        // gives null. The total is also stored for getSize.
        if (mWnnWork != 0 && mDbDic != null) {
            SQLiteCursor cursor = null;
            try {
                cursor = (SQLiteCursor) mDbDic.query(TABLE_NAME_DIC, new String[] { COLUMN_NAME_STROKE, COLUMN_NAME_CANDIDATE }, null, null, null, null, COLUMN_NAME_STROKE);
                int nos = cursor.getCount();
                mUserWordCount = nos;
                int elementCount = nos;

                // A page can be no longer than what is left after firstIndex. The listSize limit
                // applies only when more than listSize rows remain.
                if (listSize != 0 && elementCount - firstIndex > listSize) {
                    elementCount = listSize;
                } else {
                    elementCount -= firstIndex;
                }

                if (elementCount > 0) {
                    WnnWord[] targetWords = new WnnWord[elementCount];
                    if (firstIndex != 0) {
                        cursor.moveToPosition(firstIndex);
                    } else {
                        cursor.moveToFirst();
                    }
                    for (int i = 0; i < elementCount; i++) {
                        targetWords[i] = new WnnWord();
                        targetWords[i].stroke = cursor.getString(0);
                        targetWords[i].candidate = cursor.getString(1);
                        cursor.moveToNext();
                    }
                    return targetWords;
                }
            } catch (SQLException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }


    /**
     * {@inheritDoc}
     */
    public void clearApproxPattern() {
        if (mWnnWork != 0) {
            OpenWnnDictionaryImplJni.clearApproxPatterns(mWnnWork);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int setApproxPattern(String src, String dest) {
        // Returns -1 without a native work area; otherwise the native engine's own result.
        if (mWnnWork != 0) {
            return OpenWnnDictionaryImplJni.setApproxPattern(mWnnWork, src, dest);
        } else {
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int setApproxPattern(int pattern) {
        if (mWnnWork != 0) {
            return OpenWnnDictionaryImplJni.setApproxPattern(mWnnWork, pattern);
        } else {
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public byte[][] getConnectMatrix() {
        // Builds one row per left part of speech plus one more, so lcount + 1 rows fetched by
        // index from 0. A null row from the native engine makes the whole result null. Without a
        // native work area, a 1×1 matrix holding 0 is returned.
        byte[][] matrix;

        if (mWnnWork != 0) {
            int lcount = OpenWnnDictionaryImplJni.getNumberOfLeftPOS(mWnnWork);

            matrix = new byte[lcount + 1][];

            if (matrix != null ) {
                for(int i = 0; i < lcount + 1; i++){
                    matrix[i] = OpenWnnDictionaryImplJni.getConnectArray(mWnnWork, i);
                    if (matrix[i] == null) {
                        matrix = null;
                        break;
                    }
                    for(int j = 0; j < matrix[i].length; j++){
                        byte c = matrix[i][j];
                        }
                    }
            }
        } else {
        	matrix = new byte[1][1];
        }

        return matrix;
    }

    /**
     * {@inheritDoc}
     */
    public WnnPOS getPOS(int order) {
        // Without a native work area, the freshly built WnnPOS is returned as constructed. With
        // one, a negative value on either side makes the result null.
        WnnPOS pos = new WnnPOS();

        if (mWnnWork != 0 && pos != null) {
            pos.left = OpenWnnDictionaryImplJni.getLeftPartOfSpeechSpecifiedType(mWnnWork, order);
            pos.right = OpenWnnDictionaryImplJni.getRightPartOfSpeechSpecifiedType(mWnnWork, order);
            if ((pos.left < 0) || (pos.right < 0)) {
                pos = null;
            }
        }

        return pos;
    }

    /**
     * {@inheritDoc}
     */
    public int clearUserDictionary() {
        // Empties dic and predic in the user database. It returns 0 even when the database is
        // closed or a delete fails, because errors are only printed.
        if (mDbDic != null) {
            try {
                mDbDic.execSQL(String.format("delete from %s", TABLE_NAME_DIC));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                mDbDic.execSQL(String.format("delete from %s", TABLE_NAME_PREDIC));
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
        return 0;
    }
    /**
     * Empties the learning dic table. Like the user version, it always returns 0.
     */
    public int clearLearnDictionary() {
        if (mDbLearn != null) {
            try {
                mDbLearn.execSQL(String.format("delete from %s", TABLE_NAME_DIC));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int addWordToUserDictionary(WnnWord[] words) {
        // Inserts words as type 0 with only stroke and candidate, in one transaction, so an
        // SQLException undoes all of them and returns -1. Example: with the cap at 30000 and 29998
        // rows, 5 words give endflag 2, so only the first two are considered. A word failing the
        // length checks still uses up one of those slots.
        int ret = 0;
        if (mDbDic != null) {
            // The row count comes from a full rowid select and is used only to work out how many
            // new words fit under the cap.
            String countSQL = "select rowid from dic;";
            SQLiteCursor cursor = (SQLiteCursor) mDbDic.rawQuery(countSQL, null);
            int dicCount = cursor.getCount();
            cursor.close();
            int accept = words.length;
            int endflag = accept;
            if( accept + dicCount > MAX_WORDS_IN_USER_DICTIONARY){
            	endflag = MAX_WORDS_IN_USER_DICTIONARY - dicCount;
            }else endflag = accept;
            mDbDic.beginTransaction();
            try {
            	StringBuilder sb = new StringBuilder();
            	StringBuilder sb2 = new StringBuilder();
                String insertSQL = "insert into dic(type,stroke,candidate) values (0,?,?);";
                SQLiteStatement statement = mDbDic.compileStatement(insertSQL);
                for (int i = 0; i < endflag; i++) {
                    WnnWord ww = words[i];
                    if (ww.stroke.length() > 0 && ww.stroke.length() <= MAX_STROKE_LENGTH
                            && ww.candidate.length() > 0 && ww.candidate.length() <= MAX_CANDIDATE_LENGTH) {
                        sb.setLength(0);
                        sb2.setLength(0);
                        DatabaseUtils.appendEscapedSQLString(sb, ww.stroke);
                        DatabaseUtils.appendEscapedSQLString(sb2, ww.candidate);
                        statement.bindString(1, ww.stroke);
                        statement.bindString(2, ww.candidate);
                        statement.execute();
                    }
                }
                statement.close();
                mDbDic.setTransactionSuccessful();
            } catch (SQLException e) {
                ret = -1;
            } finally {
                mDbDic.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }
    /**
     * Rebuilds the user dic table into a new table holding one row per stroke and candidate pair,
     * inserted in stroke order. New rowids follow insertion order, so rowid order matches stroke
     * order. The rowid range scan in createQuery1 reads neighbouring strokes because of this. Then
     * it vacuums and creates the stroke and candidate index. Every error is swallowed.
     */
    public void indexMake(){
    	try {
        String sqlBase = "create table if not exists temp";
        String sqlCreate = "";
        sqlCreate += " (rowid integer primary key,";
        sqlCreate += " type integer,";
        sqlCreate += " stroke text,";
        sqlCreate += " candidate text,";
        sqlCreate += " posLeft integer,";
        sqlCreate += " posRight integer,";
        sqlCreate += " prevStroke text,";
        sqlCreate += " prevCandidate text,";
        sqlCreate += " prevPosLeft integer,";
        sqlCreate += " prevPosRight integer);";
           	mDbDic.execSQL(sqlBase+sqlCreate);
        	String sql = "insert into temp(type,stroke,candidate,posLeft,posRight,prevStroke,prevCandidate,prevPosLeft,prevPosRight) select type,stroke,candidate,posLeft,posRight,prevStroke,prevCandidate,prevPosLeft,prevPosRight from dic group by stroke,candidate order by stroke;";
        	mDbDic.execSQL(sql);
         	mDbDic.execSQL("drop table if exists dic;");
	       	mDbDic.execSQL("drop index if exists userindex;");
        	mDbDic.execSQL("alter table temp rename to dic;");
        	mDbDic.execSQL("vacuum;");
	       	mDbDic.execSQL("create index userindex on dic(stroke,candidate);");
    	}catch (Exception e){}
    }

    public int addWordToUserDictionary(WnnWord word) {
        WnnWord[] words = new WnnWord[1];
        words[0] = word;
        return addWordToUserDictionary(words);
    }

    /**
     * {@inheritDoc}
     */
    public int removeWordFromUserDictionary(WnnWord[] words) {
        // Deletes every row matching each valid word from both dic and predic in one transaction.
        // An SQLException rolls all deletes back and returns -1. Otherwise it returns 1, even when
        // the database is closed.
        if (mDbDic != null) {
            mDbDic.beginTransaction();
            try {
                SQLiteStatement statement1 = mDbDic.compileStatement("delete from dic where stroke = ? and candidate = ?;");
                SQLiteStatement statement2 = mDbDic.compileStatement("delete from predic where stroke = ? and candidate = ?;");
                for (int i = 0; i < words.length; i++) {
                    if ((words[i].stroke.length() > 0) && (words[i].stroke.length() <= MAX_STROKE_LENGTH) &&
                        (words[i].candidate.length() > 0) && (words[i].candidate.length() <= MAX_CANDIDATE_LENGTH) ) {
                    		statement1.bindString(1, words[i].stroke);
                    		statement1.bindString(2, words[i].candidate);
	                    	statement1.execute();
	                    	statement2.bindString(1, words[i].stroke);
                    		statement2.bindString(2, words[i].candidate);
	                    	statement2.execute();
                    	}
                    }
                statement1.close();
                statement2.close();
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
        WnnWord[] words = new WnnWord[1];
        words[0] = word;
        return removeWordFromUserDictionary(words);
    }

    public int learnWord(WnnWord word) {
        return learnWord(word, null);
    }

    /**
     * Appends one row to the learning table on every call, so repeated words pile up until
     * groupbyDictionary groups them. A missing part of speech is written back into the word object
     * as 101/198. The previous word's columns are stored whenever it is non-null. It returns 0
     * when the database is closed or the word is rejected, and -1 on an insert SQLException.
     */
    public int learnWord(WnnWord word, WnnWord previousWord) {
        if (mDbLearn != null) {
        	StringBuilder sb = new StringBuilder();
        	StringBuilder sb2 = new StringBuilder();

            if (previousWord != null &&
                (previousWord.stroke.length() > 0) && (previousWord.stroke.length() <= MAX_STROKE_LENGTH) &&
                (previousWord.candidate.length() > 0) && (previousWord.candidate.length() <= MAX_CANDIDATE_LENGTH) )
            {
                DatabaseUtils.appendEscapedSQLString(sb, previousWord.stroke);
                DatabaseUtils.appendEscapedSQLString(sb2, previousWord.candidate);
            }
            if ((word.stroke.length() > 0) && (word.stroke.length() <= MAX_STROKE_LENGTH) &&
                (word.candidate.length() > 0) && (word.candidate.length() <= MAX_CANDIDATE_LENGTH)) {
                StringBuilder sb3 = new StringBuilder();
                StringBuilder sb4 = new StringBuilder();
                DatabaseUtils.appendEscapedSQLString(sb3, word.stroke);
                DatabaseUtils.appendEscapedSQLString(sb4, word.candidate);
                ContentValues values = new ContentValues();
                values.clear();
                // Types above 1000 are kept as given; anything else is stored as the learned type
                // 1.
                if(word.type > 1000){
                    values.put(COLUMN_NAME_TYPE, word.type);
                } else {
                    values.put(COLUMN_NAME_TYPE, TYPE_NAME_LEARN);
                }
                values.put(COLUMN_NAME_STROKE, word.stroke);
                values.put(COLUMN_NAME_CANDIDATE, word.candidate);
                if (word.partOfSpeech == null) {
                    word.partOfSpeech = new WnnPOS(101, 198);
                }
                values.put(COLUMN_NAME_POS_LEFT, word.partOfSpeech.left);
                values.put(COLUMN_NAME_POS_RIGHT, word.partOfSpeech.right);
                if (previousWord != null) {
                	values.put(COLUMN_NAME_PREVIOUS_STROKE, previousWord.stroke);
                    values.put(COLUMN_NAME_PREVIOUS_CANDIDATE, previousWord.candidate);
                    if (previousWord.partOfSpeech == null) {
                        previousWord.partOfSpeech = new WnnPOS(101, 198);
                    }
                    values.put(COLUMN_NAME_PREVIOUS_POS_LEFT, previousWord.partOfSpeech.left);
                    values.put(COLUMN_NAME_PREVIOUS_POS_RIGHT, previousWord.partOfSpeech.right);
                }

                mDbLearn.beginTransaction();
                try {
                    mDbLearn.insert(TABLE_NAME_DIC, null, values);
                    mDbLearn.setTransactionSuccessful();
                } catch (SQLException e) {
                	return -1;
                } finally {

                    mDbLearn.endTransaction();
                }
            }
        }
        return 0;
    }

    /**
     * Batch form of learnWord in a single transaction. It stops at the first null word.
     * previousWords must be at least as long as the part of words that is read, because it is
     * indexed with the same i.
     */
    public int learnWords(final WnnWord[] words, final WnnWord[] previousWords) {
        if (mDbLearn != null) {
            try {
                mDbLearn.beginTransaction();
                for (int i = 0; i < words.length; ++i) {

                	StringBuilder sb = new StringBuilder();
                	StringBuilder sb2 = new StringBuilder();
                	WnnWord previousWord =  previousWords[i];
                	WnnWord word =  words[i];
            		if (word == null) break;

                    if (previousWord != null &&
                        (previousWord.stroke.length() > 0) && (previousWord.stroke.length() <= MAX_STROKE_LENGTH) &&
                        (previousWord.candidate.length() > 0) && (previousWord.candidate.length() <= MAX_CANDIDATE_LENGTH) )
                    {
                        DatabaseUtils.appendEscapedSQLString(sb, previousWord.stroke);
                        DatabaseUtils.appendEscapedSQLString(sb2, previousWord.candidate);
                    }
                    if ((word.stroke.length() > 0) && (word.stroke.length() <= MAX_STROKE_LENGTH) &&
                        (word.candidate.length() > 0) && (word.candidate.length() <= MAX_CANDIDATE_LENGTH)) {
                        StringBuilder sb3 = new StringBuilder();
                        StringBuilder sb4 = new StringBuilder();
                        DatabaseUtils.appendEscapedSQLString(sb3, word.stroke);
                        DatabaseUtils.appendEscapedSQLString(sb4, word.candidate);
                        ContentValues values = new ContentValues();
                        values.clear();
                        if(word.type > 1000){
                            values.put(COLUMN_NAME_TYPE, word.type);
                        } else {
                            values.put(COLUMN_NAME_TYPE, TYPE_NAME_LEARN);
                        }
                        values.put(COLUMN_NAME_STROKE, word.stroke);
                        values.put(COLUMN_NAME_CANDIDATE, word.candidate);
                        if (word.partOfSpeech == null) {
                            word.partOfSpeech = new WnnPOS(101, 198);
                        }
                        values.put(COLUMN_NAME_POS_LEFT, word.partOfSpeech.left);
                        values.put(COLUMN_NAME_POS_RIGHT, word.partOfSpeech.right);
                        if (previousWord != null) {
                        	values.put(COLUMN_NAME_PREVIOUS_STROKE, previousWord.stroke);
                            values.put(COLUMN_NAME_PREVIOUS_CANDIDATE, previousWord.candidate);
                            if (previousWord.partOfSpeech == null) {
                                previousWord.partOfSpeech = new WnnPOS(101, 198);
                            }
                            values.put(COLUMN_NAME_PREVIOUS_POS_LEFT, previousWord.partOfSpeech.left);
                            values.put(COLUMN_NAME_PREVIOUS_POS_RIGHT, previousWord.partOfSpeech.right);
                        }


                            mDbLearn.insert(TABLE_NAME_DIC, null, values);
                            }
                    }
                    mDbLearn.setTransactionSuccessful();
                } catch (SQLException e) {
                	return -1;
	                } finally {

                    mDbLearn.endTransaction();
                }
            }
        return 0;
    }


    /**
     * Same batch rules, but rows go into the user database's predic table with type 3 by default.
     * groupbyDictionary later moves them into dic.
     */
    public int learnWords2(final WnnWord[] words, final WnnWord[] previousWords) {
        if (mDbDic != null) {
            try {
            	mDbDic.beginTransaction();
                for (int i = 0; i < words.length; ++i) {

                	StringBuilder sb = new StringBuilder();
                	StringBuilder sb2 = new StringBuilder();
                	WnnWord previousWord =  previousWords[i];
                	WnnWord word =  words[i];
            		if (word == null) break;

            		if (previousWord != null &&
                        (previousWord.stroke.length() > 0) && (previousWord.stroke.length() <= MAX_STROKE_LENGTH) &&
                        (previousWord.candidate.length() > 0) && (previousWord.candidate.length() <= MAX_CANDIDATE_LENGTH) )
                    {
                        DatabaseUtils.appendEscapedSQLString(sb, previousWord.stroke);
                        DatabaseUtils.appendEscapedSQLString(sb2, previousWord.candidate);
                    }
                    if ((word.stroke.length() > 0) && (word.stroke.length() <= MAX_STROKE_LENGTH) &&
                        (word.candidate.length() > 0) && (word.candidate.length() <= MAX_CANDIDATE_LENGTH)) {
                        StringBuilder sb3 = new StringBuilder();
                        StringBuilder sb4 = new StringBuilder();
                        DatabaseUtils.appendEscapedSQLString(sb3, word.stroke);
                        DatabaseUtils.appendEscapedSQLString(sb4, word.candidate);
                        ContentValues values = new ContentValues();
                        values.clear();
                        if(word.type > 1000){
                            values.put(COLUMN_NAME_TYPE, word.type);
                        } else {
                            values.put(COLUMN_NAME_TYPE, TYPE_NAME_EX);
                        }
                        values.put(COLUMN_NAME_STROKE, word.stroke);
                        values.put(COLUMN_NAME_CANDIDATE, word.candidate);
                        if (word.partOfSpeech == null) {
                            word.partOfSpeech = new WnnPOS(101, 198);
                        }
                        values.put(COLUMN_NAME_POS_LEFT, word.partOfSpeech.left);
                        values.put(COLUMN_NAME_POS_RIGHT, word.partOfSpeech.right);
                        if (previousWord != null) {
                        	values.put(COLUMN_NAME_PREVIOUS_STROKE, previousWord.stroke);
                            values.put(COLUMN_NAME_PREVIOUS_CANDIDATE, previousWord.candidate);
                            if (previousWord.partOfSpeech == null) {
                                previousWord.partOfSpeech = new WnnPOS(101, 198);
                            }
                            values.put(COLUMN_NAME_PREVIOUS_POS_LEFT, previousWord.partOfSpeech.left);
                            values.put(COLUMN_NAME_PREVIOUS_POS_RIGHT, previousWord.partOfSpeech.right);
                        }
                            mDbDic.insert(TABLE_NAME_PREDIC, null, values);
                    }
                }
                mDbDic.setTransactionSuccessful();
            } catch (SQLException e) {
            	return -1;
            } finally {
            	mDbDic.endTransaction();
	            }
        	}
        return 0;
    }

    /**
     * Deletes every learned row with this word as the current word, then every row with it as the
     * previous word, in two separate transactions. It returns the total count deleted. The values
     * become SQL literals through appendEscapedSQLString, which quotes them and doubles inner
     * quotes: it's becomes 'it''s'.
     */
    public int removeWordFromlearnDictionary(WnnWord word) {
        int delete = 0;
    	StringBuilder sb3 = new StringBuilder();
    	StringBuilder sb4 = new StringBuilder();
        DatabaseUtils.appendEscapedSQLString(sb3, word.stroke);
        DatabaseUtils.appendEscapedSQLString(sb4, word.candidate);
        String st = sb3.toString();
        String can = sb4.toString();
        if (mDbLearn != null) {
            mDbLearn.beginTransaction();
            try {
             	delete += mDbLearn.delete(
                        TABLE_NAME_DIC,
                        String.format("%s=%s and %s=%s",
                                COLUMN_NAME_STROKE, st,
                                COLUMN_NAME_CANDIDATE, can),
                       null);
              mDbLearn.setTransactionSuccessful();
            } catch (SQLException e){
             	return -1;
            } finally {
                mDbLearn.endTransaction();
            }
            mDbLearn.beginTransaction();
            try {
             	delete += mDbLearn.delete(
                        TABLE_NAME_DIC,
                        String.format("%s=%s and %s=%s",
                                COLUMN_NAME_PREVIOUS_STROKE, st,
                                COLUMN_NAME_PREVIOUS_CANDIDATE, can),
                      null);
              mDbLearn.setTransactionSuccessful();
            } catch (SQLException e){
             	return -1;
            } finally {
                mDbLearn.endTransaction();
            }
        }
    return delete;
    }

    /**
     * Deletes only the newest row with this word as current and the newest with it as previous. A
     * failure in the first delete is ignored, and one in the second returns -1. The result is 1
     * once the second statement runs, whether or not anything matched.
     */
    public int removeWordFromlearnDictionary2(WnnWord word) {
        int delete = 0;
        if (mDbLearn != null) {
        	StringBuilder sb3 = new StringBuilder();
        	StringBuilder sb4 = new StringBuilder();
            DatabaseUtils.appendEscapedSQLString(sb3, word.stroke);
            DatabaseUtils.appendEscapedSQLString(sb4, word.candidate);
            String st = sb3.toString();
            String can = sb4.toString();
            String sql = "delete from dic where rowid = (select rowid from dic where stroke = "+st+" and candidate = "+can+" ORDER BY rowid DESC LIMIT 1);";
            mDbLearn.beginTransaction();
            try {
                mDbLearn.execSQL(sql);
                mDbLearn.setTransactionSuccessful();
            } catch (SQLException e) {

            } finally {
                mDbLearn.endTransaction();
            }
            sql = "delete from dic where rowid = (select rowid from dic where prevStroke = "+st+" and prevCandidate = "+can+" ORDER BY rowid DESC LIMIT 1);";
            mDbLearn.beginTransaction();
            try {
                mDbLearn.execSQL(sql);
                delete =1;
                mDbLearn.setTransactionSuccessful();
            } catch (SQLException e) {
             	return -1;
            } finally {
                mDbLearn.endTransaction();
            }
        }
    	return delete;
    }

    /**
     * Count from the last getUserDictionaryWords call, not a live query.
     */
    @Override
	public int getSize() {
		return mUserWordCount;
	}

	/**
	 * Maintenance pass; mGBflag keeps freeDatabase from closing the databases meanwhile. Type 0
	 * first rebuilds the user dic table. Types 0 and 1 move grouped predic rows into dic. They
	 * also rebuild the learning table with one row per stroke, candidate and previous-word group,
	 * keeping at most 3000.
	 */
	@Override
	public void groupbyDictionary(int types) {

				mGBflag = true;
				String sqlBase1 = "create table if not exists temp";
				String sqlBase2 = "create table if not exists predic";
		        String sqlCreate = "";
		        sqlCreate += " (rowid integer primary key autoincrement,";
		        sqlCreate += " type integer,";
		        sqlCreate += " stroke text,";
		        sqlCreate += " candidate text,";
		        sqlCreate += " posLeft integer,";
		        sqlCreate += " posRight integer,";
		        sqlCreate += " prevStroke text,";
		        sqlCreate += " prevCandidate text,";
		        sqlCreate += " prevPosLeft integer,";
		        sqlCreate += " prevPosRight integer);";
		        if (types == 0 && mDbDic != null){
		        	indexMake();
		        }

		        if(types == 0||types == 1){
			        try {
			            if (mDbDic != null) {
			            	mDbDic.execSQL(sqlBase2+sqlCreate);
			            	String sql = "select type,stroke,candidate from predic group by stroke,candidate;";
			            	SQLiteCursor cur = (SQLiteCursor) mDbDic.rawQuery(sql, null);
			            	int num = cur.getCount();
			            	// addInDic reads from the cursor's current position, so it must be at
			            	// the first row.
			            	cur.moveToFirst();
			            	if(num > 0){
				            	int flag = addInDic(cur,num);
				            	// predic is cleared and dic rebuilt only when the insert
				            	// transaction succeeded, so rows that failed to move remain for a
				            	// later pass.
				            	if(flag >= 0){
				            		mDbDic.execSQL(String.format("delete from %s", TABLE_NAME_PREDIC));
				            		indexMake();
				            	}
			            	}
			            	cur.close();
			            }
			        } catch (SQLException e) {}
			        try {
			            if (mDbLearn != null) {
			            	mDbLearn.execSQL(sqlBase1+sqlCreate);
			            	mDbLearn.execSQL("insert into temp select * from dic group by stroke,candidate,prevStroke,prevCandidate order by rowid DESC limit " + OFFSET_FREQUENCY_OF_LEARN_DICTIONARY + ";");
			                mDbLearn.execSQL("drop table if exists dic;");
			            	mDbLearn.execSQL("alter table temp rename to dic;");
			            	mDbLearn.execSQL("vacuum;");
			            }
			        }
			        catch (SQLException e) {
			        }
		        }
	            mGBflag = false;
	        	if(AIUOpenWnn.getCurrentIme() != null){
	        		AIUOpenWnn.getCurrentIme().dbClean(0);
	        	}
			}

	/**
	 * Turns num rows, starting at the cursor's current row, into words. A row with a null stroke
	 * or candidate leaves its slot null. The read type is not stored, because
	 * addWordToUserDictionary writes type 0, and the user dictionary cap still applies.
	 */
	public int addInDic(SQLiteCursor cur, int num) {
		WnnWord[] wordArray = new WnnWord[num];
		for(int k = 0; k < num ; k++){
            int type = cur.getInt(0);
            String stroke = cur.getString(1);
            String candidate = cur.getString(2);
            if (stroke != null && candidate != null) {
                WnnWord ww = new WnnWord();
                ww.type = type;
                ww.stroke = stroke;
                ww.candidate = candidate;
                wordArray[k] = ww;
            }
            cur.moveToNext();
		}
		return addWordToUserDictionary(wordArray);
	}

	/**
	 * Closes the user database and reopens it from the data-directory path, or by bare name when
	 * that fails, in which case the result is 1. The learning file is chosen by language: 2 or 4
	 * give English, others Japanese. A null mDicFilePath is given a default name before the
	 * fallback open.
	 */
	@Override
	public int backUp(int lang) {
		int ret = 0;
    	String dic = AIUOpenWnn.getCurrentIme().getApplicationInfo().dataDir + "/";

        dic += mDicFilePath;
        String learnDicName = null;
        if(mDbDic != null){
        	mDbDic.close();
        }

        if(lang == 2||lang == 4) {
        	learnDicName = "learnEN.dic";
        	if(mDicFilePath == null){
        		 mDicFilePath = "writableEN.dic";
        	}
        } else {
        	learnDicName = "learnJAJP.dic";
        	if(mDicFilePath == null){
       		 mDicFilePath = "writableJAJP.dic";
       	}
        }
        // The databases are reopened private (the app copies the files itself); languages 1 and 2
        // then close them at once, leaving both database fields null.
        int typeflag = Context.MODE_PRIVATE;
        try {
        	mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(dic, typeflag, null);} catch (Exception e1){
                    mDbDic = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(mDicFilePath, typeflag, null);
                    ret =1;
                }

        if(mDbDic!= null && (lang ==1||lang == 2)){
        	mDbDic.close(); mDbDic = null;
        }
         if(mDbLearn != null){
         	mDbLearn.close();
         }
        try{
        	mDbLearn = AIUOpenWnn.getCurrentIme().openOrCreateDatabase(learnDicName, typeflag, null);


        	if(lang ==1||lang == 2){ mDbLearn.close(); mDbLearn= null;}
        }catch (Exception e){}
		return ret;
	}

	/**
	 * Prediction query. It frees the user exact cursor and the prediction cursor, then loads up to
	 * 100 distinct learned words whose previous stroke equals the target stroke, newest first. It
	 * returns that row count, or 0 when the learning database is missing, the target is null or
	 * has an empty stroke, or positioning fails.
	 */
	private int predict1(WnnWord targetWord) {


    	freeCursor();
    	mCountCursor = 0;
        freeCursor3();
        mCountCursor3 = 0;
    	int result = mCountCursor3;
    	if (mDbLearn == null) {
            return result;
        }
    	if (targetWord == null || targetWord.stroke.equals("")) {
    		result = 0;
    	} else {
    		String query = "select distinct type,stroke,candidate from dic where prevStroke = ? order by rowid DESC limit 100;";
	    	String[] args = new String[1];
	    	args[0] = targetWord.stroke;
	        mDbCursorLearn3 = (SQLiteCursor) mDbLearn.rawQuery(query, args);
	        if((mDbCursorLearn3 != null)){

	        	mCountCursor3 = mDbCursorLearn3.getCount();
	            if (mCountCursor3 == 0) {
	            	mDbCursorLearn3.deactivate();
	            }
	        }
	        if((mDbCursorLearn3 != null) && (!mDbCursorLearn3.isClosed())){
                try {mDbCursorLearn3.moveToFirst();} catch (Exception ee){ return 0; }
            }
	        result = mCountCursor3;
    	}
        return result;
    }

	/**
	 * Resets the prediction and user skip flags so getNextWord reads the rows predict1 loads. It
	 * returns predict1's row count.
	 */
	@Override
	public int searchWord(WnnWord wnnWord) {
		mNolearn3 = false;
		mNoUser = false;
		return predict1(wnnWord);

	}

	/**
	 * Only searchWord's mode 1 reads this flag.
	 */
	@Override
	public void setAimaiFlag(boolean aimai) {
	       mAimai = aimai;
	}

}
