/*
 * A ScrollView that stores its own left, top, width and height and passes all four to
 * ViewUtil.setSizeAxisOf whenever one of them changes. The constructor puts a single
 * RelativeLayout with id 1 inside it. getMother finds that layout again by its id, and addSubView,
 * removeChilds and getBottomAxisInView all work on its children. scrollToBottom scrolls by the
 * lowest bottom edge that getBottomAxisInView finds among those children.
 */
package com.raltavex.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class AScrollView extends ScrollView {

    /**
     * The accessors with a trailing underscore return these stored values, not the framework's
     * laid-out position and size.
     */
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

    /**
     * Each setter reapplies all four stored values, so the view carries the full requested
     * geometry only after the third call. A null handleName is stored as an empty string.
     */
    public AScrollView(int left, int top, int width, int height, Context context, String handleName,  Object pocket) {
        super(context);

        this.setSize(width, height);
        this.setTop_(top);
        this.setLeft_(left);

        this.pocket = pocket;
        this.handleName = handleName == null ? "" : handleName;

        // A ScrollView takes only one direct child, so all content goes into this layout. Its id 1
        // is how getMother finds it later.
        RelativeLayout mother = new RelativeLayout(context);
        mother.setId(1);
        this.addView(mother);

    }

    public RelativeLayout getMother() {
        return (RelativeLayout)ViewUtil.getViewWithId(this, 1);
    }


    public void addSubView(View subview) {
        getMother().addView(subview);
    }


    /**
     * Returns the largest top plus height among the qualifying children, or 0 when none qualifies.
     * With a non-null handleName, only children whose handleName starts with it count, and an
     * empty prefix matches every child. Example: an FButton at top 10 with height 20 and an AView
     * at top 50 with height 40 give 90.
     */
    public int getBottomAxisInView(String handleName) {
        int bottomPositon = 0;
        int bottomAxisInView = 0;
        int captureView = 0;
        if (handleName != null) {
            captureView = 1;
        }
        int h;
        for (int i = 0; i < getMother().getChildCount(); i++) {
            View view = getMother().getChildAt(i);
            // Children that ViewUtil.getIfObjectIsCostomizedByKST rejects are skipped. A child
            // that passes but is none of the three types below adds 0.
            if (ViewUtil.getIfObjectIsCostomizedByKST(view) == false) {
                continue;
            }

            bottomAxisInView = 0;

            if (FButton.class.isInstance(view)) {
                FButton ax = (FButton)view;
                h = 0;
                if (captureView == 1) {
                    if (ax.handleName.indexOf(handleName) == 0) {
                        h = ax.getTop_() + ax.getHeight_();
                    }

                } else {
                    h = ax.getTop_() + ax.getHeight_();
                }
                bottomAxisInView = h;
            }

            if (ATextView.class.isInstance(view)) {
                ATextView ax = (ATextView)view;
                h = bottomAxisInView;
                if (captureView == 1) {
                    if (ax.handleName.indexOf(handleName) == 0) {
                        h = ax.getTop_() + ax.getHeight_();
                    }

                } else {
                    h = ax.getTop_() + ax.getHeight_();
                }
                bottomAxisInView = h;
            }

            if (AView.class.isInstance(view)) {
                AView ax = (AView)view;
                h = bottomAxisInView;
                if (captureView == 1) {
                    if (ax.handleName.indexOf(handleName) == 0) {
                        h = ax.getTop_() + ax.getHeight_();
                    }

                } else {
                    h = ax.getTop_() + ax.getHeight_();
                }
                bottomAxisInView = h;
            }

            if (bottomAxisInView > bottomPositon) {
                bottomPositon = bottomAxisInView;
            }
        }
        return bottomPositon;
    }

    public void suicide() {
        ViewUtil.removeView_(this);
    }

    public void removeChilds(String name) {
        ViewUtil.removeChildViews(getMother(), name);
    }

    /**
     * Passing null counts every customized child, whatever its handleName.
     */
    public void scrollToBottom() {
        scrollBy(0, getBottomAxisInView(null));
    }


}
