/*
 * Runs the Japanese input method. onEvent takes every OpenWnnEvent from soft keys, hardware keys
 * and the tool screens, and keeps a reading in mComposingText. The reading is shown as underlined
 * composing text with prediction candidates, converted on request and committed through
 * commitText. The key mode decides whether characters join the reading or are committed directly,
 * and whether the Japanese or English engine predicts and learns. mConverting marks a focused
 * candidate shown in place of the reading. Events that onEvent leaves unhandled go to toolEvent,
 * which reports any exception as false.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardCustom;
import com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardFlick;
import com.obtelix.net.aiuopenwnn.JAJP.KanaConverter;
import com.obtelix.net.aiuopenwnn.JAJP.OpenWnnEngineJAJP;
import com.obtelix.net.aiuopenwnn.JAJP.Romkan;
import com.obtelix.net.aiuopenwnn.Symbol.OpenWnnEngineSymbol;
import com.obtelix.net.gvoice.AIUGvoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 日本語入力メソッドサービス
 * <p>
 * ソフトキーボード・ハードキー・設定画面/辞書ツールからのイベント(OpenWnnEvent)を処理する。
 */
public class OpenWnnJAJP extends AIUOpenWnn {
	/** 辞書ファイル(ユーザ・学習・記号) */
	private static final String[] DIC_FILES = { "writableJAJP.dic", "learnJAJP.dic", "writableEN.dic", "learnEN.dic",
		"symbol.dic", "symbollearn.dic" };
	/** LIST_SYMBOLS の mode ごとの記号一覧 */
	private static final String[] SYMBOL_TYPES = { OpenWnnEngineSymbol.SYMBOL_JAPANESE_FACE, OpenWnnEngineSymbol.EMOJI0,
		OpenWnnEngineSymbol.SYMBOL_JAPANESE, OpenWnnEngineSymbol.SYMBOL_ENGLISH };
	private static final FilenameFilter XML = new FilenameFilter() {
		public boolean accept(File dir, String name) { return name.endsWith(".xml"); }
	};

	/**
	 * Every constructor sets this, and only onDestroy of the same instance clears it.
	 */
	private static OpenWnnJAJP mInstance;

	/** 外部候補ポップアップを待っている/表示中 */
	public boolean mGapi2;

	private OpenWnnEngineSymbol mSymbol;
	/** 英語の辞書のエンジン */
	private OpenWnnEngineJAJP mConverterEN;
	/** 辞書ツールの対象(0 日本語, 1 英語, 2 顔文字) */
	private int mDicTarget;
	private int mKeyMode = DefaultSoftKeyboard.KEYMODE_JA_FULL_HIRAGANA;
	/** 表示中の記号一覧の種別(null: 記号一覧でない) */
	private String mSymbolType;
	/**
	 * onEvent clears this for every event, so a toggle continues only when the immediately
	 * preceding event used an equal table.
	 */
	private String[] mPrevToggle;
	/**
	 * mReload is set by tool events and used up at the next onStartInputView. mAllReplace makes
	 * commitPreword replace the whole field.
	 */
	private boolean mConverting, mReload, mCustomIVM, mAllReplace;
	private MyEditFull mActMEF;

	public class MyInputMethodImpl extends InputMethodImpl {}

	public OpenWnnJAJP() {
		super();
		mInstance = this;
	}

	/** サービスが動いていないときに設定画面・辞書ツールから使う */
	public OpenWnnJAJP(Context ctx) {
		this();
		// The base context is attached before initEngines, which reads preferences.
		attachBaseContext(ctx);
		setCurrentIme(this);
		initEngines();
	}

	public static OpenWnnJAJP getInstance() {
		return mInstance;
	}

	private void initEngines() {
		mConverter = mConverterJAJP = new OpenWnnEngineJAJP(this);
		mConverterEN = new OpenWnnEngineJAJP(this, OpenWnnEngineJAJP.LANG_EN);
		mSymbol = new OpenWnnEngineSymbol(this, OpenWnnEngineSymbol.LANG_JA);
		mPreConverter = new Romkan();
		mComposingText = new ComposingText();
		mCandidatesViewManager = new CandidatesViewManager();
		// ユーザ辞書の登録数上限(設定画面が変更時に入れるのと同じ値)
		int max = Integer.parseInt(getPref().getString("usermax", "30")) * 1000;
		// For example, the default "30" gives a limit of 30000, and both dictionary classes get
		// the same limit.
		OpenWnnDictionaryImpl.setMax(max);
		UserDictionaryToolsList.setMax(max);
	}

