package com.raltavex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velsatra.votok.Const;
import com.velsatra.votok.HomeActivity;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class AImageView extends ImageView {
	/**
	 * 이미지 경로 형식별 사용 예시 (http URL, 로컬 파일, drawable 리소스, asset).<br>
	 *  네트워크 리소스는 Network.http 로 받아온다.
	 */
	public static void sampleUsage(Context ctx){
		AImageView imv2 = new AImageView(0, 0, 700, 394, ctx, "http://blogs.sacbee.com/dining/PRINT_5x7_300dpi_NewOrleansPizza_LowAngle_1296.jpg.jpg.jpg.jpg.jpg" + "\n" + 1, "", "", null, null);
		AImageView imv = new AImageView(0, 0, 700, 394, ctx, "/data/data/sampleImageFile.jpg", "", "", null, null);
		AImageView imv3 = new AImageView(0, 0, 700, 394, ctx, "sample", "", "", null, null);
		AImageView imv4 = new AImageView(0, 0, 700, 394, ctx, "asset://sampleImageFile.jpg", "", "", null, null);
		AImageView imv5 = new AImageView(0, 0, 700, 394, ctx, "asset://sampleImageFile.jpg", "tile,10,30", "", null, null);
		
		//▼ 기본 동작 예시 및 1회 캐시된 파일을 재사용 하는 예시 
		{
			// Caller data such as "strData" is returned untouched as msg.obj; the constructor adds
			// "imageView", and "error" on failure.
			Hashtable<String, Object> sendThroughFinal = new Hashtable<String, Object>();
			sendThroughFinal.put("strData", "This is string through");
			
			sendThroughFinal.put("handler", 
				new Handler(){
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						Hashtable<String, Object> aryParam = (Hashtable<String, Object>) msg.obj;
						
						// what 1 means the image was set or a cached file was used; any other
						// value means the request failed, and "error" holds the error body.
						if(msg.what == 1){
							String strData = (String)aryParam.get("strData");
							AImageView imageView = (AImageView)aryParam.get("imageView");
							
							TextLog.o("", "strData: " + strData);
							TextLog.o("", "imageView: " + imageView);
						}
						
						else{
							String error = (String)aryParam.get("error");
							TextLog.o("", "로딩실패");
							TextLog.o("", error);
						}
					}
				}
			);
			
			imv2 = new AImageView(0, 0, 700, 394, ctx, "http://blogs.sacbee.com/dining/PRINT_5x7_300dpi_NewOrleansPizza_LowAngle_1296.jpg.jpg.jpg.jpg.jpg" + "\n" + 1, "", "", null, sendThroughFinal);
		}
	}
	
	private int width, height, top, left;
	public String normalImage;
	public String overImage;
	public String focusImage;
	public String tileSize;
	public String handleName;
	/**
	 * Passed to Network.http from inside the constructor, so changing it after construction does
	 * not affect the first load.
	 */
	public int NETWORK_TIMEOUT;

	public Object pocket;

	/**
	 * normalImage and tileSize must be non-null because equals is called on both. An empty
	 * normalImage leaves only layout and a transparent background.
	 */
	public AImageView(int left, int top, int width, int height, Context context, String normalImage, String tileSize, String handleName, Object pocket, Hashtable<String, Object> sendThroughFinal){
		super(context);
		this.NETWORK_TIMEOUT = 5000;
		this.setSize(width, height);
	    this.setTop_(top);
		this.setLeft_(left);
		this.pocket = pocket;
		this.handleName = handleName == null ? "" : handleName;
		this.tileSize = tileSize;
		this.setBackgroundColor(Color.TRANSPARENT);
		this.normalImage = normalImage;
	    
		// Stays "" when the download must not be written to disk; the response handler checks for
		// "" before writing.
		String localPathToSaveImagefileFinal = "";
		
		if(!normalImage.equals("")){
			if(tileSize.equals("")){
				
			}
			
			boolean urlLink = false;
			boolean alreadyDownloaded = false;
			
			{
				if(normalImage.indexOf("http://") == 0){
					String basePath = Const.FILEPATH_IMAGECACHE;
					if(normalImage.indexOf("\n") != -1){												//Network로 빠지는 인자로 들어갈 수 없으므로 잘라낸다
						String[] argList = normalImage.split("\n");
						normalImage = argList[0];														//url은 이쪽임
						String localPathToSaveImagefile = basePath + StringUtil.getMD5Hash(normalImage);
						
						/* ▼ hdd에 이미 다운되어 있는 파일인지 검사 */
						if((Integer.parseInt(argList[1]) == 1) && (new File(localPathToSaveImagefile).isFile())){					//cache_deny_control_value 값이 1일 때만 파일캐시를 사용할 수 있다.
							normalImage = localPathToSaveImagefile;										//이 경우, 실제 데이터를 다시 받아오지 않고 파일로부터 처리한다.
							alreadyDownloaded = true;
						}
						
						if(Integer.parseInt(argList[1]) != 0)													//cache_deny_control_value 값이 0이 아니면 받은 파일을 캐시에 저장한다.
							localPathToSaveImagefileFinal = localPathToSaveImagefile;
					}else{
						// With no flag, the cache file is never read first, but each download is
						// written to it.
						localPathToSaveImagefileFinal = basePath + StringUtil.getMD5Hash(normalImage);
					}

					if(!alreadyDownloaded){
						// "imageView" is added before the request, so both the success and the
						// error callbacks carry it.
						if(sendThroughFinal != null)
							sendThroughFinal.put("imageView", this);
	
						final String localPathToSaveImagefileFinal__ = localPathToSaveImagefileFinal;
						// Reacts to what 0 from Network.http: "error" is a Boolean, and "body" is
						// a String on error or a byte[] on success; "sendThrough" returns this
						// view.
						Handler responseHandler = new Handler(){
							@SuppressWarnings("unchecked")
							public void handleMessage(Message msg) {
								if(msg.what == 0){
									Hashtable<String, Object> ht = (Hashtable<String, Object>)msg.obj;
				
									if((Boolean)ht.get("error")){
										String errorBody = (String)ht.get("body");
										
										if(sendThroughFinal != null)
											sendThroughFinal.put("error", errorBody);
									}else{
										byte[] body = (byte[])ht.get("body");
										AImageView imageView = (AImageView)ht.get("sendThrough");
										
										if(imageView != null){
											Context ctx = imageView.getContext();
											// The decoded bitmap may be null; setImage then sets a
											// transparent background, and the bytes are still
											// written.
											Bitmap bt = BitmapFactory.decodeByteArray(body, 0, body.length);
											
											AImageView.this.setImage(imageView, bt);
									        // Writes only when a cache path was chosen and a
									        // context exists, creating the parent directory first.
									        if(!(localPathToSaveImagefileFinal__).equals("") && ctx != null){
										        String path_a = FileUtil.makeFilePathWithoutDoubleSlashes(localPathToSaveImagefileFinal__);
												String preDir = FileUtil.getParentPath(path_a, 1);
												
												File preDir_ = new File(preDir);
												if(!preDir_.isDirectory()){
													preDir_.mkdirs();
												}
												
												TextLog.o("", "path_a: " + path_a);
												TextLog.o("", "path_a: " + ctx);
												TextLog.o("", "path_a: " + body.length);
												
												FileUtil.writeBytesOnFile(body, path_a, ctx);
									        }
										}
									}
									
									// The caller is told after any file write: what 1 on success,
									// 0 on error, with the same sendThroughFinal table as obj.
									if(sendThroughFinal != null){
										Handler callerHandler = (Handler)sendThroughFinal.get("handler");
										Message msg_ = new Message();
										msg_.what = ((Boolean)ht.get("error")) ? 0 : 1;
										msg_.obj = sendThroughFinal;
										
										callerHandler.sendMessage(msg_);
									}
								}
							}
						};
						
						// Network.http returns this view in "sendThrough"; the context is added so
						// the received file can be written.
						Hashtable<String, Object> sendThrough = new Hashtable<String, Object>();
						
						sendThrough.put("handler", responseHandler);
						sendThrough.put("sendThrough", this);
						sendThrough.put("handlerMode", 0);
						
						/* 받은 파일을 쓰기 위해 context 를 함께 넘긴다. */
						sendThrough.put("context", this.getContext());
						
						Network.http(normalImage, sendThrough, new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, File>(), NETWORK_TIMEOUT, true, Const.HTTP_UTF_8);
						
						// Marks the source as handled, so the asset, path and drawable branches
						// skip it while the image arrives later.
						urlLink = true;
					}else if(sendThroughFinal != null){
						// The cached file is shown by the path branch below; the caller still
						// gets what 1 with "imageView".
						sendThroughFinal.put("imageView", this);
						Message msg_ = new Message();
						msg_.what = 1;
						msg_.obj = sendThroughFinal;
						((Handler)sendThroughFinal.get("handler")).sendMessage(msg_);
					}
				}
			}
			
			if(normalImage.indexOf("asset://") == 0 && !urlLink){												//넘어오는 인자 예: normalImage: asset://sampleImageFile.jpg
				Context context_ = context;
				normalImage = normalImage.split("asset://")[1];

				Bitmap bm = ImageUtil.loadImagefileFromAsset(context_, normalImage);
				setImage(this, bm);
				
				urlLink = true;
			}
			
			// A cache hit from the URL branch is loaded here when its cache path begins with "/".
			if(normalImage.indexOf("/") == 0 && !urlLink){															//넘어오는 인자 예: normalImage: /data/data/sampleImageFile.jpg
				Bitmap bm = ImageUtil.loadBitmap(normalImage);
				setImage(this, bm);
				
				urlLink = true;
			}

			// getIdentifier returns 0 for an unknown name, and then no image is set. The sizeToBe
			// result is not used here.
			if(!urlLink){
				sizeToBe(this);
				Resources rs = context.getResources();
				int resId = rs.getIdentifier(normalImage, "drawable", context.getPackageName());	//R.drawable.sample 와 같은 것임
				if(resId != 0){
					this.setImageResource(resId);
					this.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				
				// Only drawable sources reach this registry in Const.hBox. MODE1 stores one
				// preview ImageView per name, and MODE3 also adds it invisibly to the home
				// screen's areaAdWall. MODE2 stores this view under "crtId_" + name, replacing any
				// earlier entry.
				if(Const.hBox != null){
					if(HomeActivity.checkOption(Const.ENTER_LIST_OF_AIMGV_MODE1)){
						 String prvId_gallery = "gcPrvId_" + normalImage;
	    				if(!Const.hBox.containsKey(prvId_gallery)){
	    					ImageView imv_ = new ImageView(context);
	    					imv_.setImageResource(resId);
	    					Const.hBox.put(prvId_gallery, imv_);
	    				
	    				    if(HomeActivity.checkOption(Const.ENTER_LIST_OF_AIMGV_MODE3)){
	    				    	Context ctx = HomeActivity.getContext();
	    				    	if(ctx != null){
	    				    		AView areaAdWall = ((HomeActivity)ctx).areaAdWall;
	    				    		
	    				    		if(areaAdWall != null){
		    				    		imv_.setVisibility(View.INVISIBLE);
		    					    	areaAdWall.addView(imv_);
	    				    		}
	    				    	}
		    				}
	    				}
					}
					
					if(HomeActivity.checkOption(Const.ENTER_LIST_OF_AIMGV_MODE2)){
						String crtId_ = "crtId_" + normalImage;
						Const.hBox.put(crtId_, this);
	    			}
				}
			}
		}
	}
	
	/**
	 * The listener acts only when focusImage is non-empty. ACTION_DOWN shows overImage if it is
	 * non-empty, and ACTION_UP applies the focus state. It returns false so other touch handling
	 * still runs; overImage and focusImage must be non-null.
	 */
	public void setRollOverEffect(String overImage, String focusImage, Hashtable<String, Object> menuButtonGroup){
		this.overImage = overImage;
		this.focusImage = focusImage;
		this.menuButtonGroup = menuButtonGroup;
		
		this.setOnTouchListener(
			new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent e) {
					AImageView imv = ((AImageView)v);
					Context ctx = imv.getContext();
					
					if(imv.focusImage.equals("")){
						
					}else{
						if(e.getAction() == MotionEvent.ACTION_DOWN){
							if(!imv.overImage.equals("")){
								//rollOver effect
								int width = imv.getWidth_();
								int height = imv.getHeight_();
								
								// The image is loaded at the view's stored size; a null result
								// keeps the current image.
								Bitmap bt = ImageUtil.loadBitmapFromResource(ctx, imv.overImage, width, height);
								if(bt != null)
									imv.setImageBitmap(bt);
							}
						}
						
						if(e.getAction() == MotionEvent.ACTION_UP){
							imv.rollOverEffectFocus();
						}
					}
					return false;
				}
			}
		);
	}
	public Hashtable<String, Object> menuButtonGroup;
	
	/**
	 * Shows focusImage, then resets every other group member to its normal image, so only one
	 * member appears focused. Each group value must be an AImageView.
	 */
	public void rollOverEffectFocus(){
		//rollOver effect
		int width_ = this.getWidth_();
		int height_ = this.getHeight_();
		
		Bitmap bt = ImageUtil.loadBitmapFromResource(this.getContext(), focusImage, width_, height_);
		if(bt != null)
			this.setImageBitmap(bt);
		
		if(this.menuButtonGroup != null){
			for(Enumeration<String> e = this.menuButtonGroup.keys(); e.hasMoreElements();){
				String k = e.nextElement();
				AImageView v = ((AImageView)this.menuButtonGroup.get(k));
				if(!v.equals(this))
					v.rollOverEffectNormal();
			}
		}
	}	
	
	public void rollOverEffectNormal(){
		//rollOver effect
		int width_ = this.getWidth_();
		int height_ = this.getHeight_();
		
		// this.normalImage holds the constructor's original string; prefix stripping and cache
		// substitution changed only the constructor's local parameter.
		Bitmap bt = ImageUtil.loadBitmapFromResource(this.getContext(), this.normalImage, width_, height_);
		if(bt != null)
			this.setImageBitmap(bt);
	}	
	
	/**
	 * Example: tileSize "tile,10,30" gives {10, 30}, because fields 1 and 2 are read; an empty
	 * tileSize gives the stored width and height.
	 */
	public int[] sizeToBe(AImageView imv){
		int width = 0;
		int height = 0;
		
		if(imv.tileSize.equals("")){
			width = imv.getWidth_();
			height = imv.getHeight_();
		}else{
			width = Integer.parseInt((imv.tileSize.split(","))[1]);
			height = Integer.parseInt((imv.tileSize.split(","))[2]);
		}
		
		return new int[]{
			width,
			height
		};
	}
	
	/**
	 * Both targets pass through ViewUtil.size. The bitmap is resized only when it is larger than
	 * its target in at least one dimension; otherwise it is returned unchanged.
	 */
	public Bitmap optimizeBitmap(AImageView imv, Bitmap bt){
		int[] sizeToBe = sizeToBe(imv);
		int sizeWidth = ViewUtil.size(sizeToBe[0]);
		int sizeHeight = ViewUtil.size(sizeToBe[1]);
		
		Bitmap resultBt = bt;
		
		if((bt.getWidth() > sizeWidth) || (bt.getHeight() > sizeHeight))
			resultBt = ImageUtil.resizeBitmap(bt, sizeWidth, sizeHeight);
		
		return resultBt;
	}
	
	/**
	 * A null bitmap gives a transparent background. An empty tileSize stretches the bitmap with
	 * FIT_XY; otherwise a repeating BitmapDrawable becomes the background.
	 */
	public void setImage(AImageView imv, Bitmap bt){
		if(bt != null){
			if(bt != null){
				if(imv.tileSize.equals("")){
					imv.setImageBitmap(bt);
					imv.setScaleType(ImageView.ScaleType.FIT_XY);
				}else{
					BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bt);
					bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					ViewUtil.setBgWithBitmapOn(imv, bitmapDrawable);
				}
			}
		}
		else
			imv.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void suicide(){
		ViewUtil.removeView_(this);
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
	 * Each setter changes one value and then re-applies all four through affectSizeAxis.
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
}
