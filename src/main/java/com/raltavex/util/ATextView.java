/*
 * A TextView that wraps its own text to a stored width, then sets its height from the line count,
 * passing left, top, width and height to ViewUtil.setSizeAxisOf. setString, which fitWidth also
 * reaches, works out a spacing extra and calls effectText. effectText wraps either with
 * Paint.breakText through break_Text or character by character through splitTextFitOnWidth, chosen
 * by Const.DONUSEFONTSIZECACHE. The character path can store character widths in the static
 * cacheArea, which all instances share, keyed by idForSizeCache. noExpandHeight limits the result
 * to one line.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.velsatra.votok.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class ATextView extends TextView {

    /**
     * A JSON map from URL-encoded id-plus-character keys to measured widths. The first constructor
     * that runs while Const.DONUSEFONTSIZECACHE is false creates it, and nothing here clears it.
     */
    public static JSONObject cacheArea = null;
    public static String cacheAreaHash;
    /**
     * The key prefix for cacheArea. While it is null, splitTextFitOnWidth measures every character
     * and caches nothing.
     */
    public String idForSizeCache = null;
    public boolean init;
    private int width, height;
    private int top;
    private int left;
    public Object pocket;
    public String handleName;
    public String text;
    private boolean noexpand;

    /**
     * Nothing is passed to ViewUtil.setSizeAxisOf yet, and height stays 0 until setString,
     * fitWidth or setSize_ runs.
     */
    public ATextView(int left, int top, int width, Context context, String handleName, Object pocket) {
        super(context);

        this.width = width;

        this.top = top;
        this.left = left;

        this.pocket = pocket;
        this.handleName = handleName == null ? "" : handleName;
        this.noexpand = false;
        this.init = false;


        if (Const.DONUSEFONTSIZECACHE == false && ATextView.cacheArea == null) {
            ATextView.cacheArea = new JSONObject();
        }

        setTextSize(TypedValue.COMPLEX_UNIT_DIP , Const.FONTSIZE_MIDDLE);
    }


    public void setAlignCenter() {
        setGravity(Gravity.CENTER);
    }

    public void setAlignRight() {
        setGravity(Gravity.RIGHT);
    }

    // Extra width added per character when measuring text
    public static int letterSpace() {
        return 1;
    }

    public void fitWidth(String text) {
        if (text != null) {
            this.text = text;
        }

        Paint textPaint = getPaint();
        int size = ViewUtil.dsize((int)Math.ceil(textPaint.measureText(this.text)));
        // Measured width plus letterSpace() per character: 99.2 rounds up to 100 before dsize, and 5
        // characters add 5. A null argument keeps the previous text, which must already be set.
        setSize(size + ( this.text.length() * letterSpace() ), this.getHeight_());
        this.setString(this.text);
    }

    public void setString(String text) {

        this.text = text;

        Rect r1 = new Rect();
        getPaint().getTextBounds("a", 0, 1, r1);
        // The gap between the line height and the height of an "a" glyph, added once to the total
        // height. A line height of 40 with an "a" 20 high gives 20.
        int mNumberDif = (getLineHeight() - (r1.bottom -r1.top));

        this.effectText(text, getLineHeight(), mNumberDif);
    }

    /**
     * First scales width from code units to pixels: with Const.screenWidth 1080,
     * Const.screenCodeWidth 720 and width 300, wd is 450. Each paragraph is cut into the longest
     * prefixes that breakText fits into wd, each followed by a newline, and the result is trimmed.
     * So blank paragraphs add no lines, and empty text returns an empty string.
     */
    public String break_Text(Paint paint, String text, int width) {
        int wd = ((Const.screenWidth * width) / Const.screenCodeWidth);

        String new_txt = "";
        if (text.length() > 0) {
            StringBuilder line = new StringBuilder();
            String[] paragraphs = text.split("\n");
            for (int i = 0; i < paragraphs.length; i++) {
                String paragraph = paragraphs[i];
                int numberOfChars;
                do {
                    numberOfChars = paint.breakText(paragraph, true, wd, null);
                    if (numberOfChars > 0) {
                        line.append(paragraph.substring(0, numberOfChars));
                        line.append("\n");
                        paragraph = paragraph.substring(numberOfChars);
                    }
                }
                while (numberOfChars > 0);
            }
            new_txt = line.toString().trim();
        }
        return new_txt;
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

    public void setLeft_(int left) {
        this.left = left;
        affectSizeAxis();
    }

    public void setTop_(int top) {
        this.top = top;
        affectSizeAxis();
    }


    public void noExpandHeight(boolean f) {
        this.noexpand = f;
    }


    /**
     * The height parameter is the line height, not the view height. The view is first shrunk to
     * height 1 and its position reapplied. Then the text is wrapped and set, and the height
     * becomes dsize(lineHeight * lines + mNumberDif): 3 lines at 40 with a gap of 20 give
     * dsize(140).
     */
    private void effectText(String text, int height, int mNumberDif) {
        int resultint = 1;

        this.setSize(this.width, 1);
        this.setTop_(this.top);
        this.setLeft_(this.left);



        String result = "";

        if (Const.DONUSEFONTSIZECACHE) {
            result = break_Text(this.getPaint(), this.text, this.getWidth_());
            if (this.noexpand) {
                if (result.indexOf("\n") != -1) {
                    String[] paragraphs = result.split("\n");
                    result = paragraphs[0] + "\n";
                }
            }
        } else {
            String[] paragraphs = text.split("\n");
            for (int i = 0; i < paragraphs.length; i++) {
                String r = splitTextFitOnWidth(this.width, this, paragraphs[i]);
                result += r + "\n";
                if (this.noexpand) {
                    // Pushing i past the end stops the loop after the first paragraph when
                    // noexpand is set.
                    i = paragraphs.length * 2;
                }
            }
        }



        // String.split drops trailing empty strings, so the final newline adds no line: "ab\ncd\n"
        // counts as 2.
        String[] lines = result.split("\n");
        resultint = lines.length;

        String resulttext = result.trim();
        if (this.noexpand) {
            resultint = 1;
        }

        if (this.noexpand) {
            if (resulttext.length() == 0) {

            } else {
                resulttext = lines[0].trim();
            }
        }
        this.setText(resulttext);

        this.setSize(this.width, ViewUtil.dsize(height * resultint + mNumberDif));
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        affectSizeAxis();
    }


    public void setSize_(int width, int height) {
        this.width = width;
        this.height = height;
        affectSizeAxis();
    }



    private void affectSizeAxis() {
        ViewUtil.setSizeAxisOf(this, this.left, this.top, this.width, this.height);
    }

    public void suicide() {
        ViewUtil.removeView_(this);
    }



    /**
     * Breaks one paragraph where the running width, each character's width plus letterSpace(), exceeds
     * width. The overflowing character starts the next line: with width 100 and 31 per character,
     * the fourth reaches 124, so the first line holds 3.
     */
    private String splitTextFitOnWidth(int width, ATextView targetView, String targetText) {
        String cacheId = this.idForSizeCache;

        if (Const.DONUSEFONTSIZECACHE == true) {
            cacheId = null;
        }

        // Cache keys are idForSizeCache, an underscore and the character, URL-encoded. The cache
        // is bypassed entirely when Const.DONUSEFONTSIZECACHE is true.
        String idForSizeCache = cacheId != null ? cacheId + "_" : cacheId;

        Rect boundsText = new Rect();
        Paint textPaint = targetView.getPaint();

        int letterSpace = ATextView.letterSpace();
        String resultText = "";
        String cacheKey = "";
        String splitText = "";
        int i = 0;
        int widthNumber = 0;
        for (int j = 0; j < targetText.length(); j++) {
            splitText = targetText.charAt(j) + "";
            cacheKey = idForSizeCache != null ? StringUtil.getURLEncode(idForSizeCache + splitText): "";
            int letterWidth = -1;
            if (idForSizeCache != null) {
                try {
                    // A missing key throws JSONException, which leaves letterWidth at -1, so the
                    // character is measured below and then stored.
                    letterWidth = ATextView.cacheArea.getInt(cacheKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (letterWidth == -1) {
                textPaint.getTextBounds(splitText, 0, splitText.length(), boundsText);
                letterWidth = ViewUtil.dsize((int)textPaint.measureText(splitText));

                if (idForSizeCache != null) {
                    try {
                        ATextView.cacheArea.put(cacheKey, letterWidth);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            widthNumber += letterWidth + letterSpace;

            if (width < widthNumber) {

                String subString = targetText.substring(i, j);

                resultText += subString + "\n";
                i = j;
                // The new line starts with the character that overflowed, so its width starts the
                // running total.
                widthNumber = letterWidth + letterSpace;
            }
        }



        // Adds the characters after the last break. Only empty text skips this, because i
        // otherwise stays below the length.
        if (i != targetText.length()) {
            String subString = targetText.substring(i,targetText.length());

            resultText += subString + "\n";
        }

        resultText = resultText.trim();



        // When trimming leaves nothing, as with a paragraph of only spaces, the untrimmed
        // paragraph is returned.
        if (resultText.equals("")) {
            resultText = targetText;
        }

        return resultText;
    }
}
