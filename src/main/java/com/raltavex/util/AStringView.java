/*
 * A plain View that draws one string in red at text size 32 over a translucent brown background.
 * It starts at 1 by 1. On each draw it resizes itself to the measured text width and a height of
 * 40, using the same stored-geometry setters as the other views here.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AStringView extends View {

    private String text;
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
     * Each setter reapplies all four stored values. The 1 by 1 size holds until the first onDraw
     * measures the text.
     */
    public AStringView(int left, int top, Context context, String text, String handleName, Object pocket) {
        super(context);
        this.setSize(1,1);
        this.setTop_(top);
        this.setLeft_(left);

        this.pocket = pocket;
        this.handleName = handleName == null ? "" : handleName;

        this.text = text;
        this.setBackgroundColor(Color.argb(100, 100,60,43));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int drawX = 0;
        // drawY is the text baseline, so the glyphs sit above y 40, matching the height of 40 that
        // is set below.
        int drawY = 40;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(32);
        paint.setColor(Color.argb(255, 255, 0, 0));

        canvas.drawText(this.text, drawX, drawY, paint);

        // Resize the view to fit the drawn text; only a changed size asks for a new layout and
        // draw, so an unchanged one is kept.
        int measured = ViewUtil.dsize((int)paint.measureText(this.text, 0, this.text.length()));
        if (measured != width || height != 40) setSize(measured, 40);
    }


    public void suicide() {
        ViewUtil.removeView_(this);
    }
}
