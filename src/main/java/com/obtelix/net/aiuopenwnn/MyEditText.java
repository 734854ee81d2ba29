/*
 * Keeps the cursor of an EditText placed inside a scroll container within the band of lines that
 * are visible. The caller supplies the scroll offset through setNewY. When the selection falls
 * outside that band, moveCursorToVisibleOffset moves it to the first or last fully visible line
 * and keeps its horizontal position.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * ScrollViewの中で使うEditText。スクロールはScrollViewが行うので、
 * 見えている範囲(setNewYで受け取る位置とScrollViewの高さ)の中へカーソルを移す。
 */
public class MyEditText extends EditText {
	private ScrollView mScrollView;
	private ViewGroup mLL;
	/** ScrollViewのスクロール位置のこのView内での位置. */
	private int mNewY;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView sv) {
		mScrollView = sv;
	}

	public void setLL(ViewGroup ll) {
		mLL = ll;
	}

	public void setNewY(int y) {
		mNewY = y;
	}

	/**
	 * カーソルが見えている範囲の外にあれば、範囲の最初(上にあるとき)か最後(下にあるとき)の行へ移す.
	 */
	@Override
	public boolean moveCursorToVisibleOffset() {
		Layout l = getLayout();
		if (l == null) {
			return false;
		}
		// The band's height comes from the ScrollView, else the set ViewGroup, else this view.
		int h = (mScrollView != null) ? mScrollView.getHeight() : (mLL != null) ? mLL.getHeight() : getHeight();
		int top = Math.max(mNewY - getTotalPaddingTop(), 0);
		int bottom = mNewY - getTotalPaddingTop() + h;
		int sel = getSelectionStart();
		int line = l.getLineForOffset(sel);
		int first = l.getLineForVertical(top);
		if (l.getLineTop(first) < top && first < l.getLineCount() - 1) {
			first++;
		}
		int last = l.getLineForVertical(bottom);
		if (l.getLineBottom(last) > bottom && last > first) {
			last--;
		}
		if (line >= first && line <= last) {
			return false;
		}
		int to = (line < first) ? first : last;
		setSelection(l.getOffsetForHorizontal(to, l.getPrimaryHorizontal(sel)));
		return true;
	}
}
