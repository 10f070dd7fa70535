package tw.com.Drameza.HealthClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

/**
 * Horizontal slider with two handles that pick a range between m_fMinValue and m_fMaxValue. Handle
 * positions are worked out in onDraw and reused by onTouchEvent, so touches are only handled after
 * the first draw.
 */
public class GoalSelector2 extends View {

	private static final String TAG = "DrameZa";

	/** Minimum value limit */
	private float m_fMinValue;
	/** Maximum value limit */
	private float m_fMaxValue;

	/** Value of range start */
	private float m_fValue1;
	/** Value of range end */
	private float m_fValue2;
	/** Unit size for drawing */
	private int m_intUnitSize;
	/** Text color of value */
	private int m_intTextColor;
	/** Line color */
	private int m_intLineColor;
	/** Color of value range */
	private int m_intLineRangeColor;
	/** Left position of range start */
	private float m_fRangeStart;
	/** Range size*/
	private float m_fRangeSize;
	/** Range start position X */
	private float m_fLineX1;
	/** Range end position X */
	private float m_fLineX2;
	/** Position of previous motion touch */
	private float m_fPrevX;
	/** Bitmap of range handle */
	private Bitmap m_bmpHandle;
	/** Range of range handle */
	private RectF m_rectHandle1;
	private RectF m_rectHandle2;
	/** Minimum distance between two handles */
	private float m_fHandleMinDistance;
	/** Flags for range handle */
	private boolean m_canMove1;
	private boolean m_canMove2;
	/** Distance to recognize as move state */
	private int m_TouchSlop;
	/** Parent activity */
	private GoalAdderInterface2 m_Parent;
	
	/**
	 * constructor
	 * @param context The context
	 * @param min Minumum limit value
	 * @param max Maximum limit value
	 */
	public GoalSelector2(Context context, int lineRangeColor, float min, float max, float value1, float value2) {
		super(context);
		// Touch flags
		m_canMove1 = false;
		m_canMove2 = false;
		
		// initialized limit values
		m_fMinValue = min;
		m_fMaxValue = max;
		m_fValue1 = value1;
		m_fValue2 = value2;

		// initialize colors
		m_intUnitSize = getResources().getDimensionPixelSize(R.dimen.paint_unit_size);
		m_intTextColor = context.getResources().getColor(R.color.txt_gray);
		m_intLineColor = context.getResources().getColor(R.color.line_color);
		m_intLineRangeColor = context.getResources().getColor(lineRangeColor);

		// initialize range handle
		m_bmpHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_handle);
		// Half a handle width. A drag is rejected if it would bring one handle closer than this to
		// the far edge of the other handle.
		m_fHandleMinDistance = m_bmpHandle.getWidth()/2.0f;
		
		// touch threshold
		ViewConfiguration.get(context);
		// With a slop of 0, any nonzero horizontal move counts as a drag.
		m_TouchSlop = 0;
		
