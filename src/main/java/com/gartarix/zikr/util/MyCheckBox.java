package com.gartarix.zikr.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * CheckBox that reports user clicks together with the new checked state and a list position.
 */
public class MyCheckBox extends CheckBox {

	// Listener for indicating whether call back was on Check box or views surrounded by it.
	public interface CheckCallBackListner {
		public void onChecked(boolean trueClick, int position);
	}
	
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CheckCallBackListner callBackListner;
	private CheckBoxListner checkBoxListner;
	private boolean trueClick;
	
	/**
	 * The position is kept as the view tag and read back as an Integer on click, so the tag must
	 * not be replaced.
	 */
	public void setOnTrueCheckedChangeListener(int position, CheckCallBackListner callBackListner) {
		// The tag will be used to determine which checkbox returned the call back.
		this.setTag(position); 
		
		this.callBackListner = callBackListner;
		checkBoxListner = new CheckBoxListner();
		this.setOnCheckedChangeListener(checkBoxListner);

		this.setOnClickListener(checkBoxListner);
	}

	/**
	 * On a click the checked-change callback runs before the click listener, so trueClick already
	 * holds the new state when onChecked is called.
	 */
	private class CheckBoxListner implements OnCheckedChangeListener, OnClickListener {

		@Override
		public void onClick(View v) {
			callBackListner.onChecked(trueClick, (Integer)v.getTag());
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			trueClick = isChecked;
		}
	}
	
}
