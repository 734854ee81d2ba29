/*
 * Input method service that swaps a null extract view for its own layout: a fresh ExtractEditText
 * inside the inflated container's exArea, plus a "Go" button that sends the editor action. Touches
 * on that edit text go first through gesDetect, whose double-tap callbacks set mDT. mTouchl then
 * reads and clears mDT, so a double tap is consumed rather than reaching the edit text. Long
 * clicks on the edit text and its container are consumed by mLcl.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class MyInputMethodService extends InputMethodService implements OnGestureListener,
		OnDoubleTapListener {
	
	int mExtractedToken;
	private Handler mHandler;
	private GestureDetector gesDetect;
	private boolean mDT;
	

    public MyInputMethodService() {
        super();
        // The service itself is passed as the gesture listener; since it also implements
        // OnDoubleTapListener, the detector sends it double-tap callbacks as well.
        gesDetect = new GestureDetector(this, mHandler);
    }

    @Override
	public void switchInputMethod(String id) {
		super.switchInputMethod(id);
	}

	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
	}

	@Override
	public View onCreateExtractTextView() {
		return super.onCreateExtractTextView();
	}

	@Override
	public void setExtractView(View view) {
		if(view!=null) super.setExtractView(view);
		// Only a null view leads here; a non-null view goes straight to the framework above.
		if(view==null){
			
			InputMethodManager mIMM = InputMethodManager
			.class
			.cast(getBaseContext().getSystemService(
				Context.INPUT_METHOD_SERVICE));
			
			LinearLayout.LayoutParams LLpara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			InputBinding mInputBinding = getCurrentInputBinding();
			InputConnection mInputConnection = getCurrentInputConnection();
				
			ViewGroup exEditLL =(ViewGroup)getLayoutInflater().inflate(R.layout.input_method_extract_view, null);
			ViewGroup exArea =(ViewGroup)exEditLL.findViewById(R.id.exArea);
			ExtractEditText extractEditTextView = new ExtractEditText(exEditLL.getContext());
			extractEditTextView.setLayoutParams(LLpara);

			// The framework finds the extract editor by this id inside the view given to
			// setExtractView, so the edit text must carry it and be added to exArea before the
			// call at the end of this block.
			extractEditTextView.setId(android.R.id.inputExtractEditText);

			extractEditTextView.setOnLongClickListener(mLcl);
			
			extractEditTextView.setOnTouchListener(mTouchl);
			
			exEditLL.setOnLongClickListener(mLcl);
			
			exArea.addView(extractEditTextView);
			
			Button mExButton = (Button)exEditLL.findViewById(R.id.exButton);
			mExButton.setOnClickListener(mActionClickListener);
			mExButton.setText("Go");
			
			super.setExtractView(exEditLL);
			
		}

	}
	final View.OnClickListener mActionClickListener=new View.OnClickListener(){

			public void onClick(View mView) {
		        EditorInfo ei = getCurrentInputEditorInfo();
		        InputConnection ic = getCurrentInputConnection();
		        if (ei != null && ic != null) {
					// An explicit actionId wins; otherwise the action bits of imeOptions are used,
					// e.g. IME_ACTION_SEARCH combined with a flag masks down to IME_ACTION_SEARCH;
					// IME_ACTION_NONE sends nothing.
					if (ei.actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
				        	ic.performEditorAction(ei.actionId);
					} else if ((ei.imeOptions & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE) {
				            ic.performEditorAction(ei.imeOptions & EditorInfo.IME_MASK_ACTION);
					}
				}			
			}
	 };
	 

	@Override
	public void onUpdateExtractedText(int token, ExtractedText text) {
		super.onUpdateExtractedText(token, text);
	}

	@Override
	public void onUpdateExtractingViews(EditorInfo ei) {
		super.onUpdateExtractingViews(ei);
	}

	@Override
	public void onUpdateExtractingVisibility(EditorInfo ei) {
		super.onUpdateExtractingVisibility(ei);
	}

	final View.OnTouchListener mTouchl = new View.OnTouchListener() {

		public boolean onTouch(View mView, MotionEvent ev) {
			// The detector runs first so a double-tap callback can set mDT before it is tested
			// below.
			gesDetect.onTouchEvent(ev);
			// A set flag consumes this one event and is cleared, so the next touch is judged
			// afresh.
			if(mDT){
				mDT=false;
				return true;
			}
			return false;
		}

	};
	 /**
     *長押しを潰す　
     **/
	final View.OnLongClickListener mLcl = new View.OnLongClickListener() {

		// Returning true marks the long click as handled, which stops the view's default
		// long-press behavior.
		public boolean onLongClick(View v) {
			return true;
		}
	};

	/**
     * ジェスチャー:onDownイベントの定義.
     */
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
     * ジェスチャー:onShowPressイベントの定義.
     */
	public void onShowPress(MotionEvent event) {
	}

	/**
     * ジェスチャー:onSingleTapUpイベントの定義.
     */
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
     * ジェスチャー:onScrollイベントの定義.
     */
	//Allways false
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float x, float y) {
		return false;
	}

	/**
     * ジェスチャー:onLongPressイベントの定義.
     */
	public void onLongPress(MotionEvent event) {
	}

	/**
     * ジェスチャー:onFlingイベントの定義.
     */
	public boolean onFling(MotionEvent event1, MotionEvent event2, float x, float y) {
		return false;
	}

	
	public boolean onDoubleTap(MotionEvent event) {
		mDT=true;
		return true;
	}

	/**
	 * This fires for the down, move and up events of the second tap, so each of them sets the flag
	 * and is swallowed by mTouchl.
	 */
	public boolean onDoubleTapEvent(MotionEvent event) {
		mDT=true;
		return true;
	}
	
	
	/**
	 * A confirmed single tap clears the flag, so a lone tap is not consumed.
	 */
	public boolean onSingleTapConfirmed(MotionEvent event) {
		mDT=false;
		return false;
	}

}
