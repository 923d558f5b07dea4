/*
 * Lays out a checkbox image and a text label side by side, and flips the box between its on and
 * off images on each click. Both images sit in one spot, and setCheck shows exactly one of them.
 * setAlign recomputes this view's size from the label and re-centres everything with a margin;
 * setLabel calls it after each text change.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsatra.votok.Const;

public class ACheckBox extends RelativeLayout {
	/////////////////////////////////////////////////////////////////////////////////
	private int left;
	private int top;
	private int width;
	private int height;
	/**
	 * Stays in step with which image is visible only as long as it is changed through setCheck.
	 */
	private boolean checked;
	
	public boolean getCheck() {
		return checked;
	}
	/**
	 * Reads checkBox_on and checkBox_off, so it can only run once the constructor has created
	 * them.
	 */
	public void setCheck(boolean checked) {
		checkBox_on.setVisibility((checked==true) ? View.VISIBLE : View.GONE);
		checkBox_off.setVisibility((checked==false) ? View.VISIBLE : View.GONE);
		this.checked = checked;
	}
	
	public void setLeft_(int axis) {
		this.left = axis;
		affectSizeAxis();
	}
	public void setTop_(int axis) {
		this.top = axis;
		affectSizeAxis();
	}
	public void setSize(int width, int height) { //속성값을 변경 + 최종 반영
		this.width = width;
		this.height = height;		
		affectSizeAxis();
	}
	
	public int getLeft_() {
		return left;
	}
	public int getTop_() {
		return top;
	}
	public int getWidth_() {
		return width;
	}
	public int getHeight_() {
		return height;
	}
	private void affectSizeAxis() {
		ViewUtil.setSizeAxisOf(this, left, top, width, height);
	}
	///////////////////////////////////////////////////////////////////////////////////
	private AImageView checkBox_on;
	private AImageView checkBox_off;
	private ATextView contentView;
	private int margin;
	
	public String handleName = "";
	public Object pocket;
	
	public ACheckBox(int left, int top, Context con, String handleName, Object pocket) {
		super(con);
		// Each of these calls re-applies position and size; all of them are overwritten when
		// setAlign runs.
		setSize(0,0);
		setTop_(top);
		setLeft_(left);
		this.pocket = pocket;
		this.handleName = (handleName==null) ? "" : handleName;
		
		margin = 10;
		
		checkBox_off = new AImageView(0,0,ViewUtil.xSize(85, 1080),ViewUtil.xSize(85, 1080),con,"checkbox_off","","checkbox",null,null);
		addView(checkBox_off);
		checkBox_on = new AImageView(0,0,ViewUtil.xSize(85, 1080),ViewUtil.xSize(85, 1080),con,"checkbox_on","","checkbox",null,null);
		addView(checkBox_on);
		
		// Starts 10 to the right of the box; setAlign's first pass sizes this view from this left
		// edge.
		contentView = new ATextView(checkBox_off.getLeft_()+checkBox_off.getWidth_()+10,0,1,con,"",null);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Const.FONTSIZE_MIDDLE);
		contentView.setTextColor(Color.argb(255,134,159,166));
		addView(contentView);
		
		setLabel("");
		
		setCheck(false);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles from the stored flag, so the visible image and getCheck stay in step.
				setCheck(!checked);
			}
		});
		
	}
	
	public void setLabel(String str) {
		contentView.fitWidth(str);
		setAlign();
	}
	
	public void setAlign() {
		// First-pass example with an 85-square box, a 200 by 40 label at left 95 and margin 10:
		// size becomes 295 by 85, label top (85-40)/2 = 22, box top 0.
		int biggerH = (checkBox_off.getHeight_()>contentView.getHeight_()) ? checkBox_off.getHeight_() : contentView.getHeight_();  
		setSize( (contentView.getWidth_()+contentView.getLeft_()) ,biggerH  );
		contentView.setTop_( (getHeight_()-contentView.getHeight_())/2 );
		checkBox_off.setTop_( (getHeight_()-checkBox_off.getHeight_())/2 );
		checkBox_on.setTop_( (getHeight_()-checkBox_on.getHeight_())/2 );
		// Everything then shifts by the margin: both boxes go to (10,10), and the label to top 32
		// and left 10+85+10 = 105.
		checkBox_off.setTop_(checkBox_off.getTop_() + margin);
		checkBox_off.setLeft_(margin);
		checkBox_on.setTop_(checkBox_on.getTop_() + margin);
		checkBox_on.setLeft_(margin);
		contentView.setTop_(contentView.getTop_() + margin);
		contentView.setLeft_(checkBox_on.getLeft_() + checkBox_on.getWidth_() + margin);
		
		// Adds the margin on both sides, giving 315 by 105 in the example and leaving 10 to the
		// right of the label's end at 305.
		setSize(getWidth_()+margin*2,getHeight_()+margin*2);
	}
	
	public void suicide() {
		ViewUtil.removeView_(this);
	}
	
	public void removeChilds(String id) {
		ViewUtil.removeChildViews(this, id);
	}
}
