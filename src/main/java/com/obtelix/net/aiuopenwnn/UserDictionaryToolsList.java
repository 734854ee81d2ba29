/*
 * Shows the user dictionary words, reloaded on every onResume and sorted by the subclass
 * comparator, and routes the user to the other dictionary screens. The add button opens the edit
 * screen with no word, the bulk button opens the mInViewName screen with action "ACTION_IN", and
 * the file button opens a FileOpenDialog whose choice reaches onFileSelected and goes on to the
 * mInpViewName screen. Tapping a row offers edit, which passes the word as "stroke"/"candidate"
 * extras, or delete. Subclasses fill in the screen names and titles in textCreate and
 * headerCreate.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ユーザ辞書List画面の共通部分。
 * 対象の辞書はサブクラスがOpenWnnEvent.SELECT_DICTIONARYで選ぶ。単語の追加・編集はmEditViewName、一括登録はmInViewName、
 * ファイル取込はmInpViewNameの画面で行う。
 */
public abstract class UserDictionaryToolsList extends Activity
	implements View.OnClickListener, AdapterView.OnItemClickListener, FileOpenDialogListener {

	/** 登録できる単語数の上限. */
	private static int mMax = 30000;

	protected String mListViewName;
	protected String mEditViewName;
	protected String mInViewName;
	protected String mInpViewName;
	protected String mPackageName;
	protected String mtextRead;
	protected String mtextCandidate;

	/** 表示中の単語(getComparator順). */
	private WnnWord[] mWords = new WnnWord[0];

	/**
	 * The limit is static, so a new value applies to every list screen in the process; it is
	 * checked only when the add button is pressed.
	 */
	public static void setMax(int max) {
		mMax = max;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, and headerCreate comes after
		// it so that the custom title views exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		textCreate();
		setContentView(R.layout.user_dictionary_tools_list);
		headerCreate();
		((TextView) findViewById(R.id.header_read)).setText(mtextRead);
		((TextView) findViewById(R.id.header_candidate)).setText(mtextCandidate);
		findViewById(R.id.list_add).setOnClickListener(this);
		findViewById(R.id.list_in).setOnClickListener(this);
		findViewById(R.id.list_inp).setOnClickListener(this);
		((ListView) findViewById(R.id.list_words)).setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes words changed in the edit screen show up as soon as the user comes
		// back.
		updateList();
	}

	/** 辞書の単語を読み直して一覧に出す. */
	private void updateList() {
		WnnWord[] w = OpenWnnJAJP.getInstance().getUserDictionaryWords();
		// A null result becomes an empty list, and the copy is what gets sorted, so the array
		// handed out by the IME keeps its own order.
		mWords = (w == null) ? new WnnWord[0] : w.clone();
		Arrays.sort(mWords, getComparator());
		// Rows are built in mWords order, so a row position is also an index into mWords.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (WnnWord ww : mWords) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("r", ww.stroke);
			m.put("c", ww.candidate);
			rows.add(m);
		}
		((ListView) findViewById(R.id.list_words)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] {"r", "c"},
				new int[] {android.R.id.text1, android.R.id.text2}));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_add:
			// With the default limit of 30000, a dictionary already holding 30000 words gets the
			// full message instead of the edit screen.
			if (mWords.length >= mMax) {
				Toast.makeText(this, R.string.user_dictionary_full, Toast.LENGTH_LONG).show();
			} else {
				startScreen(mEditViewName, null, null);
			}
			break;
		case R.id.list_in:
			startScreen(mInViewName, "ACTION_IN", null);
			// The list closes after starting the bulk screen, unlike the add path, which keeps the
			// list under the edit screen.
			finish();
			break;
		case R.id.list_inp:
			// This activity is passed as the listener, so the chosen file arrives in
			// onFileSelected.
			new FileOpenDialog(this, this, false).openDirectory(Environment.getExternalStorageDirectory().toString() + "/");
			break;
		}
	}

	/** 単語をタップ:編集か削除を選ぶ. */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final WnnWord w = mWords[position];
		new AlertDialog.Builder(this).setTitle(w.candidate)
			.setItems(R.array.user_dictionary_word_menu, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 edits; any other item deletes, and the list is reloaded whether or
					// not the delete succeeded.
					if (which == 0) {
						startScreen(mEditViewName, null, w);
					} else {
						if (!sendEventToIME(new OpenWnnEvent(OpenWnnEvent.DELETE_WORD, w))) {
							Toast.makeText(UserDictionaryToolsList.this, R.string.user_dictionary_delete_fail, Toast.LENGTH_LONG).show();
						}
						updateList();
					}
				}
			}).show();
	}

	/** 選んだファイルを取込画面へ渡す. */
	@Override
	public void onFileSelected(File file) {
		// A null file does nothing; otherwise its path goes out as "FileName" with action
		// "ACTION_INP", and the list closes.
		if (file != null) {
			Intent i = new Intent("ACTION_INP");
			i.setClassName(mPackageName, mInpViewName);
			i.putExtra("FileName", file.getPath());
			startActivity(i);
			finish();
		}
	}

	/** 編集画面へは単語を"stroke"/"candidate"で渡す(追加のときはなし). */
	private void startScreen(String name, String action, WnnWord w) {
		Intent i = new Intent(action);
		i.setClassName(mPackageName, name);
		// When no word is given there are no extras, which the edit screen reads as adding a new
		// word.
		if (w != null) {
			i.putExtra("stroke", w.stroke);
			i.putExtra("candidate", w.candidate);
		}
		startActivity(i);
	}

	/** カスタムタイトル(見出し)を設定する. */
	protected void headerCreate() {
	}

	/** 見出しの文字列を設定する. */
	protected void textCreate() {
	}

	/**
	 * Uses the same conversion as the edit screen: an exception from the IME is reported as false.
	 */
	protected boolean sendEventToIME(OpenWnnEvent ev) {
		try {
			return OpenWnnJAJP.getInstance().onEvent(ev);
		} catch (Exception ex) {
			return false;
		}
	}

	protected abstract UserDictionaryToolsEdit createUserDictionaryToolsEdit(View yomi, View kouho);

	/**
	 * The comparator fixes both the order on screen and the position-to-word mapping that
	 * onItemClick uses.
	 */
	protected abstract Comparator<WnnWord> getComparator();
}
