package tw.com.Drameza.HealthClass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the news feeds. It tells its listener when the user has scrolled to the bottom,
 * so the next page of news can be loaded.
 */
public class ExtendedScrollView extends ScrollView {

	public interface OnBottomReachedListener {
		public void onBottomReached();
	}

	private OnBottomReachedListener m_Listener;

	public ExtendedScrollView(Context context) {
		super(context);
	}

	public ExtendedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener) {
		m_Listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (m_Listener == null || getChildCount() == 0)
			return;

		// The bottom is reached when the end of the child is inside the visible area.
		View child = getChildAt(getChildCount() - 1);
		int diff = (child.getBottom() + getPaddingBottom()) - (getHeight() + getScrollY());
		if (diff <= 0)
			m_Listener.onBottomReached();
	}
}
