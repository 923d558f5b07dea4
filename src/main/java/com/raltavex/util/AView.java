/*
 * A RelativeLayout that stores its own left, top, width and height and passes all four to
 * ViewUtil.setSizeAxisOf whenever a setter changes one. The constructor applies size, then top,
 * then left, so the view holds the requested geometry once the last call runs. A null handleName
 * is stored as an empty string.
 */
package com.raltavex.util;

import android.content.Context;
import android.widget.RelativeLayout;

public class AView extends RelativeLayout {

    private int width, height, left, top;
    public Object pocket;
    public String handleName;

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

    public void setLeft_(int left) {
        this.left = left;
        affectSizeAxis();
    }

    public void setTop_(int top) {
        this.top = top;
        affectSizeAxis();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        affectSizeAxis();
    }

    public void affectSizeAxis() {
        ViewUtil.setSizeAxisOf(this, left, top, width, height);
    }

    public AView(int left, int top, int width, int height, Context context, String handleName,  Object pocket) {
        super(context);
        this.setSize(width, height);
        this.setTop_(top);
        this.setLeft_(left);

        this.pocket = pocket;
        this.handleName = handleName == null ? "" : handleName;
    }

    public void suicide() {
        ViewUtil.removeView_(this);
        // Asks for a garbage collection after the view is removed, which the runtime may ignore.
        System.gc();
    }

    public void removeChilds(String name) {
        ViewUtil.removeChildViews(this, name);
    }
}
