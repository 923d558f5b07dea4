/*
 * Wraps one white ATextView label in a RelativeLayout and keeps its own left, top, width and
 * height in fields, which it applies to the view through ViewUtil.setSizeAxisOf. Whenever the size
 * or text changes, the label is first given the button's size, then fitted to the text with
 * fitWidth, then centred from its reported size. pocket and handleName are public fields stored as
 * passed in. The constructor sets the label text before the button size, so that a height of -1
 * can be worked out from the label's measured height.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.velsatra.votok.Const;

public class FButton extends RelativeLayout {
    // variable
    public Object pocket;
    public String handleName;

    // component
    private ATextView labelView;
    private String label;
    /**
     * Cached geometry read by the underscore getters; these return the stored values rather than
     * the laid-out view size, so they are valid before layout happens.
     */
    private int left, top, width, height;

    // getter setter

    public ATextView getLabelView() {return this.labelView;}

    public int getLeft_() {return this.left;}
    public int getTop_() {return this.top;}
    public int getWidth_() {return this.width;}
    public int getHeight_() {return this.height;}

    /**
     * Each position setter reapplies all four values, not just the one that changed.
     */
    public void setLeft_(int left) { this.left = left; this.affectSizeAxis(); }
    public void setTop_(int top) { this.top = top; this.affectSizeAxis(); }

    public void setSize (int width, int height) {
        this.width = width;
        this.height = height;
        this.affectSizeAxis();
        // Re-running setText refits and recentres the label for the new button size.
        this.setText(this.label);
    }
    public void affectSizeAxis() {
        ViewUtil.setSizeAxisOf(this, this.left, this.top, this.width, this.height);
    }

    // resize the button to wrap its label with the given padding
    public void fitTextSize(int padding) {
        this.labelView.setTop_(padding);
        this.labelView.setLeft_(padding);
        // setSize ends in setText, which recentres the label, so the padding offsets set above
        // only decide the size. For example, a 80x20 label with padding 10 gives a 100x40 button,
        // and centring then puts the label at (100-80)/2 = 10.
        this.setSize(this.labelView.getWidth_() + padding * 2, this.labelView.getHeight_() + padding * 2);
    }

    // constructor; a height of -1 means 1.5 times the label height
    public FButton(int left, int top, int width, int height, Context context, String label, String handleName, Object pocket) {
        super(context);

        // Width and height are still 0 here, so the first affectSizeAxis calls apply a zero size
        // at the given position.
        this.setTop_(top);
        this.setLeft_(left);

        this.pocket = pocket;
        // A null handleName is stored as an empty string.
        this.handleName = handleName == null ? "" : handleName;

        this.labelView = new ATextView(0, 0,0, this.getContext(), "", null);
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_MIDDLE);
        this.labelView.setTextColor(Color.WHITE);
        this.addView(this.labelView);
        // The button size is still 0x0 at this point, so the label is sized from its text alone
        // and its height can be read on the next line.
        this.setText(label);

        // For example, a label 20 high gives a button height of (int)(20 * 1.5) = 30.
        if (height == -1) height = (int)(this.labelView.getHeight_() * 1.5);
        this.setSize(width, height);
    }

    // manageLableView
    private void makeLableViewCenter() {
        // Integer division; if the label is larger than the button, the offsets come out negative.
        int left = (this.getWidth_() - this.labelView.getWidth_()) / 2;
        int top = (this.getHeight_() - this.labelView.getHeight_()) / 2;
        this.labelView.setTop_(top);
        this.labelView.setLeft_(left);
    }

    // components getter setter
    public void setText(String label) {
        this.label = label;
        if (this.labelView != null) {
            this.labelView.setSize_(this.getWidth_(), this.getHeight_());
            this.labelView.fitWidth(this.label);
            this.makeLableViewCenter();
        }
    }
    public void setBold(boolean isBold) {
        if (this.labelView != null) {
            // Bold glyphs change the text width, so the label is refitted and recentred just as in
            // setText.
            this.labelView.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
            this.labelView.setSize_(this.getWidth_(), this.getHeight_());
            this.labelView.fitWidth(this.label);
            this.makeLableViewCenter();
        }
    }

    /**
     * Removes this button through ViewUtil.
     */
    public void suicide() { ViewUtil.removeView_(this); }
    public void removeChilds(String exceptClassName) { ViewUtil.removeChildViews(this, exceptClassName); }
}
