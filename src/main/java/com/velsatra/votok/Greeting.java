/*
 * Builds the greeting page on a stage ViewGroup and gates entry on age. greetingPage adds a
 * subtitle and a main title shrunk to fit. ageSet then adds a birth-date button and a hidden
 * under-age notice and shifts all four views so the group sits vertically centered. The views are
 * looked up again by handle name (sub_title_view, main_title_view, birth_date_choose,
 * age_notification_message), so those names link the methods. A picked date giving an age below 18
 * reveals the notice; otherwise the four views are removed and HomeActivity.initStart continues.
 */
package com.velsatra.votok;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.raltavex.util.ATextView;
import com.raltavex.util.FButton;
import com.raltavex.util.ViewUtil;

import java.util.Calendar;

public class Greeting {
	/**
	 * Returns true only when every step completes; any exception, such as a missing title view
	 * during centering, leaves false.
	 */
	public static boolean ageSet(ViewGroup stageBox, int margin) {
		boolean ok = false;
		try {
			Context context = stageBox.getContext();
			FButton birthDateChoose = new FButton(0, 0, Const.screenCodeWidth, Const.screenCodeHeight, context, Caption.getCaption("127"), "birth_date_choose", null);
			birthDateChoose.setBackgroundColor(Color.argb(0XFF, 0XFF, 0X5B, 0X5B));
			birthDateChoose.fitTextSize(10);
			// The button starts at full design size, fits its text at size 10, then doubles its
			// measured width.
			birthDateChoose.setSize(birthDateChoose.getWidth_() * 2, birthDateChoose.getHeight_());
			// 버튼을 가로 중앙에 배치한다.
			birthDateChoose.setLeft_((Const.screenCodeWidth - birthDateChoose.getWidth_()) / 2);
			int midpoint = getMidPoint(stageBox, margin);
			birthDateChoose.setTop_(midpoint - birthDateChoose.getHeight_() / 2);
			stageBox.addView(birthDateChoose);
			
			birthDateChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The picker opens on today's month and day 18 years back, which is the latest
					// birth date still accepted.
					Calendar c = Calendar.getInstance();
					// 만 18세 이상만 인정한다.
					MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
								int dayOfMonth) {
							// DatePicker months are 0-based, while getAge expects 1 to 12.
							monthOfYear += 1;
							int age = getAge(year, monthOfYear, dayOfMonth);
							if ( age < 18 ) {
								Object ageNotiObject = ViewUtil.getChildViewWithHandleName(stageBox, "age_notification_message");
								if ( ageNotiObject != null ) {
									ATextView ageNotiView = (ATextView)ageNotiObject;
									ageNotiView.setVisibility(View.VISIBLE);
									return ;
								}
							}
							else {
								Object subTitleObject = ViewUtil.getChildViewWithHandleName(stageBox, "sub_title_view");
								Object mainTitleObject = ViewUtil.getChildViewWithHandleName(stageBox, "main_title_view");
								Object ageNotiObject = ViewUtil.getChildViewWithHandleName(stageBox, "age_notification_message");
								Object birthDateChooseObject = ViewUtil.getChildViewWithHandleName(stageBox, "birth_date_choose");
								if ( subTitleObject != null ) {
									((ATextView)subTitleObject).suicide();
								}
								if ( mainTitleObject != null ) {
									((ATextView)mainTitleObject).suicide();
								}
								if ( ageNotiObject != null ) {
									((ATextView)ageNotiObject).suicide();
								}
								// initStart runs only when the button itself was found and
								// removed.
								if ( birthDateChooseObject != null ) {
									((FButton)birthDateChooseObject).suicide();
									
									((HomeActivity)stageBox.getContext()).initStart();
								}
							}
						}
					}, c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.setPermanentTitle(Caption.getCaption("123"));
					datePickerDialog.show();
				}
			});

			// 버튼 아래에 나이 제한 안내 문구를 추가한다.
			ATextView ageNotiATextView = new ATextView(margin, margin, Const.screenCodeWidth - margin * 2, context, "age_notification_message", null);
			ageNotiATextView.setTextSize(18);
			ageNotiATextView.setTextColor(Color.argb(0XFF, 0XFF, 0X5B, 0X5B));
			ageNotiATextView.setTypeface(ageNotiATextView.getTypeface(), Typeface.BOLD);
			ageNotiATextView.setString(Caption.getCaption("124"));
			ageNotiATextView.setAlignCenter();
			ageNotiATextView.setVisibility(View.GONE);
			// 버튼의 바로 아래 부분에 붙인다.
			ageNotiATextView.setTop_(birthDateChoose.getTop_() + birthDateChoose.getHeight_());
			
			stageBox.addView(ageNotiATextView);
			
			// 모든 요소를 세로 중앙에 오도록 같은 간격(fitPadding)만큼 옮긴다.
			ATextView subtitleATextView = (ATextView)ViewUtil.getChildViewWithHandleName(stageBox, "sub_title_view");
			ATextView mainTitleATextView = (ATextView)ViewUtil.getChildViewWithHandleName(stageBox, "main_title_view");
			ATextView ageNotiChildATextView = (ATextView)ViewUtil.getChildViewWithHandleName(stageBox, "age_notification_message");
			FButton birthDateChooseButton = (FButton)ViewUtil.getChildViewWithHandleName(stageBox, "birth_date_choose");

			// fitPadding shifts the block from the subtitle top to the notice bottom so the gaps
			// above and below match: with screenCodeHeight 1000, fitTop 36 and fitBottom 800 it is
			// (200 + 36) / 2 - 36 = 82, leaving 118 on each side. The notice counts even while
			// hidden, so room for it is kept.
			int fitTop = subtitleATextView.getTop_();
			int fitBottom = ageNotiChildATextView.getTop_() + ageNotiChildATextView.getHeight_();
			int fitPadding = ((Const.screenCodeHeight - fitBottom) + fitTop) / 2 - fitTop;
			subtitleATextView.setTop_(subtitleATextView.getTop_() + fitPadding);
			mainTitleATextView.setTop_(mainTitleATextView.getTop_() + fitPadding);
			ageNotiChildATextView.setTop_(ageNotiChildATextView.getTop_() + fitPadding);
			birthDateChooseButton.setTop_(birthDateChooseButton.getTop_() + fitPadding);

			ok = true;
		} catch ( Exception e ) {
		}
		return ok;
	}
	/**
	 * Returns the vertical centre of the space between the main title's bottom plus margin and
	 * screenCodeHeight, or 0 without that view; e.g. a title ending at 300 with margin 36 gives
	 * fitTop 336 and a midpoint of 664 / 2 + 336 = 668.
	 */
	public static int getMidPoint(ViewGroup stageBox, int margin) {
		int midPoint = 0;
		try {
			Object mainTitleObject = ViewUtil.getChildViewWithHandleName(stageBox, "main_title_view");
			if ( mainTitleObject != null ) {
				ATextView mainTitleATextView = (ATextView)mainTitleObject;
				int fitTop = mainTitleATextView.getTop_() + mainTitleATextView.getHeight_() + margin;
				int fitBottom = Const.screenCodeHeight - fitTop;
				midPoint = fitBottom / 2 + fitTop; 
			}
		} catch ( Exception e ) {
		}
		return midPoint;
	}
	public static boolean greetingPage(ViewGroup stageBox) {
		boolean ok = false;
		try {
			Context context = stageBox.getContext();

			if ( stageBox == null ) {
				return false;
			}
			stageBox.setBackgroundColor(Color.WHITE);

			// One twentieth of the design width serves as both the side margin and the top offset,
			// e.g. 36 for a width of 720.
			int X_MARGIN = Const.screenCodeWidth / 20;
			
			// subtitle_view가 가장 위에 있다.
			ATextView subtitleATextView = new ATextView(X_MARGIN, X_MARGIN, Const.screenCodeWidth - (X_MARGIN*2), context, "sub_title_view", null);
			subtitleATextView.setTextSize(23);
			subtitleATextView.setTextColor(Color.DKGRAY);
			subtitleATextView.setTypeface(subtitleATextView.getTypeface(), Typeface.BOLD);
			subtitleATextView.setString(Caption.getCaption("125"));
			subtitleATextView.setAlignCenter();
			stageBox.addView(subtitleATextView);

			// title_view 가 그 아래에 있다.
			ATextView mainTitleATextView = new ATextView(X_MARGIN, subtitleATextView.getTop_() + subtitleATextView.getHeight_(), Const.screenCodeWidth - (X_MARGIN*2), context, "main_title_view", null);
			mainTitleATextView.setTextColor(Color.BLACK);
			mainTitleATextView.setTypeface(subtitleATextView.getTypeface(), Typeface.BOLD);
			stageBox.addView(mainTitleATextView);
			
			// 제목이 여백 안에 들어갈 때까지 글자 크기를 줄인다.
			int fontSizeOnCanvas = 200;
			mainTitleATextView.setTextSize(fontSizeOnCanvas);
			mainTitleATextView.fitWidth(Caption.getCaption("126"));
			mainTitleATextView.setLeft_((Const.screenCodeWidth - mainTitleATextView.getWidth_()) / 2);
			// Starting at 200, the size drops by 1 until the title fits the width minus four
			// margins (576 for a width of 720) or reaches 1, recentering at each step.
			while (true) {
				if ( (Const.screenCodeWidth - X_MARGIN*4) >= mainTitleATextView.getWidth_() || fontSizeOnCanvas <= 1 ) {
					break;
				}
				fontSizeOnCanvas--;
				mainTitleATextView.setTextSize(fontSizeOnCanvas);
				mainTitleATextView.fitWidth(Caption.getCaption("126"));
				mainTitleATextView.setLeft_((Const.screenCodeWidth - mainTitleATextView.getWidth_()) / 2);
			}
			// The page's result is whatever ageSet returns.
			ok = ageSet(stageBox, X_MARGIN);
		} catch ( Exception e ) {
		}
		return ok;
	}
	/**
	 * Counts whole years, comparing month*100+day: a birthday of month 9 day 15 (915) later than
	 * today's 914 takes one off the year difference.
	 */
	public static int getAge(int birthYear, int birthMonth, int birthDate) {
		int age_ = 0;
		try {
			Calendar c = Calendar.getInstance();
			int nowYY = c.get(Calendar.YEAR);
			int nowMM = c.get(Calendar.MONTH) + 1;
			int nowDD = c.get(Calendar.DATE);
			age_ = nowYY - birthYear;
			if ( birthMonth * 100 + birthDate > nowMM * 100 + nowDD ) {
				age_--;
			}
		} catch ( Exception e ) {
		}
		return age_;
	}
}
