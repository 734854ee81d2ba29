/*
 * Adds a word to the user dictionary, or replaces the word named by the "stroke" and "candidate"
 * extras, then returns to the list screen. A subclass supplies titles and limits in textCreate,
 * which onCreate calls before building the views, and sets mPackageName and mListViewName for the
 * return trip. The OK button runs doSave, which checks the two fields and then sends delete and
 * add events to the running IME through sendEventToIME.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * ユーザ辞書Edit画面の共通部分。
 * Intentに"stroke"/"candidate"があればその単語を置き換え、なければ追加する。
 * 終わるとmListViewNameの一覧へ戻る。
 */
public abstract class UserDictionaryToolsEdit extends Activity {

	/** 一覧表示Activity名称. */
	protected String mListViewName;

	/** 一覧表示Activityのパッケージ名. */
	protected String mPackageName;

	/** 一覧へ戻るところ(画面を離れたイベントは送らない). */
	protected boolean mCheckflag;

	protected String mtextRead;
	protected String mtextCandidate;

	/** 読みの最大文字数. */
	protected int MAX_TEXT_SIZE = OpenWnnDictionaryImpl.MAX_STROKE_LENGTH;

	/** 候補の最大文字数. */
	protected int MAX_TEXT_SIZE2 = OpenWnnDictionaryImpl.MAX_CANDIDATE_LENGTH;

	private EditText mReadText;
	private EditText mCandidateText;

	/** 編集前の単語(追加のときnull). */
	private WnnWord mBefore;

	public UserDictionaryToolsEdit() {
	}

	public UserDictionaryToolsEdit(View yomi, View kouho) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// textCreate must run first: the titles and both MAX_TEXT_SIZE values are read just below,
		// so values set after this point would not reach the views.
		textCreate();
		setContentView(R.layout.user_dictionary_tools_edit);
		((TextView) findViewById(R.id.edit_read_title)).setText(mtextRead);
		((TextView) findViewById(R.id.edit_candidate_title)).setText(mtextCandidate);
		mReadText = (EditText) findViewById(R.id.edit_read);
		mCandidateText = (EditText) findViewById(R.id.edit_candidate);
		// Each LengthFilter drops input past its cap, so this screen never sends a longer reading
		// or candidate to the dictionary.
		mReadText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_TEXT_SIZE)});
		mCandidateText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_TEXT_SIZE2)});
		String stroke = getIntent().getStringExtra("stroke");
		// Only the presence of "stroke" selects edit mode; for a new word mBefore stays null, and
		// doSave relies on that to skip the delete step.
		if (stroke != null) {
			mBefore = new WnnWord(getIntent().getStringExtra("candidate"), stroke);
			mReadText.setText(mBefore.stroke);
			mCandidateText.setText(mBefore.candidate);
		}
		findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSave();
			}
		});
		findViewById(R.id.edit_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 空欄・登録済みの単語は断り、登録できたら一覧へ戻る. */
	private void doSave() {
		String r = mReadText.getText().toString();
		String c = mCandidateText.getText().toString();
		if (r.length() == 0 || c.length() == 0) {
			Toast.makeText(this, R.string.user_dictionary_edit_empty, Toast.LENGTH_LONG).show();
			return;
		}
		WnnWord[] words = OpenWnnJAJP.getInstance().getUserDictionaryWords();
		if (words != null) {
			// A word counts as a duplicate only when both reading and candidate match exactly; the
			// same reading with a different candidate is accepted.
			for (WnnWord w : words) {
				if (r.equals(w.stroke) && c.equals(w.candidate)) {
					Toast.makeText(this, R.string.user_dictionary_edit_duplicate, Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		// The old word is removed before the new one is added, and the result of that delete is
		// not checked.
		if (mBefore != null) {
			sendEventToIME(new OpenWnnEvent(OpenWnnEvent.DELETE_WORD, mBefore));
		}
		if (!sendEventToIME(new OpenWnnEvent(OpenWnnEvent.ADD_WORD, new WnnWord(c, r)))) {
			// When the add fails, the old word is added back, so a failed edit leaves the
			// dictionary holding the word it had before.
			if (mBefore != null) {
				sendEventToIME(new OpenWnnEvent(OpenWnnEvent.ADD_WORD, mBefore));
			}
			Toast.makeText(this, R.string.user_dictionary_edit_fail, Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent();
		i.setClassName(mPackageName, mListViewName);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing list screen forward and drops the screens
		// above it; its onResume then reloads the words.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/** 見出しと文字数の上限を設定する. */
	protected void textCreate() {
	}

	/**
	 * Any exception from the IME is turned into false, so callers get one failure signal for both
	 * a refused event and a thrown error.
	 */
	protected boolean sendEventToIME(OpenWnnEvent ev) {
		try {
			return OpenWnnJAJP.getInstance().onEvent(ev);
		} catch (Exception ex) {
			return false;
		}
	}

	protected abstract UserDictionaryToolsList createUserDictionaryToolsList();
}
