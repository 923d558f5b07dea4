/*
 * Shows one modal dialog at a time over a black screen, found by the handle name
 * "dialogBoxHandleName". So makeDialogBox does nothing while a dialog is up, and dismissDialogBox
 * finds it by the same name. The message sits on top and the buttons split the width below it,
 * centred on the screen. When the box is too tall, the message moves into a scroll area and the
 * buttons stack vertically.
 */
package com.velsatra.votok;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.AdvancedScrollView;
import com.raltavex.util.FButton;
import com.raltavex.util.ViewUtil;

import java.util.Hashtable;

public class Dialog 
{
	/**
	 * The black screen is removed only when a dialog was found; blackScreenName must match the one
	 * passed to makeDialogBox.
	 */
	public static void dismissDialogBox(ViewGroup currentStage, String blackScreenName)
	{
		AView dlg = (AView)ViewUtil.getChildViewWithHandleName(currentStage, "dialogBoxHandleName");
		if(dlg!=null)
		{
			dlg.suicide();
			ViewUtil.removeBlackScreen(currentStage, blackScreenName);				
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void makeDialogBox(String bottomButtons, Hashtable<Integer, ?> listeners, String message, ViewGroup currentStage, Object extraData, String blackScreenName)
	{	
		if(ViewUtil.getChildViewWithHandleName(currentStage, "dialogBoxHandleName")==null)
		{
			ViewUtil.createBlackScreen(currentStage, 150, blackScreenName, null);
			
			// Labels are comma separated. listeners is keyed by button index from 0, a missing key
			// leaves that button without a click handler, and values must be View.OnClickListener.
			String[] buttons = bottomButtons.split(",");

			int dlgwidth = Const.screenCodeWidth - 40;
		
			AView container = new AView(0, 0, dlgwidth, 0, currentStage.getContext(), "dialogBoxHandleName", extraData);
			container.setBackgroundColor(Color.WHITE);
			currentStage.addView(container);
			
			ATextView msgview = new ATextView(10, 10, container.getWidth_() - 20, currentStage.getContext(), "", null);
			msgview.setTextColor(Color.BLACK);
			msgview.setBackgroundColor(Color.TRANSPARENT);
			msgview.setString(message);
			
			container.addView(msgview);
			
			int left = msgview.getLeft_();
			int buttonHeight = 0;
			
			for(int i=0;i<buttons.length;i++)
			{
				int top = msgview.getTop_() + msgview.getHeight_() + 10;
				// For example, a 280-wide message with three buttons gives (280-20)/3 = 86 per
				// button, with lefts at 10, 106 and 202.
				int width = (msgview.getWidth_() - ((buttons.length-1)*10))/buttons.length;
				
				FButton b = new FButton(left, top, width, -1, currentStage.getContext(), buttons[i], "", null);
				b.setBackgroundColor(Color.BLACK);
				
				container.addView(b);
				
				Object func = listeners.get(i);
				if(func!=null)
					b.setOnClickListener((View.OnClickListener)func);		
				
				buttonHeight = b.getHeight_();
				
				left += 10 + width;
			}

			// The height adds 10 above the message, 10 before the buttons and 10 below them, then
			// the box is centred on the screen.
			container.setSize(container.getWidth_(), msgview.getHeight_() + 30 + buttonHeight);
			container.setLeft_((Const.screenCodeWidth - container.getWidth_()) / 2);
			container.setTop_((Const.screenCodeHeight - container.getHeight_()) / 2);

			//画面に収まらない場合はメッセージをスクロール表示にする
			if(container.getHeight_() > Const.screenCodeHeight - 20)
			{
				int boxheight = Const.screenCodeHeight/2;
				
				// The scroll area is sized so that it plus the button rows fit in about half the
				// screen height.
				AdvancedScrollView sc = new AdvancedScrollView(10, 10, container.getWidth_() - 20, boxheight - (10 + buttonHeight + 40), currentStage.getContext(), "", null, 100, 100, false);
				container.addView(sc);
				
				sc.setReachedBottomAndTop(new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
					}
				});				
					
				// The message view is replaced by a copy inside sv, which becomes the scroll
				// area's content.
				msgview.suicide();

				AView sv = new AView(0, 0, container.getWidth_() - 20, 0, currentStage.getContext(), null, null);
				sv.setBackgroundColor(Color.WHITE);
				
				ATextView emsgview = new ATextView(10, 10, sv.getWidth_() - 20, currentStage.getContext(), "", null);
				emsgview.setTextColor(Color.BLACK);
				emsgview.setBackgroundColor(Color.WHITE);
				emsgview.setString(message);
				
				sv.addView(emsgview);
				sv.setSize(sv.getWidth_(), emsgview.getHeight_());

				sc.addLineBottom(sv);
				
				int btop = 0;
				// Each button keeps its left and width from the first pass but moves below the
				// scroll area, one per row, 10 apart. The final btop includes a trailing 10 margin
				// and becomes the box height.
				for(int i=0;i<container.getChildCount();i++)
				{
					if(FButton.class.isInstance(container.getChildAt(i)))
					{ 
						btop = sc.getTop_() + sc.getHeight_() + 10;
						FButton b = (FButton)container.getChildAt(i);
						b.setTop_(btop);
						btop = btop + b.getHeight_() + 10;						
					}
				}			
				
				container.setSize(container.getWidth_(), btop);
				container.setTop_((Const.screenCodeHeight - btop) / 2);
			}
		}
	}
}
