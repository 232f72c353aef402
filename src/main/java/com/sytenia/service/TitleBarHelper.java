/*
 * Fills in the shared title bar views of an activity or fragment: the title text, the back button,
 * the right-hand text button, and a title that opens a drop-down menu. Most methods wrap their
 * work in try/catch and ignore failures, so a screen without one of these views keeps its
 * defaults. The drop-down menu is built once per CommActivity and kept in its popupWindow field,
 * with the selected item in its titleView field.
 */
package com.sytenia.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.base.CommActivity;
import com.sytenia.crm.doctor.R;

public class TitleBarHelper {

	/**
	 * Show title bar
	 */
	public static void setTitle(Activity activity, String title) {
		setTitleBar(activity, title, true);
	}

	/**
	 * Show right button
	 */
	public static View setRightButton(Activity activity, String title, View.OnClickListener listener) {
		// The button is returned only when title is non-empty and the layout has right_btn;
		// otherwise the result is null and nothing changes.
		TextView view = null;
		try {
			view = findRightButton(activity, title);
			if (view != null) {
				view.setOnClickListener(listener);
				view.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			view = null;
		}
		return view;
	}
	

	/**
	 * Shows the given dialog, or builds a cancelable loading dialog when it is null. The returned
	 * dialog can be passed back on later calls to reuse it, and a null context returns the
	 * argument unchanged.
	 */
	public static Dialog showDialog(Context context, Dialog dialog) {
		try {
			if (context != null) {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = new Dialog(context, R.style.CommDialog);
					dialog.setContentView(R.layout.comm_loading);
					dialog.setCancelable(true);
					dialog.show();
				}
			}
		} catch (Exception e) {
		}
		return dialog;
	}	

	/**
	 * set back button and title
	 */
	public static void setTitleBar(Activity activity, String title, boolean backButton) {
		try {
			TextView view = (TextView) activity.findViewById(R.id.title);
			if (view != null) {
				view.setText(title);
				if (backButton) {
					// The back view is looked up only when requested. A missing back view throws
					// into the catch after the title is already set.
					View v = (View) activity.findViewById(R.id.back);
					v.setOnClickListener(view1 -> activity.onBackPressed());
					v.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * set back button and title
	 */
	public static void setFragmentTitleBar(Fragment fragment, View fragmentView, String title, boolean backButton) {
		try {
			TextView view = (TextView) fragmentView.findViewById(R.id.title);
			if (view != null) {
				view.setText(title);
				if (backButton) {
					View v = (View) fragmentView.findViewById(R.id.back);
					v.setOnClickListener(v1 -> {
						// The activity is read at click time, because a detached fragment returns
						// null and the click then does nothing.
						Activity activity =  fragment.getActivity();
						if (activity != null) {
							activity.onBackPressed();
						}
					});
					v.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {}
	}	

	public static TextView findRightButton(Activity activity, String text) {
		try {
			// An empty text returns null and leaves the button untouched.
			if (StringUtils.isEmpty(text)) {
				return null;
			}
			TextView view = (TextView) activity.findViewById(R.id.right_btn);
			if (view == null) {
				return null;
			}
			view.setText(text);
			return view;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Show title bar and right button
	 */
	public static void setTitleBarWithRight(Activity activity, String title, boolean backButton,
		String rightTitle, View.OnClickListener listener) {
		try {
			// The title is set first, so a missing right button does not stop the title from being
			// set.
			setTitleBar(activity, title, backButton);

			TextView view = findRightButton(activity, rightTitle);
			if (view != null) {
				view.setOnClickListener(listener);
				view.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
	}	


	public interface ItemSelectListener {
		void onItemSelected(int index);
	}

	/**
	 * Show titlebar popup menu
	 */
	public static void showPopMenu(CommActivity context, String title, String[] items, ItemSelectListener listener) {
		try {
			// Without a listener the plain title is shown instead of the menu.
			if (listener == null) {
				setTitle(context, title);
				return;
			}

			final Activity activity = context;
			View v = (View) activity.findViewById(R.id.title);
			// The plain title view is hidden and replaced by pop_title, which holds pop_text and
			// pop_image.
			v.setVisibility(View.GONE);
			v = activity.findViewById(R.id.back);
			// This back button finishes the activity directly instead of calling onBackPressed as
			// setTitleBar does.
			v.setOnClickListener(view -> activity.finish());
			v.setVisibility(View.VISIBLE);

			final TextView popText = (TextView) activity.findViewById(R.id.pop_text);
			popText.setText(title);
			final View popImage = activity.findViewById(R.id.pop_image);

			v = activity.findViewById(R.id.pop_title);
			v.setOnClickListener(v1 -> {
				DeviceUtil.rotateView(popImage, 90);
				showPopupMenuItems(context, popText, items, () ->  DeviceUtil.rotateView(popImage, 270), listener);
			});
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private static void showPopupMenuItems(CommActivity context, TextView titleText, String[] items,
			 PopupWindow.OnDismissListener dismissListener, ItemSelectListener listener) {
		// The popup is built only once per activity. Later calls reuse it as built, so items or a
		// listener passed then have no effect.
		if (context.popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.comm_pop_menu_dialog,  null, false);
			LinearLayout frame = (LinearLayout) layout.findViewById(R.id.pop_frame);
			frame.removeAllViews();
			for (int i = 0; i < items.length; i++) {
				View itemLayout = inflater.inflate(R.layout.comm_pop_menu_item, frame, false);
				final TextView textView = (TextView) itemLayout.findViewById(R.id.pop_item);
				textView.setText(items[i]);
				// The first item starts selected and is stored as the activity's titleView.
				if (i == 0) {
					textView.setSelected(true);
					context.titleView = textView;
				}
				final int index = i;
				textView.setOnClickListener(v -> {
					// Tapping the current item only closes the menu. Tapping another item moves
					// the selection, copies its text into the title and reports its index, e.g.
					// tapping the third item reports 2.
					if (context.titleView != textView){
						if (context.titleView != null) {
							context.titleView.setSelected(false);
						}
						titleText.setText(textView.getText());
						textView.setSelected(true);
						context.titleView = textView;
						listener.onItemSelected(index);
					}
					if (context.popupWindow != null) {
						context.popupWindow.dismiss();
					}
				});
				frame.addView(textView);
			}
			context.popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			context.popupWindow.setOnDismissListener(dismissListener);
		}
		// The popup drops down under the title text on each call.
		context.popupWindow.showAsDropDown(titleText);
	}
}
