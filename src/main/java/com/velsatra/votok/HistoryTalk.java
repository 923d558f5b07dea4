/*
 * Builds and drives the talk history screen for one session inside HomeActivity's stage: a scroll
 * view found by the handle "talkHistoryView", holding a control bar, an ad, a notice box and one
 * row per talkHistory record. openWindow creates that view and calls loadData. loadData pages
 * records out of the local database, newest date first, and appends rows built by createTalkLine;
 * reaching the bottom calls loadMore, which loads the next page behind a wait screen. The scroll
 * view's pocket holds the session title and its pocketExtend holds the row whose voice is playing;
 * the row click handler, resetPlayCursor, refreshStatusLength and changeStatusOfPlayButtonOnList
 * all share that row. Most methods cast the given Context to HomeActivity, so they must receive
 * that activity.
 */
package com.velsatra.votok;

import android.content.Context;
import android.graphics.Color;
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
import com.raltavex.util.FButton;
import com.raltavex.util.ViewUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers with no fields; every piece of shared state lives on the scroll view
 * (pocket, pocketExtend) or on the HomeActivity.
 */
public class HistoryTalk {
	
	//문자열로 인자 찾아서 Line View리턴
	public static AView getLineView(String seq, AdvancedScrollView v) {
		// Row handle names are built as seq + "_" + session title in createTalkLine, so this
		// rebuilds the same key from the current session title; with an empty title the key ends
		// in "_".
		if(v == null || seq == null) return null;
		return v.getLineWithName(seq + "_" + getCurrentSessionTitle(v.getContext()));
	}
	
	//AdvancedScrollView
	public static AdvancedScrollView getTalkHistoryView(Context c) {
		// A null result means the history window is not open: there is no stage box, or the stage
		// has no child named "talkHistoryView". Callers use this as their open/closed test.
		if(c != null) {
			HomeActivity a = (HomeActivity)c;
			if(a.stageBox != null) {
				Object v = ViewUtil.getChildViewWithHandleName(a.stageBox, "talkHistoryView");
				if(v != null) return (AdvancedScrollView)v;
			}
		}
		return null;
	}
	
	
	//yyyy.MM.dd.HH.mm.ss 형식에서 일과 HH:mm만 표시
	public static String dateFormat(String date) {
		// Splits on literal dots and accepts exactly six fields; fields 2, 3 and 4 are used. For
		// example, third field "05", fourth "13" and fifth "07" give "05" + caption 116 + "
		// 13:07". Null, empty, five or seven fields all give "-".
		String ret = "";
		if(date != null && !date.equals("")) {
			String[] d = date.split("\\.");
			if(d.length == 6) ret = d[2] + Caption.getCaption("116") + " " + d[3] + ":" + d[4];
		}
		if(ret.equals("")) return "-";
		return ret;
	}
	
	
	
	
	/**
	 * Returns a full-width row handle-named seq_sesstitle for one talkHistory record. It returns
	 * null when the context or data is null, when the history view is absent, or when sesstitle,
	 * seq, sender or date is missing, because that JSONException is caught before the row is
	 * created. The last two parameters are passed through by loadData.
	 */
	public static AView createTalkLine(JSONObject data, Context c, int agrs, int autoAgreeShare) {
		AImageView xbox = null;
		AView aa = null;
		if(c != null && data != null) {
			try {
				
				
				//대상이 될 메인 뷰를 가져온다.
				AdvancedScrollView v = getTalkHistoryView(c);
				
				if(v != null) {
					
					//세션제목
					String sesstitle = data.getString("sesstitle");
					
					
					//세션순번
					String seq = data.getString("seq");
					
					
					//발신자
					String sender = data.getString("sender");
					//이름
					String name = Naming.getName(sender, c);
					//날짜
					String date = dateFormat(data.getString("date"));
					
					
					
					
					
					
					//전체 형태 리턴할 뷰
					aa = new AView(0, 0, v.getWidth_(), 0, c, seq + "_" + sesstitle, null);
					
					// The row starts with height 0; its real height is set only when the text
					// block is measured below.
					aa.setBackgroundColor(Color.BLACK);
					
					//플레이 박스
					int gap = 10;
					// The play box starts 1x1 at (gap, gap) and is grown below into a square as
					// tall as the name and date text.
					AView anibox = new AView(gap, gap, 1, 1, c, "anibox", null);
					anibox.setBackgroundColor(Color.TRANSPARENT);
					aa.addView(anibox);
					
					//이름 하나만 처리해놓고 다른 건 위치만 변경 - 시작
					
					//이름
					int boxStartLeft = anibox.getLeft_() + anibox.getWidth_() + gap;
					// Text starts right of the play box: boxStartLeft = 10 + 1 + 10 = 21. The
					// placeholder strings "A" and "B" give one-line heights to measure before the
					// real text is set.
					ATextView tname = new ATextView(boxStartLeft, gap, v.getWidth_() - boxStartLeft, c, "", null);
					tname.setTextColor(Color.LTGRAY);
					tname.setString("A");
					aa.addView(tname);
					
					
					//날짜
					ATextView tdate = new ATextView(boxStartLeft, tname.getTop_() + tname.getHeight_(), v.getWidth_() - boxStartLeft, c, "", null);
					tdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_SMALL);
					tdate.setTextColor(Color.DKGRAY);
					tdate.setString("B");
					aa.addView(tdate);
					
					
					
					
					
					//텍스트 높이가 anibox보다 크면 anibox를 키우고 텍스트 위치를 재조정한다.
					int tmpHeightOfText = (tdate.getTop_() + tdate.getHeight_()) - gap;
					// Text height is measured from the top gap to the date's bottom. While the box
					// is still 1 px wide, any taller text enters here; e.g. a height of 60 gives
					// gapgap 59 and a 60x60 box.
					if(tmpHeightOfText > anibox.getWidth_()) {
						
						//배경 키움
						int gapgap = tmpHeightOfText - anibox.getWidth_();
						// Width and height grow by the same amount, and both started at 1, so the
						// box stays square.
						anibox.setSize(anibox.getWidth_() + gapgap, anibox.getHeight_() + gapgap);
						
						sender.equals(Account.getDeviceId());
						
						//공유 버튼
						xbox = new AImageView(gap, gap + gap, anibox.getWidth_() - (gap + gap), anibox.getHeight_() - (gap + gap), c, "img_share_disable", "", "shareBtn", null, null);
						xbox.setBackgroundColor(Color.TRANSPARENT);
						aa.addView(xbox);
						xbox.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
								CommonUtil.toast(Caption.getCaption("139"), v.getContext());
						    }
						});
						
						// The play box is moved so that it starts at the share button's right
						// edge.
						anibox.setLeft_(xbox.getLeft_() + xbox.getWidth_());
						
						
						// New text offset: gapgap plus the share button's right edge. It is added
						// to each text view's left and subtracted from its width.
						boxStartLeft = gapgap + (xbox.getLeft_() + xbox.getWidth_());
						
						
						// The real name and date replace the placeholders only inside this branch.
						tname.setString(name);
						tdate.setString(date);
						
						
						
						
						//이름 재세팅
						tname.setSize_(tname.getWidth_() - boxStartLeft - gap, 1);
						tname.setLeft_(tname.getLeft_() + boxStartLeft);
						tname.setString(tname.text);//뷰 사이즈 변경하면 반드시 텍스트를 다시 세팅해야 된다.
						
						//날짜 재세팅
						tdate.setTop_(tname.getTop_() + tname.getHeight_());
						// The date top follows the name's bottom again, because rewrapping the
						// name at its narrower width can change its height.
						tdate.setSize_(tdate.getWidth_() - boxStartLeft - gap, 1);
						tdate.setLeft_(tdate.getLeft_() + boxStartLeft);
						tdate.setString(tdate.text);//뷰 사이즈 변경하면 반드시 텍스트를 다시 세팅해야 된다.
						
						
						
						//전체 라인 높이 재갱신
						aa.setSize(aa.getWidth_(), tdate.getTop_() + tdate.getHeight_() + gap);
						
					}//if end
					
					
					
					
					
