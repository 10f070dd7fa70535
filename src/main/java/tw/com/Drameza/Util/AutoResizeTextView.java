/*
 * Layout sizing works in pixels. setTextSize, text changes and size changes only set
 * m_isNeedResize, and onLayout does the resizing before the normal layout. resizeText measures the
 * text with a StaticLayout built on a copy of the view's paint, so a failed attempt never changes
 * what is drawn. It calls super.setTextSize, which leaves m_fMaxTextSize alone, so later resizes
 * can grow the text back up to the largest size.
 */
package tw.com.Drameza.Util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits its width, height and max lines. The
 * size set in the layout (or by setTextSize) is the largest size used.
 */
public class AutoResizeTextView extends TextView {

	/** Smallest text size, in sp */
	private static final float MIN_TEXT_SIZE = 8.0f;

	private float m_fMaxTextSize;
	private float m_fMinTextSize;
	private boolean m_isNeedResize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getTextSize is in pixels, so the size set in the layout becomes the upper bound in
		// pixels.
		m_fMaxTextSize = getTextSize();
		// MIN_TEXT_SIZE turned into pixels. At a scaled density of 2, 8 sp gives 16 px.
		m_fMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
				getResources().getDisplayMetrics());
		m_isNeedResize = true;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		m_fMaxTextSize = getTextSize();
		m_isNeedResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		m_isNeedResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			m_isNeedResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || m_isNeedResize) {
			// Compound padding also covers any compound drawables, so only the room left for the
			// text is measured.
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
		// The new size is set before the super call, so this same layout pass uses it.
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || m_fMaxTextSize <= 0)
			return;
		// The flag is cleared only past the guard, so empty text or a zero size retries on the
		// next layout.
		m_isNeedResize = false;

		// Steps down one pixel at a time from the largest size until the text fits.
		TextPaint paint = new TextPaint(getPaint());
		float size = m_fMaxTextSize;
		while (size > m_fMinTextSize && !isTextFit(text, paint, size, width, height)) {
			size -= 1.0f;
		}
		// The loop can step below the minimum. With a largest size of 16.5 px and a minimum of 16
		// px, a miss at 16.5 gives 15.5, and this raises it back to 16.
		if (size < m_fMinTextSize)
			size = m_fMinTextSize;

		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean isTextFit(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		int maxLines = getMaxLines();
		// A maxLines of 0 or less is treated as no line limit, so only the height decides.
		if (maxLines > 0 && layout.getLineCount() > maxLines)
			return false;
		return layout.getHeight() <= height;
	}
}
