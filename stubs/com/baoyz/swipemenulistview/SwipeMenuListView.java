/*
 * Stand-in for the swipe-menu list: a ListView where a sideways swipe over a row opens that
 * row's menu (built by the SwipeMenuCreator) as a row of buttons over the row's right end.
 * Tapping a button closes the menu and calls the OnMenuItemClickListener with the row
 * position, the menu and the button's index; tapping elsewhere closes it.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private PopupWindow mMenuWindow;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
				mSwiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwiping) {
					return true;
				}
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				if (dy > mTouchSlop && dy >= dx) {
					// a vertical scroll: leave this gesture to the list
					mDownPosition = INVALID_POSITION;
				}
				else if (dx > mTouchSlop && mDownPosition != INVALID_POSITION && mMenuCreator != null) {
					mSwiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					showMenu(mDownPosition);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		closeMenu();
		super.onDetachedFromWindow();
	}

	private void showMenu(final int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		closeMenu();

		final SwipeMenu menu = new SwipeMenu(getContext());
		// A fresh menu is built on every swipe, whereas the library builds one for each row view
		// when its adapter creates that view.
		mMenuCreator.create(menu);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return;
		}

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			if (item.titleSize > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			}
			button.setTextColor(item.titleColor);
			button.setBackground(item.background);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu always closes and the listener's return value is ignored, whereas
					// the library closes the open menu only when the listener returns false.
					closeMenu();
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
					}
				}
			});
			int width = item.width > 0 ? item.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			layout.addView(button, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		int height = row.getHeight();
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int width = layout.getMeasuredWidth();

		mMenuWindow = new PopupWindow(layout, width, height, true);
		mMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mMenuWindow.setOutsideTouchable(true);
		mMenuWindow.showAsDropDown(row, row.getWidth() - width, -height);
	}

	private void closeMenu() {
		if (mMenuWindow != null) {
			mMenuWindow.dismiss();
			mMenuWindow = null;
		}
	}
}