					//본인이 보낸 경우 텍스트를 왼쪽에 붙이고 우측 정렬
					if(sender.equals(Account.getDeviceId())) {
						// For a message this device sent, the text moves to the left edge and is
						// right-aligned, the play box sits right of the name block, and the share
						// button is pinned to the row's right edge.
						tname.setLeft_(gap);
						tdate.setLeft_(gap);
						anibox.setLeft_(tname.getLeft_() + tname.getWidth_() + gap);

						tname.setAlignRight();
						tdate.setAlignRight();
						//공유 버튼이 있으면 우측에 붙여놓기
						if(xbox != null) xbox.setLeft_(aa.getWidth_() - (xbox.getWidth_() + gap));
					}
					
					
					//이름, 날짜 재세팅 -끝
					
					
					//재생바
					AView aniStatus = new AView(gap, gap, anibox.getWidth_() - gap - gap, anibox.getHeight_() - gap - gap, c, "statusView", null);
					// Semi-transparent red progress bar, hidden until playback starts;
					// refreshStatusLength drives its width. getAniRelatedView finds it by the
					// handle "statusView", so renaming the handle breaks that lookup.
					aniStatus.setBackgroundColor(Color.argb(170, 255, 73, 67));
					aniStatus.setVisibility(View.GONE);
					anibox.addView(aniStatus);
					
					
					// play1 is the idle icon and play2, hidden at first, is the playing icon. The
					// row click handler treats a GONE play1 as "this row is playing".
					AImageView play1 = new AImageView(gap, gap, anibox.getWidth_() - gap - gap, anibox.getHeight_() - gap - gap, c, "img_play_ani", "", "play1", null, null);
					play1.setBackgroundColor(Color.TRANSPARENT);
					anibox.addView(play1);
					
					
					AImageView play2 = new AImageView(gap, gap, anibox.getWidth_() - gap - gap, anibox.getHeight_() - gap - gap, c, "img_playx_ani", "", "play2", null, null);
					play2.setBackgroundColor(Color.TRANSPARENT);
					play2.setVisibility(View.GONE);
					anibox.addView(play2);
					
					
					
					
					
					//플레이 라인 구성 - end
					
					
					
					
					
					//라인
					AView line = new AView(0, aa.getHeight_() - 1, v.getWidth_(), 1, c, "", null);
					// The divider is placed at the row's height minus 1, so it must be created
					// after the row's final resize.
					line.setBackgroundColor(Color.DKGRAY);
					aa.addView(line);
					
					
					
					
					
					// A tap on a playing row only stops playback. Otherwise the tap parses seq and
					// the session from the handle name, loads that record, makes this row the play
					// cursor and starts its voice file.
					aa.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	AView a = (AView)v;
					    	
