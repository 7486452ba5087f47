// Stand-in for the project's copied BottomButton widget: a tab RadioButton whose onChecked() and
// onUnChecked() switch it between its checked and unchecked look (its drawables' and text colours'
// checked state). Not the real library.
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BottomButton extends RadioButton {
	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onChecked() {
		setChecked(true);
	}

	public void onUnChecked() {
		setChecked(false);
	}
}
