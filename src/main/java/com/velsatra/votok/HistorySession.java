/*
 * Builds and manages the scrolling list of chat sessions inside HomeActivity's stageBox, one row
 * per sessList record, keyed by its 64-character session title. openWindow either tears the list
 * down or, after a short delay behind a black overlay, creates the AdvancedScrollView named
 * sessionHistoryView and calls loadData. loadData pages rows out of sessList, turns each record
 * into a row with createSessionLine and appends only titles not yet in the view. Existing rows are
 * found again by title through getSessionHistoryView and getLineView, which is how markGone,
 * removeLine and star toggling reach them. HomeActivity fields such as historySessionLineCounter,
 * screenMode and currentSessionLineView are the state shared with the rest of the app.
 */
package com.velsatra.votok;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.raltavex.util.AImageView;
import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.AdvancedScrollView;
import com.raltavex.util.CommonUtil;
import com.raltavex.util.DBUtil;
import com.raltavex.util.JSONUtil;
import com.raltavex.util.SimpleCrypto;
import com.raltavex.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySession {
    /**
     * Finds a row by its session title in the current history view; returns null when either
     * argument is null or the view is not on the stage.
     */
    public static AView getLineView(String lineTitle, Context context){
        if (context == null || lineTitle == null) {
            return null;
        }

        AdvancedScrollView historyView = getSessionHistoryView(context);
        if (historyView != null) {
            return historyView.getLineWithName(lineTitle);
        }

        return null;
    }

    /**
     * Looks the history view up by its handle name among the children of HomeActivity's stageBox.
     * The context is cast to HomeActivity before any field is read, so it must be one; a null
     * windowBox also gives null.
     */
    public static AdvancedScrollView getSessionHistoryView(Context context){
        if (context == null || (HomeActivity) context == null || ((HomeActivity)context).windowBox == null){
            return null;
        }
        HomeActivity windowBox = ((HomeActivity)context);
        Object o = ViewUtil.getChildViewWithHandleName(windowBox.stageBox, "sessionHistoryView");
        if (o != null)
            return (AdvancedScrollView)o;
        return null;
    }

    /**
     * Stores the star flag in the sessList record through ControlTalkData. Titles whose length is
     * not exactly 64 are ignored, the same length rule used before a row is built.
     */
    public static void updateStared(String sessTitle, String value){
        if(sessTitle.length() != 64)
            return;
        ControlTalkData.setSessListValue(sessTitle, "stared", value);
    }

    /**
     * Builds one row from a sessList record: a star box at the left, the session count beside it,
     * and the partner name over the formatted date, plus an optional dim mask, status label and
     * bottom rule. Missing stared and sesscnt keys are computed and written back, so later loads
     * read them straight from the record. On a JSONException it returns whatever row exists at
     * that point, which is null if the failure came before the row was created.
     */
    public static AView createSessionLine(JSONObject rec, Context context, boolean removeOld){
        if (context == null || rec == null) return null;
        AView lineView = null;
        int sessCnt;
        String wePart_name, wePart_id;
        try{
            AdvancedScrollView historyView = getSessionHistoryView(context);
            HomeActivity mContext = ((HomeActivity)context);

            if (historyView == null || rec == null || mContext == null)
                return null;

            String sessTitle = rec.getString("sesstitle");
            boolean is_stared_in_rec = JSONUtil.isKeyExists(rec, "stared");
            int stared = is_stared_in_rec ? rec.getInt("stared") : 0;
            // A record without stared is shown unstarred and the stored value is set to 0, so the
            // key exists on the next load.
            if(!is_stared_in_rec){
                updateStared(sessTitle, "0");
            }

            boolean is_cnt_in_rec = JSONUtil.isKeyExists(rec, "sesscnt");
            sessCnt = is_cnt_in_rec ? rec.getInt("sesscnt") : 0;
            // Without a cached sesscnt the count comes from talkHistory rows with this title;
            // single quotes are doubled so the title stays inside the SQL string literal, and the
            // result is cached back into sessList.
            if(!is_cnt_in_rec){
                String query = "select count(*) as cnt from talkHistory where sesstitle='"+sessTitle.replace("'", "''")+"';";
                JSONArray cntRec = DBUtil.query(query);
                sessCnt = cntRec.getJSONObject(0).getInt("cnt");
                ControlTalkData.setSessListValue(sessTitle, "sesscnt", ""+sessCnt);
            }

            String removed = "" , rshare="";
            if(JSONUtil.isKeyExists(rec, "removed"))
                removed = rec.getString("removed");
            if(JSONUtil.isKeyExists(rec, "rshare"))
                rshare = rec.getString("rshare");

            // repled and date are required keys: if either is missing getString throws and the
            // method returns null, because no row has been created yet.
            String repled = rec.getString("repled");
            String wannaMsgDate = HistoryTalk.dateFormat(rec.getString("date"));
            wePart_id = ControlTalkData.getPartnerIdWithSessionTitle(sessTitle);

            wePart_name = Naming.getName(wePart_id, context);
            // The row's handle name is the session title, which getLineView, lineBox lookups and
            // changeStarStatus all rely on; titles of any other length produce no row.
            if(sessTitle.length() != 64)
                return null;
            lineView = new AView(0, 0, historyView.getWidth_(), 0, context, sessTitle, null);

            // The star box starts at 1x1 and keeps the stared value as a string in its pocket,
            // which changeStarStatus flips between 0 and 1. It is resized below once the text
            // heights are known.
            AView starBox = new AView(10,10, 1, 1, context, "starBox", ""+stared);
            starBox.setBackgroundColor(stared == 0 ? Color.BLACK : Color.YELLOW);
            lineView.addView(starBox);

            int twoLineAreaLeft = starBox.getLeft_()+starBox.getWidth_()+10;
            int twoLineAreaWidth = historyView.getWidth_() - twoLineAreaLeft;
            ATextView partNickName = new ATextView(twoLineAreaLeft, 10, twoLineAreaWidth, context, "", null);
            partNickName.setTextColor(Color.WHITE);
            // Placeholder text gives the label a measured height for the layout maths; the real
            // partner name and date are set only inside the resize branch below.
            partNickName.setString("A");
            lineView.addView(partNickName);

            ATextView msgDate = new ATextView(twoLineAreaLeft, partNickName.getTop_()+partNickName.getHeight_(), historyView.getWidth_() - twoLineAreaLeft, context, "", null);
            msgDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_SMALL);
            msgDate.setTextColor(Color.argb(127, 255, 255, 255));
            msgDate.setString("B");
            lineView.addView(msgDate);

            // The count label is first placed at the star box position and sized to its text by
            // fitWidth; it is bold only when the count is above 1.
            ATextView sessCntLabel = new ATextView(10, 10,lineView.getWidth_(), context, "sessCnt", null);
            sessCntLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_BIG);
            if(sessCnt > 1)
                sessCntLabel.setTypeface(null, Typeface.BOLD);
            sessCntLabel.setTextColor(Color.CYAN);
            sessCntLabel.fitWidth(""+sessCnt);
            lineView.addView(sessCntLabel);

            // Worked example: name height 30 and date height 20 give bottomOfStatusBox 60 (the
            // name starts at 10), lineHeight 70 and totalHeight 50, so the star box becomes 40x40
            // with top (70-40)/2 = 15.
            int bottomOfStatusBox = msgDate.getTop_()+msgDate.getHeight_();
            int lineHeight = bottomOfStatusBox + 10;
            int totalHeight = bottomOfStatusBox - 10;

            // Only when the text block is taller than the 1-pixel placeholder star does the row
            // get its final layout: the star box at 80% of the text height, centred vertically,
            // the count label 20 to its right, and both text lines moved right and narrowed.
            if(totalHeight > starBox.getWidth_()) {
                starBox.setSize((int) (totalHeight * 0.8), (int) (totalHeight * 0.8));
                starBox.setLeft_(10);

                starBox.setTop_((lineHeight - starBox.getHeight_()) / 2);
                sessCntLabel.setTop_((starBox.getTop_()) + (starBox.getHeight_() - sessCntLabel.getHeight_()) / 2);
                sessCntLabel.setLeft_(starBox.getLeft_() + starBox.getWidth_() + 20);

                // Example: star 40 wide and count label 30 wide give sessCntWidth 50 and tmpLeft
                // 110. The text labels were created at 10+1+10 = 21, so they move to 131 and lose
                // 120 of width.
                int sessCntWidth = sessCntLabel.getWidth_() + 20;
                int tmpLeft = starBox.getWidth_() + sessCntWidth + 20;

                partNickName.setString(wePart_name);
                msgDate.setString(wannaMsgDate);

                partNickName.setSize_(partNickName.getWidth_() - tmpLeft - 10, 1);
                partNickName.setLeft_(partNickName.getLeft_() + tmpLeft);
                // Setting the label's own text again re-applies it after the size change.
                partNickName.setString(partNickName.text);
                msgDate.setTop_(partNickName.getTop_() + partNickName.getHeight_());
                msgDate.setSize_(msgDate.getWidth_() - tmpLeft - 10, 1);
                msgDate.setLeft_(msgDate.getLeft_() + tmpLeft);
                msgDate.setString(msgDate.text);
                // The row height is set from the date label's bottom plus 10; the dim mask and
                // bottom rule below use this height, so they must come after it.
                lineView.setSize(lineView.getWidth_(), msgDate.getTop_() + msgDate.getHeight_() + 10);
            }

            // The star image fills the star box at whatever size it now has.
            AImageView sImage = new AImageView(0, 0, starBox.getWidth_(), starBox.getHeight_(), context, "img_star", "", "starIcon", null, null);
            sImage.setBackgroundColor(Color.TRANSPARENT);
            starBox.addView(sImage);

            // 답글 처리 완료되었으면 어둡게 보여준다.
            if(repled.equals(Const.REPLED_DONE)){
                // The mask covers the row as currently sized and is added on top of the earlier
                // children.
                AView repledMask = new AView(0, 0, lineView.getWidth_(), lineView.getHeight_(), context, "", null);
                repledMask.setBackgroundColor(Color.argb(85, 110, 110, 110));
                lineView.addView(repledMask);
            }

            // With removeOld the existing row for this title goes away just before the new one is
            // returned; loadData passes false and instead skips titles already in the view.
            if(removeOld)
                removeLine(sessTitle, context);

            // 하단 라인추가
            AView lineUnder = new AView(0, lineView.getHeight_()-1, historyView.getWidth_(), 1, context, "", null);
            lineUnder.setBackgroundColor(Color.DKGRAY);
            lineView.addView(lineUnder);

            // Tapping a row records it as HomeActivity's currentSessionLineView and opens that
            // session's talk window, passing the row's handle name, which is the session title.
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AView lineView = (AView)view;
                    HomeActivity mContext = (HomeActivity)lineView.getContext();
                    mContext.currentSessionLineView = lineView;

                    HistoryTalk.openWindow(true, lineView.getContext(), lineView.handleName);
                    return;
                }
            });

            // Tapping the star toggles it and writes the new value to sessList.
            starBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    AView starBox = (AView)view;
                    changeStarStatus(starBox, true);
                }
            });

            // A status label is added when removed or rshare is non-empty. removed takes priority
            // with caption 102; rshare shows caption 103, brighter, only when it equals 1. The
            // label is right-aligned with a 10 margin and centred vertically in the row.
            if(!removed.equals("")||!rshare.equals("") ) {
                ATextView statusLabel = new ATextView(0, 0, historyView.getWidth_(), context, "", null);
                statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_SMALL);
                statusLabel.setTextColor(Color.argb(127, 255, 255, 255));

                if(!removed.equals("")){
                    statusLabel.fitWidth(Caption.getCaption("102"));
                }else if(rshare.equals("1")){
                    statusLabel.fitWidth(Caption.getCaption("103"));
                    statusLabel.setTextColor(Color.argb(170, 255, 255, 255));
                }
                lineView.addView(statusLabel);
                statusLabel.setLeft_(historyView.getWidth_() - 10 - statusLabel.getWidth_());
                statusLabel.setTop_((lineView.getHeight_() - statusLabel.getHeight_()) / 2);
            }
        } catch (JSONException e){
            return lineView;
        }
        return lineView;
    }

    /**
     * Reads the session title from the star box's parent row and flips the pocket: "0" becomes
     * "1", and any other value becomes "0". With writeDown false only the colour and pocket change
     * and nothing is stored.
     */
    public static void changeStarStatus(AView starBox, boolean writeDown){
        String sessTitle = ((AView) starBox.getParent()).handleName;
        String changeTo = ((String) starBox.pocket).equals("0") ? "1" : "0";
        if (sessTitle.length() == 64) {
            if (writeDown) {
                updateStared(sessTitle, changeTo);
            }
            starBox.setBackgroundColor(changeTo.equals("0") ? Color.BLACK : Color.YELLOW);
            starBox.pocket = changeTo;
        }
    }

    /**
     * Swaps a row's star icon for a removed-mark image. It returns early when the row, star box or
     * star icon is missing, or when a broken image is already present, so repeated calls add the
     * image only once.
     */
    public static void markGone(String sessTitle, Context context){
        if (context == null || sessTitle == null) return;

        AView lineView = getLineView(sessTitle, context);
        if (lineView == null) return;

        AView lineBox = lineView;
        Object statusBoxTmp = ViewUtil.getChildViewWithHandleName((lineView), "starBox");
        if (statusBoxTmp == null) return;
        AView statusBox = (AView) statusBoxTmp;

        Object statusIconTmp = ViewUtil.getChildViewWithHandleName(statusBox, "starIcon");
        Object brokenTPTmp = ViewUtil.getChildViewWithHandleName(statusBox, "broken");
        if (statusIconTmp == null || brokenTPTmp != null) return;

        AImageView statusIcon = (AImageView)statusIconTmp;
        statusIcon.setVisibility(View.GONE);

        AImageView broken = new AImageView(0, 0, statusBox.getWidth_(), statusBox.getHeight_(), context, "img_mark_removed", "", "broken", null, null);
        broken.setBackgroundColor(Color.TRANSPARENT);
        statusBox.addView(broken);
    }

    /**
     * Removes the row with this title from the history view, if present, through
     * AdvancedScrollView.removeLine.
     */
    public static void removeLine(String sessTitle, Context context){
        if (context == null || sessTitle == null) return;
        AView lineView = getLineView(sessTitle, context);
        if (lineView != null) {
            AdvancedScrollView.removeLine(lineView);
        }
    }

    /**
     * Starts another load with needToFill true when the view reports that it needs more rows.
     */
    public static void checkNeedToLoadAndDo(Context context){
        AdvancedScrollView historyView = getSessionHistoryView(context);
        if (historyView != null) {
            if(historyView.isNeedToFillMore()) {
                Log.d("", "loadData - 필요로 더 로딩");
                loadData(context, true);
            }
        }
    }

    /**
     * Loads the next page of session rows into the history view. The window is computed from the
     * view's start offset and page size, shifted by historySessionLineCounter, and clipped to the
     * total sessList count. After adding rows it advances the view's page, and on the first page
     * it also creates a native ad view. A JSONException ends the load silently, and only the
     * timing log runs.
     */
    public static void loadData(Context context, boolean needToFill){
        String debugString = SimpleCrypto.randomString();{
            long startTime = System.currentTimeMillis();
            int startRow = 0;
            try {
                if (context != null) {
                    HomeActivity mContext = (HomeActivity) context;
                    AdvancedScrollView historyView = getSessionHistoryView(context);
                    if (historyView != null) {
                        // onlyDoThis marks the first page, which gets the ad and may keep loading
                        // until the view is filled.
                        boolean onlyDoThis = (historyView.getCurrentPage() == 0);
                        int lineCntToLoad;

                        // Worked example: showLine 20, counter 0, startAt 40 and total 50 give startRow
                        // 40 and 20 wanted. The overflow is 10, so 10 rows load. The clamp keeps the
                        // loop below within the rows the query returns.
                        lineCntToLoad = historyView.getShowLine() + (mContext.historySessionLineCounter * -1);
                        startRow = historyView.getStartAt() + mContext.historySessionLineCounter;
                        int countTotal = ControlTalkData.getCountOfSessList("");
                        // 전체 개수를 넘는 부분은 빼고 로딩한다.
                        int overflow = 0;
                        if (startRow + lineCntToLoad > countTotal) {
                            overflow = (startRow + lineCntToLoad) - countTotal;
                        }
                        lineCntToLoad = lineCntToLoad - overflow;

                        if (lineCntToLoad > 0) {
                            // Starred sessions come first, then newer dates; limit takes the row
                            // offset and then the row count.
                            String query = "select * from sessList order by stared desc, date desc limit " + startRow + ", " + lineCntToLoad;
                            Log.d("", "페이지:" + query);
                            JSONArray allRecsOfPage = DBUtil.query(query);
                            for (int i = 0; i < lineCntToLoad; i++) {
                                JSONObject rec = allRecsOfPage.getJSONObject(i);

                                AView newLine = createSessionLine(rec, context, false);
                                if (newLine == null)
                                    continue;
                                // Titles already keyed in lineBox are skipped, so the same record
                                // is never shown twice.
                                Object alreadyLine = historyView.lineBox.get(newLine.handleName);
                                if (alreadyLine == null)
                                    historyView.addLineBottom(newLine);
                            }

                            if (onlyDoThis) {
                                HomeActivity.createNativeAdView_(historyView, "outAd");
                            }
                            // The page count is advanced even when every row was a duplicate.
                            historyView.plusPage();

                            // A further call happens only on the first page or when a fill was
                            // requested, and only while the view still needs rows; the
                            // lineCntToLoad check above stops it once no rows remain.
                            if ((onlyDoThis || needToFill) && historyView.isNeedToFillMore()) {
                                loadData(context, true);
                            }
                        }
                    }
                }
            }
            catch (JSONException e){}
            Log.d("",""+ debugString + " - loadData - end "+startRow+" : ("+(System.currentTimeMillis() - startTime)+")");
        }
    }

    /**
     * Marks the history list button free or busy through its pocket: null means usable and
     * "working" means busy, which getIfTimeListBtnAble reads back.
     */
    public static void setTimeListBtnClickableMode(boolean onOff, Context context){
        if ((HomeActivity)context != null && ((HomeActivity)context).windowNew != null) {
            HomeActivity mContext = (HomeActivity)context;
            Object historyLstBtn = ViewUtil.getChildViewWithHandleName(mContext.windowNew, "historyLstBtn");
            if (historyLstBtn != null) {
                if (onOff)
                    ((AImageView)historyLstBtn).pocket = null;
                else
                    ((AImageView)historyLstBtn).pocket = "working";

            }
        }
    }

    /**
     * True only when the button exists in windowNew and its pocket is null.
     */
    public static boolean getIfTimeListBtnAble(Context context){
        if ((HomeActivity)context != null && ((HomeActivity)context).windowNew != null) {
            HomeActivity mContext = (HomeActivity)context;
            Object historyLstBtn = ViewUtil.getChildViewWithHandleName(mContext.windowNew, "historyLstBtn");
            if (historyLstBtn != null && ((AImageView)historyLstBtn).pocket == null){
                return true;
            }
        }
        return false;
    }

    /**
     * With next false it clears screenMode, destroys the ad view and the history view, then opens
     * the new window. With next true it shows a black overlay and defers the rest through
     * delayCode: open the box window, build the history view if it is absent, load its first page,
     * then remove the overlay.
     */
    public static void openWindow(boolean next, Context context){
        boolean isNext = next;
        if (context != null){
            AdvancedScrollView historyView = getSessionHistoryView(context);
            // The talk view reset and releaseRec run on both paths, before the branch.
            HistoryTalk.setTmpViewOfLineNull(context);

            HomeActivity mContext = (HomeActivity) context;
            mContext.releaseRec();
            if (!isNext){
                if (historyView != null) {
                    mContext.screenMode = "";
                    HomeActivity.destroyNativeAdView_(historyView);
                    historyView.suicide();
                }
                mContext.openWindow("new");
                return;
            } else {
                Handler h = new Handler(){
                    public void handleMessage(Message msg){
                        // msg.obj is the array passed to delayCode: the next flag, then the
                        // activity.
                        Object[] obj = (Object[])msg.obj;
                        HomeActivity mContext = (HomeActivity)obj[1];
                        mContext.openWindow("box");
                        if (mContext.windowBox != null) {
                            Context vContext = mContext.windowBox.getContext();
                            AdvancedScrollView historyView = getSessionHistoryView(vContext);
                            // The list button is marked usable again before the view is built.
                            HistorySession.setTimeListBtnClickableMode(true, vContext);
                            int cntOfList;

                            cntOfList = ControlTalkData.getCountOfSessList("");
                            // With no sessions a toast is shown instead of an empty list; an
                            // existing history view is left as it is and not reloaded.
                            if (cntOfList > 0) {
                                if (historyView == null) {
                                    int tmpY = mContext.windowBox.getTop_();

                                    mContext.screenMode = "all_history";
                                    // The line counter is reset so loadData starts from the new
                                    // view's own start offset.
                                    mContext.historySessionLineCounter = 0;

                                    Log.d("", "오헐1!");
                                    historyView = new AdvancedScrollView(0, tmpY, mContext.windowBox.getWidth_(), mContext.windowBox.getHeight_(), vContext, "sessionHistoryView", null, Const.scrollViewGroupSize, Const.allShowLinePartners, false);
                                    historyView.setBackgroundColor(Color.BLACK);
                                    mContext.stageBox.addView(historyView);

                                    // Reaching the bottom of the scroll calls loadMore; reaching
                                    // the top does nothing.
                                    historyView.setReachedBottomAndTop(new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            AdvancedScrollView scr = (AdvancedScrollView)((Object[])msg.obj)[0];
                                            Context mContext = scr.getContext();
                                            int yOffset = msg.what;
                                            if (msg.what == AdvancedScrollView.SCROLLMODE_TOP){
                                            } else if ( msg.what == AdvancedScrollView.SCROLLMODE_BOTTOM){
                                                Log.d("", "onDraw- bottom");
                                                loadMore(mContext);
                                            }
                                        }
                                    });
                                    // needToFill is false, but this is the first page, so loadData
                                    // still keeps loading while the view needs filling.
                                    loadData(vContext, false);
                                }
                            } else {
                                CommonUtil.toast(Caption.getCaption("72"), vContext);
                            }
                        }
                        ViewUtil.removeBlackScreen(mContext.stageBox, "cb_sxx");
                    }
                };
                ViewUtil.createBlackScreen(mContext.stageBox, 70, "cb_sxx", Caption.getCaption("70"));
                CommonUtil.delayCode(h, 50, new Object[]{next, mContext});
            }
        }
    }

    /**
     * Shows a black overlay and defers loadData through delayCode. The handler gets the activity
     * as msg.obj, loads through stageBox's context and then removes that same overlay.
     */
    public static void loadMore(Context context){
        if (context != null){
            AdvancedScrollView historyView = getSessionHistoryView(context);
            if (historyView != null) {
                HomeActivity mContext = (HomeActivity)context;
                Handler h = new Handler(){
                    public void handleMessage(Message msg){
                        HomeActivity mContext = (HomeActivity)msg.obj;
                        if (mContext.stageBox != null) {
                            loadData(mContext.stageBox.getContext(), false);
                            ViewUtil.removeBlackScreen(mContext.stageBox, "cb_sxvx");
                        }
                    }
                };
                ViewUtil.createBlackScreen(mContext.stageBox, 70, "cb_sxvx", Caption.getCaption("71"));
                CommonUtil.delayCode(h, 1, mContext);
            }
        }
    }

    /**
     * Stacks three areas vertically. Index 1 puts the ad at the top, then the ad wall, then
     * windowBox; any other index reverses the order, with windowBox first. Example: with ad height
     * 50 and wall height 10, index 1 puts the wall at 50 and windowBox at 60.
     */
    public static void upsideOfViewDown_(Context context, int index){
        HomeActivity mContext = (HomeActivity) context;
        if (index == 1){
            mContext.areaAd.setTop_(0);
            mContext.areaAdWall.setTop_(mContext.areaAd.getTop_()+mContext.areaAd.getHeight_());
            mContext.windowBox.setTop_(mContext.areaAdWall.getTop_()+mContext.areaAdWall.getHeight_());
        } else{
            mContext.windowBox.setTop_(0);
            mContext.areaAdWall.setTop_(mContext.windowBox.getTop_()+mContext.windowBox.getHeight_());
            mContext.areaAd.setTop_(mContext.areaAdWall.getTop_()+mContext.areaAdWall.getHeight_());
        }
    }
}
