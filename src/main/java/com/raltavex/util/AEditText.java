/*
 * Provides a text box that keeps its own left, top, width and height and re-applies all four
 * through ViewUtil.setSizeAxisOf whenever one of them changes. setEvent makes sure the stage has a
 * helper scroll view, resets the JSON pocket's "keyboardControlValue" to -1 and stores the event
 * handler. It then starts a 100 ms timer, either at once or on touch, that polls the keyboard
 * height and sends open, close or resize messages to that handler. The full-screen focus methods
 * park the box below the screen and ask the input method to show the keyboard. The built-in
 * handler then fills the space above the keyboard, and on close it removes the box and forwards
 * its text to the handler stored in codeAfterSet.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velsatra.votok.Const;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AEditText extends EditText {
	
	/**
	 * Layout values kept here so each setter can pass all four together to ViewUtil.setSizeAxisOf.
	 */
	private int width, height, top, left;
	public String text;
	public String handleName;
	public boolean init;
	
	/* pocket table */
		/* [Structure]
		 * .keyboardControlValue(num).						키보드 상태를 콘트롤해주는 값........	-1 : 내려가있음, x(height): 올라가있음
		 */
	public Object pocket;
	
	/**
	 * handleName null becomes "". setSize, setTop_ and setLeft_ each call affectSizeAxis, so the
	 * layout is applied three times while the fields fill in. The pocket is stored as Object, but
	 * setEvent and keyboardOb require it to be a JSONObject.
	 */
	public AEditText(int left, int top, int width, int height, Context context, String handleName, Object pocket){
		super(context);
		this.width = width;
	    this.height = height;
	    this.top = top;
	    this.left = left;
	    this.pocket = pocket;
	    this.handleName = handleName == null ? "" : handleName;
	    this.init = false;
	    this.setSize(width, height);
		this.setTop_(this.top);
		this.setLeft_(this.left);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Const.FONTSIZE_MIDDLE);
	}
	
	/********************    ↓ NORMAL    ********************/
	public static int EVENT_OPEN = 0;
	/**
	 * These values are the msg.what codes that keyboardOb sends to editboxControlHandler.
	 */
	public static int EVENT_CLOSE = 1;
	public static int EVENT_CLOSEOPEN = 2;
	
	/**
	 * Setting schd to null is what lets a later keyboardOb call start a new polling task;
	 * keyboardOb starts nothing while schd is non-null.
	 */
	public void killKeyboardObserverSchd(){
		if(schd != null){
			schd.cancel();
			schd = null;
		}
	}
	
	/**
	 * Receives the EVENT_* messages. setEvent assigns it before the polling task starts, and the
	 * task uses it without a null check.
	 */
	public Handler editboxControlHandler = null;

	public static int TIMERPROGRESSSTATUS_ZERO = 20;
	public static int TIMERPROGRESSSTATUS_ONE = 21;
	
	public static int AEDITTEXTKEYSTATUS_ZERO = 10;
	public static int AEDITTEXTKEYSTATUS_ONE = 11;
	public static int AEDITTEXTKEYSTATUS_TWO = 12;
	
	/**
	 * Only the box's height and top change with the keyboard; the caller learns the final text
	 * through codeAfterSet's "handler", which must hold a Handler.
	 */
	public void setFullScreenFocus(final ViewGroup stageBox, final Hashtable<String, Object> codeAfterSet){

		final AEditText viewSelf = this;
		
		// Putting top at the screen height places the box just below the visible area until
		// EVENT_OPEN moves it to 0.
		this.setSize(Const.screenCodeWidth, Const.screenCodeHeight);
		this.setTop_(Const.screenCodeHeight);
		this.setGravity(Gravity.TOP);
		
		Handler hdl = new Handler(){
			public void handleMessage(Message msg) {
				// msg.obj is read as an Object[] holding the height at index 0 and the box at
				// index 1. A null obj yields height 0 and a null box.
				int keyboardHeight = getKeyboardHeight(msg.obj);
				AEditText editBox = getEditBox(msg.obj);
				
				// With screenCodeHeight 1280 and a 500 keyboard, the box sits at 0,0 with height
				// 780, just above the keyboard.
				if(msg.what == AEditText.EVENT_OPEN){
					editBox.setTop_(0);
					editBox.setLeft_(0);
					editBox.setSize(Const.screenCodeWidth, Const.screenCodeHeight-keyboardHeight);
				}
				/*
				 * statusOfEvent
				 * 
				 * msg.what = 0 => open
				 * msg.what = 1 => close
				 * msg.what = 2 => close => open => change
				 * 
				 */
				if(msg.what == AEditText.EVENT_CLOSE){
					// The text is read before suicide removes the view. The result is then sent as
					// what 0 with {"text", "codeAfterSet"}.
					String text_ = editBox.getText().toString();
					
					editBox.suicide();
					Hashtable<String, Object> ht = new Hashtable<String, Object>();
					ht.put("text", text_);
					ht.put("codeAfterSet", codeAfterSet);
					
					Message msg_ = new Message();
					msg_.what = 0;
					msg_.obj = ht;
					
					((Handler)codeAfterSet.get("handler")).sendMessage(msg_);
				}
				// Sent when the open keyboard changes height; the box is resized the same way as
				// on open.
				if(msg.what == AEditText.EVENT_CLOSEOPEN){
					editBox.setTop_(0);
					editBox.setLeft_(0);
					editBox.setSize(Const.screenCodeWidth, Const.screenCodeHeight-keyboardHeight);
				}
			}
		};
		
		// With touch false, keyboard polling starts immediately rather than on the first touch.
		this.setEvent(stageBox, hdl, false);
		
		// The timer task below runs on the Timer's thread, so view and input-method calls are
		// posted here instead, to the looper of the thread that created this Handler.
		Handler hd = new Handler(){
			public void handleMessage(Message msg) {
				Hashtable<String, Object> valueAll = (Hashtable<String, Object>) msg.obj;
				 
				AEditText editText = (AEditText)valueAll.get("view");
				
				if(msg.what == 0){
					editText.setVisibility(AEditText.GONE);													//시각적 잔상을 없애기 위해서...
					editText.setVisibility(AEditText.VISIBLE);
					
					InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//텍스트
					imm.showSoftInput(editText, 0);
				}
			}
		};
		
		// The task cancels itself on its first run, so the 1 ms period still yields a single
		// message.
		TimerTask objTct = new TimerTask(){
			public void run() {
				this.cancel();
				
				Hashtable<String, Object> ht = new Hashtable<String, Object>();
				ht.put("view", viewSelf);
				
				Message ms = new Message();
				
				ms.what = 0;
				ms.obj = ht;
				
				hd.sendMessage(ms);
			}
		};
		
		new Timer().schedule(objTct, 0, 1);
	}
	
	/**
	 * Same setup as setFullScreenFocus, but the caller's handler gets the raw EVENT_* messages, so
	 * nothing resizes, removes the box or forwards text unless that handler does it.
	 */
	public void setFullScreenCustomFocus(final ViewGroup stageBox, final Hashtable<String, Object> codeAfterSet, final Handler handler){

		this.setSize(Const.screenCodeWidth, Const.screenCodeHeight);
		this.setTop_(Const.screenCodeHeight);
		this.setGravity(Gravity.TOP);
		
		this.setEvent(stageBox, handler, false);
		
		Handler hd = new Handler(){
			public void handleMessage(Message msg) {
				Hashtable<String, Object> valueAll = (Hashtable<String, Object>) msg.obj;
				 
				AEditText editText = (AEditText)valueAll.get("view");
				
				if(msg.what == 0){
					editText.setVisibility(AEditText.GONE);													//시각적 잔상을 없애기 위해서...
					editText.setVisibility(AEditText.VISIBLE);
					
					InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//텍스트
					imm.showSoftInput(editText, 0);
				}
			}
		};
		
		final AEditText viewSelf = this;
		TimerTask objTct = new TimerTask(){
			public void run() {
				this.cancel();
				
				Hashtable<String, Object> ht = new Hashtable<String, Object>();
				ht.put("view", viewSelf);
				
				Message ms = new Message();
				
				ms.what = 0;
				ms.obj = ht;
				
				hd.sendMessage(ms);
			}
		};
		
		new Timer().schedule(objTct, 0, 1);
	}
	
	/**
	 * Polling stops before the keyboard is hidden, so no EVENT_CLOSE is sent for this hide and
	 * "keyboardControlValue" keeps its last value.
	 */
	public void setFocusOff(){
		this.killKeyboardObserverSchd();
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);						//텍스트 영역으로 포커싱 해제
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		this.clearFocus();
	}
	
	public int getLeft_(){
		return left;
	}
	
	public int getTop_(){
		return top;
	}
	
	public int getWidth_(){
		return width;
	}
	
	public int getHeight_(){
		return height;
	}
	
	/**
	 * Each setter changes one value and then re-applies all four.
	 */
	public void setLeft_(int l){
		left = l;
		this.affectSizeAxis();
	}
	
	public void setTop_(int t){
		top = t;
		this.affectSizeAxis();
	}

	public void setSize(int w, int h){
		width = w;
		height = h;
		this.affectSizeAxis();
	}
	
	public void affectSizeAxis(){
		ViewUtil.setSizeAxisOf(this, left, top, width, height);
	}
	
	public TimerTask task = null;
	/**
	 * The keyboard polling task; it is non-null only while observation is running.
	 */
	public TimerTask schd = null;
	
	/**
	 * 스테이지에 스크롤 뷰를 추가하고, 키보드 상태 감시를 시작한다. 키보드 상태가 바뀌면 handler 로 이벤트를 보낸다.
	 */
	public void setEvent(ViewGroup stageBox, Handler handler, boolean touch){
		// The scroll view is looked up by handle name, so it is created at most once per stage:
		// 1x1, at -1,-1 and transparent.
		if(ViewUtil.getChildViewWithHandleName(stageBox, "scrollViewForEdit") == null){
			/*
			 * 키보드 포커스가 생길 때 특정 뷰를 최상단으로 위치시키기 위해 필요하다
			 */
			AScrollView sv_forEdit = new AScrollView(-1, -1, 1, 1, stageBox.getContext(), "scrollViewForEdit", null);
			sv_forEdit.setBackgroundColor(Color.TRANSPARENT);
			stageBox.addView(sv_forEdit);
		}
		
		// Resetting to -1 means the first positive height seen counts as an opening. A pocket that
		// is not a JSONObject fails this cast.
		try{
			((JSONObject)pocket).put("keyboardControlValue", -1);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		this.editboxControlHandler = handler;
		
		// Polling starts on each ACTION_DOWN. Returning false leaves normal EditText touch
		// handling in place.
		if(touch){
			this.setOnTouchListener(
				new OnTouchListener(){
					public boolean onTouch(View v, MotionEvent e) {
						if(e.getAction() == MotionEvent.ACTION_DOWN)
							keyboardOb(v, stageBox, "2");
						return false;
					}
				}
			);
		}else{
			keyboardOb(this, stageBox, "3");
		}
	}
	
	/**
	 * v must be an AEditText whose pocket is a JSONObject. A single task runs per box, because a
	 * non-null schd skips setup, so repeated touches add no more timers.
	 */
	public static void keyboardOb(View v, final ViewGroup stageBox, String mode){
		final AEditText editTextViewForTalking = ((AEditText)v);
		final JSONObject JSONForTalking = (JSONObject)((AEditText)v).pocket;
		
		if(editTextViewForTalking.schd == null){
			editTextViewForTalking.schd = new TimerTask(){
				public void run() {
					try{
						int keyboardHeight = ViewUtil.getKeyboardHeight(stageBox);
						
						/* #1: 내려간 상태에서 올라가는 상태로 전환되는 시 */
						//시작을 -1. 내려가있음. 값을 바꾸어, 올라가는 상태를 수용할 때.
						if(JSONForTalking.getInt("keyboardControlValue") == -1 && keyboardHeight > 0){																			//-1 is initial. 
							JSONForTalking.put("keyboardControlValue", keyboardHeight);
							
							Message msg = CommonUtil.createMessageForHandler(AEditText.EVENT_OPEN, keyboardHeight, editTextViewForTalking);
							editTextViewForTalking.editboxControlHandler.sendMessage(msg);
						}
						
						/* #2: 키보드가 올라가있는 상태에서 변경되는 시 */
						if(JSONForTalking.getInt("keyboardControlValue") != -1){
							/* A: 내려가는 상태로 전환되는 시 */
							if(keyboardHeight <= 0){
								//종료
								editTextViewForTalking.killKeyboardObserverSchd();
								// The task has just been cancelled and cleared, so return skips
								// the height comparison; the next setEvent or touch starts a fresh
								// observer.
								JSONForTalking.put("keyboardControlValue", -1);
								
								Message msg = CommonUtil.createMessageForHandler(AEditText.EVENT_CLOSE, 0, editTextViewForTalking);
								editTextViewForTalking.editboxControlHandler.sendMessage(msg);
								
								return;
							}
							
							/* B: 닫혔다 다시 열리는 상태로 변경되는 시 */
							if(JSONForTalking.getInt("keyboardControlValue") != keyboardHeight){
								// Example: the stored value is 500 and the new height is 450, so
								// 450 is stored and EVENT_CLOSEOPEN carries 450.
								JSONForTalking.put("keyboardControlValue", keyboardHeight);
								
								Message msg = CommonUtil.createMessageForHandler(AEditText.EVENT_CLOSEOPEN, keyboardHeight, editTextViewForTalking);
								editTextViewForTalking.editboxControlHandler.sendMessage(msg);
							}
						}
					}catch(JSONException jsonex) {
				        jsonex.printStackTrace();
					}
				}
			};
			
			// A new Timer is made each time observation starts; its thread runs the task, and the
			// handler is the path back to the views.
			new Timer().schedule(editTextViewForTalking.schd, 0, 100);
		}
	}
	
	/**
	 * pocket here is a message's obj, not the field of the same name; index 1 holds the box.
	 */
	public static AEditText getEditBox(Object pocket){
		if(pocket != null)
			return (AEditText)((Object[]) pocket)[1];
		else
			return null;
	}
	
	/**
	 * Index 0 holds the keyboard height as an Integer; null gives 0.
	 */
	public static int getKeyboardHeight(Object pocket){
		if(pocket != null)

			return (Integer)((Object[]) pocket)[0];
		
		else
			return 0;
	}
	
	/**
	 * Removes the view through ViewUtil; it does not cancel schd.
	 */
	public void suicide(){
		ViewUtil.removeView_(this);
	}
}
