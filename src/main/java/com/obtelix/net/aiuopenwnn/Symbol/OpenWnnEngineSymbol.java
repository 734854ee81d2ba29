/*
 * Serves symbol, emoji and face-mark candidates to the input method through the WnnEngine calls.
 * init loads string lists from XML resources into mSymbols, keyed by type, and setPreferences adds
 * emoji lists. setDictionary picks the current list, and predict resets state and starts an
 * iterator over it. getNextCandidate then walks that iterator; for the face type with mKaoDic set,
 * it calls getCandidate, which merges learned words, the face list and OpenWnnDicSymbol search
 * results. Calls that learn or edit dictionaries are bracketed by mDicSymbol.setInUseState(true)
 * and setInUseState(false), and notClear lets one predict call keep the previous candidates.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.obtelix.net.aiuopenwnn.AIUOpenWnn;
import com.obtelix.net.aiuopenwnn.CandidateFilter;
import com.obtelix.net.aiuopenwnn.ComposingText;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.WnnEngine;
import com.obtelix.net.aiuopenwnn.WnnWord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenWnnEngineSymbol implements WnnEngine {

	public static final int LANG_EN = 0;
	public static final int LANG_JA = 1;

	// Symbol type keys
	/*! The key of English symbols */
	public static final String SYMBOL_ENGLISH = "e";
	/*! The key of Japanese symbols */
	public static final String SYMBOL_JAPANESE = "j";
	/*! The key of UNICODE emoji  */	
	public static final String EMOJI0 = "emo0";
	/**
	 * init fills EMOJI0, and setPreferences fills EMOJI1 to EMOJI3.
	 */
	public static final String EMOJI1 = "emo1";
	public static final String EMOJI2 = "emo2";
	public static final String EMOJI3 = "emo3";
	public static final String EMOJI4 = "emo4";
	public static final String EMOJI5 = "emo5";
	public static final String EMOJI6 = "emo6";
	public static final String EMOJI7 = "emo7";
	public static final String EMOJI8 = "emo8";
	public static final String EMOJI9 = "emo9";
	public static final String EMOJI10 = "emo10";
	public static final String EMOJI11 = "emo11";
	public static final String EMOJI12 = "emo12";
	public static final String EMOJI13 = "emo13";
	public static final String EMOJI14 = "emo14";
	/*! The key of Japanese face symbols */
	public static final String SYMBOL_JAPANESE_FACE = "f";

	/**
	 * Element name whose "value" attribute getXmlfile collects.
	 */
	private static final String XMLTAG_KEY = "string";
	/**
	 * Map from a type key to its strings; init rebuilds it, setPreferences swaps the emoji
	 * entries, and close sets it to null.
	 */
	protected HashMap<String, ArrayList<String>> mSymbols;
	/**
	 * Candidates in output order; mCandTable indexes the same words by candidate string so
	 * addCandidate can drop duplicates.
	 */
	private ArrayList<WnnWord> mConvResult;
	private HashMap<String, WnnWord> mCandTable;
	/**
	 * Stage of getCandidate: 0 learn dictionary, 1 face list without input, 2 dictionary search, 3
	 * face list with input, 4 finished.
	 */
	private int mGetCandidateFrom;
	private CandidateFilter mFilter = null;
	private String mType;
	/**
	 * The current list and its iterator are shared by the plain path and both face-list stages, so
	 * each string is handed out at most once per predict.
	 */
	private ArrayList<String> mCurrentList;
	private Iterator<String> mCurrentListIterator;

	/**
	 * Layer 1 and layer 0 text of the composing text, set by setSearchKey.
	 */
	private String mInputHiragana;

	/**
	 * Cap on mConvResult in getCandidate; once it is reached, every stage moves on to the next.
	 */
	private static final int PREDICT_LIMIT = 300;
	private String mInputRomaji;

	private AIUOpenWnn mWnn;

	private OpenWnnDicSymbol mDicSymbol;
	/**
	 * Index of the next candidate getNextCandidate requests on the face path; clearCandidates
	 * resets it to 0.
	 */
	private int mOutputNum;

	private int mCarrier;
	private boolean mUni_emoji;

	private boolean mKaoDic;
	/**
	 * Size reported by the dictionary on the last getUserDictionaryWords call.
	 */
	private int mUdSize;

	/**
	 * Set by notClear and consumed by the next predict, which then skips its reset.
	 */
	private boolean notFlag;

	public OpenWnnEngineSymbol(AIUOpenWnn context, int defaultLang) {
		// init loads resources through mWnn, so mWnn must be assigned first.
		mWnn = context;

		init();
	}

	/**
	 * A resource reference is resolved with getString; otherwise the literal attribute text is
	 * returned, or null when the attribute is absent.
	 */
	private String getXmlAttribute(XmlResourceParser parser, String attribute) {
		int id = parser.getAttributeResourceValue(null, attribute, 0);
		if(id == 0) {
			return parser.getAttributeValue(null, attribute);
		}
		return mWnn.getString(id);
	}

	/**
	 * Collects the value of each string element in document order. On a parse or I/O error the
	 * values read so far are returned, so the result is never null.
	 */
	private ArrayList<String> getXmlfile(int xmlId) {
		ArrayList<String> list = new ArrayList<String>();
		XmlResourceParser parser = mWnn.getResources().getXml(xmlId);
		try {
			while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String str = parser.getName();
					if (XMLTAG_KEY.equals(str)) {
						String value = getXmlAttribute(parser, "value");
						if (value != null) {
							list.add(value);
						}
					}
				}
			}
			parser.close();
		} catch (XmlPullParserException e) {

		} catch (IOException e) {
		} finally {
		}
		return list;
	}

	/**
	 * The type is stored even when it is unknown; in that case mCurrentList becomes null and
	 * predict returns 0.
	 */
	public boolean setDictionary(String type) {
		mType = type;
		mCurrentList = mSymbols.get(type);
		if (mCurrentList == null) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects a null candidate, a candidate string already present, or a word the filter refuses;
	 * returns true only when the word was added.
	 */
	private boolean addCandidate(WnnWord word) {
		if (word.candidate == null) {
			return false;
		}
		if (mCandTable.containsKey(word.candidate)) {
			return false;
		}
		if (mFilter != null && !mFilter.isAllowed(word)) {
			return false;
		}
		mCandTable.put(word.candidate, word);
		mConvResult.add(word);
		return true;
	}

	private void clearCandidates() {

		// When notFlag is set, the previous candidates, output position and stage are kept.
		if(notFlag == true) {
		} else {
			mOutputNum = 0;
			mConvResult.clear();
			mCandTable.clear();
			mGetCandidateFrom = 0;
		}

	}

	@Override
	public void init() {

		// A new OpenWnnDicSymbol is created on each init, starting out of use.
		mDicSymbol = new OpenWnnDicSymbol(mWnn,this);

		mDicSymbol.setInUseState(false);

		if (mSymbols != null) {
			mSymbols.clear();
		}

		if (mConvResult != null){
			mConvResult.clear();
		}

		if (mCandTable != null) {
			mCandTable.clear();
		}
		// Only four lists are loaded here. For example, setDictionary("emo1") returns false until
		// setPreferences runs with uni_emoji on.
		mSymbols = new HashMap<String, ArrayList<String>>();
		mConvResult = new ArrayList<WnnWord>();
		mCandTable = new HashMap<String, WnnWord>();
		mSymbols.put(SYMBOL_ENGLISH, getXmlfile(R.xml.symbols_latin12_list));
		mSymbols.put(SYMBOL_JAPANESE, getXmlfile(R.xml.symbols_japan_list));
		mSymbols.put(EMOJI0, getXmlfile(R.xml.symbols_emoji0));
		mSymbols.put(SYMBOL_JAPANESE_FACE, getXmlfile(R.xml.symbols_japan_face_list));

		// The English list is the default until setDictionary is called.
		mCurrentList = mSymbols.get(SYMBOL_ENGLISH);
	}

	@Override
	public void close() {
		// Afterwards getCandidate sees a null mConvResult and calls init again.
		if (mSymbols != null) {
			mSymbols.clear();
			mSymbols = null;
		}
		if (mConvResult != null){
			mConvResult.clear();
			mConvResult =null;
		}
		if (mCandTable != null) {
			mCandTable.clear();
			mCandTable =null;
		}

        System.gc();
	}

	@Override
	public int predict(ComposingText text, int minLen, int maxLen) {
		
		// Returns 1 when an iterator is ready, and 0 when there is no current list or the face
		// type gets null text. mType must already be set by setDictionary.
		int result =1;
		clearCandidates();

		// notClear変数チェック。TRUEだったらフラグを戻すだけで何もしない。
		if(notFlag == true) {
			// Only clears the flag; the iterator and candidates from the earlier predict stay in
			// use.
			notFlag = false;
		} else {

			// The face type first starts a dictionary search on the layer 1 text, then also
			// iterates the face list, which getCandidate mixes in.
			if(mType.equals(SYMBOL_JAPANESE_FACE) == true) {
				if (text == null) {
					return 0;
				}
				setSearchKey(text, maxLen);
				mDicSymbol.setInUseState(true);
				mDicSymbol.searchWord(0, 0, mInputHiragana);
			}

			if (mCurrentList == null) {
				mCurrentListIterator = null;
				result =0;
			} else {
				mCurrentListIterator = mCurrentList.iterator();
			}
		}
		return result;
	}

	private int setSearchKey(ComposingText composingText, int inputType) {
		// Returns the layer 1 length, or 0 with both keys set to empty strings when there is no
		// input.
		int inputLength = 0;

		String str = composingText.toString(ComposingText.LAYER1);

		if (str.length() == 0) {
			mInputHiragana = "";
			mInputRomaji = "";
		} else {
			mInputHiragana = str;
			mInputRomaji = composingText.toString(ComposingText.LAYER0);
			inputLength = mInputHiragana.length();
		}

		return inputLength;
	}

	@Override
	public int convert(ComposingText text) {
		return 0;
	}

	@Override
	public int searchWords(String key) {
		return 0;
	}

	@Override
	public int searchWords(WnnWord key) {
		return 0;
	}

	@Override
	public WnnWord getNextCandidate() {
		WnnWord word = null;
		// Face type with mKaoDic set: indexed candidates from getCandidate. Other cases: one word
		// per list string, used as both reading and candidate.
		if(mType.equals(SYMBOL_JAPANESE_FACE) == true) {
			if(mKaoDic == true) {
				word = getCandidate(mOutputNum);
				if (word != null) {
					mOutputNum += 1;
				} else {
					// Candidates are exhausted, so the dictionary is marked not in use.
					mDicSymbol.setInUseState(false);
				}
			} else {
				if ((mCurrentListIterator != null) && (mCurrentListIterator.hasNext())) {
					String str = mCurrentListIterator.next();
					word = new WnnWord(str, str);
				}			
			}
		} else {
			if ((mCurrentListIterator != null) && (mCurrentListIterator.hasNext())) {
				String str = mCurrentListIterator.next();
				word = new WnnWord(str, str);
			}
		}
		return word;
	}

	/**
	 * Fills mConvResult on demand until it holds index+1 words. For example, for index 0 in stage
	 * 0, one learned word is added and returned while the stage stays 0; the next call with index
	 * 1 continues from there.
	 */
	private WnnWord getCandidate(int index) {

		// After close there is nothing to read, so the engine is rebuilt and null is returned for
		// this call.
		if (mConvResult == null) {
			init();
			return null;
		}
		// 0: learn dictionary, 1: face list (no input), 2: dictionary, 3: face list (with input)
		getcandidate1:
			if (mGetCandidateFrom == 0) {
				do {
	
					if(mConvResult.size() < PREDICT_LIMIT) {
						if (index < mConvResult.size()) {
							break getcandidate1;
						} else {
							WnnWord nextWord = mDicSymbol.getNextWordLearn(0);
							if (nextWord == null) {
								mGetCandidateFrom = 1;
								break getcandidate1;
							}
							addCandidate(nextWord);
						}
						if (mConvResult.size() >= PREDICT_LIMIT) {
							mGetCandidateFrom = 1;
							break;
						}
					} else {
						mGetCandidateFrom = 1;
						break;
					}
				} while (mConvResult.size() < PREDICT_LIMIT);
			}
		getcandidate2:
			if (mGetCandidateFrom == 1) {
				do {
	
					if(mConvResult.size() < PREDICT_LIMIT) {
						if (mInputRomaji != null && mInputRomaji.length() == 0) {
							if (index < mConvResult.size()) {
								break getcandidate2;
							} else {
								if ((mCurrentListIterator != null) && (mCurrentListIterator.hasNext())) {
									String str = mCurrentListIterator.next();
									WnnWord nextWord = new WnnWord(str,"かお");
									addCandidate(nextWord);
								} else {
									mGetCandidateFrom = 2;
									break getcandidate2;
								}
							}
							if (mConvResult.size() >= PREDICT_LIMIT) {
								mGetCandidateFrom = 2;
								break;
							}
						} else {
							mGetCandidateFrom = 2;
							break;
						}
					} else {
						mGetCandidateFrom = 2;
						break;
					}
				} while (mConvResult.size() < PREDICT_LIMIT);
			}
		getcandidate3:
			if (mGetCandidateFrom == 2) {
				do {
				
					if(mConvResult.size() < PREDICT_LIMIT) {
						if (index < mConvResult.size()) {
							break getcandidate3;
						} else {
							WnnWord nextWord = mDicSymbol.getNextWord(0);
							if (nextWord == null) {
								mGetCandidateFrom = 3;
								break getcandidate3;
							}
							addCandidate(nextWord);
						}
						if (mConvResult.size() >= PREDICT_LIMIT) {
							mGetCandidateFrom = 3;
							break;
						}
					} else {
						mGetCandidateFrom = 3;
						break;
					}
				} while (mConvResult.size() < PREDICT_LIMIT);
			}

		getcandidate4:
			if (mGetCandidateFrom == 3) {
				do {
	
					if(mConvResult.size() < PREDICT_LIMIT) {
						if (mInputRomaji == null || mInputRomaji.length() == 0) {
							mGetCandidateFrom = 4;
							break;
						}
						if (index < mConvResult.size()) {
							break getcandidate4;
						} else {
							if ((mCurrentListIterator != null) && (mCurrentListIterator.hasNext())) {
								String str = mCurrentListIterator.next();
								WnnWord nextWord = new WnnWord(str,"かお");
								addCandidate(nextWord);
							} else {
								mGetCandidateFrom = 4;
								break getcandidate4;
							}
						}
						if (mConvResult.size() >= PREDICT_LIMIT) {
							mGetCandidateFrom = 4;
							break;
						}
					} else {
						mGetCandidateFrom = 4;
						break;
					}
				} while (mConvResult.size() < PREDICT_LIMIT);
			}
		// Null marks the end for getNextCandidate.
		return index < mConvResult.size() ? mConvResult.get(index) : null;
	}

	@Override
	public boolean learns2(WnnWord[] words, WnnWord[] prewws) {
		return false;
	}

	@Override
	public boolean learns(WnnWord[] words, WnnWord[] prewws) {

		boolean result = true;

		if(words != null) {

			if(words[0] != null) {

				mDicSymbol.setInUseState(true);
				int res = mDicSymbol.learnWord(words[0]);
				mDicSymbol.setInUseState(false);
				if(res != 0) result = false;

			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public boolean learn(WnnWord word) {
		mDicSymbol.setInUseState(true);
		int result = mDicSymbol.learnWord(word);
		mDicSymbol.setInUseState(false);
		return result == 0 ? true : false;
	}

	@Override
	public boolean deletelearn(WnnWord word) {
		mDicSymbol.setInUseState(true);
		int result = mDicSymbol.removeWordFromlearnDictionary(word);
		mDicSymbol.setInUseState(false);
		return result > 0 ? true : false;
	}

	@Override
	public int addWord(WnnWord word) {
		mDicSymbol.setInUseState(true);
		mDicSymbol.addWordToUserDictionary(word);
		mDicSymbol.setInUseState(false);
		return 0;
	}
	public int addWords(WnnWord[] word) {
		mDicSymbol.setInUseState(true);
		mDicSymbol.addWordToUserDictionary(word);
		mDicSymbol.setInUseState(false);         
		return 0;
	}

	@Override
	public boolean deleteWord(WnnWord word) {
        mDicSymbol.setInUseState(true);
        int result = mDicSymbol.removeWordFromUserDictionary(word);
        mDicSymbol.setInUseState(false);
        return result > 0 ? true:false;    
	}

	@Override
	public void setPreferences(SharedPreferences prefs) {

		String carrier;
		carrier = prefs.getString("carrier_num", "0");
		mCarrier = Integer.parseInt(carrier);
		
		mUni_emoji = prefs.getBoolean("uni_emoji", false);

		// Carrier lists are removed first, so carrier 0 or any unlisted value leaves no EMOJI2 or
		// EMOJI3.
		if(mSymbols.containsKey(EMOJI2) == true){
			mSymbols.remove(EMOJI2);
			mSymbols.remove(EMOJI3);
		}

		if(mUni_emoji == true){
			mSymbols.put(EMOJI1, getXmlfile(R.xml.symbols_google_unicode6));
			switch(mCarrier)
			{
			case 0:
				// There are nothing.
				break;
			case 1:
				mSymbols.put(EMOJI2, getXmlfile(R.xml.symbols_google_docomo_emoji0));
				mSymbols.put(EMOJI3, getXmlfile(R.xml.symbols_google_docomo_emoji1));
				break;
			case 2:
				mSymbols.put(EMOJI2, getXmlfile(R.xml.symbols_google_kddi_emoji0));
				mSymbols.put(EMOJI3, getXmlfile(R.xml.symbols_google_kddi_emoji1));
				break;
			case 3:
				mSymbols.put(EMOJI2, getXmlfile(R.xml.symbols_google_softbank_emoji0));
				mSymbols.put(EMOJI3, getXmlfile(R.xml.symbols_google_softbank_emoji1));
				break;
			}

		}else{
			//  There are nothing.
		}

	}

	@Override
	public void breakSequence() {
	}

	@Override
	public int makeCandidateListOf(int clausePosition) {
		return 0;
	}

	@Override
	public boolean initializeDictionary(int dic) {
		boolean result_flag = true;
		switch (dic) {
		case DICTIONARY_TYPE_LEARN:
			mDicSymbol.setInUseState(true);
			mDicSymbol.clearLearnDictionary();
			mDicSymbol.setInUseState(false);
			break;
		case DICTIONARY_TYPE_USER:
			mDicSymbol.setInUseState(true);
			mDicSymbol.clearUserDictionary();
			mDicSymbol.setInUseState(false);
			break;
		default:
			result_flag = false;
			break;
		}
		return result_flag;
	}

	@Override
	public boolean initializeDictionary(int dic, int lang) {
		return true;
	}

	@Override
	public WnnWord[] getUserDictionaryWords(int first, int size) {
		mDicSymbol.setInUseState(true);
		WnnWord [] word_list = mDicSymbol.getUserDictionaryWords(first, size);
        // The size is cached for getSize.
        mUdSize =mDicSymbol.getSize();
        mDicSymbol.setInUseState(false);
		return word_list;
	}

	@Override
	public void setMaxlen(int maxlen) {
		// ここでは何もしない	

	}


	@Override
	public void setPreword(WnnWord word) {
		// ここでは何もしない	
	}

	@Override
	public WnnWord getPreWW() {
		return null;
	}

	public void freeDatabase() {
		mDicSymbol.dbclose();
	}

	public void wordGroupby(int type) {
		mDicSymbol.setInUseState(true);
		mDicSymbol.groupbyDictionary(type);
		mDicSymbol.setInUseState(false);
	}

	/**
	 * 0 until getUserDictionaryWords has run.
	 */
	public int getSize() {

		return mUdSize;
	}

	public int backUp(int type) {

		return mDicSymbol.backUp(type);
	}

	@Override
	public WnnWord setPreword2(WnnWord Prewword) {

		//ここでは何もしない
		return Prewword;
	}

	public void setBunLearn(boolean learnFlag) {

	}

	@Override
	public void setKaoDic(boolean flag) {
		mKaoDic = flag;
	}
	public void dbclose() {
		mDicSymbol.dbclose();
        System.gc();
	}

	@Override
	public void clearPreviousWord() {

	}

	@Override
	public void notClear(boolean Flag) {
		notFlag = Flag;
	}
}
