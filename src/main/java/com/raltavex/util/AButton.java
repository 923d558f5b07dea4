/*
 * Builds a touch button from two stacked images and an optional pair of centred labels, and swaps
 * which image and label show while a finger is down. The constructor adds the normal image with id
 * 1, the pressed image with id 2, and a wrapper with id 3 that holds the labels under the same
 * ids. clickDownProc and clickUpProc work purely by those ids. A mapping string insets the label
 * area from the left and right edges. When a shared table of related buttons is set, releasing one
 * button restores every other button in that table instead of itself.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Hashtable;

public class AButton extends RelativeLayout {
	/////////////////////////////////////////////////////////////////////////////////
	private int left;
	private int top;
	private int width;
	private int height;
	
	public void setLeft_(int axis) {
		this.left = axis;
		affectSizeAxis();
	}
	public void setTop_(int axis) {
		this.top = axis;
		affectSizeAxis();
	}
	public void setSize(int width, int height) { //속성값을 변경 + 최종 반영
		this.width = width;
		this.height = height;		
		affectSizeAxis();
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
	/**
	 * Re-applies all four stored values together, which is how each setter above takes effect at
	 * once.
	 */
	public void affectSizeAxis() {
		ViewUtil.setSizeAxisOf(this, left, top, width, height);
	}
	///////////////////////////////////////////////////////////////////////////////////
	
	public String handleName = "";
	/**
	 * Any object the caller wants carried with the button; this class only stores it.
	 */
	public Object pocket;
	
	
	/**
	 * Builds a label for the constructor's normal or touch slot: fSize is in dp, scaleW stretches
	 * glyphs horizontally (1 leaves them unchanged), and fontStyle is a Typeface style applied to
	 * the default typeface because the first argument is null.
	 */
	public static TextView createLabelForButton(Context con,String content,float fSize,int color,float shadow,float shadowDx,float shadowDy,int shadowColor,float scaleW,int fontStyle) {
		//스타일 요소들을 걍 때려박아...
		TextView t = new TextView(con);
		t.setText(content);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fSize); //사이즈는 dp
		t.setTextColor(color);
		t.setShadowLayer(shadow,shadowDx,shadowDy,shadowColor); 
		t.setTextScaleX(scaleW);
		t.setTypeface(null, fontStyle);
		return t;
		
	}
	
	//ActionDown
	public void clickDownProc(ViewGroup group) {
		//기본 이미지 -> 눌림 이미지, 기본 라벨 -> 눌림 라벨
		// Every child of the id-3 wrapper is cast to TextView, so anything else added there throws
		// here.
		for (int i=0; i<group.getChildCount();i++) {
			// Id 1 is the normal image and id 2 the pressed one, as the constructor assigns them;
			// the same ids mark the normal and touch labels inside the id-3 wrapper.
			if (group.getChildAt(i).getId()==1) {
				group.getChildAt(i).setVisibility(View.GONE);   
			}
			if (group.getChildAt(i).getId()==2) {
				group.getChildAt(i).setVisibility(View.VISIBLE);
			}
			if (group.getChildAt(i).getId()==3) {
				RelativeLayout deep = (RelativeLayout)group.getChildAt(i);
				for (int k=0; k<deep.getChildCount();k++) {
					TextView child = (TextView)deep.getChildAt(k);
					if (child.getId()==1) {
						child.setVisibility(View.GONE);
					}
					if (child.getId()==2) {
						child.setVisibility(View.VISIBLE);
					}
				}
			}
		}  //for
	}
	
	/**
	 * Mirror of clickDownProc: shows id 1 and hides id 2 at both levels. It accepts any ViewGroup,
	 * so it can also reset another button.
	 */
	public void clickUpProc(ViewGroup group) {
		//클릭 업 프로시저
		for (int i=0; i<group.getChildCount();i++) {
			if (group.getChildAt(i).getId()==2) {
				group.getChildAt(i).setVisibility(View.GONE);
			}
			if (group.getChildAt(i).getId()==1) {
				group.getChildAt(i).setVisibility(View.VISIBLE);
			}
			if (group.getChildAt(i).getId()==3) {
				RelativeLayout deep = (RelativeLayout)group.getChildAt(i);
				for (int k=0; k<deep.getChildCount();k++) {
					TextView child = (TextView)deep.getChildAt(k);
					if (child.getId()==2) {
						child.setVisibility(View.GONE);
					}
					if (child.getId()==1) {
						child.setVisibility(View.VISIBLE);
					}
				}
			}
		}  //for
	}
	
	
	public void removeChilds(String id) {
		ViewUtil.removeChildViews(this, id);
	}
	
	public void suicide() {
		ViewUtil.removeView_(this);
	}
	
	
	/**
	 * mapping must be non-null, since indexOf is called on it. When it is not blank, each part
	 * needs a number after ':' or parsing throws. Either label may be null.
	 */
	public AButton(int left, int top, int width, int height, Context con, String imageName, TextView textLabel_normal, TextView textLabel_touch, String mapping , String handleName ,Object pocket) {
		super(con);
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.pocket = pocket;
		this.handleName = (handleName==null) ? "" : handleName;
		relatedButtonList=null;
		
		// The images are added before the label wrapper, so the labels draw above them.
		AImageView iv = new AImageView(0,0,width,height,con,imageName,"","",null,null);
		iv.setId(1);
		addView(iv);
		
		//눌려지는 이미지
		iv = new AImageView(0,0,width,height,con,imageName+"2","","",null,null);
		// The pressed image is named by appending "2" to imageName and starts hidden.
		iv.setVisibility(GONE);
		iv.setId(2);
		addView(iv);
		
		ViewUtil.setSizeAxisOf(this,left,top,width,height);
		setClickable(true);
		
		//자식 라벨뷰가 들어갈 곳.
		RelativeLayout labelWrapper = new RelativeLayout(con);
		labelWrapper.setId(3); //3을 붙여야 여기 접근해서 자식에 접근 가능
		addView(labelWrapper);
		// This check runs before trim, which would strip a leading or trailing newline; any
		// newline paints the label area red.
		if (mapping.indexOf("\n")>-1) {
			labelWrapper.setBackgroundColor(Color.RED);
		}
		mapping = mapping.trim();
		if (mapping.equals("")) {
			ViewUtil.setSizeAxisOf(labelWrapper,0,0,width,height);
		} else if (mapping.indexOf(",")!=-1) {
			// The number after ':' in the first part is the left inset and in the second the right
			// inset, whatever letters precede them; for width 300 and "L:20,R:30" the area starts
			// at 20 and is 250 wide.
			int tLeft = Integer.parseInt(mapping.split(",")[0].split(":")[1]); //L:100 --> 100만 취하자
			int tWidth = Integer.parseInt(mapping.split(",")[1].split(":")[1]); //R:100 --> 100만 취하자
			ViewUtil.setSizeAxisOf(labelWrapper,tLeft,0,width-(tLeft+tWidth),height);
		} else if (mapping.indexOf("L")>-1) {
			// A lone left inset: "L:40" on width 300 gives an area at 40 that is 260 wide.
			int tLeft = Integer.parseInt(mapping.split(":")[1]); //L:100 --> 100만 취하자;
			ViewUtil.setSizeAxisOf(labelWrapper,tLeft,0,width-tLeft,height);
		}
		else {
			// Any other text is read as a right inset: "R:50" on width 300 gives an area at 0 that
			// is 250 wide.
			int tWidth = Integer.parseInt(mapping.split(":")[1]); //R:100 --> 100만 취하자
			ViewUtil.setSizeAxisOf(labelWrapper,0,0,width-tWidth,height);
			
		}
		
		
		//라벨은 가운데 정렬
		if (textLabel_normal!=null) {
			// Both labels are centred in the wrapper, so the inset decides where their centre
			// falls.
			textLabel_normal.setId(1);
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(0,0,0,0); params.addRule(RelativeLayout.CENTER_HORIZONTAL);params.addRule(RelativeLayout.CENTER_VERTICAL);textLabel_normal.setLayoutParams(params);
			labelWrapper.addView(textLabel_normal);
		}
		
		if (textLabel_touch!=null) {
			textLabel_touch.setId(2);
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(0,0,0,0); params.addRule(RelativeLayout.CENTER_HORIZONTAL);params.addRule(RelativeLayout.CENTER_VERTICAL);textLabel_touch.setLayoutParams(params);
			textLabel_touch.setVisibility(GONE);
			labelWrapper.addView(textLabel_touch);
		}
		
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View motionV,  MotionEvent motionEv) { //홀드 클릭 처리, 릴리즈 처리
				ViewGroup current = (ViewGroup)motionV;
				int action = motionEv.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					clickDownProc(current);
				} else if (action ==MotionEvent.ACTION_UP) {
					// With a shared table, a release restores every other button in it and leaves
					// this one showing its pressed look. Values must be AButton or the cast
					// throws.
					if (relatedButtonList!=null) {
						Enumeration e = relatedButtonList.keys();
						while (e.hasMoreElements()) {
							String oName = (String)e.nextElement();
							AButton mates = (AButton)relatedButtonList.get(oName);
							if (mates.equals(current)) {
								TextLog.o("","\uae65\ub124..");
							} else {
								TextLog.o("","\ub2e4\ub974\ub124..");
								clickUpProc(mates);
							}
						}
						
					}
					if (relatedButtonList==null) {
						clickUpProc(current);
					}
				} else if (action == MotionEvent.ACTION_CANCEL && relatedButtonList==null) {
					// A gesture taken over by a scrolling parent ends without a release.
					clickUpProc(current);
				}
			// Returning false lets View's own touch handling run; because the button is clickable,
			// that handling accepts ACTION_DOWN, so the later ACTION_UP still reaches this
			// listener.
			return false;
			} //end of onTouch event
		});
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	
	/**
	 * Null unless set. The touch listener reads it on every release, so a table set or cleared
	 * between press and release changes which buttons get restored.
	 */
	private Hashtable<String,Object> relatedButtonList; //자신이 소속된 메뉴들
	
	public void setRelatedButtonList(Hashtable<String,Object> relatedButtonList) {
		this.relatedButtonList = relatedButtonList;
	}
}
