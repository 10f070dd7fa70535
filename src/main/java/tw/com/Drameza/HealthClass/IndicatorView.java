/*
 * Draws a gauge: a meter bitmap scaled to the view's width, with a pointer bitmap placed on an
 * elliptical arc at a spot set by where the value sits between the minimum and maximum. onMeasure
 * sizes the view from both bitmaps, and onDraw works out the layout again from the clip bounds on
 * every pass. Both setValue overloads clamp the value into the limits and call invalidate so the
 * pointer is redrawn.
 */
package tw.com.Drameza.HealthClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.adamelements.drameza.R;

public class IndicatorView extends View {

	private static final String TAG = "DrameZa";

	/** Minimum value limit */
	private float m_fMinValue = 0.0f;
	/** Maximum value limit */
	private float m_fMaxValue = 100.0f;

	/** value */
	private float m_fValue = 0.0f;
	/** Meter picture */
	private Bitmap m_bmpMeter;
	/** Rect of meter picture */
	private Rect m_Rect;
	/** Point of meter */
	private Bitmap m_bmpPoint;

	/**
	 * constructor
	 * @param context The context
	 * @param resID Resource id of meter picture
	 * @param min Minimum limit value
	 * @param max Maximum limit value
	 */
	public IndicatorView(Context context, int resID, float min, float max) {
		super(context);
		m_fMinValue = min;
		m_fMaxValue = max;
		// The pointer starts at the minimum end of the arc until setValue is called.
		m_fValue = min;
		m_bmpMeter = BitmapFactory.decodeResource(context.getResources(), resID);
		m_bmpPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_meter_point);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int intWidth = MeasureSpec.getSize(widthMeasureSpec);
		int intHeight = MeasureSpec.getSize(heightMeasureSpec);
		float fRatio = (float)intWidth/(float)m_bmpMeter.getWidth();
		// The height from the spec is replaced by both bitmaps stacked and scaled by the same
		// width ratio, e.g. a width of 600 for a 300-pixel-wide meter gives ratio 2, so the height
		// is twice the two bitmap heights combined.
		intHeight = (int)((m_bmpMeter.getHeight()+m_bmpPoint.getHeight())*fRatio);
		setMeasuredDimension(intWidth, intHeight);  
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		m_Rect = new Rect(canvas.getClipBounds());
		float fWidth = m_Rect.right - m_Rect.left;		
		float fScale = fWidth/m_bmpMeter.getWidth();
		float fHeight = m_bmpMeter.getHeight()*fScale;		
		RectF rectTemp = new RectF(0.0f, 0.0f, fWidth, fHeight);
		// draw Bitmap by RectF will autofit rectangle.
		canvas.drawBitmap(m_bmpMeter, null, rectTemp, null); 
		
		// angle distribution
		final float c_fMeterSpanAngle = 100.0f;	
		// With a 100 degree span the arc starts at 220 degrees, so ratio 0 maps to 220, 0.5 to 270
		// (straight up) and 1 to 320, symmetric about the top.
		final float c_fMeterStartAngle = 180.0f + (180.0f - c_fMeterSpanAngle)/2.0f;
		float fCenterX = 0;
		float fCenterY = fHeight*0.75f;
		float fRadiusX = fWidth/2.0f;
		// The ellipse is centred at (fWidth/2, 1.5*fHeight) with a vertical radius of
		// 0.75*fHeight, so at 270 degrees the pointer centre sits at y = 0.75*fHeight.
		float fRadiusY = (fHeight*2.25f - fHeight*0.75f)/2.0f;
		float fRatio = (m_fValue - m_fMinValue)/(m_fMaxValue - m_fMinValue);
		float fAngle = c_fMeterStartAngle + c_fMeterSpanAngle*fRatio;
		fCenterX = fCenterX + fRadiusX + fRadiusX*(float)Math.cos(Math.toRadians(fAngle));
		fCenterY = fCenterY + fRadiusY + fRadiusY*(float)Math.sin(Math.toRadians(fAngle));

		// rotate bitmap
		Matrix mtx = new Matrix();
		float fAngleTemp = fAngle%90.0f;
		// Tilt is zero at 270 degrees; at 220 it is 40-90 = -50 and at 320 it is 50, then it is
		// scaled by fRadiusY/fRadiusX to follow the flatter ellipse.
		if (fAngle < 270.0f)
			fAngleTemp = fAngleTemp - 90.0f;
		fAngleTemp = fAngleTemp*(fRadiusY/fRadiusX);
		mtx.postRotate(fAngleTemp);
		mtx.postScale(fScale, fScale);
		Bitmap bmpTemp = Bitmap.createBitmap(m_bmpPoint, 0, 0, m_bmpPoint.getWidth(), m_bmpPoint.getHeight(), mtx, true);		
		// From here fWidth and fHeight hold the rotated, scaled pointer size, and its bounds are
		// centred on the arc point.
		float left = fWidth = bmpTemp.getWidth();
		float top = fHeight = bmpTemp.getHeight();
		left = fCenterX - fWidth/2.0f;
		top = fCenterY - fHeight/2.0f;
		float right = left + fWidth;
		float bottom = top + fHeight;
		RectF rectAngle = new RectF(left, top, right, bottom);
		canvas.drawBitmap(bmpTemp, left, top, null); 
	}

	/**
	 * Set display value 
	 * @param fValue Display value
	 */
	public void setValue(float fValue)
	{
		if (fValue > m_fMaxValue)
			m_fValue = m_fMaxValue;
		else if (fValue < m_fMinValue)
			m_fValue = m_fMinValue;
		else
			m_fValue = fValue;
		invalidate();
	}

	public void setValue(float fMin, float fMax, float fValue)
	{
		m_fMinValue = fMin;
		m_fMaxValue = fMax;
		// The new limits are stored first, so the value is clamped against them rather than the
		// old ones.
		if (fValue > m_fMaxValue)
			m_fValue = m_fMaxValue;
		else if (fValue < m_fMinValue)
			m_fValue = m_fMinValue;
		else
			m_fValue = fValue;
		invalidate();
	}
}
