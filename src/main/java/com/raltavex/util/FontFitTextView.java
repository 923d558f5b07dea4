package com.raltavex.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its font size one step at a time until the text fits the width, stopping at
 * minTextSize.
 */
public class FontFitTextView extends TextView {


    /** Paint used to measure the text */
    private Paint testPaint;

    /** Current max font height */
    private float maxTextSize;

    /** Current min font height */
    private float minTextSize;

    /** Constructor, do the required stuff*/
    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    /** Constructor */
    public FontFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        maxTextSize = this.getTextSize();
        // Sizes below 11 become 20, so the starting size stays above the minimum of 10.
        if (maxTextSize < 11) maxTextSize = 20;
        minTextSize = 10;
    }

    /** Set auto resize text */
    private void refitText(String text, int textViewWidth) {
        if (textViewWidth > 0) {
            // Padding is excluded from the room the text may use.
            int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = maxTextSize;
            testPaint.setTextSize(trySize);
            // Measuring on a separate Paint keeps the view unchanged during the search.
            while ((trySize > minTextSize) && (testPaint.measureText(text) > availableWidth)) {
                trySize -= 1;
                // Clamps at the minimum; text may still overflow at that size.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                testPaint.setTextSize(trySize);
            }
            // trySize was measured in pixels, so it is set in pixels.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    /** When text change, call auto resize text*/
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Before layout the width is 0, so no refit happens; onSizeChanged covers that later.
        refitText(text.toString(), this.getWidth());
    }

    /** When user change size of the TextView, call auto resize text*/
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        // Height-only changes do not refit.
        if (width != oldwidth)
            refitText(this.getText().toString(), width);
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }
}