	@Override
	public void onCreate() {
		initEngines();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInstance == this) mInstance = null;
	}

	@Override
	public AbstractInputMethodImpl onCreateInputMethodInterface() {
		return mIMI = new MyInputMethodImpl();
	}

	@Override
	public void setInputViewManager() {
		// The custom keyboard is used when its folder holds at least one .xml file. That folder is
		// the data directory once the files have been imported, and the chosen folder before that.
		mCustomIVM = xmlCount(customDir(getPref().getBoolean("custom_xml_getflag", false))) > 0;
		mInputViewManager = mCustomIVM ? new DefaultSoftKeyboardCustom() : new DefaultSoftKeyboardFlick();
	}

	@Override
	public boolean getCustomIVMFlag() {
		return mCustomIVM;
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// 設定が変わったらキーボードを作り直す
		if (mReload && mInputViewManager != null) {
			// The old keyboard is closed and a new input view is built, so layout and preference
			// changes take effect.
			mReload = false;
			mInputViewManager.closing();
			mInputViewManager = null;
			setInputView(onCreateInputView());
		}
		if (mInputViewManager != null) {
			((DefaultSoftKeyboard) mInputViewManager).setHardKeyboardHidden(
					getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO);
		}
		super.onStartInputView(attribute, restarting);
		// ハードキーボードが出ていればキーボードの代わりにインジケータ行を出す
		if (mInputViewManager != null) mInputViewManager.hideKeyboard(false);
		// The symbol engine re-reads preferences, and conversion and symbol-list state are reset
		// for the new field.
		updateMetaKeyStateDisplay();
		mSymbol.setPreferences(getPref());
		mConverting = false;
		mSymbolType = null;
	}

	/** 全画面のときは MyInputMethodService の抽出ビュー(Go ボタン付き)を使う */
	@Override
	public View onCreateExtractTextView() {
		// Returning null with no extract view set leaves the full-screen editing UI to the
		// superclass.
		setExtractView(null);
		return null;
	}

	@Override
	public boolean onEvent(OpenWnnEvent ev) {
		String[] prev = mPrevToggle;
		mPrevToggle = null;
		// Any event other than picking a candidate or listing symbols closes an open symbol list,
		// so the next candidates come from a conversion engine again.
		if (ev.code != OpenWnnEvent.SELECT_CANDIDATE && ev.code != OpenWnnEvent.LIST_SYMBOLS && mSymbolType != null) {
			mSymbolType = null;
			clearCand();
		}
		InputConnection ic = getCurrentInputConnection();
		// p is the reading cursor; the toggle and replace cases act on the character just before
		// it.
		int p = mComposingText.getCursor(ComposingText.LAYER1);
		switch (ev.code) {
		case OpenWnnEvent.INPUT_CHAR:
			inputChar(new String(ev.chars));
			return true;
		case OpenWnnEvent.TOGGLE_CHAR: {
			String[] t = ev.toggleTable;
			mPrevToggle = t;
			boolean cm = isComposingMode();
			CharSequence c = null;
			if (cm) {
				if (p > 0) {
					c = mComposingText.toString(ComposingText.LAYER1, p - 1, p);
				}
			} else if (ic != null) {
				c = ic.getTextBeforeCursor(1, 0);
			}
			String n = null;
			// A repeat press with an equal table swaps the character before the cursor for the one
			// searchToggleCharacter returns. That character comes from the reading when composing,
			// and from the field, in half width, otherwise. With no match, or on a fresh press,
			// the table's first entry is input.
			if (Arrays.equals(prev, t) && c != null && c.length() > 0) {
				String last = cm ? c.toString() : KanaConverter.toHalfWidth(c.toString());
				n = searchToggleCharacter(last, t, false);
			}
			if (n == null) {
				inputChar(t[0]);
			} else if (cm) {
				mComposingText.replace(ComposingText.LAYER1, p - 1, p, n);
				updateComposing();
			} else {
				// In direct modes the field's last character is deleted and the new one is
				// committed in the current mode's width.
				ic.deleteSurroundingText(1, 0);
				commitText(dir(n));
			}
			return true;
		}
		case OpenWnnEvent.REPLACE_CHAR:
			if (p > 0) {
				String r = ev.replaceTable.get(mComposingText.toString(ComposingText.LAYER1, p - 1, p));
				if (r != null) {
					mComposingText.replace(ComposingText.LAYER1, p - 1, p, r);
					updateComposing();
				}
			}
			return true;
		case OpenWnnEvent.INPUT_SOFT_KEY:
			softKey(ev.keyEvent);
			return true;
		case OpenWnnEvent.KEYDOWN:
			// The hardKey result is returned, so keys the method does not use go on to the app.
			return hardKey(ev.keyEvent);
		case OpenWnnEvent.KEYUP:
			return true;
		case OpenWnnEvent.CONVERT:
			convert();
			return true;
		case OpenWnnEvent.COMMIT_COMPOSING_TEXT:
			commitReading();
			return true;
		case OpenWnnEvent.SELECT_CANDIDATE:
			commitText(ev.word.candidate);
			// Only conversion candidates are learned and followed by next-word prediction. From
			// symbol lists, only faces are learned.
			if (mSymbolType == null) {
				learnAndFollow(ev.word);
			} else if (mSymbolType.equals(OpenWnnEngineSymbol.SYMBOL_JAPANESE_FACE)) {
				mSymbol.learn(ev.word);
			}
			return true;
		case OpenWnnEvent.CHANGE_MODE:
			int old = mKeyMode;
			boolean en = isEnglish();
			mKeyMode = ev.mode;
			// Switching into a direct mode, or between English and Japanese, commits the reading.
			// Between Japanese composing modes the reading stays and is shown again in the new
			// mode, for example from hiragana to katakana.
			if (!isComposingMode() || en != isEnglish()) {
				mKeyMode = old; // 読みは元のモードで確定する
				commitReading();
				mKeyMode = ev.mode;
			} else if (mComposingText.size(ComposingText.LAYER1) > 0) {
				updateComposing();
			}
			return true;
		case OpenWnnEvent.LIST_SYMBOLS: {
			String t = SYMBOL_TYPES[ev.mode];
			// 絵文字一覧を表示中なら次の一覧へ(読み込まれていなければ最初の一覧へ戻る)
			if (ev.mode == 1 && mSymbolType != null && mSymbolType.startsWith("emo")) {
				// For example, while emo2 is shown, another mode-1 request asks for emo3. If
				// setDictionary refuses it, the code falls back to EMOJI0.
				t = "emo" + (Integer.parseInt(mSymbolType.substring(3)) + 1);
			}
			// Faces (mode 0) keep the reading, so the face list is predicted from it; the other
			// lists commit the reading first.
			if (ev.mode != 0) commitReading();
			mConverting = false;
			if (!mSymbol.setDictionary(t)) {
				t = OpenWnnEngineSymbol.EMOJI0;
				mSymbol.setDictionary(t);
			}
			mSymbol.setKaoDic(ev.mode == 0);
			mSymbol.predict(mComposingText, 0, -1);
			showCand(mSymbol);
			// Set after showing, so the check at the top of onEvent closes the list on the next
			// unrelated event.
			mSymbolType = t;
			return true;
		}
		case OpenWnnEvent.CLEAR_COMPOSING:
			mComposingText.clear();
			updateComposing();
			return true;
		case OpenWnnEvent.FOCUS_CANDIDATE:
			if (mComposingText.size(ComposingText.LAYER1) > 0 && mCandidatesViewManager.getCandidateCount() > 0) {
				mConverting = true;
				focus(ev.mode);
			}
			return true;
		case OpenWnnEvent.COMMIT_TEXT:
			commitReading();
			commitText(ev.word != null ? ev.word.candidate : new String(ev.chars));
			return true;
		case OpenWnnEvent.SELECT_EXTERNAL_CANDIDATE: {
			WnnWord w = ev.word;
			// The part of the reading covered by the word's stroke is used up, and the rest
			// becomes the new reading. For example, a reading of きょうは with the stroke きょう commits
			// the word and leaves は composing. Without a stroke the whole reading is replaced and
			// nothing is learned.
			boolean st = w.stroke != null && w.stroke.length() > 0;
			String rest = mComposingText.toString(ComposingText.LAYER1);
			rest = rest.substring(st ? Math.min(w.stroke.length(), rest.length()) : rest.length());
			commitText(w.candidate);
			if (st) eng().learn(w);
			if (rest.length() > 0) {
				mComposingText.insert(ComposingText.LAYER1, rest);
				updateComposing();
			}
			return true;
		}
		case OpenWnnEvent.CANDIDATE_POPUP_CLOSE:
			mGapi2 = false;
			return true;
		case OpenWnnEvent.TOGGLE_INPUT_MODE: {
			commitReading();
			DefaultSoftKeyboard k = (DefaultSoftKeyboard) mInputViewManager;
			// Flips between full hiragana and half alphabet; any other mode goes to hiragana.
			if (mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_HIRAGANA) {
				mKeyMode = DefaultSoftKeyboard.KEYMODE_JA_HALF_ALPHABET;
			} else {
				mKeyMode = DefaultSoftKeyboard.KEYMODE_JA_FULL_HIRAGANA;
			}
			k.mCurrentKeyMode = mKeyMode;
			k.changeKeyboard(0);
			k.updateIndicator(DefaultSoftKeyboard.HARD_KEYMODE_SHIFT_OFF_ALT_OFF);
			return true;
		}
		case OpenWnnEvent.SETTINGS_CLOSED:
		case OpenWnnEvent.DICTIONARY_EDIT_CLOSED:
			mReload = true;
			return true;
		case OpenWnnEvent.SELECT_DICTIONARY:
			mDicTarget = ev.mode;
			return true;
		}
		// Exceptions from file and dictionary work become a false result.
		try {
			return toolEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	/** 設定画面・辞書ツールからのイベント */
	private boolean toolEvent(OpenWnnEvent ev) throws Exception {
		OpenWnnEngineJAJP d = dic();
		switch (ev.code) {
		case OpenWnnEvent.ADD_WORDS:
			// Target 2 routes to the symbol engine. Each word is tried even after a failure, so
			// the result is false if any add failed.
			if (mDicTarget == 2) return mSymbol.addWords(ev.words) >= 0;
			boolean ok = true;
			for (WnnWord w : ev.words) {
				ok &= d.addWord(w) >= 0;
			}
			d.indexMake();
			return ok;
		case OpenWnnEvent.ADD_WORD:
			if (mDicTarget == 2) return mSymbol.addWord(ev.word) >= 0;
			ok = d.addWord(ev.word) >= 0;
			d.indexMake();
			return ok;
		case OpenWnnEvent.DELETE_WORD:
			return (mDicTarget == 2) ? mSymbol.deleteWord(ev.word) : d.deleteWord(ev.word);
		case OpenWnnEvent.INITIALIZE_DICTIONARY:
			// 顔文字辞書(3)は記号エンジンのユーザ辞書(2)、ユーザ辞書(2)は日本語の辞書
			if (ev.mode == WnnEngine.DICTIONARY_TYPE_SYMBOL) return mSymbol.initializeDictionary(WnnEngine.DICTIONARY_TYPE_USER);
			return mConverterJAJP.initializeDictionary(ev.mode);
		case OpenWnnEvent.DICTIONARY_GROUPBY:
			mConverterJAJP.groupbyDictionary();
			mConverterEN.groupbyDictionary();
			mSymbol.wordGroupby(0);
			return true;
		case OpenWnnEvent.BACKUP_DICTIONARY:
			return dicBackUp(false);
		case OpenWnnEvent.RESTORE_DICTIONARY:
			return dicBackUp(true);
		case OpenWnnEvent.BACKUP_SETTINGS: {
			File f = new File(Environment.getExternalStorageDirectory(), "AIU/pref_backup.dat");
			f.getParentFile().mkdirs();
			ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f));
			// All preferences are copied into a HashMap and serialized to a fixed file on external
			// storage.
			o.writeObject(new HashMap<String, Object>(getPref().getAll()));
			o.close();
			return true;
		}
		case OpenWnnEvent.RESTORE_SETTINGS: {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					new File(Environment.getExternalStorageDirectory(), "AIU/pref_backup.dat")));
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) in.readObject();
			in.close();
			// The restore clears every preference and writes each stored value back under its
			// runtime type. Values of any other type are stored as strings.
			SharedPreferences.Editor e = getPref().edit().clear();
			for (Map.Entry<String, Object> x : m.entrySet()) {
				Object v = x.getValue();
				String k = x.getKey();
				if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
				else if (v instanceof Integer) e.putInt(k, (Integer) v);
				else if (v instanceof Long) e.putLong(k, (Long) v);
				else if (v instanceof Float) e.putFloat(k, (Float) v);
				else if (v instanceof Set) e.putStringSet(k, (Set<String>) v);
				else e.putString(k, String.valueOf(v));
			}
			e.commit();
			mReload = true;
			return true;
		}
		case OpenWnnEvent.CUSTOM_XML_GET: {
			// Every .xml file in the chosen folder is copied into the data directory. The flag
			// then makes setInputViewManager look there.
			File[] f = customDir(false).listFiles(XML);
			if (f == null || f.length == 0) return false;
			for (File x : f) {
				copy(x, new File(getApplicationInfo().dataDir, x.getName()));
			}
			getPref().edit().putBoolean("custom_xml_getflag", true).commit();
			mReload = true;
			return true;
		}
		}
		return false;
	}

	/** 辞書ツールの対象の日本語・英語の辞書 */
	private OpenWnnEngineJAJP dic() {
		return (mDicTarget == 1) ? mConverterEN : mConverterJAJP;
	}

	/** 選んだ辞書のユーザ辞書の単語 */
	public WnnWord[] getUserDictionaryWords() {
		WnnWord[] w = (mDicTarget == 2) ? mSymbol.getUserDictionaryWords(0, 0)
				: dic().getUserDictionaryWords(0, 0);
		// Never returns null; an empty array stands for no words.
		return (w != null) ? w : new WnnWord[0];
	}

	/** 辞書ファイルを閉じてバックアップフォルダへ(restore: から)コピーする(辞書は次に使うときに開き直す) */
	private boolean dicBackUp(boolean restore) {
		File dir = new File(Environment.getExternalStorageDirectory(), "AIU/backup");
		if (restore && !dir.isDirectory()) return false;
		mConverterJAJP.backUp(OpenWnnEngineJAJP.LANG_JA);
		mConverterEN.backUp(OpenWnnEngineJAJP.LANG_EN);
		mSymbol.backUp(1);
		dbClean(0);
		boolean ret = false;
		for (String n : DIC_FILES) {
			File d = new File(getApplicationInfo().dataDir, n);
			// Each file is taken from the data directory when it exists there, else from the
			// database path.
			if (!d.exists()) d = getDatabasePath(n);
			// The result is true when at least one file was copied; files missing on the source
			// side are skipped.
			ret |= restore ? copy(new File(dir, n), d) : copy(d, new File(dir, n));
		}
		return ret;
	}

	private static boolean copy(File from, File to) {
		// False when the source is missing or the copy throws.
		if (!from.exists()) return false;
		try {
			to.getParentFile().mkdirs();
			OpenWnnDictionaryImpl.copy(new FileInputStream(from), new FileOutputStream(to));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** カスタムキーボードのフォルダ(taken: 取り込み先) */
	private File customDir(boolean taken) {
		if (taken) return new File(getApplicationInfo().dataDir);
		String s = getPref().getString("custom_ivm_folder_path", null);
		// The preference path is used when it is non-empty, else AIU/xml on external storage.
		return (s != null && !s.equals("")) ? new File(s) : new File(Environment.getExternalStorageDirectory(), "AIU/xml");
	}

	private static int xmlCount(File dir) {
		File[] f = dir.listFiles(XML);
		return (f == null) ? 0 : f.length;
	}

	@Override
	public void dbClean(int i) {
		mConverterJAJP.dbclose();
		mConverterEN.dbclose();
		mSymbol.dbclose();
	}

	private boolean isComposingMode() {
		// These four modes build a reading. Full alphabet and full number commit directly in full
		// width (isFullMode), and any other mode commits directly as typed.
		return mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_HIRAGANA || mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_KATAKANA
				|| mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_HALF_KATAKANA || mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_HALF_ALPHABET;
	}

	/** 入力モードの変換エンジン(英字は英語辞書) */
	private OpenWnnEngineJAJP eng() {
		return isEnglish() ? mConverterEN : mConverterJAJP;
	}

	private boolean isFullMode() {
		return mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_ALPHABET || mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_NUMBER;
	}

	/** 直接入力の文字(全角モードは全角) */
	private String dir(String s) {
		return isFullMode() ? KanaConverter.toFullWidth(s) : s;
	}

	/** 読みの表示(カタカナモードはカタカナ) */
	private String disp(String s) {
		return mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_KATAKANA ? KanaConverter.toKatakana(s)
				: mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_HALF_KATAKANA ? KanaConverter.toHalfKatakana(s) : s;
	}

	private void inputChar(String s) {
		// A focused candidate is committed first, so typing after a conversion accepts it.
		if (mConverting) commitFocused();
		if (!isComposingMode()) {
			commitReading();
			commitText(dir(s));
			return;
		}
		mComposingText.insert(ComposingText.LAYER1, s);
		// Outside English, the pre-converter runs on the reading after each character.
		if (!isEnglish()) mPreConverter.convert(mComposingText, false);
		updateComposing();
	}

	/** 読みを下線付きで表示し、予測候補を出す */
	private void updateComposing() {
		InputConnection ic = getCurrentInputConnection();
		String s = mComposingText.toString(ComposingText.LAYER1);
		// Any change to the reading ends conversion, so focus is dropped and the reading is shown
		// again.
		mConverting = false;
		if (ic != null) ic.setComposingText(disp(s), 1);
		if (mInputViewManager != null) mInputViewManager.onUpdateState(this);
		// An empty reading clears the candidates instead of predicting.
		if (s.length() == 0) {
			clearCand();
			return;
		}
		eng().predict(mComposingText, 0, -1);
		showCand(eng());
	}

	private void showCand(WnnEngine e) {
		if (mCandidatesViewManager.getCurrentView() != null) mCandidatesViewManager.displayCandidates(e);
	}

	private void clearCand() {
		mConverting = false;
		if (mCandidatesViewManager.getCurrentView() != null) mCandidatesViewManager.clearCandidates();
	}

	/** 読み全体を変換する(変換中なら次の候補へ) */
	private void convert() {
		if (mComposingText.size(ComposingText.LAYER1) == 0) return;
		// Converting again moves the focus to the next candidate instead of converting again.
		if (mConverting) {
			focus(1);
			return;
		}
		if (!isEnglish()) mPreConverter.convert(mComposingText, true);
		eng().convert(mComposingText);
		showCand(eng());
		mConverting = true;
		focus(1);
	}

	private void focus(int d) {
		// When moveFocus returns false, the focus wraps: forward goes to the first candidate,
		// backward to the last. For example, with 5 candidates and d = −1 the focus goes to index
		// 4.
		if (!mCandidatesViewManager.moveFocus(d)) mCandidatesViewManager.setFocus(d > 0 ? 0 : mCandidatesViewManager.getCandidateCount() - 1);
		WnnWord w = mCandidatesViewManager.getFocusedCandidate();
		InputConnection ic = getCurrentInputConnection();
		// The field shows the focused candidate, or the reading when no candidate is focused.
		if (ic != null) ic.setComposingText((w != null) ? w.candidate : disp(mComposingText.toString(ComposingText.LAYER1)), 1);
	}

	/** フォーカス中の候補(なければ読み)を確定する */
	private void commitFocused() {
		WnnWord w = mCandidatesViewManager.getFocusedCandidate();
		if (mConverting && w != null) {
			commitText(w.candidate);
			learnAndFollow(w);
		} else {
			commitReading();
		}
	}

	private void commitReading() {
		if (mComposingText.size(ComposingText.LAYER1) > 0) {
			// Does nothing on an empty reading. Otherwise the reading is pre-converted with its
			// final flag and committed in the mode's display form.
			if (!isEnglish()) mPreConverter.convert(mComposingText, true);
			commitText(disp(mComposingText.toString(ComposingText.LAYER1)));
			clearCand();
		}
	}

	@Override
	protected void commitText(String str) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) ic.commitText(str, 1);
		// Every commit empties the reading, ends conversion, ends the run of deletes and records
		// the text as preword.
		mComposingText.clear();
		mConverting = false;
		mDelflag = false;
		preword = str;
		if (mInputViewManager != null) mInputViewManager.onUpdateState(this);
	}

	/** 確定した単語を学習し、続く単語を候補に出す */
	private void learnAndFollow(WnnWord w) {
		eng().learn(w);
		eng().searchWords(w);
		showCand(eng());
	}

	/** ソフトキーのキーイベント(修飾キー付きのものは読みを確定してそのまま送る) */
	private void softKey(KeyEvent ke) {
		// Keys with any modifier become UNKNOWN. They skip the special cases, commit the reading
		// and are forwarded unchanged through the default branch.
		int c = (ke.getMetaState() != 0) ? KeyEvent.KEYCODE_UNKNOWN : ke.getKeyCode();
		InputConnection ic = getCurrentInputConnection();
		if (mComposingText.size(ComposingText.LAYER1) > 0) {
			switch (c) {
			case KeyEvent.KEYCODE_DEL:
				// While converting, delete only drops the conversion and shows the reading again.
				if (!mConverting) mComposingText.delete(ComposingText.LAYER1, false);
				updateComposing();
				return;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				mComposingText.delete(ComposingText.LAYER1, true);
				updateComposing();
				return;
			case KeyEvent.KEYCODE_ENTER:
				commitFocused();
				return;
			case KeyEvent.KEYCODE_SPACE:
				convert();
				return;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mConverting) focus(c == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
				else mComposingText.moveCursor(ComposingText.LAYER1, c == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
				return;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mConverting) focus(c == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
				else convert();
				return;
			case KeyEvent.KEYCODE_MOVE_HOME:
			case KeyEvent.KEYCODE_MOVE_END:
				mComposingText.setCursor(ComposingText.LAYER1, c == KeyEvent.KEYCODE_MOVE_HOME ? 0 : mComposingText.size(ComposingText.LAYER1));
				return;
			}
			// Any other key first commits the focused candidate or the reading, then acts on the
			// field.
			commitFocused();
		}
		clearCand();
		if (ic == null) return;
		switch (c) {
		case KeyEvent.KEYCODE_DEL:
			// 消した文字を取り消し用に残す
			CharSequence s = ic.getSelectedText(0);
			if (s == null || s.length() == 0) s = ic.getTextBeforeCursor(1, 0);
			if (s != null && s.length() > 0) {
				// Consecutive deletes with no commit in between add to the front of the same saved
				// string, so deleting c, b, then a stores "abc". commitText clears mDelflag, so
				// the next delete starts a new string.
				if (!mDelflag || getBSmoji() == null) {
					setBSmoji(1);
					mDelflag = true;
				}
				getBSmoji()[0] = s + getBSmoji()[0];
			}
			sendDownUpKeyEvents(c);
			break;
		case KeyEvent.KEYCODE_ENTER:
			sendKeyChar('\n');
			break;
		case KeyEvent.KEYCODE_SPACE:
			commitText(dir(" "));
			break;
		default:
			// The original event is sent as the down, followed by a copy changed to ACTION_UP.
			ic.sendKeyEvent(ke);
			ic.sendKeyEvent(KeyEvent.changeAction(ke, KeyEvent.ACTION_UP));
		}
	}

	/** ハードキーの押下(使わないキーは false を返して渡す) */
	private boolean hardKey(KeyEvent ke) {
		int c = ke.getKeyCode();
		// The indicator is updated first, even for keys that are passed through.
		indicator(ke);
		if (isThroughKeyCode(c)) return false;
		// With a reading, the editing keys go through softKey, so soft and hardware keys edit the
		// reading alike.
		if (mComposingText.size(ComposingText.LAYER1) > 0) {
			switch (c) {
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_FORWARD_DEL:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_MOVE_HOME:
			case KeyEvent.KEYCODE_MOVE_END:
				softKey(ke);
				return true;
			}
		}
		int u = ke.getUnicodeChar();
		// A printable character above space, without Ctrl or Alt, joins the reading in hiragana or
		// katakana modes, or is committed in full width in full modes. In half alphabet and other
		// direct modes the key passes to the app.
		if (u > ' ' && !isCtrlPressed(ke) && !ke.isAltPressed() && (isComposingMode() && !isEnglish() || isFullMode())) {
			inputChar(String.valueOf((char) u));
			return true;
		}
		// A passed non-modifier key commits pending text first, so the app receives the key after
		// that text.
		if (!KeyEvent.isModifierKey(c)) commitFocused();
		return false;
	}

	/** 入力開始時のインジケータ行(タップで入力モードを切り替える) */
	@Override
	public void updateMetaKeyStateDisplay() {
		indicator(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
	}

	/** キーを離したらインジケータ行を更新する(押したのが渡したシフト・Alt でも) */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		indicator(event);
		return super.onKeyUp(keyCode, event);
	}

	/** ハードキーボードのシフト・Alt の状態を表示する */
	private void indicator(KeyEvent ke) {
		// The indicator value adds 1 for Shift and 2 for Alt; with both held it is the base value
		// plus 3.
		if (mInputViewManager != null && mInputViewManager.getCurrentView() != null
				&& getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			((DefaultSoftKeyboard) mInputViewManager).updateIndicator(DefaultSoftKeyboard.HARD_KEYMODE_SHIFT_OFF_ALT_OFF
					+ (ke.isShiftPressed() ? 1 : 0) + (ke.isAltPressed() ? 2 : 0));
		}
	}

	/** 外部から受けた文字列(mPendingText)を確定する */
	@Override
	protected boolean commitPreword() {
		InputConnection ic = getCurrentInputConnection();
		if (mPendingText == null || ic == null) return false;
		// Selecting everything first makes the committed text replace the whole field.
		if (mAllReplace) ic.performContextMenuAction(android.R.id.selectAll);
		commitText(mPendingText);
		mPendingText = null;
		mAllReplace = false;
		return true;
	}

	/** 今の入力欄が受け取り先(mTargetEditorInfo)か */
	@Override
	public boolean ckinf(int i) {
		EditorInfo ei = getCurrentInputEditorInfo();
		// True when there is no target, or when the current field has the same package and field
		// id as the target.
		return mTargetEditorInfo == null || (ei != null && mTargetEditorInfo.packageName != null
				&& mTargetEditorInfo.packageName.equals(ei.packageName) && mTargetEditorInfo.fieldId == ei.fieldId);
	}

	/** 受け取り先が今の入力欄ならすぐ確定し、そうでなければ戻ったときに確定する */
	@Override
	public void lw() {
		// The target is cleared only after a commit; otherwise the text waits for a later call.
		if (ckinf(2) && commitPreword()) mTargetEditorInfo = null;
	}

	private String handOffText() {
		// Hands over the reading, else the selected text, else an empty string.
		String s = mComposingText.toString(ComposingText.LAYER1);
		if (s.length() > 0) return s;
		InputConnection ic = getCurrentInputConnection();
		CharSequence c = (ic != null) ? ic.getSelectedText(0) : null;
		return (c != null) ? c.toString() : "";
	}

	private void startHandOff(Intent it) {
		// The target field is remembered before the activity starts and forgotten if no activity
		// can handle the intent.
		mTargetEditorInfo = getCurrentInputEditorInfo();
		if (mActMEF != null) mActMEF.notClose(true);
		try {
			startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			mTargetEditorInfo = null;
		}
	}

	/** 入力欄の全文を全画面エディタで編集する(-144) */
	public void startFullEditor() {
		commitReading();
		InputConnection ic = getCurrentInputConnection();
		ExtractedText et = (ic != null) ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
		// The editor receives the field's whole extracted text, or an empty string.
		startHandOff(new Intent(this, MyEditFull.class).putExtra("alltxt", (et != null && et.text != null) ? et.text : ""));
	}

	/** 音声入力(-149) */
	public void startVoiceInput() {
		commitReading();
		startHandOff(new Intent(this, AIUGvoice.class).setAction("com.obtelix.net.gvoice.AIU_ACTION"));
	}

	/** 読みを外部の候補に問い合わせる(-124)。答えは AIU_CAND で届く */
	public void startGapi() {
		mTargetEditorInfo = getCurrentInputEditorInfo();
		mGapi2 = true;
		((DefaultSoftKeyboard) mInputViewManager).preCandyPop();
		// The reply arrives later through a broadcast, so only the target field and mGapi2 are set
		// here.
		sendBroadcast(new Intent("AIU_GAPI").putExtra("gapi_key", handOffText()));
	}

	/** 読みか選択中の文字列をマッシュルームに渡す(-127)。答えは AIU_MUSH で届く */
	public void startMushroom() {
		String s = handOffText();
		if (mComposingText.size(ComposingText.LAYER1) > 0) {
			// Committing an empty string ends composing without inserting text, so the reply can
			// later be committed in the reading's place.
			commitText("");
			clearCand();
		}
		startHandOff(new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT")
				.addCategory("com.adamrocker.android.simeji.REPLACE").putExtra("replace_key", s));
	}

	public void setMyEditFullTXT2(CharSequence txt) {
		// Text from the full editor replaces the whole field once it is committed.
		mPendingText = txt.toString();
		mAllReplace = true;
		lw();
	}

	public void setGVRet(CharSequence txt) {
		// The returned text is inserted at the cursor rather than replacing the field.
		mPendingText = txt.toString();
		mAllReplace = false;
		lw();
	}

	public void setActCP(OpenWnnControlPanelJAJP a) {
	}

	public void setActMEF(MyEditFull a) {
		mActMEF = a;
	}

	public void setActGV(AIUGvoice a) {
	}

	public boolean isEnglish() {
		return mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_FULL_ALPHABET || mKeyMode == DefaultSoftKeyboard.KEYMODE_JA_HALF_ALPHABET;
	}

	public boolean isJapanese() {
		return !isEnglish();
	}

	/** キープレビューの背景を作る */
	public void keyBackMake2() {
		mInputViewManager.setPopBg(getResources().getDrawable(R.drawable.pop_ow));
	}

	@Override
	public void setLVcur(int selStart, int selEnd) {
		mSSPoint = selStart;
		mSEPoint = selEnd;
	}
}
