/*
 * Button subclass that adds no behavior and only forwards the three standard constructors to
 * Button.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class Candybt extends Button {

	public Candybt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Candybt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Candybt(Context context) {
		super(context);
	}


}