					    	HomeActivity activity = (HomeActivity)v.getContext();

					    	
					    	Object tmpViewOfStatus = getAniRelatedView("statusView", a);
					    	Object tmpViewOfPlay1 = getAniRelatedView("play1", a);
					    	Object tmpViewOfPlay2 = getAniRelatedView("play2", a);
					    	
					    	
					    	//재생 관련 뷰가 모두 있을 경우
					    	if(tmpViewOfStatus != null && tmpViewOfPlay1 != null && tmpViewOfPlay2 != null) {
					    		
					    		if(((AImageView)tmpViewOfPlay1).getVisibility() == View.GONE) {//재생중
					    			activity.releaseRec();
					    			return;
					    		}
					    		
					    		
					    		try {
						    		// The split must give exactly two parts, so a session title
						    		// containing "_" gives more parts and the tap does nothing.
						    		if(a.handleName.indexOf("_") > -1) {
						    			String[] spl = a.handleName.split("_");
						    			if(spl.length == 2) {

						    				//문서번호
						    				String seq = spl[0];
						    				
						    				//세션명
						    				String sesstitle = spl[1];
						    				
						    				//세션 내역 개수 확인
						    				int cntOfSessList = ControlTalkData.getCountOfSessList(sesstitle);
						    				
						    				// When the session's sessList count is zero, a caption
						    				// 74 toast is shown instead of playing.
						    				if(cntOfSessList > 0) {

						    					
						    					//레코드 데이터 가져온다.
						    					JSONArray recData = DBUtil.query("select * from talkHistory where seq=\"" + seq.replace("\"", "\"\"") + "\";");
												
												// Takes the first row for the seq; an empty result
												// throws a JSONException, which is caught and
												// ignored.
												JSONObject recObj = recData.getJSONObject(0);
												
												String fname = recObj.getString("message");
												
												String firstMsg = recObj.getString("firstmsg");
												
												AdvancedScrollView boss = HistoryTalk.getTalkHistoryView(v.getContext());
												
												
												// Stops any current playback and clears the old
												// cursor before this row is stored; doing it after
												// the assignment would erase the new cursor.
												resetPlayCursor(a.getContext());
												
												
												boss.pocketExtend = a;
												
												
												// Only a firstmsg value of "1" is passed on; any
												// other value becomes the empty string.
												Core.playVoice(a.getContext(), activity.voiceUrl(fname), firstMsg.equals("1") ? firstMsg : "");
						    					
						    				} else {
						    					CommonUtil.toast(Caption.getCaption("74"), a.getContext());
						    				}
						    			}
						    		}
					    		} catch (JSONException e) {
					    			
					    		}
					    		
					    		
					    	}
					    	
					    }
					});
					
					
				}
			} catch (JSONException e) {}
		}
		return aa;
	}
	
	
	
	//유의사항 표시창 생성
	public static AView cautionBox(Context c) {
		// Builds the notice box shown once on the first page; it returns null without a context or
		// an open history view.
		AView r = null;
		
		if(c!=null) {
			//AdvancedScrollView view
			AdvancedScrollView v = HistoryTalk.getTalkHistoryView(c);
			if(v != null) {
				
				// Faint white background over the black list; the handle name "gggafdfdsff" is not
				// looked up anywhere in this class.
				r = new AView(0, 0, v.getWidth_(), 0, c, "gggafdfdsff", null);
				r.setBackgroundColor(Color.argb(20, 255, 255, 255));
				
				
				
				//여백
				int gap = v.getWidth_() / 50;
				// Margins scale with the view width: gap = width / 50, so 500 px gives 10 px on
				// every side.
				ATextView cautionText = new ATextView(gap, gap, v.getWidth_() - (gap * 2), c, "", null);
				cautionText.setTextColor(Color.argb(120, 255, 255, 255));
				r.addView(cautionText);
				
				
		    	cautionText.setLeft_(cautionText.getLeft_());
		    	cautionText.setTextSize(10);
		    	// Fixed notice text in three paragraphs separated by newlines; it is set before
		    	// the resize below so that its wrapped height is known.
		    	cautionText.setString("□ 성매매는 불법이며 성을 파는 사람, 성을 사는 사람, 성매매를 알선•권유•유인•강요하는 사람 또는 성매매 목적의 인신매매를 한 사람은 법에 따라 형사처벌을 받을 수 있습니다.\n□ 장애 아동•청소년 간음•추행, 아동•청소년 성매수 및 그 알선영업•유인•권유•강요 등의 행위를 한 사람을 수사기관에 신고하여 기소(기소유예)된 경우 신고한 사람은 여성가족부장관으로부터 포상금을 지급받을 수 있습니다.\n□ 범죄단체•집단이 개입된 성매매알선 등 행위 및 성매매 목적의 인신매매를 한 사람을 수사기관에 신고하여 기소(기소유예)된 경우 신고한 사람은 관할 지방검찰청검사장(지방검찰청 지청장을 포함합니다)으로부터 보상금을 지급받을 수 있습니다.");
		    			
		    	
				//전체 뷰 사이즈 재갱신
				r.setSize(r.getWidth_(), cautionText.getHeight_() + (gap * 2));
				
				
				
				
			}
		}
		
		return r;
	}
	
	
	//재생중인 라인의 재생바 길이 갱신
	public static void refreshStatusLength(Context c) {
		// Updates the bar only when the history view, the activity's rec_player and a playing row
		// all exist; otherwise it does nothing.
		if(c!=null) {
			//상위 컨테이너
			HomeActivity h = (HomeActivity)c;
			
			AdvancedScrollView boss = HistoryTalk.getTalkHistoryView(c);
			
			
			if(boss!=null && h.rec_player != null && boss.pocketExtend != null) {
				Object tmpViewOfStatus = getAniRelatedView("statusView", (AView)boss.pocketExtend);
				Object tmpViewOfPlay2 = getAniRelatedView("play2", (AView)boss.pocketExtend);
				
	    		if(tmpViewOfStatus != null && tmpViewOfPlay2 != null) {
	    			AImageView playBox = (AImageView)tmpViewOfPlay2;
					AView f = (AView)tmpViewOfStatus;
					//상태바
					
					int max = h.rec_player.getDuration();
					int cur = h.rec_player.getCurrentPosition();
					
					
					// Scales the bar's height by the elapsed fraction. The multiplication comes
					// before the division so integer math keeps the fraction: height 40, position
					// 3000, duration 6000 gives 20. The result is capped at play2's width.
					int len = (f.getHeight_() * cur) / max;
					f.setSize(len > playBox.getWidth_() ? playBox.getWidth_() : len, f.getHeight_());
	    		}
			}
			
			
		}
	}
	
	
	//재생버튼 상태 변경 ( 재생시작/재생중지 )
	public static void changeStatusOfPlayButtonOnList(boolean start, Context c) {
		// Acts on the current play cursor row only. start=true hides play1, shows play2 and resets
		// the bar to width 0; false restores the idle icons and hides the bar.
		if(c!=null) {
			AdvancedScrollView f = getTalkHistoryView(c);
			if(f != null) {

		    	
		    	if(f.pocketExtend != null) {

		    		Object tmpViewOfStatus = getAniRelatedView("statusView", (AView)f.pocketExtend);
		    		Object tmpViewOfPlay1 = getAniRelatedView("play1", (AView)f.pocketExtend);
		    		Object tmpViewOfPlay2 = getAniRelatedView("play2", (AView)f.pocketExtend);
					
		    		if(tmpViewOfStatus != null && tmpViewOfPlay1 != null && tmpViewOfPlay2 != null) {
		    			if(start) {
		    				((AImageView)tmpViewOfPlay1).setVisibility(View.GONE);
		    				((AImageView)tmpViewOfPlay2).setVisibility(View.VISIBLE);
		    				
		    				AView statusBar = (AView)tmpViewOfStatus;
		    				
		    				statusBar.setVisibility(View.VISIBLE);
		    				statusBar.setSize(0, statusBar.getHeight_());
		    				
		    			} else {
		    				((AImageView)tmpViewOfPlay1).setVisibility(View.VISIBLE);
		    				((AImageView)tmpViewOfPlay2).setVisibility(View.GONE);
		    				((AView)tmpViewOfStatus).setVisibility(View.GONE);
		    			}
		    		}
		    	}
			}

		}
	}
			
			
			
	/**
	 * Two-level lookup: from the row to its "anibox" child, then to the child with the target
	 * handle. It returns null when either level is missing, and callers cast the result.
	 */
	public static Object getAniRelatedView(String targetId, AView line) {
		if(line != null && targetId != null) {
			
			//플레이 관련 상자 가져와서 그안에 뷰 검색한다.
			Object tmpViewOfAniBox = ViewUtil.getChildViewWithHandleName(line, "anibox");
			if(tmpViewOfAniBox!=null) {
				AView taniBox = (AView)tmpViewOfAniBox;
				//해당뷰 탑재
				return ViewUtil.getChildViewWithHandleName(taniBox, targetId);
			}
			
		}
		return null;
	}
	
	
	//토크내역 다음 페이지 로드
	public static void loadMore(Context c) {
		// Runs only while the history view is open. It shows the wait screen keyed "cb_sxvx", then
		// hands the activity to delayCode as the message object. The handler loads one more page
		// without fill-more recursion and removes the screen by the same key.
		if(c != null) {
			if(getTalkHistoryView(c)!=null) {
				HomeActivity a = (HomeActivity)c;
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message m) {
						HomeActivity a = (HomeActivity)m.obj;
						if(a != null && a.stageBox != null) {
							loadData(a.stageBox.getContext(), false);
							//대화창 검은막 삭제 ( 데이터 로딩 대기용 )
							ViewUtil.removeBlackScreen(a.stageBox, "cb_sxvx");
						}
					}
				};
				
				//대화창 검은막 띄움 ( 데이터 로딩 대기용 )
				ViewUtil.createBlackScreen(a.stageBox, 70, "cb_sxvx", Caption.getCaption("71"));
				CommonUtil.delayCode(h, 1, a);
				
			}
		}
	}
	
	
	
	//현재 스코롤뷰에서 관리하는 세션제목 가져오기
	public static String getCurrentSessionTitle(Context c) {
		// Returns "" when there is no context, no open view or no pocket; callers compare with ""
		// to mean "no open session".
		String r = "";
		if(c!=null) {
			AdvancedScrollView l = getTalkHistoryView(c);
			if(l != null && l.pocket != null) return (String)l.pocket;
		}
		return r;
	}

	
	
	//SESSLIST COLUMN값 하나 가져오기
	public static int getSessListCnt(String sesstitle) {
		// Reads sesscnt from the first matching sessList row; single quotes in the title are
		// doubled so it stays inside the literal. It returns -1 when no row or no column is found.
		try {
			JSONArray dataRow = DBUtil.query("select sesscnt from sessList where sesstitle = '" + String.valueOf(sesstitle).replace("'", "''") + "';");
			JSONObject data = dataRow.getJSONObject(0);
			return data.getInt("sesscnt");
		} catch (JSONException e) {
			return -1;
		}
	}
	
	//스타표시 -유무
	public static int getSessListStared(String sesstitle) {
		// Same lookup for the stared column, but 0 (no star) is the fallback when the row or
		// column is missing.
		try {
			JSONArray dataRow = DBUtil.query("select stared from sessList where sesstitle = '" + String.valueOf(sesstitle).replace("'", "''") + "';");
			JSONObject data = dataRow.getJSONObject(0);
			return data.getInt("stared");
		} catch(JSONException e) {
			return 0;
		}
	}
	
	
	
	//내역최상단 별 모양 변경
	public static void changeStarBoxOnControlPannel(AView box, int arycnstat) {
		//값 변경
		if(box != null) {
			// The box needs children named "on" and "off". Both are hidden first, then exactly one
			// is shown: 0 shows off and any other value shows on.
			AImageView on = (AImageView)ViewUtil.getChildViewWithHandleName(box, "on");
			AImageView off = (AImageView)ViewUtil.getChildViewWithHandleName(box, "off");
			
			on.setVisibility(View.GONE);
			off.setVisibility(View.GONE);
			
			//0이면 빈 별
			if(arycnstat == 0) {
				off.setVisibility(View.VISIBLE);
			} else {
				on.setVisibility(View.VISIBLE);
			}
		    
			//현재상태 저장
			box.pocket = "" + arycnstat;
		}
		
	}
	
	

	//대화히스토리 상단 컨트롤바 생성
	public static void createControlPannelOnTalkHistoryView(AdvancedScrollView v, JSONObject data, int agrs, int autoAgreeShare) {
		// Adds the session's top bar. With wh = width / 7 (700 px gives wh 100), the bar is wh +
		// 20 tall, the back button is at the left, and at width - (wh + gap) * k sit remove (k=1),
		// star (2), report (3) and reply (4). The background color comes from
		// userColor(sesstitle).
		if(v != null && data != null) {
			try {
				Context c = v.getContext();
				HomeActivity a = (HomeActivity)c;
				
				String sesstitle = (String)v.pocket;
				
				int gap = 10;
				
				//컨트롤바 전체
				int wh = v.getWidth_() / 7;
				AView controlPannel = new AView(0, 0, v.getWidth_(), wh + (gap * 2), c, "", null);
				controlPannel.setBackgroundColor(a.userColor(sesstitle));
				v.addLineBottom(controlPannel);
				
				//뒤로가기 버튼
				AImageView backBtn = new AImageView(gap, gap, wh, wh, c, "img_back", "", "", null, null);
				backBtn.setBackgroundColor(Color.TRANSPARENT);
				controlPannel.addView(backBtn);
				backBtn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
						//대화내역창 닫기
				    	HomeActivity a = (HomeActivity)v.getContext();
				    	a.backPressedAction();
				    }
				});
				
				
				
				//쓰레기통 버튼 - start
				AImageView removeBtn = new AImageView(controlPannel.getWidth_() - (wh + gap), gap, wh, wh, c, "img_remove_white", "", "", null, null);
				removeBtn.setBackgroundColor(Color.TRANSPARENT);
				controlPannel.addView(removeBtn);
				removeBtn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	
				    	
				    	Context c = v.getContext();
				    	HomeActivity a = (HomeActivity)c;
				    	//세션제목
				    	String title = HistoryTalk.getCurrentSessionTitle(c);
				    	
				    	// Remove flow: an empty title is ignored and a zero session count gives a
				    	// caption 76 toast. Otherwise playback stops and a confirm dialog opens
				    	// with buttons keyed 0 (cancel) and 1 (confirm), carrying the session's
				    	// first talkHistory row.
				    	if(!title.equals("")) {
				    		
				    		
				    		//카운트 0일 경우
				    		int cntSessList = ControlTalkData.getCountOfSessList(title);
				    		if(cntSessList == 0) {
				    			CommonUtil.toast(Caption.getCaption("76"), c);
				    			return;
				    		}
				    		
				    		//쿼리실행
				    		try {
				    			
				    			
				    			a.releaseRec();//플레이중 정지
				    			
				    			
				    			// Double quotes in the title are doubled for the SQL literal; with
				    			// no rows, getJSONObject(0) throws, the exception is swallowed and
				    			// no dialog appears.
				    			JSONObject dataObj = DBUtil.query("select * from talkHistory where sesstitle=\"" + title.replace("\"", "\"\"") + "\";").getJSONObject(0);
								
			    			
			    				//취소 버튼
			    				Hashtable<Integer, View.OnClickListener> centerButtons = new Hashtable<>();
			    				centerButtons.put(0, new View.OnClickListener() {
									public void onClick(View v) {
										HomeActivity a = (HomeActivity)v.getContext();
										a.backPressedAction();//취소 버튼 clear
									}
								});
			    				
			    				//확인 버튼
			    				centerButtons.put(1, new View.OnClickListener() {
									public void onClick(View v) {
										
										//알림박스
										HomeActivity a = (HomeActivity)v.getContext();
										// The confirm handler reads the record back from the
										// pocket of the button's parent view, not from the
										// enclosing scope.
										JSONObject talkData = (JSONObject)((AView)((FButton)v).getParent()).pocket;
										
										
										// Runs after the delay. If it is this device's turn in the
										// session, the record goes to Core.sayGoodbye. Otherwise
										// the local talk data is deleted, the "cb_s" wait screen
										// removed, the window closed, the session line counter
										// decremented and the session list checked for reloading.
										Handler h = new Handler() {
											@Override
											public void handleMessage(Message m) {
												Object[] ar = (Object[])m.obj;
												JSONObject data = (JSONObject)ar[0];
												HomeActivity a = (HomeActivity)ar[1];
												if(a.stageBox != null) {
													Context c = a.stageBox.getContext();
													
													//세션제목
													String title = HistoryTalk.getCurrentSessionTitle(c);					
													if(!title.equals("")) {
														
														//현재 세션이 자신의 차례인지
														if(ControlTalkData.isSessionMyTurn(title)) {
															Core.sayGoodbye(c, data);
														} else {
															//세션 대화 데이터 삭제
															HomeActivity.removeTalkData_(title);
															
															
															//로딩 대기창 삭제
															ViewUtil.removeBlackScreen(a.stageBox, "cb_s");
															
	
															
															CommonUtil.toast(Caption.getCaption("48"), c);
															HistoryTalk.openWindow(false, c, "");
															a.historySessionLineCounter--;
															HistorySession.checkNeedToLoadAndDo(c);
														}
														
													}
												}
											}
										};
										
										
										//예 누르면 일단 닫고
										a.backPressedAction();
										
										
										//로딩 대기창 삽입
										ViewUtil.createBlackScreen(a.stageBox, 150, "cb_s", Caption.getCaption("54"));
										
										
										// Order: close the dialog, add the "cb_s" wait screen,
										// then queue the handler with the record and the activity
										// as an Object[] it unpacks.
										CommonUtil.delayCode(h, 50, new Object[]{talkData, a});
										
										
									}
								});
			    				
			    				
			    				
			    				// Screen mode is set before the dialog opens; the remove, report
			    				// and share dialogs all use the same mode string.
			    				a.screenMode = "dialog.sub.removetalk";
			    				Dialog.makeDialogBox(Caption.getCaption("02") + "," + Caption.getCaption("05"), centerButtons, Caption.getCaption("06"), a.stageBox, dataObj, "blackForRemove");
			    			
				    		} catch (JSONException e) {}
				    		
				    	}
				    	
				    	
				    }
				});
				//쓰레기통 버튼 - end
				
				
				
				
				
				
				//스타표시
				int arycnstat = getSessListStared(sesstitle);
				// The star box's initial state comes from sessList.stared;
				// changeStarBoxOnControlPannel stores it in the box's pocket as a string.
				AView arybox = new AView(controlPannel.getWidth_() - (wh + gap) * 2, gap, wh, wh, c, "starBox", null);
				controlPannel.addView(arybox);
				
				
				//On
				AImageView on = new AImageView(0, 0, wh, wh, c, "img_staron_white", "", "on", null, null);
				on.setVisibility(View.GONE);
				on.setBackgroundColor(Color.TRANSPARENT);
				arybox.addView(on);
				
				//Off
				AImageView off = new AImageView(0, 0, wh, wh, c, "img_staroff_white", "", "off", null, null);
				off.setVisibility(View.GONE);
				off.setBackgroundColor(Color.TRANSPARENT);
				arybox.addView(off);
				
				changeStarBoxOnControlPannel(arybox, arycnstat);
				
				
				
				
				//별 버튼 클릭시
				arybox.setOnClickListener(new View.OnClickListener() {//스타박스
				    @Override
				    public void onClick(View v) {
				    	
				    	//스타박스
				    	AView starBox = (AView)v;
				    	
		    			
	
				    	HomeActivity a = (HomeActivity)v.getContext();
				    	
				    	// Toggles "0" to "1"; any other stored value becomes "0". Nothing changes
				    	// when no session line is selected or that line is detached.
				    	String newStatus = ((String)starBox.pocket).equals("0") ? "1" : "0";
				    	
				    	//세션 목록에서 선택된 라인이 없으면 무시
				    	if(a.currentSessionLineView == null || a.currentSessionLineView.getParent() == null) return;
				    	
				    	AView hisLineBox = (AView)ViewUtil.getChildViewWithHandleName(a.currentSessionLineView, "starBox");
				    	
				    	// Both stars change only when the selected session line has its own
				    	// "starBox" child, so the control bar and the list stay in step.
				    	if(hisLineBox != null) {
				    	
				    		
					    	//컨트롤 패널 별 상태 변경
							HistoryTalk.changeStarBoxOnControlPannel(starBox, Integer.parseInt(newStatus));
				    	
					    	
							//세션 목록 라인의 별 상태 변경
							HistorySession.changeStarStatus(hisLineBox, true);
									
				    	}
				    	
				    }
				});
				

				
				
				
				
				
				
				
				
				//신고기능
				AImageView reportingBtn = new AImageView(controlPannel.getWidth_() - (wh + gap) * 3, gap, wh, wh, c, "img_report_white", "", "", null, null);
				// Report flow: stops playback and opens a confirm dialog carrying the session
				// title. On confirm, the title is read from the button parent's pocket and all of
				// the session's records are queried by seq ascending. The records are sent as one
				// JSON string to Core.reporting behind the "cbs" wait screen, then the dialog
				// closes.
				reportingBtn.setBackgroundColor(Color.TRANSPARENT);
				controlPannel.addView(reportingBtn);
				reportingBtn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	
				    	Context c = v.getContext();
				    	//세션제목
				    	String title = HistoryTalk.getCurrentSessionTitle(c);
				    	
				    	if(!title.equals("")) {
				    		
				    		HomeActivity a = (HomeActivity)v.getContext();
				    		
			    			a.releaseRec();//플레이중 정지
				    		
				    		

		    				//취소 버튼
		    				Hashtable<Integer, View.OnClickListener> centerButtons = new Hashtable<>();
		    				centerButtons.put(0, new View.OnClickListener() {
								public void onClick(View v) {
									HomeActivity a = (HomeActivity)v.getContext();
									a.backPressedAction();//취소 버튼 clear
								}
							});
		    				
		    				//확인 버튼
		    				centerButtons.put(1, new View.OnClickListener() {
								public void onClick(View v) {
									
									//알림박스
									HomeActivity a = (HomeActivity)v.getContext();
									
									if(a.stageBox != null) {
										Context c = v.getContext();
										
										AView ownerBox = (AView)((FButton)v).getParent();
										String sesstitle = (String)ownerBox.pocket;
										
										//세션 대화내역 조회
										JSONArray serParsed = DBUtil.query("select * from talkHistory where sesstitle='" + String.valueOf(sesstitle).replace("'", "''") + "' order by seq asc;");
										
										
										//대기창 추가
										ViewUtil.createBlackScreen(a.stageBox, 150, "cbs", Caption.getCaption("01"));
										Core.reporting(c, serParsed.toString());
										
										//알림박스 취소버튼 눌러서 닫는 효과냄
										a.backPressedAction();
									}
									
								}
							});
		    				
		    				
		    				
		    				a.screenMode = "dialog.sub.removetalk";
		    				Dialog.makeDialogBox(Caption.getCaption("02") + "," + Caption.getCaption("03"), centerButtons, Caption.getCaption("04"), a.stageBox, title, "blackForRemove");
				    		
				    	}
				    	
				    }
				});
				
				
				
				
				//답장보내기
				data.getString("sender").equals(Account.getDeviceId());

				//차례가 있을 경우만 답장 버튼 보여지게
				if(ControlTalkData.isSessionMyTurn(sesstitle)) {
					// Added only when the session is on this device's turn. The tap passes the
					// button view to replyRecFromHistory.
					AImageView btn = new AImageView(controlPannel.getWidth_() - (wh + gap) * 4, gap, wh, wh, c, "img_reply", "", "", null, null);
					btn.setBackgroundColor(Color.TRANSPARENT);
					controlPannel.addView(btn);
					btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	HomeActivity a = (HomeActivity)v.getContext();
					    	a.replyRecFromHistory(v);
					    }
					});
				}
			} catch(JSONException e) {}
		}
	}
	
	
	
	//재생 정지 후 재생중인 라인 참조 초기화
	public static void resetPlayCursor(Context c) {
		// Stops playback and clears the play cursor, but only while the history view is open; with
		// the view closed, it neither stops nor clears.
		if(c!=null) {

			HomeActivity a = (HomeActivity)c;
	    	
			if(HistoryTalk.getTalkHistoryView(c)!=null) {
				
		    	a.releaseRec();//플레이중 정지
		    	
		    	AdvancedScrollView boss = getTalkHistoryView(c);
		    	if(boss.pocketExtend != null) {
		    		boss.pocketExtend = null;
		    	}
	    	}
		}
	}
	
	
	
	//토크내역 조회
	public static void loadData(Context c, boolean willFillMore) {
		// Loads one page of rows. Example: showLine 20, start 40 and 50 records give ended 60 and
		// an overshoot of 10, so limit is 10. Start 60 gives limit -10, and nothing loads. The SQL
		// "limit start, count" skips curToLeft rows, newest date first.
		if(c!=null) {
			
			AdvancedScrollView boss = getTalkHistoryView(c);
			
			if(boss!=null) {
				
				int pagenate = boss.getCurrentPage();
				
				//첫 페이지면 컨트롤 판넬, 광고, 유의사항을 붙인다.
				boolean hiddenNeed = (pagenate == 0);
				

				
				
				
				try {
					
					
					String sesstitle = (String)boss.pocket;
					
					
					
					//한 번에 로드할 줄 수
					int showLine = boss.getShowLine();
					
					
			
					int curToLeft = boss.getStartAt();

					//세션 대화내역 전체 개수
					int talkCntOnDB = ControlTalkData.getCountOfTalkHistoryOfSession(c, sesstitle);
					
					int ended = curToLeft + showLine;
					
					
					//알아낸 쿼리 한계값
					int limit =
					showLine
					- (
					ended > talkCntOnDB
					? ended - talkCntOnDB
					: 0
					);
					
					
					
					// The first page (page index 0) also adds the control bar built from the
					// newest record, the native ad "inAd" and the notice box, in that order,
					// before any talk rows.
					if(limit > 0) {
						
						String pocketGetMyTitle = (String)boss.pocket;
						
						
						//필요값 가져오기
						int agrs = ControlTalkData.getSessListValue(pocketGetMyTitle, "agrs");
						int autoAgreeShare = ControlTalkData.getSessListValue(pocketGetMyTitle, "autoagreeshare");
						
						//다음 쿼리 쏜다.
						JSONArray talkList = DBUtil.query("select * from talkHistory where sesstitle=\"" + String.valueOf(pocketGetMyTitle).replace("\"", "\"\"") + "\" order by date desc limit " + curToLeft + ", " + limit);

						
						
						if(hiddenNeed) {
							
							
							
							
							//대화내역 최상단 컨트롤 패널
							if(hiddenNeed) createControlPannelOnTalkHistoryView(boss, talkList.getJSONObject(0), agrs, autoAgreeShare);
							
							
							
							if(hiddenNeed) {
								//인애드
								HomeActivity.createNativeAdView_(boss, "inAd");
							}
							
						}
						
						
						
						
						if(hiddenNeed) {
							//유의사항 표시창 생성
							boss.addLineBottom(cautionBox(c));
						}
						
						
						
						
						
						
						//대화 라인 추가
						for(int i = 0;i<limit;i++) {
							
							JSONObject talkOfUnit = talkList.getJSONObject(i);
							// Assumes the query returned limit rows; a shorter result throws on
							// getJSONObject, which stops the page part-way and skips plusPage.
							boss.addLineBottom(createTalkLine(talkOfUnit, c, agrs, autoAgreeShare));
						}
						
						
						// The page advances only after rows are added. The first page, or a
						// fill-more call, keeps recursing while the scroll view still reports
						// room; scroll-triggered loads add one page.
						boss.plusPage();//페이지 + 1
						
						//첫 페이지거나 이어서 채우는 중이고 스크롤뷰가 덜 채워졌으면 더 로드
						if(hiddenNeed || willFillMore) {
							if(boss.isNeedToFillMore()) {
								loadData(c, true);
							}
						}
						
						
					
					}
				} catch (JSONException e) {}
			}
		}
	}
	
	
	
	
	
	//재생중인 라인 참조 초기화
	public static void setTmpViewOfLineNull(Context c) {
		// Clears the play cursor without stopping playback, unlike resetPlayCursor.
		if(c != null) {
			AdvancedScrollView boss = getTalkHistoryView(c);
			
			if(boss!=null) {
				//대화박스 보스에
				boss.pocketExtend = null;
			}
		}
	}
	
	
	//공유 요청이 있는 세션이면 공유 동의 여부를 묻는다.
	public static void rshare(Context c) {
		// Acts only when the open session has rshare == 1. A zero session count gives a caption 90
		// toast. Otherwise playback stops and a dialog carrying the first record opens: cancel
		// closes it and stores rshare "0"; confirm closes it, shows "sharecbs" and calls
		// Core.agreeShare after the delay.
		HomeActivity h = (HomeActivity)c;
    	//세션제목
    	String sesstitle = HistoryTalk.getCurrentSessionTitle(c);
    	
    	if(!sesstitle.equals("")) {
    		
    		
    		//공유 요청 여부 확인
    		int rshare = ControlTalkData.getSessListValue(sesstitle, "rshare");
    		
    		
    		if(rshare == 1) {
    	    	
    			//현재경로 최신 카운트 가져오기
    			int cntSessList = ControlTalkData.getCountOfSessList(sesstitle);
	    		if(cntSessList == 0) {
	    			CommonUtil.toast(Caption.getCaption("90"), c);
	    			return;
	    		}
	    		
	    		//쿼리실행
	    		try {
	    			
	    			
	    			h.releaseRec();//플레이중 정지
	    			
	    			
	    			JSONObject recordData = DBUtil.query("select * from talkHistory where sesstitle=\"" + sesstitle.replace("\"", "\"\"") + "\";").getJSONObject(0);
					
					Hashtable<Integer, View.OnClickListener> centerButtons = new Hashtable<>();
    				centerButtons.put(0, new View.OnClickListener() {
						public void onClick(View v) {
							//알림박스
							HomeActivity a = (HomeActivity)v.getContext();
							a.backPressedAction();//취소 버튼 clear
							
							//공유 요청 표시 해제
					    	String sesstitle = HistoryTalk.getCurrentSessionTitle(v.getContext());
							ControlTalkData.setSessListValue(sesstitle, "rshare", "0");
							
						}
					});
    				
    				//확인 버튼
    				centerButtons.put(1, new View.OnClickListener() {
						public void onClick(View v) {
							
							//알림박스
							HomeActivity a = (HomeActivity)v.getContext();
							JSONObject talkData = (JSONObject)((AView)((FButton)v).getParent()).pocket;
							
							
							Handler h = new Handler() {
								@Override
								public void handleMessage(Message m) {
									
									
									Object[] ar = (Object[])m.obj;
									JSONObject data = (JSONObject)ar[0];
									HomeActivity a = (HomeActivity)ar[1];
									if(a.stageBox != null) {
										Context c = a.stageBox.getContext();
										
										
										//세션제목
										String sesstitle = HistoryTalk.getCurrentSessionTitle(c);					
										
										if(!sesstitle.equals("")) {

											Core.agreeShare(c, data);
											
										}
									}
								}
							};
							

							//예 누르면 일단 닫고
							a.backPressedAction();
							
							
							//로딩 대기창 삽입
							ViewUtil.createBlackScreen(a.stageBox, 150, "sharecbs", Caption.getCaption("94"));
							
							CommonUtil.delayCode(h, 50, new Object[]{talkData, a});
							
							
						}
					});
    				
    				
    				h.screenMode = "dialog.sub.removetalk";
    				Dialog.makeDialogBox(Caption.getCaption("99") + "," + Caption.getCaption("100"), centerButtons, Caption.getCaption("101"), h.stageBox, recordData, "blackForRemove");
	    		
		    	} catch (JSONException e) {}
				
    		}
    		
		}
	}

	//대화히스토리창 열기/닫기
	//reopen이 true면 대화창을 열고 false면 닫는다.
	public static void openWindow(boolean reopen, Context c, String starTitle) {
		// starTitle must be non-null even when closing. Both paths first clear the play cursor and
		// stop playback, so no row keeps a stale reference.
		if(c != null && starTitle!=null) {
			
			AdvancedScrollView boss = HistoryTalk.getTalkHistoryView(c);
			
			
			//재생중인 라인 참조 초기화
	    	HistoryTalk.setTmpViewOfLineNull(c);
			
			HomeActivity a = (HomeActivity)c;
			
	    	a.releaseRec();//플레이중 정지
	    	
	    	
			//보스가 있을 경우 파괴
			if(reopen==false) {
				// Closing needs an open view with a session title. It sets the "all_history" mode,
				// destroys the view's ad and then the view, and reads the title before destroying
				// the view.
				if(boss!=null&&a.stageBox!=null&&boss.pocket!=null) {
					a.screenMode = "all_history";
					String sesstitle = (String)boss.pocket;
					
					HomeActivity.destroyNativeAdView_(boss);
					
					
					boss.suicide();
					
					
					Log.d("", "닫는다.");
					
					
					
					//전체 세션 카운트 확인
					int sessListCnt = ControlTalkData.getCountOfSessList("");
					
					if(sessListCnt==0) {
						//하나도 없으면 세션 목록창을 다시 연다.
						HistorySession.openWindow(false, a.stageBox.getContext());
					} else {
						//현재 세션 카운트 확인
						int sessListCntOfBoss = ControlTalkData.getCountOfSessList(sesstitle);
						
						
						if(sessListCntOfBoss == 0) {
							HistorySession.removeLine(sesstitle, c);
						}
					}
					
					
					
				}
				
				
			} else {
				
				
				// If adjustData returns false, the session line is marked and a caption 73 toast
				// is shown, and no window opens.
				boolean b = ControlTalkData.adjustData(starTitle, c);
				if(b == false) {
					HistorySession.markGone(starTitle, c);
					CommonUtil.toast(Caption.getCaption("73"), c);
					return;
				}
				
				
				
				//대화창 추가
				
				
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message m) {
						Object[] ar = (Object[])m.obj;
						HomeActivity a = (HomeActivity)ar[0];
						String starTitle = (String)ar[1];
						if(a.stageBox != null) {
							Context c = a.windowBox.getContext();
						
							
							//히스토리 창이 현재 열려 있는 경우 생성시키지 않음
			    			AdvancedScrollView boss = HistoryTalk.getTalkHistoryView(c);

			    			// Builds the view only when none is open, so a repeated open does not
			    			// stack a second history view.
			    			if(boss == null) {
			    				
			    				//자동전송 항목 처리
			    				HomeActivity.autoSend();
			    				
			    				
			    				//광고가 위에 있으면 창 위치만큼 내린다.
			    				int areaTop = a.windowBox.getTop_();
			    				// When a line ad sits on top, the view starts at the window box's
			    				// top instead of 0.
			    				int startPointY = a.lineAdOnTop() ? areaTop : 0;
			    				
			    				
			    				
			    				
			    				
			    				a.screenMode = "all_phistory";
			    			
			    				
			    				boss = new AdvancedScrollView(0, startPointY, a.windowBox.getWidth_(), a.windowBox.getHeight_(), c, "talkHistoryView", starTitle, Const.scrollViewGroupSize, Const.allShowLinePartners, false);
			    				boss.setBackgroundColor(Color.BLACK);
			    				// The view is added to the stage before rshare and loadData,
			    				// because both find it through getTalkHistoryView.
			    				a.stageBox.addView(boss);
			    				
			    				
			    				
			    				//스코롤뷰에게 한계값 인식 이벤트 지정한다 ( 콜백형태 )
			    				boss.setReachedBottomAndTop(new Handler() {
			    				
									@Override
									public void handleMessage(Message msg) {
										
										AdvancedScrollView boss = (AdvancedScrollView)((Object[])msg.obj)[0];
										
										Context c = boss.getContext();
										
										// The scroll view sends its own instance as the first
										// element of msg.obj and the edge in msg.what; only the
										// bottom edge loads more.
										int posi = msg.what;
										
										//하단에 닿으면 다음 페이지 로드
										if(posi==AdvancedScrollView.SCROLLMODE_BOTTOM) {
											loadMore(c);
										}
									}
								});
			    				
			    				
			    				
			    				
			    				
			    				//공유 요청 확인
			    				rshare(c);
			    				
			    				
			    				loadData(c, false);
							}
							
							
							
							
						}
						
						
						//대화창 검은막 삭제 ( 데이터 로딩 대기용 )
						ViewUtil.removeBlackScreen(a.stageBox, "cb_sxx");
						
						
					}
				};
				
				
				//대화창 검은막 ( 데이터 로딩 대기용 )
				ViewUtil.createBlackScreen(a.stageBox, 70, "cb_sxx", Caption.getCaption("70"));
				// The wait screen is shown first and the build runs from the delayed handler,
				// which receives the activity and title as an Object[].
				CommonUtil.delayCode(h, 50, new Object[]{a, starTitle});
			}
		}
	}

}
