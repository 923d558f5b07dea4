/*
 * A ScrollView whose one direct child is a RelativeLayout with id 1 (the "mother"); callers add
 * content to the mother through addSubView. The view keeps its own left, top, width and height,
 * and any setter that changes them applies all four through ViewUtil.setSizeAxisOf.
 * setScrollBasicEvent adds a touch listener for pull-to-load at the top and load-more at the
 * bottom. The listener shows a banner view and sends the handler a Message whose what is
 * SCROLLMODE_TOP or SCROLLMODE_BOTTOM and whose obj is an Object[] holding this view. The loading
 * flag makes the listener ignore touches until scrollEnd clears it and removes the banners.
 * Between touches, the listener keeps its progress in beforeAxis, bottomChecker and
 * lastTouchX/lastTouchY.
 */
package com.raltavex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class BScrollView extends ScrollView {
	/**
	 * The two modes are used as Message.what values in the messages built by
	 * createMessageForHandler.
	 */
	public static int SCROLLMODE_TOP=0;
	public static int SCROLLMODE_BOTTOM=1;
	
	private int width;
	private int height;
	private int left;
	private int top;
	/**
	 * Holds the constructor's reservedVariable for callers; this class never reads it.
	 */
	public Object pocket;
	public Handler handler=null;
	
	/**
	 * Each setter calls affectSizeAxis, so the first call runs with left and top still 0; only the
	 * last call, after setLeft_, applies all four values.
	 */
	public BScrollView(int left, int top, int width, int height,Context context,String handleName,Object reservedVariable) {
		super(context);
		
		this.setSize(width,height);
		this.setTop_(top);
		this.setLeft_(left);
		this.pocket=reservedVariable;
		// The handleName field initializer has already run by this point, so a null argument
		// leaves handleName as "" and never null.
		this.handleName=(handleName==null)?"":handleName;
		
		this.setFadingEdgeLength(0);
		
		//기본 자녀 뷰로 RelativeLayout 설정
		RelativeLayout viewForSpc=new RelativeLayout(context); viewForSpc.setId(1);
		// A ScrollView accepts only one direct child, so content goes into this RelativeLayout,
		// which getMother finds again by id 1.
		this.addView(viewForSpc);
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
	public void setLeft_(final int left) {
		this.left = left;
		affectSizeAxis();
	}
	public void setTop_(final int top) {
		this.top = top;
		affectSizeAxis();
	}
	public void setSize(final int width,final int height) {
		this.width = width;
		this.height = height;
		affectSizeAxis();
	}
	public void affectSizeAxis() {
		ViewUtil.setSizeAxisOf(this, this.left, this.top, width, height);
	}
	public int getScrollY_() {
		// Passed through ViewUtil.dsize like getContentsHeight, so the touch listener compares
		// offsets, getHeight_ and content height in one form.
		return ViewUtil.dsize(this.getScrollY());
	}
	public String handleName="";
	public RelativeLayout getMother(){
		return (RelativeLayout) ViewUtil.getViewWithId(this, 1);
	}
	//Mother의 크기를 변경
	public void updateSize(RelativeLayout mother,int width,int height){
		// Any exception is swallowed, for example a mother with no layout params yet, which makes
		// getLayoutParams return null. The size is then left unchanged.
		try{
			ViewGroup.LayoutParams params=mother.getLayoutParams();
			params.width=ViewUtil.size(width);
			params.height=ViewUtil.size(height);
			mother.setLayoutParams(params);
		}catch(Exception e){}
	}
	/**
	 * The view is added first; then the mother is set to at least this view's size. For example,
	 * with a 320x480 viewport, width 200 and height 1000 give a 320x1000 mother. The values
	 * replace the mother's size rather than growing it, so callers pass the height they want to
	 * keep.
	 */
	public void addSubView(final View view,int width,int height) {
		RelativeLayout mother=this.getMother();
		mother.addView(view);
		try{
			//자식을 좌표를 그대로 유지한 상태에서 배치시키는 방식. 너비에는 차이가 있음.
			int mySpcWidth=this.getWidth_(),mySpcHeight=this.getHeight_();
			width=(width<mySpcWidth)?mySpcWidth:width;
			height=(height<mySpcHeight)?mySpcHeight:height;

			//Mother의 크기를 변경하는 것은 자식이 필요로 하는 크기에 따라 저절로 이루어진다.
			this.updateSize(mother,width,height);
		}catch(Exception e){}
	}
	/**
	 * True from the moment a load message is sent until scrollEnd; while it is true the touch
	 * listener does nothing.
	 */
	public boolean loading=false;
	public AView loadingView=null,loadingViewBottom=null;
	public float lastTouchY=-1;
	public float lastTouchX=-1;
	/**
	 * Clearing loading re-enables the touch listener. Both banners are dropped with suicide and
	 * their fields nulled, so the next pull creates new ones.
	 */
	public void scrollEnd(){
		loading=false;
		if(this.loadingView!=null){this.loadingView.suicide();this.loadingView=null;}
		if(this.loadingViewBottom!=null){this.loadingViewBottom.suicide();this.loadingViewBottom=null;}
	}
	
	/**
	 * Raw screen Y recorded when a touch is seen at scroll offset 0; -1 means nothing is recorded.
	 */
	public float beforeAxis=-1;
	/**
	 * Slash-separated recent nonzero scroll offsets, newest first, used to detect that scrolling
	 * has stopped at the bottom.
	 */
	public String bottomChecker="";
	public int getScreenHeight(){
		Context context=this.getContext();
		DisplayMetrics displayMetrics=new DisplayMetrics();
		Display display=((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(displayMetrics);
		Point size=new Point();
	    // Display.getSize gives the usable display height in pixels.
	    display.getSize(size);
	    return size.y;
	}
	public void setScrollBasicEvent(final Handler handler){
		this.handler=handler;
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false at the end lets ScrollView still process every touch, so
				// scrolling works normally under this listener.
				BScrollView scrollView=(BScrollView)v;
				if(scrollView.loading==false){
					int unit=getScreenHeight()/20;
					
					float firstTop_=0;
					//맨 위에 있을 때 터치 시작 위치를 기억한다.
					if(scrollView.getScrollY_()==0){
						if(scrollView.beforeAxis==-1){
							scrollView.beforeAxis=event.getRawY();
						}
					}
					// firstTop_ stays 0 unless a start point was recorded at the top; it is
					// positive when the finger is below that point.
					if(scrollView.beforeAxis!=-1){
						float y1=event.getRawY(); float y0=scrollView.beforeAxis; float diffOfY=y1-y0;
						firstTop_=diffOfY;
						// A positive difference means the finger moved down from the recorded
						// point while at the top. That adds a 70-high banner at the top of the
						// content, and the mother keeps its current height.
						if(firstTop_>0){
							if(scrollView.loadingView==null){
								scrollView.loadingView=new AView(0,0,scrollView.getWidth_(),70,scrollView.getContext(),"",null);
								scrollView.loadingView.setBackgroundColor(Color.argb(85, 0, 0, 0));
								// Passing the current content height keeps the mother's height as
								// it is while the banner is added.
								scrollView.addSubView(scrollView.loadingView,scrollView.loadingView.getWidth_(),scrollView.getContentsHeight());
								ATextView label=new ATextView(0,0,scrollView.loadingView.getWidth_(),scrollView.getContext(),"label",null);
								label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								label.setTextColor(Color.WHITE);
								scrollView.loadingView.addView(label);
								label.setString("더 불러오기");
								label.setGravity(Gravity.CENTER);
								label.setTop_((scrollView.loadingView.getHeight_()-label.getHeight_())/2);
								// The banner ends at top 0, which is where the ACTION_UP check
								// looks for it before starting a top load.
								scrollView.loadingView.setTop_(0-scrollView.loadingView.getHeight_());
								scrollView.loadingView.setTop_(0);
							}
						}else{
							// Moving back to or above the start point removes the top banner, so
							// lifting the finger then starts no load.
							if(scrollView.loadingView!=null){
								scrollView.loadingView.suicide();
								scrollView.loadingView=null;
							}
						}
					}
					boolean directInBottom=false;
					// With content shorter than the viewport there is nothing to scroll, so an
					// upward drag of more than 100 from the top start point counts as reaching the
					// bottom.
					if(scrollView.getHeight_()>scrollView.getContentsHeight() &&  scrollView.getScrollY_()==0  && firstTop_<-100){
						directInBottom=true;
					}
					
					//초기 값을 더불러오기 항목을 표시하는 용도로 설정함.
					if(firstTop_>0 && directInBottom==false){
						
					}else{
						// Example: with an empty history, scrolling at 900 gives "900/"; the next
						// touch at 900 gives "900/900/".
						if(scrollView.getScrollY_()!=0){
							scrollView.bottomChecker=scrollView.getScrollY_()+"/"+scrollView.bottomChecker;
						}
						String []bottomCheckerSplit=scrollView.bottomChecker.split("/"); 
						
						boolean move2Checker=false;
						
						//하단에 도달했지만, 스크롤이 작동하지 않는 경우,(하단에 위치한 객체가 화면에 완전히 들어오는 경우여서 이미 로딩이 이루어지기 시작됨)
						int length=3;
						// While scrolled, only the last three offsets are kept. "a/b/c/d/" splits
						// into four entries, and the loop rebuilds it as "c/b/a/". The order
						// flips, but the check only compares the entries for equality.
						if(scrollView.getScrollY_()!=0){
							length=2;
							String out="";
							if(bottomCheckerSplit.length>length){
								for(int i=0;i<=length;i++){
									out=bottomCheckerSplit[i]+"/"+out;
								}
								scrollView.bottomChecker=out;
							}
						}
						bottomCheckerSplit=scrollView.bottomChecker.split("/"); 
						// A bottom load needs length+1 samples, so three when scrolled, or the
						// direct case for short content.
						if(bottomCheckerSplit.length==length+1 || directInBottom){
							if(directInBottom==false){
								move2Checker=true;
								int before=-1;
								for(int i=0;i<bottomCheckerSplit.length;i++){
									//일단 하단까지 내려왔는지 검사
									int current=Integer.parseInt(bottomCheckerSplit[i]);
									// Every sample must be within 10 of the bottom. Example:
									// height 500, content 1400, offset 895 gives 1405, which is
									// not less than 1400, so the check passes.
									if(scrollView.getHeight_()+current+(1*10)<scrollView.getContentsHeight()){
										move2Checker=false;
									}
									if(i==0){
										before=current;
									}else{
										if(before!=current){
											move2Checker=false;
										}
									}
								}
								// A touch that moved more horizontally than vertically since the
								// last event cancels the bottom load and clears the offset
								// history.
								if(scrollView.lastTouchX>-1 && scrollView.lastTouchY>-1 && move2Checker==true){
									float diffX=event.getRawX()-lastTouchX;
									float diffY=event.getRawY()-lastTouchY;
									if(diffX<0){diffX=diffX*-1;}
									if(diffY<0){diffY=diffY*-1;}
		
									if(diffX>diffY ){
										move2Checker=false;
										scrollView.bottomChecker="";
									}
								}
								scrollView.lastTouchX=event.getRawX(); scrollView.lastTouchY=event.getRawY();
							}else{
								move2Checker=true;
							}
							
							
							if(move2Checker){
								if(scrollView.loadingViewBottom==null){
									scrollView.loadingViewBottom=new AView(0,0,scrollView.getWidth_(),70,scrollView.getContext(),"",null);
									scrollView.loadingViewBottom.setBackgroundColor(Color.argb(85, 0, 0, 0));;
									((ViewGroup)scrollView.getParent()).addView(scrollView.loadingViewBottom);

									ATextView label=new ATextView(0,0,scrollView.loadingViewBottom.getWidth_(),scrollView.getContext(),"label",null);
									label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
									label.setTextColor(Color.WHITE);
									scrollView.loadingViewBottom.addView(label);
									label.setString("불러오는 중");
									label.setGravity(Gravity.CENTER);
									label.setTop_((scrollView.loadingViewBottom.getHeight_()-label.getHeight_())/2);
									scrollView.loadingViewBottom.setTop_((scrollView.getTop_()+scrollView.getHeight_())-scrollView.loadingViewBottom.getHeight_());
								}
								// Setting loading blocks further detection until scrollEnd. The
								// handler must already have been set here, which
								// setScrollBasicEvent does.
								scrollView.loading=true;
								Message message=createMessageForHandler(SCROLLMODE_BOTTOM,scrollView);
								scrollView.handler.sendMessage(message);
								scrollView.beforeAxis=-1;
								scrollView.bottomChecker="";
							}
						}
					}
					
					//손가락을 떼었을 때 리로딩
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(scrollView.loadingView!=null){
							// A top load starts only if the banner is still at 0 and the view is
							// still at offset 0 when the finger lifts; otherwise the banner is
							// removed.
							if(scrollView.loadingView.getTop_()==0 && scrollView.getScrollY_()==0){
								// "label" is the handle name given to the banner's text view when
								// it was created.
								ATextView label=(ATextView)ViewUtil.getChildViewWithHandleName(scrollView.loadingView,"label");
								label.setString("불러오는 중");
								scrollView.loading=true;
								Message message=createMessageForHandler(SCROLLMODE_TOP,scrollView);
								scrollView.handler.sendMessage(message);
							}else{
								scrollView.loadingView.suicide();
								scrollView.loadingView=null;
							}
						}
						// Every lift clears the recorded start point and the offset history, so
						// each gesture starts fresh.
						scrollView.beforeAxis=-1;
						scrollView.bottomChecker="";
					}
				}
				return false;
			}	
		});
	}
	public int getContentsHeight(){
		// Reads the mother's laid-out height, so it is 0 until layout has run.
		return ViewUtil.dsize(this.getMother().getHeight());
	}
	/**
	 * Returns the largest top plus height among the mother's children that pass
	 * ViewUtil.getIfObjectIsCostomizedByKST and are ATextView or AView. A non-null filter keeps
	 * only children whose handleName starts with it. The result is 0 when no child qualifies.
	 */
	public int getBottomAxisInView(String handleNameFilter){
		int farestBottom_=0;
		
		RelativeLayout mother=this.getMother();
		
		//모든 자녀를 순회하면서 스크롤 가능 높이를 추정
		int howOfChild=mother.getChildCount();
		for(int i=0;i<howOfChild;i++){
			View child=mother.getChildAt(i);
			
			if(ViewUtil.getIfObjectIsCostomizedByKST(child)){
				int likelyToBeFarest=0;
				if(ATextView.class.isInstance(child)){
					ATextView convertChild=(ATextView)child;
					if(handleNameFilter!=null){
						if(convertChild.handleName.indexOf(handleNameFilter)==0){
							
						}else{continue;}
					}
					likelyToBeFarest=convertChild.getTop_()+convertChild.getHeight_();
				}
				if(AView.class.isInstance(child)){
					AView convertChild=(AView)child;
					if(handleNameFilter!=null){
						if(convertChild.handleName.indexOf(handleNameFilter)==0){
							
						}else{continue;}
					}
					likelyToBeFarest=convertChild.getTop_()+convertChild.getHeight_();
				}
				if(likelyToBeFarest>farestBottom_){
					farestBottom_=likelyToBeFarest;
				}
			}
		}
		return farestBottom_;
	}
	public void suicide(){
		ViewUtil.removeView_(this);
	}
	public void removeChilds(String handleNameFilter){
		ViewUtil.removeChildViews(this.getMother(),handleNameFilter);
	}
	public void scrollToBottom(){
		// Scrolls relative to the current position, in pixels. ScrollView clamps the result to the
		// scrollable range.
		this.scrollBy(0,ViewUtil.size(this.getBottomAxisInView(null)));
	}
	
	/**
	 * obj is the varargs array itself, so a handler receiving createMessageForHandler(mode, view)
	 * gets an Object[] with the view at index 0.
	 */
	public Message createMessageForHandler(int mode,Object ... object  ){
		Message message=new Message();
		message.what=mode;
		message.obj=object;
		return message;
	}
}
