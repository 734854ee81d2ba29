/*
 * Full-screen editing activity. onCreate fetches the OpenWnnJAJP instance, registers itself
 * through setActMEF, and fills a MyEditText with the "alltxt" extra, with the cursor at the end.
 * Touches on the edit text and its scroll view post delayed Handler messages. These pass the
 * current scroll offset to the edit text, and after a scroll also move its cursor into view. On
 * pause, unless notClose(true) was called first, the text goes back through setMyEditFullTXT2, the
 * activity unregisters and finishes; mNotClose is cleared after every pause.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class MyEditFull extends Activity implements TextView.OnEditorActionListener,  View.OnTouchListener{
	private ViewGroup mPopFull;
	private ScrollView	mScrollV;
	private MyEditText		mMyEditFull;
	/**
	 * One-shot flag: true makes only the next onPause keep the activity open.
	 */
	private boolean mNotClose;
	private Button		mButtonFull;
	private OpenWnnJAJP mWnn;
	private ExtractedText	mExt;

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);

		mWnn = OpenWnnJAJP.getInstance();
		mWnn.setActMEF(this);
		setContentView(R.layout.myeditfull);

		CharSequence c;

		// The views are looked up and wired only while the edit field is still unset.
		if ( mMyEditFull == null ) {
			Intent intent = getIntent();
			c = intent.getExtras().getCharSequence("alltxt");
			mPopFull = (ViewGroup)findViewById(R.id.myeditfull);

			mMyEditFull = (MyEditText)mPopFull.findViewById(R.id.myeditfull_text);
		    mMyEditFull.setEnabled(true);
			mMyEditFull.setClickable(true);
			mMyEditFull.setCursorVisible(true);
			mMyEditFull.setFocusable(true);
			mMyEditFull.setFocusableInTouchMode(true);
			mMyEditFull.setOnEditorActionListener(this);
			mMyEditFull.setOnTouchListener(this);
			if ( c != null ) {
				mMyEditFull.setText(c);
				int len = c.length();
				// Puts the cursor after the last character: 10 characters give the selection (10,
				// 10).
				mMyEditFull.setSelection(len, len);
			}

			mScrollV 		= (ScrollView)mPopFull.findViewById(R.id.full_scroll);
	        View.OnTouchListener mGestureListener = new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_UP:
	                    // Any pending message 1 is cancelled first, so only the last lift within
	                    // 400 ms moves the cursor.
	                    mHandler.removeMessages(1);
	                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
	                    break;
	                }
	                // Returning false lets the scroll view handle the touch normally.
	                return false;
	            }
	        } ;
	        mScrollV.setOnTouchListener(mGestureListener);

	        mMyEditFull.setScrollView(mScrollV);
			mMyEditFull.setLL(mPopFull);
		}
	}




	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		switch (action){
		case MotionEvent.ACTION_UP:
			// Each event cancels the pending update: after a lift it runs in 100 ms, and during a
			// drag it runs 300 ms after the last move.
			mHandler.removeMessages(0);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 100);
			break;
		case MotionEvent.ACTION_MOVE:
			mHandler.removeMessages(0);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0), DELAYTIME);
			break;
		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}
		// Returning false leaves the edit text's own touch handling in place.
		return false;
	}


	private static final 	int DELAYTIME = 300;

  // Keeps the edit text's visible position in step with the scroll view
  private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
    		// Scroll offset relative to the edit text's top: scrolled 500 with the top at 120
    		// gives 380.
    		int newY = mScrollV.getScrollY() - mMyEditFull.getTop();
          switch (msg.what) {
          case 0:
        	  mMyEditFull.setNewY(newY);
        	  break;
          // Message 1 also moves the cursor into the visible part; message 0 only passes the
          // offset.
          case 1:
        	  mMyEditFull.setNewY(newY);
        	  mMyEditFull.moveCursorToVisibleOffset();
          break;
          default:
              break;
          }

      }
  };

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity, and the key is still passed on to the superclass.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Returning false leaves every editor action to the default handling.
		return false;
	}


	/**
	 * Setting true keeps the activity open and the text unsent on the next onPause only.
	 */
	public void notClose(boolean b) {
		mNotClose = b;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ( ! mNotClose ){
			if (mWnn != null ) {
				// The text is handed back before the activity unregisters, while mWnn still refers
				// to it.
				mWnn.setMyEditFullTXT2(mMyEditFull.getText());
				mWnn.setActMEF(null);
			}
			finish();
		}
		mNotClose = false;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Each finish also requests a garbage collection.
		System.gc();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}
	
	/**
	 * Returns null until onCreate has found the edit field.
	 */
	public CharSequence getMyEditFullTxt() {
		CharSequence cs = null;
		if ( mMyEditFull != null) {
			cs = mMyEditFull.getText();
		}
		return cs;
	}

}
