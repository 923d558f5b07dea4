/*
 * Keeps app settings in two stores and builds the on/off rows that edit them. Simple flags live in
 * the private SharedPreferences file "configPrefs", where any non-empty string counts as on. The
 * other settings live in one row of an SQLite table whose columns come from Const.CONFIGFIELDLIST,
 * and createConfigTable creates or widens that table before each put. createConfigLine lays out a
 * row with two stacked images. setBtnStatus shows one of those images and, when asked, writes "1"
 * or "" back through put; a tap reads the current value with get and flips it.
 */
package com.velsatra.votok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.raltavex.util.AImageView;
import com.raltavex.util.ATextView;
import com.raltavex.util.AView;
import com.raltavex.util.DBUtil;
import com.raltavex.util.StringUtil;
import com.raltavex.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	/**
	 * Returns true when the stored string is non-empty, so "yes", "0" and "1" all read as on; a
	 * missing key, a null application context or any exception reads as off.
	 */
	public static boolean getBooleanSwitch(String pKey) {
		try {
			Context context = App.getContext();
			if (context != null) {
				String value = getPref(context, pKey);
				if (!(value.equals("")))
					return true;
				else
					return false;
			} else {
				return false;
			}
		} catch(Exception e) {
			return false;
		}
	}

	public static void setBooleanSwitch(String pKey, boolean pbool) {
		try {
			Context context = App.getContext();
			if (context != null) {
				// On is stored as Const.FILLING and off as the empty string, matching the
				// emptiness test in getBooleanSwitch; with no context nothing is written and any
				// exception is dropped.
				setPref(context, pKey, pbool ? Const.FILLING : "");
			} 
		} catch(Exception e) {
		}
	}

	public static String getPref(Context pContext, String pKey) {
	    SharedPreferences pref = pContext.getSharedPreferences("configPrefs", Context.MODE_PRIVATE);
	    return pref.getString(pKey, "");
	}

	public static void setPref(Context pContext, String pKey, String pValue) {
	    SharedPreferences pref = pContext.getSharedPreferences("configPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edt = pref.edit();
	    edt.putString(pKey, pValue);
	    // commit writes the change to disk before returning, unlike apply.
	    edt.commit();
	}

	/**
	 * Builds one setting row: a title and subtitle on the left, and two same-sized images at the
	 * right edge whose visibility shows the state. With pNetSync the stored key gets an "option"
	 * prefix, so "Noti" becomes "optionNoti", a column named in Const.CONFIGFIELDLIST. The netsync
	 * flag and final key go into jBox, which the click listener and setBtnStatus read back from
	 * the view's pocket.
	 */
	public static AView createConfigLine(String optionKey, String title, String subtitle, String onimg, String offimg, int margin,  final Context mContext, boolean pNetSync) {
		int width_ = Const.screenCodeWidth - (margin * 2);
		String optname = optionKey;
		if (pNetSync) {
			optname = "option" + optionKey;
		}
		final JSONObject jBox = new JSONObject();
		try { jBox.put("netsync", pNetSync); } catch(Exception e) {}
		try { jBox.put("optionKey", optname); } catch(Exception e) {}
		
		AView optionAlram = new AView(0, 0, Const.screenCodeWidth, 10, mContext, "", jBox);
		optionAlram.setBackgroundColor(Color.BLACK);
			ATextView opttitle = new ATextView(margin, margin, width_, mContext, "", null);
			opttitle.setTextColor(Color.WHITE);
			// The placeholder "a" gives each text view its one-line height before the real text is
			// set; the two heights summed become the image side length.
			opttitle.setString("a");
			optionAlram.addView(opttitle);
			ATextView optsubtitle = new ATextView(margin, opttitle.getTop_()+opttitle.getHeight_(),  width_, mContext, "", null);
			optsubtitle.setTextColor(Color.argb(127, 255, 255, 255));
			optsubtitle.setString("a");
			optionAlram.addView(optsubtitle);
			int heightOfImageView = opttitle.getHeight_() + optsubtitle.getHeight_();
			// Both text widths shrink by the image side plus margin so the text stops short of the
			// images; the real strings are set only after this resize.
			opttitle.setSize_(opttitle.getWidth_() - (heightOfImageView + margin), opttitle.getHeight_());
			optsubtitle.setSize_(optsubtitle.getWidth_() - (heightOfImageView + margin), optsubtitle.getHeight_());
			opttitle.setString(title);
			optsubtitle.setString(subtitle);
			// The two images share one position and are found later by their handle names "btn1"
			// for on and "btn0" for off.
			optionAlram.addView(new AImageView(optionAlram.getWidth_()-(heightOfImageView+margin), margin, heightOfImageView, heightOfImageView,  mContext, onimg, "", "btn1", null, null));
			optionAlram.addView(new AImageView(optionAlram.getWidth_()-(heightOfImageView+margin), margin, heightOfImageView, heightOfImageView, mContext, offimg, "", "btn0", null, null));

			optionAlram.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						AView aview = (AView) v;
						JSONObject jjBox = (JSONObject) aview.pocket;
						boolean netsync = jjBox.getBoolean("netsync");
						final String optionKey = jjBox.getString("optionKey");
						// A stored empty value means off, so the tap asks for "1"; any other value
						// asks for "0".
						String newVal = "0";
						if (Config.get(optionKey).equals("")) {
							newVal = "1";
						}

						if (netsync) {
							Core.booleanSetting(v.getContext(), aview, optionKey, newVal);
						} else {
							// Without network sync these two keys start a backup or the
							// account-removal flow instead of toggling, and neither changes the
							// row's images.
							if ("savetalkdata".equals(optionKey)) {
								try {
									ViewUtil.createBlackScreen(((HomeActivity) v.getContext()).stageBox, 150, "cb_b", Caption.getCaption("138"));
									Core.backuping(v.getContext());
								} catch(Exception e) {
								}
							} else if ("taltoiproc".equals(optionKey)) {
								// Core.taltoi runs only after two dialogs; in the second one the
								// action sits on the negative button, and every other button just
								// closes its dialog.
								new AlertDialog.Builder(v.getContext())
								.setTitle("탈퇴")
								.setCancelable(false)
								.setMessage("탈퇴하시겠습니까\n대화를 모두 잃을 수 있으며 본 계정에 인증된 휴대폰 번호로 인증된 다른 계정도 일괄적으로 탈퇴가 이루어집니다")
								.setPositiveButton("탈퇴", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											new AlertDialog.Builder(v.getContext())
											.setTitle("탈퇴")
											.setCancelable(false)
											.setMessage("정말 탈퇴하시겠습니까")
											.setPositiveButton("아니오", new DialogInterface.OnClickListener(){

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.setNegativeButton("탈퇴", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														ViewUtil.createBlackScreen(((HomeActivity) v.getContext()).stageBox, 150, "taltoicbs", "탈퇴 처리중입니다");
														Core.taltoi(v.getContext());
													} catch(Exception e) {
													}
												}
											}).show();
										} catch(Exception e) {
										}
									}
								})
								.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
								return;
							} else {
								// Passing true also saves the value: "1" is stored as "1" and "0"
								// as the empty string.
								Config.setBtnStatus(aview, newVal + "", true);
							}
						}
					} catch (JSONException e) {
					}
					
				}
			});
			// The initial state is drawn but not saved: anything other than "1", including an
			// empty or missing value, shows the off image.
			Config.setBtnStatus(optionAlram, !Config.get(optname).equals("1") ? "0" : "1", false);
		// Height is the subtitle's bottom plus margin; the divider is then placed on the last
		// pixel row.
		optionAlram.setSize(optionAlram.getWidth_(), optsubtitle.getTop_() + margin + optsubtitle.getHeight_());
		
		AView line = new AView(0, optionAlram.getHeight_() - 1,  Const.screenCodeWidth, 1,  mContext, "", null);
		line.setBackgroundColor(Color.argb(85, 255, 255, 255));
		optionAlram.addView(line);
		return optionAlram;
	}
	
	/**
	 * Hides both images, then shows "btn1" only for exactly "1" and "btn0" for anything else, so
	 * one of them ends up visible.
	 */
	public static void setBtnStatus(AView pAView, String pText, boolean isnetsync) {
		AImageView btn1 = (AImageView) ViewUtil.getChildViewWithHandleName(pAView, "btn1");
		AImageView btn0 = (AImageView) ViewUtil.getChildViewWithHandleName(pAView, "btn0");

		btn1.setVisibility(View.GONE);
		btn0.setVisibility(View.GONE);

		if (pText.equals("1")) {
			btn1.setVisibility(View.VISIBLE);
		} else {
			btn0.setVisibility(View.VISIBLE);
		}
		if (isnetsync) {
			JSONObject jjBox = (JSONObject) pAView.pocket;
			try {
				put(jjBox.getString("optionKey"), !(pText.equals("1")) ? "" : pText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ensures the single-row settings table exists: on first use it creates every listed column as
	 * non-null text and inserts one row of empty strings, which put updates and get reads as row
	 * 0.
	 */
	public static void createConfigTable() {
		final String[] flist = Const.CONFIGFIELDLIST.replaceAll(" ", "").split(",");
		boolean configOk = DBUtil.getIfTableExists(Const.CONFIGTABLENAME);
		if (!configOk) {
			String fields = "";
			String values = "";
			for(int itr=0; itr<flist.length; itr++) {
				fields += flist[itr] + " text not null,";
				values += "'',";
			}
			// Drops the trailing comma, so fields "a,b" give "a text not null,b text not null" and
			// values "'',''".
			fields = StringUtil.ereg_replace(",$", "", fields);
			values = StringUtil.ereg_replace(",$", "", values);
			String query = "create table " + Const.CONFIGTABLENAME + "(" + fields + ");";
			DBUtil.query(query);
			query = "insert into " + Const.CONFIGTABLENAME + "(" + Const.CONFIGFIELDLIST + ") values (" + values + ");";
			DBUtil.query(query);
		}
		
		// add any fields missing from a table made by an older field list
		if (DBUtil.getIfTableExists(Const.CONFIGTABLENAME) && !Const.CONFIGFIELDADDED) {
			// The static flag limits this column pass to once per process, although
			// createConfigTable runs on every put.
			Const.CONFIGFIELDADDED = true;
			for(int itr=0; itr<flist.length; itr++) {
				String field = flist[itr].trim();
				if (!field.equals("")) {
					DBUtil.addColumnOnTable(Const.CONFIGTABLENAME, field, "TEXT");
				}
			}
		}
	}
	
	public static void put(String pField, String pValue) {
		createConfigTable();
		// The update has no WHERE clause and so changes every row, which is the single row created
		// above; embedded double quotes are doubled, so ab"c is sent as "ab""c".
		String query = "update " + Const.CONFIGTABLENAME+ " set " + pField + " = " + "\"" + String.valueOf(pValue).replace("\"", "\"\"") + "\";";
		DBUtil.query(query);
	}
	
	/**
	 * Reads the first row and returns the named column, or the empty string when there is no row
	 * or no such column, since org.json throws JSONException for both.
	 */
	public static String get(String pField) {
		String query = "select * from " +  Const.CONFIGTABLENAME;
		JSONArray jArr = DBUtil.query(query);
		String retval = "";
		try {
			retval = jArr.getJSONObject(0).getString(pField);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retval;
	}
}
