/*
 * EditText that always holds editable text and reports selection changes to an AIUOpenWnn set
 * through setParent. beginBatchEdit clears mTapflag and endBatchEdit sets it. onSelectionChanged
 * therefore forwards the selection to setLVcur only outside batch edits, and only after the first
 * batch edit has ended.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MyEditText2 extends EditText {
	private AIUOpenWnn mWnn;
	private int mTapselStart;
	private int mTapselEnd;
	/**
	 * Starts false, so no selection is reported before the first endBatchEdit.
	 */
	private	boolean		mTapflag;


	public MyEditText2(Context context) {
		this(context, null);
	}

	public MyEditText2(Context context, AttributeSet attrs) {              
		// Passes the platform editTextStyle attribute, so the view gets the standard EditText
		// style.
		this(context, attrs, android.R.attr.editTextStyle);

	}
	public MyEditText2(Context context, AttributeSet attrs, int defStyle) {              
		super(context, attrs, defStyle);
		init();
		}

	private void init(){
		setFocusable(true);
		// Long clicks are disabled, so long presses give no selection or context menu.
		setLongClickable(false);
		setClickable(true);
	}
	public void setParent(AIUOpenWnn wnn) {
		mWnn = wnn;
	}

	@Override
    protected boolean getDefaultEditable() {
        // Returning true makes TextView keep an editable text buffer.
        return true;
    }

    @Override
    public Editable getText() {
        // The cast holds because setText always stores text as EDITABLE.
        return (Editable)super.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Whatever buffer type is requested is replaced by EDITABLE.
        super.setText(text, BufferType.EDITABLE);
    }
    public void setSelection(int start, int stop) {
        Selection.setSelection(getText(), start, stop);
    }

    /**
     * Convenience method: Move the cursor to the indicated offset.
     */
    public void setSelection(int index) {
        Selection.setSelection(getText(), index);
    }

    /**
     * Convenience method: Select the whole contents of the editor.
     */
    public void selectAll() {
        Selection.selectAll(getText());
    }

    /**
     * Convenience method: Move the cursor, extending the selection to the indicated offset.
     */
    public void extendSelection(int index) {
        Selection.extendSelection(getText(), index);
    }

	
	@Override
	protected void onSelectionChanged(int selStart , int selEnd){
		super.onSelectionChanged(selStart, selEnd);

		// The latest selection is stored even when it is not reported.
		mTapselStart = selStart;
		mTapselEnd = selEnd;

		// Only report selection changes made outside a batch edit
		if ( mTapflag && mWnn != null ) {
			mWnn.setLVcur(mTapselStart, mTapselEnd);
		}
	}


	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	
	@Override
	public boolean didTouchFocusSelect (){  
		return super.didTouchFocusSelect();
	} 
	
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}

	
	@Override
	public void beginBatchEdit() {
		// Cleared before the batch begins, so selection changes made during it are not forwarded.
		mTapflag = false;
		super.beginBatchEdit();
	}
	
	@Override
	public void endBatchEdit() {
		super.endBatchEdit();
		// Set only after the superclass has closed the batch.
		mTapflag = true;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{	
		int action=ev.getAction();
		
		switch (action) {

		default:
			// There are no other cases, so every action goes to the default EditText handling.
			return super.onTouchEvent(ev);
		}

	}

	public boolean onTouch(View view, MotionEvent ev) {
		// Always returns false.
		return false;
	}


	
}