		// The context must implement GoalAdderInterface2, or this cast throws ClassCastException.
		m_Parent = (GoalAdderInterface2)context;
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		RectF rectClip = new RectF(canvas.getClipBounds());
		float left = rectClip.left;
		float top = rectClip.top;
		float right = rectClip.right;
		float bottom = rectClip.bottom;
		float fCanvasWidth = right - left;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(m_intTextColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(m_intUnitSize*12);

		/// Draw text of Min and Max
		String strMin = Util.doubleTrans(m_fMinValue);
		String strMax = Util.doubleTrans(m_fMaxValue);
		int intMinTextSize = (int)(paint.measureText(strMin));
		int intMaxTextSize = (int)(paint.measureText(strMax));
		top += m_intUnitSize*30;		
		canvas.drawText(strMin, left + m_intUnitSize*20, top, paint);
		canvas.drawText(strMax, right - intMaxTextSize - m_intUnitSize*20, top, paint);

		// Draw line set
		float fLineWidth = fCanvasWidth - m_intUnitSize*70 - intMinTextSize - intMaxTextSize;
		m_fLineX1 = rectClip.left + m_intUnitSize*35 + intMinTextSize;
		m_fLineX2 = m_fLineX1 + fLineWidth;
		top -= m_intUnitSize*5;
		paint.setStrokeWidth(m_intUnitSize*2);
		paint.setColor(m_intLineColor);
		canvas.drawLine(m_fLineX1, top, m_fLineX2, top, paint);
		// Draw range line
		float fRatio1 = (m_fValue1 - m_fMinValue)/(m_fMaxValue - m_fMinValue);
		float fActualX1 = m_fLineX1 + fLineWidth*fRatio1;
		float fRatio2 = (m_fValue2 - m_fMinValue)/(m_fMaxValue - m_fMinValue);
		float fActualX2 = m_fLineX1 + fLineWidth*fRatio2;
		paint.setColor(m_intLineRangeColor);
		paint.setAlpha(200);
		canvas.drawLine(fActualX1, top, fActualX2, top, paint);
		
		// Draw two user can change range handle
		float fWidth = m_bmpHandle.getWidth();
		float fHeight = m_bmpHandle.getHeight();
		// Cached so onTouchEvent can map a touch X back to a value with the same geometry.
		m_fRangeSize = fLineWidth;
		m_fRangeStart = m_fLineX1;
		left = fActualX1 - fWidth/2.0f;
		top = top - fHeight/2.0f;
		m_rectHandle1 = new RectF(left, top, left+fWidth, top+fHeight);		
		canvas.drawBitmap(m_bmpHandle, null, m_rectHandle1, null);
		left = fActualX2 - fWidth/2.0f;
		m_rectHandle2 = new RectF(left, top, left+fWidth, top+fHeight);
		canvas.drawBitmap(m_bmpHandle, null, m_rectHandle2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			{
				float x = event.getX();
				float y = event.getY();

				// step 1 : check which handle
				if (m_rectHandle2.contains(x, y) && !(m_rectHandle1.contains(x, y) && m_fValue2 >= m_fMaxValue))
				{
					m_canMove2 = true;
					m_fPrevX = x;
				}
				else if (m_rectHandle1.contains(x, y))
				{
					m_canMove1 = true;
					m_fPrevX = x;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			m_canMove1 = false;				
			m_canMove2 = false;				
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_canMove1)
			{
				float x = event.getX();
				// only draw if the movement distance greater than threshold
				if (Math.abs(x-m_fPrevX) > m_TouchSlop)
				{
					// X must lie on the line and stay at least half a handle left of handle 2's
					// right edge.
					if (x >= m_fRangeStart && x <= (m_fRangeStart+m_fRangeSize) && 
							(x + m_fHandleMinDistance) <= m_rectHandle2.right)
					{
						float fX = x - m_fRangeStart;	// find relative x
						// Example: min 0, max 100, line start 90, size 210, touch 195 gives
						// 105/210 of the span, which is 50.
						m_fValue1 = m_fMinValue + (m_fMaxValue - m_fMinValue)*fX/m_fRangeSize;
						m_Parent.setValue(m_fValue1, m_fValue2);
					}
					// Updated even when the move was rejected, so the next move is measured from
					// here.
					m_fPrevX = x;
				}
			}
			else if (m_canMove2)
			{
				float x = event.getX();
				// only draw if the movement distance greater than threshold
				if (Math.abs(x-m_fPrevX) > m_TouchSlop)
				{
					if (x >= m_fRangeStart && x <= (m_fRangeStart+m_fRangeSize) && 
							(x - m_fHandleMinDistance) >= m_rectHandle1.left)
					{
						float fX = x - m_fRangeStart;	// find relative x
						m_fValue2 = m_fMinValue + (m_fMaxValue - m_fMinValue)*fX/m_fRangeSize;
						m_Parent.setValue(m_fValue1, m_fValue2);
					}
					m_fPrevX = x;
				}
			}
			invalidate();
			break;
		}
		return true;
	}
	
	public void setValue(float fValue1, float fValue2)
	{
		// Each value is clamped to its own limit independently: value2 to max, value1 to min.
		if (fValue2 > m_fMaxValue)
			m_fValue2 = m_fMaxValue;
		else
			m_fValue2 = fValue2;
		if (fValue1 < m_fMinValue)
			m_fValue1 = m_fMinValue;
		else
			m_fValue1 = fValue1;
		invalidate();
	}
	
	public void setValue(float fMin, float fMax, float fValue1, float fValue2)
	{
		// The limits are set first, so the clamping below uses the new limits.
		m_fMinValue = fMin;
		m_fMaxValue = fMax;
		if (fValue2 > m_fMaxValue)
			m_fValue2 = m_fMaxValue;
		else
			m_fValue2 = fValue2;
		if (fValue1 < m_fMinValue)
			m_fValue1 = m_fMinValue;
		else
			m_fValue1 = fValue1;
		invalidate();
	}
}
