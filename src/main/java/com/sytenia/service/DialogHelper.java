/*
 * Builds the app's dialogs and reports each choice through small callback interfaces.
 * showInputDialog uses a centered dialog that either shows a text tip or asks for input. The
 * number, time-range and date pickers each put a wheel view into a bottom dialog from
 * showBottomDialog and dismiss it when the wheel confirms or cancels. Bottom dialogs span the full
 * screen width and are pinned by gravity with zero offsets and margins. They are shown before they
 * are returned, so callers get a visible dialog to dismiss later.
 */
package com.sytenia.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.service.view.KeyDismissDialog;
import com.sytenia.service.view.wheelview.TimeRangeView;
import com.sytenia.service.view.wheelview.UnitWheelView;

import java.util.Date;
import java.util.List;

public class DialogHelper {

	public interface InputCallback {
		void onInput(String content);
	}

	public interface StringCallback {
		void onResult(String result);
	}

	public interface IntCallback {
		void onResult(int result);
	}	

	/**
	 * When tip is non-empty the dialog acts as a notice: the tip shows, the input box hides and OK
	 * always closes it. Otherwise OK needs non-blank input. hint serves both as the box's hint and
	 * as the red warning shown on empty input. Cancel closes the dialog and passes "" to
	 * cancelCallback, and a null context shows nothing.
	 */
	public static void showInputDialog(Context context, String title, String tip, String hint,
		 String closeTitle, InputCallback cancelCallback, String okTitle, InputCallback okCallback) {
		if (context == null) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.CommDialog);
		dialog.setContentView(R.layout.comm_dialog_layout);

		final Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		final Button closeBtn = (Button) dialog.findViewById(R.id.close_btn);
		final TextView rtips = (TextView) dialog.findViewById(R.id.redTips);
		final TextView tips = (TextView) dialog.findViewById(R.id.tips);
		final TextView titleView = (TextView) dialog.findViewById(R.id.title);

