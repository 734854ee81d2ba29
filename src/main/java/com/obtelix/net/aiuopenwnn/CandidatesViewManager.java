/*
 * Builds and drives the candidate area of the input method. initView inflates the layout and reads
 * the row height and visible row count. displayCandidates or setList then fill mWords and add one
 * button per word, wrapping the buttons into rows no wider than mWidth. setFocus and moveFocus
 * highlight one button and scroll it into view, and a tap reaches onClick, which hands the word
 * back to the service as an event. A list from setList is shown one reading at a time, with
 * mExtPos moving on after each pick.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 候補表示ビュー(候補を折り返した行のボタンで並べ、タップで確定する)
 */
public class CandidatesViewManager implements View.OnClickListener {
	/** 表示する候補数の上限 */
	private static final int MAX_CANDIDATES = 300;

	private AIUOpenWnn mWnn;
	private ViewGroup mViewBody;
	private ScrollView mScroll;
	private LinearLayout mRows, mRow;
	/**
	 * Parallel to mButtons, since a button's tag is its index here; mButtons stays shorter when
	 * words arrive before initView has created the rows.
	 */
	private final ArrayList<WnnWord> mWords = new ArrayList<WnnWord>();
	private final ArrayList<CandidateViewButton> mButtons = new ArrayList<CandidateViewButton>();
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	/** フォーカス中の候補(-1 なし) */
	private int mFocus = -1;
	/**
	 * Wrap width in px, width already used in mRow, row height in px, and rows shown when not
	 * expanded.
	 */
	private int mWidth, mRowW, mRowH, mDan = 1;
	/** 候補領域を広げているか */
	private boolean mControl;
	/** 外部候補の一覧 [[読み,[候補..]],..] と表示中の位置 */
	private JSONArray mExt;
	private int mExtPos;

	/** ビューを作る */
	public View initView(AIUOpenWnn parent, int width, int height) {
		mWnn = parent;
		mWidth = width;
		mMetrics.setToDefaults();
		mViewBody = (ViewGroup) parent.getLayoutInflater().inflate(R.layout.candidates, null);
		mScroll = (ScrollView) mViewBody.findViewById(R.id.candview_scroll);
		mRows = (LinearLayout) mViewBody.findViewById(R.id.candview_list);
		setPreferences(parent.getPref());
		return mViewBody;
	}

	public View getCurrentView() {
		return mViewBody;
	}

	/** 候補の一覧部分 */
	public View getCurrentView2() {
		return mScroll;
	}

	/** 候補の行の高さ(cand_height dp)と行数(cand_dan)を読む */
	public void setPreferences(SharedPreferences pref) {
		String land = mWnn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "";
		// The preference is in dp and becomes pixels here; e.g. 40 dp at density 2.0 gives 80 px.
		// A non-numeric value makes parseInt throw.
		mRowH = (int) (Integer.parseInt(pref.getString("cand_height" + land,
				mWnn.getResources().getString(R.string.cand_height_id_default))) * mMetrics.density);
		mDan = Integer.parseInt(pref.getString("cand_dan" + land, mWnn.getResources().getString(
				land.length() > 0 ? R.string.cand_dan_land_id_default : R.string.cand_dan_id_default)));
		candsettei(mControl);
	}

