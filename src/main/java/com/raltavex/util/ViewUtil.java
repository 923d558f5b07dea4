/*
 * Static helpers for the app's own view types. They convert sizes between standard width units and
 * screen pixels, find and remove children by handle-name pattern, and add or remove full-screen
 * black overlays. They also run translation animations that commit the moved position, and draw
 * views into bitmaps. Many helpers scale through size(), so Const.screenWidth and
 * Const.standardPxOfWidth must be set first. createBlackScreen and removeBlackScreen share the
 * "blackBox"+handleName key and find the overlay through getChildViewWithHandleName, which
 * removeChildViews also calls on every pass.
 */
package com.raltavex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.velsatra.votok.Const;
import com.velsatra.votok.HomeActivity;

public class ViewUtil {
	
	/**
	 * Slides the view by xTo/yTo. The animation itself uses size() of those values, while on end
	 * the stored getTop_/getLeft_ position is moved by the raw xTo/yTo. When done, a message with
	 * what 0 and obj sendThru (or null) is posted to uiHandler, if one is given.
	 */
	public static void ani(final View view, final int xTo, final int yTo, int durationms, final Handler uiHandler, final Object sendThru){
		if(view != null){
			Animation a = new TranslateAnimation(0.0f, size(xTo), 0.0f, size(yTo));
			a.setInterpolator(new DecelerateInterpolator());
			// fillAfter keeps the view drawn at the translated spot between the end of the
			// animation and the moment the listener commits the new position.
			a.setFillAfter(true);
			a.setFillEnabled(true);
			a.setDuration(durationms);
		    a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Clearing fillAfter drops the translation as the stored position moves by the
					// same offset, so the offset is not applied twice.
					arg0.setFillAfter(false);
					if(view != null){
						if(AView.class.isInstance(view)){
							((AView) view).setTop_(((AView) view).getTop_() + yTo);
							((AView) view).setLeft_(((AView) view).getLeft_() + xTo);
						}
						if(ATextView.class.isInstance(view)){
							((ATextView) view).setTop_(((ATextView) view).getTop_() + yTo);
							((ATextView) view).setLeft_(((ATextView) view).getLeft_() + xTo);
						}
						if(AImageView.class.isInstance(view)){
							((AImageView) view).setTop_(((AImageView) view).getTop_() + yTo);
							((AImageView) view).setLeft_(((AImageView) view).getLeft_() + xTo);
						}
						if(uiHandler != null){
			            	Message mg = new Message();
			            	mg.what = 0;
			            	if(sendThru != null){
			            		mg.obj = sendThru;
			            	}
			            	uiHandler.sendMessage(mg);
			            }
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
		    }
		    );
		    view.startAnimation(a);
		}
	}
	
	/**
	 * Adds a full-screen AView named "blackBox"+handleName, tinted black with alpha base_alpha in
	 * the 0 to 255 range of Color.argb. If a child already matches that name, it returns at once,
	 * so repeated calls do not stack overlays.
	 */
	public static void createBlackScreen(ViewGroup contentView, int base_alpha, String handleName, String textOfBlackBox){
		String boxCode = "blackBox"+handleName;
		Object view = ViewUtil.getChildViewWithHandleName(contentView, boxCode);
		if(view != null)return;
		
		AView blackBox = new AView(0, 0, Const.screenCodeWidth, Const.screenCodeHeight, contentView.getContext(), boxCode, null);
		blackBox.setBackgroundColor(Color.argb(base_alpha, 0, 0, 0));
		
		contentView.addView(blackBox);
		if(textOfBlackBox != null){
			ATextView atv = new ATextView(0, 0, Const.screenCodeWidth, contentView.getContext(), "", null);
			atv.setString(textOfBlackBox);
			atv.setAlignCenter();
			atv.setTextColor(Color.WHITE);
			// With alpha 0 the overlay is see-through, so the text gets its own black background,
			// shrunk to fit the text.
			if(base_alpha == 0){
				atv.fitWidth(textOfBlackBox);
				atv.setBackgroundColor(Color.BLACK);
			}
			blackBox.addView(atv);
			// Must follow addView, because setViewCenter reads the parent through getParent() and
			// casts it to AView.
			ViewUtil.setViewCenter(atv, "both");
		}
		// swallow clicks so views beneath the black screen are not reachable
		blackBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				return;
			}
		});
		
	}
	/**
	 * Finds the overlay by the same "blackBox"+handleName key and removes it. The first matching
	 * child is cast to AView; when nothing matches, the call does nothing.
	 */
	public static void removeBlackScreen(ViewGroup contentView, String handleName){
		String boxCode = "blackBox"+handleName;
		Object view = ViewUtil.getChildViewWithHandleName(contentView, boxCode);
		if(view == null)return;
		else{
			((AView) view).suicide();
		}
	}
	
	/**
	 * Returns true when o is an instance of any of the nine listed types. A null o yields false,
	 * since isInstance(null) is false.
	 */
	public static boolean getIfObjectIsCostomizedByKST(Object o){
		boolean result = false;
		if(AButton.class.isInstance(o)){
			result = true;
		}
		if(AEditText.class.isInstance(o)){
			result = true;
		}
		if(AImageView.class.isInstance(o)){
			result = true;
		}
		if(AdvancedScrollView.class.isInstance(o)){
			result = true;
		}
		if(AScrollView.class.isInstance(o)){
			result = true;
		}
		if(AStringView.class.isInstance(o)){
			result = true;
		}
		if(AView.class.isInstance(o)){
			result = true;
		}
		if(FButton.class.isInstance(o)){
			result = true;
		}
		if(ATextView.class.isInstance(o)){
			result = true;
		}
		
		return result;
	}
	
	/**
     * Estimates the height of the soft keyboard from the visible display frame.
     * @return keyboard height, scaled to the standard width units.
     */
    public static int getKeyboardHeight(View v) {
        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);

        int statusBarHeight = CommonUtil.getHeightOfStatusBar(v.getContext(), false);
        int screenHeight = v.getRootView().getHeight();

        // Example: a root height of 1920 with a visible frame from top 60 to bottom 1100 and a
        // status bar of 60 gives 1920 - (1040 + 60) = 820 px.
        int keyboardHeight = screenHeight - (r.bottom - r.top + statusBarHeight);
        // Converts pixels to standard units, multiplying before the integer division. With a
        // screenWidth of 1080 and a standardPxOfWidth of 720, 820 becomes 546.
        return (keyboardHeight*Const.standardPxOfWidth/Const.screenWidth);
    }
	
	/**
	 * Takes pixel values as given, with no scaling; setSizeAxisOf applies size() before calling
	 * this.
	 */
	public static RelativeLayout.LayoutParams makeSizeAxis(int x, int y, int width, int height){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.setMargins(x, y, -1024000, -1024000);
        
        return layoutParams;
	}
	/**
	 * Sums getLeft/getTop from sender up to, but not including, the chosen ancestor. With
	 * insightscreen false, the loop runs once and gives the sender's own offset within its parent.
	 * The sender must sit under that ancestor.
	 */
	public static int[] getAxisOf(View sender, boolean insightscreen){
		View droplet= sender;
		View parent;
		if(insightscreen == true){
			parent = droplet.getRootView();
		}else{
			parent = (View) droplet.getParent();
		}
		boolean dropletAndParentAreSame = false;
		float xPosi = 0f;
		float yPosi = 0f;
		while(dropletAndParentAreSame == false){
			xPosi = xPosi + (float) droplet.getLeft();
			yPosi = yPosi + (float) droplet.getTop();
			droplet = (View) droplet.getParent();
			if(parent == droplet){
				dropletAndParentAreSame = true;
			}
		}
		int[] result = new int[2];
		result[0] = (int)xPosi;
		if(insightscreen == true){
			// Screen coordinates are shifted up by Const.statusbarHeight.
			result[1] = (int)(yPosi-Const.statusbarHeight);
		}else{
			result[1] = (int)(yPosi);
		}
		return result;
	}
	/**
	 * Returns the laid-out size in pixels, which is 0 before the first layout pass.
	 */
	public static int[] getSizeOf(View o){
		float in_w = o.getWidth();
		float in_h = o.getHeight();
		int[] result = new int[2];
		result[0] = (int) in_w;
		result[1] = (int) in_h;
		return result;
	}
	/**
	 * All four arguments are in standard units and are converted with size() before the
	 * RelativeLayout params are built.
	 */
	public static void setSizeAxisOf(View o, int x, int y, int width, int height){
		RelativeLayout.LayoutParams layoutParams = ViewUtil.makeSizeAxis(ViewUtil.size(x), ViewUtil.size(y), ViewUtil.size(width), ViewUtil.size(height));
		o.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * Example: at a densityDpi of 480, 300 px times 160/480 gives 100 dip.
	 */
	public static float px2dip(int px){
    	return px*(160.0f/(float)Const.densityDpi);
    }
	/**
	 * Inverse of px2dip, truncated: at 480 dpi, 100 dip gives 300 px.
	 */
	public static int dip2px(float dip){
    	return (int)(dip/(160.0f/(float)Const.densityDpi));
    }
    /**
     * Rescales x from the given reference width to Const.standardPxOfWidth. For example, 100 with
     * a reference of 480 and a standard of 720 gives 150, truncated by the integer division.
     */
    public static int xSize(int x, int standardPxOfWidth){
    	return x*Const.standardPxOfWidth/standardPxOfWidth;
    }
    public static int size(int x){
    	// Rounds up. With a screenWidth of 1080 and a standard of 720, 10 gives 15 and 11 gives
    	// ceil(16.5) = 17.
    	return (int)Math.ceil(x*(0.0f+Const.screenWidth)/(0.0f+Const.standardPxOfWidth));
    }
    public static int dsize(int x){
    	// Inverse of size(), truncated: 17 gives 11.
    	return (int)(x*((float)Const.standardPxOfWidth/(float)Const.screenWidth));
    }
    
    /**
     * Scans only the direct children of profileView, in order, and returns the first one whose
     * handleName matches dest through StringUtil.ereg. dest is passed as the first argument. A
     * null parent or no match gives null, and children of other types are skipped.
     */
    public static Object getChildViewWithHandleName(ViewGroup profileView, String dest){
    	Object targetViewBuffer = null;
    	boolean existSame = false;
    	if(profileView == null){
    		return null;
    	}
    	String handleName;
		for(int k = 0;k < profileView.getChildCount();k++){
			handleName = null;
			Object obj = profileView.getChildAt(k);
			if(ATextView.class.isInstance(obj)){
				handleName = ((ATextView) obj).handleName;
			}
			if(AButton.class.isInstance(obj)){
				handleName = ((AButton) obj).handleName;
			}
			if(AEditText.class.isInstance(obj)){
				handleName = ((AEditText) obj).handleName;
			}
			if(AImageView.class.isInstance(obj)){
				handleName = ((AImageView) obj).handleName;
			}
			if(BScrollView.class.isInstance(obj)){
				handleName = ((BScrollView) obj).handleName;
			}
			if(AdvancedScrollView.class.isInstance(obj)){
				handleName = ((AdvancedScrollView) obj).handleName;
			}
			if(AScrollView.class.isInstance(obj)){
				handleName = ((AScrollView) obj).handleName;
			}
			if(AStringView.class.isInstance(obj)){
				handleName = ((AStringView) obj).handleName;
			}
			// These checks run in sequence, so a later matching type's handleName replaces an
			// earlier one.
			if(AView.class.isInstance(obj)){
				handleName = ((AView) obj).handleName;
			}
			if(FButton.class.isInstance(obj)){
				handleName = ((FButton) obj).handleName;
			}
			if(handleName != null){
				if(StringUtil.ereg(dest, handleName)){
					targetViewBuffer = profileView.getChildAt(k);
					existSame = true;
					// Pushes k past the count to end the loop at the first match.
					k = profileView.getChildCount()+1;
				}
			}
		}
    	
		if(existSame){
			return targetViewBuffer;
		}
		else{
			return null;
		}
    }
    public static void removeChildViews(ViewGroup parent, String target){
    	if(target == null){
    		// A null target becomes a match-anything pattern, so every child with a handle name
    		// gets removed.
    		target = "^.*$";
    	}
    	boolean stillRemoving = true;
    	// Stops only when no child matches, so each suicide() call must take the child out of
    	// parent; otherwise the same child is found again on every pass.
    	while(stillRemoving){
    		Object obj = ViewUtil.getChildViewWithHandleName(parent, target);
    		if(obj != null){
    			// Logs the matched object before it is removed.
    			TextLog.o("", obj+" 지웠습니다.");
    			if(AButton.class.isInstance(obj)){
    				((AButton) obj).suicide();
    			}
        		if(AEditText.class.isInstance(obj)){
        			((AEditText) obj).suicide();
        		}
        		if(AImageView.class.isInstance(obj)){
    				((AImageView) obj).suicide();
        		}
        		if(AdvancedScrollView.class.isInstance(obj)){
    				((AdvancedScrollView) obj).suicide();
        		}
        		if(AScrollView.class.isInstance(obj)){
    				((AScrollView) obj).suicide();
        		}
        		if(BScrollView.class.isInstance(obj)){
    				// BScrollView is detached through removeView_ rather than suicide().
    				ViewUtil.removeView_((BScrollView) obj);
        		}
        		if(AStringView.class.isInstance(obj)){
    				((AStringView) obj).suicide();
    			}
        		if(AView.class.isInstance(obj)){
    				((AView) obj).suicide();
    			}
        		if(FButton.class.isInstance(obj)){
    				((FButton) obj).suicide();
    			}
        		if(ATextView.class.isInstance(obj)){
    				((ATextView) obj).suicide();
    			}
    			continue;
    		}
    		break;
    	}
    }
    
    /**
	 * Unbinds the view's references (unless disabled by option) and detaches it from its parent.
	 * **/
    public static void removeView_(View v){
    	if(v != null){
    		if(HomeActivity.checkOption(Const.AVOID_LIST_OF_UNBINDREFERENCES) == false){
				ViewUnbindHelper.unbindReferences(v);
    		}
    		ViewGroup duplicatedView = (ViewGroup)(v.getParent());
			// A view that is already detached has no parent and is left as is.
			if(duplicatedView != null) {
				duplicatedView.removeView(v);
			}
    	}
    }

    /**
     * Sizes the bitmap from the layout params, so they must hold positive pixel values;
     * MATCH_PARENT and WRAP_CONTENT are negative. It also re-lays the view at 0,0 with that size
     * before drawing.
     */
    public static Bitmap loadBitmapFromView(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
            view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        // The returned bitmap is the view's own drawing cache.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static void setBgWithBitmapOn(View view, BitmapDrawable bitmapDrawable) {
        view.setBackground(bitmapDrawable);
    }

    /**
     * v must be a ViewGroup. Only direct children are checked, the last one with the id wins, and
     * null is returned when none has it.
     */
    public static View getViewWithId(View v, int id) {
        View returnView = null;
        for (int k = 0; k < ((ViewGroup)v).getChildCount(); k++) {
            if(((ViewGroup)v).getChildAt(k).getId() == id) {
                returnView = ((ViewGroup)v).getChildAt(k);
            }
        }
        return returnView;
    }
	


	/**
	 * Acts only for AView, ATextView and FButton in "both" mode; the parent is cast to AView.
	 * Example: a parent width of 720 and a child width of 200 give a left of (720 - 200) / 2 =
	 * 260.
	 */
	public static void setViewCenter(Object imageComponent, String alignmode){
		if(AView.class.isInstance(imageComponent)){
			if(alignmode.equals("both")){
				int middlePoint_X = (((AView) (((AView) imageComponent).getParent())).getWidth_() - ((AView) imageComponent).getWidth_())/2;
				int middlePoint_Y = (((AView) (((AView) imageComponent).getParent())).getHeight_() - ((AView) imageComponent).getHeight_())/2;
				((AView) imageComponent).setTop_(middlePoint_Y);
				((AView) imageComponent).setLeft_(middlePoint_X);
			}
		}
		
		if(ATextView.class.isInstance(imageComponent)){
			if(alignmode.equals("both")){
				int middlePoint_X = (((AView) (((ATextView) imageComponent).getParent())).getWidth_() - ((ATextView) imageComponent).getWidth_())/2;
				int middlePoint_Y = (((AView) (((ATextView) imageComponent).getParent())).getHeight_() - ((ATextView) imageComponent).getHeight_())/2;
				((ATextView) imageComponent).setTop_(middlePoint_Y);
				((ATextView) imageComponent).setLeft_(middlePoint_X);
			}
		}
		
		if(FButton.class.isInstance(imageComponent)){
			if(alignmode.equals("both")){
				int middlePoint_X = (((AView) (((FButton) imageComponent).getParent())).getWidth_() - ((FButton) imageComponent).getWidth_())/2;
				int middlePoint_Y = (((AView) (((FButton) imageComponent).getParent())).getHeight_() - ((FButton) imageComponent).getHeight_())/2;
				((FButton) imageComponent).setTop_(middlePoint_Y);
				((FButton) imageComponent).setLeft_(middlePoint_X);
			}
		}
		
	}
	
}
