/*
 * Shows by example how to drive the app's custom views: edit boxes that move and resize when the
 * keyboard appears, a scroll view that reports reaching its ends, and a call deferred through
 * CommonUtil.delayCode. Each static method takes the container to draw into and adds its views
 * there. The edit-box examples pass a Handler whose msg.what is one of AEditText's EVENT_
 * constants. AEditText.getKeyboardHeight and getEditBox unpack msg.obj to give the keyboard height
 * and the box to reposition.
 */
package com.velsatra.votok;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.raltavex.util.AEditText;
import com.raltavex.util.AView;
import com.raltavex.util.BScrollView;
import com.raltavex.util.CommonUtil;

import java.util.Hashtable;

import org.json.JSONObject;

public class Sample {

	/**
	 * Builds the AEditText3 example only when this Handler receives a message; the Handler goes to
	 * CommonUtil.delayCode with 1000 and an empty string.
	 */
	public static void usingDelayCode(final ViewGroup stageBox) {
		Handler f = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				AEditText3(stageBox);
			}
		};
		
		CommonUtil.delayCode(f, 1000, "");
	}
	
	/**
	 * Draws a red strip 100 high across the top. Each tap on it builds a fresh edit box and a
	 * button, both of size 0 until the keyboard event lays them out.
	 */
	public static void AEditText3(final ViewGroup stageBox) {
		//이 예제는 상단 박스 클릭시 에디트 박스가 적용된다.

		AView c = new AView(0,0,Const.screenCodeWidth,100,
				stageBox.getContext(),"",null);
		c.setBackgroundColor(Color.RED); 
		stageBox.addView(c);
		
		c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View cell) { //키보드가 올라가는 에디트 창
				Hashtable<String,Object> hashParam = new Hashtable<String,Object>();
				hashParam.put("sampleData", "1234");
				// Expects msg.obj to be a Hashtable holding a Hashtable under "codeAfterSet" and a
				// String under "text"; other types make the casts throw.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						Hashtable<String,Object> innerHash = (Hashtable<String,Object>)msg.obj;
						Hashtable<String,Object> retmsg = (Hashtable<String,Object>)innerHash.get("codeAfterSet");
						String inp = (String)innerHash.get("text");
					}
				};
				hashParam.put("handler", handler);
				AEditText e = new AEditText( 0,0,0,0,
						stageBox.getContext(),"",new JSONObject());
				e.setBackgroundColor(Color.WHITE);
				stageBox.addView(e);
				// Both views also go into Const.hBox under fixed keys, which a second tap
				// overwrites; the listeners below keep to their own pair.
				Const.hBox.put("editBox",e);
				
				AView btnRoll = new AView(0,0,0,0,
						stageBox.getContext(),"",null);
				btnRoll.setBackgroundColor(Color.BLUE);
				stageBox.addView(btnRoll);
				Const.hBox.put("btnRoll",btnRoll);
				
				btnRoll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Closes the pair only when the text is not blank; a blank entry keeps
						// both on screen.
						if (!(e.getText().toString().trim().equals(""))) {
							e.setFocusOff();
							e.suicide();
							btnRoll.suicide();
						}
					}
				});
				
				Handler editEventHandler = new Handler() {
					public void handleMessage(Message msg) {
						int kbHeight = AEditText.getKeyboardHeight(msg.obj);
						
						AEditText editBox = AEditText.getEditBox(msg.obj);
						// With screen height 1920 and keyboard 800, the box is 1920-(800+250) =
						// 870 high and spans 50 to 920. The button spans 920 to 1070, leaving 50
						// above the keyboard top at 1120. So the 250 covers the 50 top gap, the
						// 150 button and a 50 bottom gap.
						if (msg.what == AEditText.EVENT_OPEN) {
							editBox.setTop_(50);
							editBox.setLeft_(50);
							editBox.setSize(Const.screenCodeWidth-100,(Const.screenCodeHeight-(kbHeight+250)));
					        
							btnRoll.setSize(editBox.getWidth_(), 150);
							btnRoll.setLeft_( editBox.getLeft_() );
							btnRoll.setTop_( editBox.getTop_() + editBox.getHeight_() );
						}
						if (msg.what == AEditText.EVENT_CLOSE) {
							String inputText = editBox.getText().toString();
							editBox.suicide();
							btnRoll.suicide();
							Const.hBox.remove("btnRoll");
						}
						// Same layout as EVENT_OPEN, recomputed with the keyboard height this
						// message carries.
						if (msg.what == AEditText.EVENT_CLOSEOPEN) {
							editBox.setTop_(50);
							editBox.setLeft_(50);
							editBox.setSize(Const.screenCodeWidth-100,(Const.screenCodeHeight-(kbHeight+250)));

							btnRoll.setSize(editBox.getWidth_(), 150);
							btnRoll.setLeft_( editBox.getLeft_() );
							btnRoll.setTop_( editBox.getTop_() + editBox.getHeight_() );
						}
					}
				};
				e.setFullScreenCustomFocus(stageBox,hashParam,editEventHandler);
				
				
			}
		});
		
		
	}
	
	
	/**
	 * The same tap-to-edit strip, but setFullScreenFocus gets no layout Handler, so sizing is left
	 * to AEditText.
	 */
	public static void AEditText2(final ViewGroup stageBox) {
		//이 예제는 상단 박스 클릭시 에디트 박스가 적용된다.
		
		AView c = new AView(0,0,Const.screenCodeWidth,100,
				stageBox.getContext(),"",null);
		c.setBackgroundColor(Color.RED); 
		stageBox.addView(c);
		
		c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View cell) { //키보드가 올라가는 에디트 창
				Hashtable<String,Object> hashParam = new Hashtable<String,Object>();
				hashParam.put("sampleData", "1234");
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						Hashtable<String,Object> innerHash = (Hashtable<String,Object>)msg.obj;
						Hashtable<String,Object> retmsg = (Hashtable<String,Object>)innerHash.get("codeAfterSet");
						String inp = (String)innerHash.get("text");
					}
				};
				hashParam.put("handler", handler);
				AEditText e = new AEditText( 0,0,0,0,
						stageBox.getContext(),"",new JSONObject());
				e.setBackgroundColor(Color.WHITE);
				stageBox.addView(e);
				e.setFullScreenFocus(stageBox,hashParam);
				
			}
		});
		
		
	}

	/**
	 * A full-screen blue scroll view holding one red 100 by 3000 view; the size passed to
	 * addSubView is the child's own stored size.
	 */
	public static void usingBScrollView1(final ViewGroup stageBox) {
		Context con = stageBox.getContext();
		BScrollView scrollView = new BScrollView(0,0,Const.screenCodeWidth,Const.screenCodeHeight,con,"",null);
		scrollView.setBackgroundColor(Color.BLUE);
		stageBox.addView(scrollView);
		AView create = new AView(0,0,100,3000,con,"",null);
		create.setBackgroundColor(Color.RED);
		scrollView.addSubView(create,create.getWidth_(),create.getHeight_());
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is an array with the scroll view first; top and bottom events both end
				// the scroll the same way.
				Object[] o = (Object[])msg.obj;
				BScrollView bs = (BScrollView)o[0];
				if (msg.what == BScrollView.SCROLLMODE_TOP) {
					bs.scrollEnd();
				}
				if (msg.what == BScrollView.SCROLLMODE_BOTTOM) {
					bs.scrollEnd();
				}
			}
		};
		scrollView.setScrollBasicEvent(handler);
		
	}
	
	/**
	 * A 140-high box pinned to the screen bottom, grown to 300 and lifted above the keyboard when
	 * the keyboard opens.
	 */
	public static void AEditText1(final ViewGroup stageBox) {
	//기본 사용예제
		AEditText editBox = new AEditText(0,Const.screenCodeHeight-140,Const.screenCodeWidth,140,
				stageBox.getContext(),"",new JSONObject());
		editBox.setBackgroundColor(Color.WHITE);
		stageBox.addView(editBox);
		
		Handler nameHandler = new Handler() {
			public void handleMessage(Message msg) {
				int kbHeight = AEditText.getKeyboardHeight(msg.obj);
				AEditText editBox = AEditText.getEditBox(msg.obj);
				if (msg.what == AEditText.EVENT_OPEN) { //키보드 등장할 때
					editBox.setSize(editBox.getWidth_(),300);
					// With height 1920 and keyboard 800, the top is 1920-(300+800) = 820, so the
					// box ends at 1120, the keyboard's top edge.
					editBox.setTop_(Const.screenCodeHeight-(editBox.getHeight_()+kbHeight));
				}
				if (msg.what == AEditText.EVENT_CLOSE) {
					editBox.setSize(editBox.getWidth_(),140);
					editBox.setTop_(Const.screenCodeHeight-(kbHeight+editBox.getHeight_()));
				}
				if (msg.what == AEditText.EVENT_CLOSEOPEN) {
					// First places the box at 140 high using the height getKeyboardHeight gives
					// for null, then at 300 high above the keyboard height this message carries,
					// so the final top follows the new keyboard.
					kbHeight = AEditText.getKeyboardHeight(null);
					editBox.setSize(editBox.getWidth_(),140);
					editBox.setTop_(Const.screenCodeHeight-(kbHeight+editBox.getHeight_()));
					kbHeight = AEditText.getKeyboardHeight(msg.obj);
					editBox.setSize(editBox.getWidth_(),300);
					editBox.setTop_(Const.screenCodeHeight-(kbHeight+editBox.getHeight_()));
				}
			}
		};
		
		editBox.setEvent(stageBox,nameHandler, true);
		
	}

}