	/** 候補領域をキーボードの位置と幅に合わせる(expand: 全候補が見える高さにする) */
	public void candsettei(boolean expand) {
		mControl = expand;
		if (mScroll == null) return;
		// Collapsed, the height is exactly mDan rows, e.g. 80 px × 2 = 160 px; expanded, it wraps
		// every row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,
				expand ? LinearLayout.LayoutParams.WRAP_CONTENT : mRowH * mDan);
		if (mWnn.mInputViewManager != null) {
			lp.leftMargin = mWnn.mInputViewManager.getMarginL();
			lp.width = mWidth = mWnn.mInputViewManager.getKbdW();
		}
		mScroll.setLayoutParams(lp);
	}

	public boolean getControlVisibility() {
		return mControl;
	}

	/** 変換エンジンの候補を並べる */
	public void displayCandidates(WnnEngine converter) {
		clearCandidates();
		WnnWord w;
		while (mWords.size() < MAX_CANDIDATES && (w = converter.getNextCandidate()) != null) {
			addCandidate(w);
		}
		if (!mWords.isEmpty() && mViewBody != null) mViewBody.setVisibility(View.VISIBLE);
	}

	/** 外部候補の一覧を出す(読みごとに順に選ぶ) */
	public void setList(JSONArray list) {
		clearCandidates();
		mExt = list;
		showExt();
	}

	private void showExt() {
		clearButtons();
		try {
			// Each entry is [reading, [candidates...]]; a missing or malformed entry throws
			// JSONException and drops the list, so later taps act as ordinary selections.
			JSONArray e = mExt.getJSONArray(mExtPos);
			JSONArray c = e.getJSONArray(1);
			for (int j = 0; j < c.length(); j++) {
				addCandidate(new WnnWord(c.getString(j), e.getString(0)));
			}
		} catch (JSONException e) {
			mExt = null;
		}
		if (mViewBody != null) mViewBody.setVisibility(View.VISIBLE);
	}

	/** 外部候補の一覧を閉じる */
	public void popClose() {
		if (mExt != null) clearCandidates();
	}

	public void clearCandidates() {
		mExt = null;
		mExtPos = 0;
		clearButtons();
	}

	private void clearButtons() {
		mWords.clear();
		mButtons.clear();
		mFocus = -1;
		mRow = null;
		if (mRows != null) mRows.removeAllViews();
		if (mScroll != null) mScroll.scrollTo(0, 0);
	}

	private void addCandidate(WnnWord w) {
		mWords.add(w);
		// Before initView the word is stored without a button, which is why setFocus also checks
		// mButtons.size.
		if (mRows == null) return;
		CandidateViewButton b = new CandidateViewButton(mWnn);
		int pad = (int) (8 * mMetrics.density);
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * mMetrics.density);
		b.setText(w.candidate);
		b.setBackgroundResource(R.drawable.cand_back);
		b.setPadding(pad, 0, pad, 0);
		b.setMinWidth(mRowH);
		b.setMinimumWidth(mRowH);
		b.setMinHeight(0);
		b.setMinimumHeight(0);
		b.setTag(mWords.size() - 1);
		b.setOnClickListener(this);
		b.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(mRowH, MeasureSpec.EXACTLY));
		// Capped at the row width, so one long candidate fills a row alone instead of overflowing
		// it.
		int bw = Math.min(b.getMeasuredWidth(), mWidth);
		// 行からはみ出すときは次の行へ
		if (mRow == null || (mRowW + bw > mWidth && mRow.getChildCount() > 0)) {
			mRow = new LinearLayout(mWnn);
			mRows.addView(mRow);
			mRowW = 0;
		}
		mRow.addView(b, new LinearLayout.LayoutParams(bw, mRowH));
		mRowW += bw;
		mButtons.add(b);
	}

	public int getCandidateCount() {
		return mWords.size();
	}

	/** フォーカス中の候補(なければ null) */
	public WnnWord getFocusedCandidate() {
		return (mFocus < 0) ? null : mWords.get(mFocus);
	}

	/** index の候補にフォーカスする(範囲外ならフォーカスなし) */
	public void setFocus(int index) {
		if (mFocus >= 0 && mFocus < mButtons.size()) mButtons.get(mFocus).setSelected(false);
		mFocus = (index >= 0 && index < mWords.size()) ? index : -1;
		if (mFocus >= 0 && mFocus < mButtons.size()) {
			View b = mButtons.get(mFocus);
			b.setSelected(true);
			// The parent is the row, so the whole row scrolls to the top.
			mScroll.scrollTo(0, ((View) b.getParent()).getTop());
		}
	}

	/** フォーカスを diff だけ動かす(動かせなければ false) */
	public boolean moveFocus(int diff) {
		// From no focus (-1) a diff of 1 reaches the first candidate; moving before it or past the
		// end returns false and keeps the focus.
		int i = mFocus + diff;
		if (i < 0 || i >= mWords.size()) return false;
		setFocus(i);
		return true;
	}

	@Override
	public void onClick(View v) {
		WnnWord w = mWords.get((Integer) v.getTag());
		if (mExt == null) {
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_CANDIDATE, w));
			return;
		}
		// Afterwards the next reading is shown if the list is still open and has one, otherwise
		// everything is cleared; with three readings, the pick at position 2 closes it.
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_EXTERNAL_CANDIDATE, w));
		if (mExt != null && ++mExtPos < mExt.length()) showExt();
		else clearCandidates();
	}
}