		final EditText content = (EditText) dialog.findViewById(R.id.content);
		content.setHint(hint);
		if (!StringUtils.isEmpty(tip)) {
			tips.setText(tip);			
			tips.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(hint)) {
			rtips.setText(hint);
		}
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(okTitle)) {
			okBtn.setText(okTitle);
		}
		okBtn.setOnClickListener(view -> {
			// The text is trimmed, so input made only of spaces counts as empty.
			String contentText = content.getText().toString().trim();
			if (!StringUtils.isEmpty(tip)) {
				dialog.dismiss();
				if (okCallback != null) {
					okCallback.onInput(contentText);
				}
				content.setVisibility(View.GONE);
			} else {
				if (contentText.length() > 0) {
					dialog.dismiss();
					if (okCallback != null) {
						okCallback.onInput(contentText);
					}
					rtips.setVisibility(View.GONE);
				} else {
					// The dialog stays open and the red warning shows until some text is entered.
					rtips.setVisibility(View.VISIBLE);
				}				
			}
		});

		if (!StringUtils.isEmpty(closeTitle)) {
			closeBtn.setText(closeTitle);
		}
		closeBtn.setOnClickListener(view -> {
			dialog.dismiss();
			if (cancelCallback != null) {
				cancelCallback.onInput("");
			}
		});
		dialog.show();
	}

	public static void showNumberWheel(Activity activity, String title, String summary, int max, int currSelected, IntCallback callback) {
        UnitWheelView view = new UnitWheelView(activity);
        // Entry 0 is blank and entry i reads i, so the confirmed index equals the chosen number;
        // for example, max 10 gives "", "1" … "9".
        String[] units = new String[max];
        for (int i = 0; i < max; i++){
            if (i == 0) {
                units[0] = "";
            } else {
                units[i] = String.valueOf(i);
            }
        }
        view.setTitle(title);
		// A currSelected below 1 starts at entry 4, and one at or above max is clamped to the last
		// entry, e.g. max 10 and currSelected 12 start at 9.
		int index = currSelected < 1 ? 4 : (currSelected >= max ? max -1 : currSelected); 
        view.setUnits(units, index);

        view.showDescription(summary, R.color.orange, R.mipmap.wheel_tips_icon);

        // The dialog is already showing when the listener is attached, and the listener captures
        // it to dismiss on either action.
        Dialog dialog = showBottomDialog(activity, view);
        view.setOnWheelActionListener(new UnitWheelView.OnWheelActionListener(){
            @Override
            public void onConfirm(int index) {
                dialog.dismiss();
				// The dialog is dismissed first, then the callback gets the wheel index, which is
				// the number itself.
				callback.onResult(index);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });		
	}

    /**
     * Select period
     */
    public static void showTimeRangeWheel(final Activity activity, String title, final StringCallback callback){
        TimeRangeView view = new TimeRangeView(activity);
        view.setWheelViewTitle(title);
        view.setDefaultPosition(2100000);
        Dialog dialog = showBottomDialog(activity, view);
        view.setOnTimeSelectedListener(range -> {
            // On a selected range the callback runs before the dialog closes.
            callback.onResult(range);
            dialog.dismiss();
        });
        view.bindButtons(dialog);
    }

    /**
	 * Select date
	 */
    public static void showDateWheel(Activity activity, String title, final StringCallback callback) {
		// One timestamp serves as the start, as the 15-day end (15 × 24 × 3600 × 1000 =
		// 1,296,000,000 ms, within int range) and as the entry inserted at the front, so entry 0
		// is always now.
		long ts = System.currentTimeMillis();
        final List<Date> dates = DateUtil.datesBetween(new Date(ts), new Date(ts + 15 * 24 * 3600 * 1000));
        dates.add(0, new Date(ts));

        UnitWheelView view = new UnitWheelView(activity);
        view.setTitle(title);
        int count = dates.size();
        String[] units = new String[count];
        for (int i = 0; i < count; i++) {
			Date date = dates.get(i);
            // Each entry shows the date and weekday, but the callback receives only "yyyy-MM-dd".
            units[i] = DateUtil.formatDateWithPattern(date, "yyyy-MM-dd") + " " + DateUtil.weekdayName(date);
        }
        view.setUnits(units, 0);
        final Dialog dialog = showBottomDialog(activity, view);
        view.setOnWheelActionListener(new UnitWheelView.OnWheelActionListener(){
            @Override
            public void onConfirm(int index) {
                dialog.dismiss();
                // The index maps back into the same dates list, so the result matches the label
                // that was picked.
                String date = DateUtil.formatDateWithPattern(dates.get(index), "yyyy-MM-dd");
                callback.onResult(date);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }    

	public static Dialog showBottomDialog(Activity activity, View view) {
		// A full-width bottom dialog whose height follows its content, since halfHeight is false.
		return showBottomDialogWithHeight(activity, view, false);
	}

	private static Dialog showBottomDialogWithHeight(final Activity activity, final View view, boolean halfHeight) {
		return createBottomDialog(activity, view, halfHeight, Gravity.BOTTOM);
	}

	/**
	 * The width always becomes the screen width. With halfHeight the height is 40% of the screen,
	 * e.g. 1920 px gives 768; otherwise the window keeps its own height. Zero offsets and margins
	 * keep the dialog flush with the gravity edge.
	 */
	private static Dialog createBottomDialog(final Activity activity, final View view, boolean halfHeight, int gravity) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final KeyDismissDialog dialog = new KeyDismissDialog(activity, R.style.CommDialogBottom);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DeviceUtil.getScreenWidth();
		if (halfHeight) {
			lp.height = (int) (DeviceUtil.getScreenHeight() * 0.4);
		}
        lp.x = 0;
        lp.y = 0;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setGravity(gravity);
        dialog.show();
        return dialog;
    }
}
