/*
 * Draws a horizontal slider between a minimum and a maximum and lets the user drag its handle to
 * pick a value. onDraw recomputes the track and handle position on every draw and stores them in
 * fields that onTouchEvent then uses to hit-test and turn x positions back into values. A drag
 * reports each new value to the hosting context through GoalAdderInterface. The setValue overloads
 * clamp values from outside into the range and trigger a redraw.
 */
package tw.com.Drameza.HealthClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

public class GoalSelector  extends View {

	private static final String TAG = "DrameZa";
	
	private float m_fPrevX;
	private int m_TouchSlop;
	private boolean m_canMove = false;	
	
    private Bitmap m_bmpHandle;
    private int m_intTextColor,m_intLineColor,m_intLineRangeColor;
    private float m_fMinValue,m_fMaxValue,m_fValue;
    private float m_fLineX1,m_fLineX2;
    private float m_fRangeSize,m_fRangeStart;
    private RectF m_rectHandle;
    private int m_intUnitSize;

    private GoalAdderInterface m_Parent;

    /**
     * The context must implement GoalAdderInterface, since it is cast to one; id is a colour
     * resource used for the filled part of the track.
     */
    public GoalSelector(Context context,int id,float min,float max,float value) {
        super(context);
 
        m_fMinValue = min;
        m_fMaxValue = max;
        m_fValue = value;
        
        m_intUnitSize = getResources().getDimensionPixelSize(R.dimen.paint_unit_size);
        m_intTextColor=context.getResources().getColor(R.color.txt_gray);
        m_intLineColor=context.getResources().getColor(R.color.line_color);
        m_intLineRangeColor =context.getResources().getColor(id);
        m_bmpHandle =BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_handle);
             
        ViewConfiguration.get(context);
        // With a slop of 0, any horizontal change during a drag counts as movement.
        m_TouchSlop = 0;
        m_Parent = (GoalAdderInterface)context;
    }

    @Override
    public void onDraw(Canvas canvas) {

    	RectF boundRect = new RectF(canvas.getClipBounds());
    	float l = boundRect.left;
    	float t = boundRect.top;
    	float r = boundRect.right;
    	float b = boundRect.bottom;
    	float fCanvasWidth = r-l;
    	
    	Log.d(TAG,"left:"+l+", top:"+t+", right:"+r+", bottom:"+b);    	

    	Paint paint = new Paint();
		paint.setAntiAlias(true);		
		paint.setColor(m_intTextColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(m_intUnitSize*12);

    	String strMin = Util.doubleTrans(m_fMinValue);
    	String strMax = Util.doubleTrans(m_fMaxValue);

    	int intMinTextSize = (int)paint.measureText(strMin);
    	int intMaxTextSize = (int)paint.measureText(strMax);

    	// The labels sit 30 units below the top, and the track is drawn 5 units above that
    	// baseline.
    	t += m_intUnitSize * 30;
    	canvas.drawText(strMin, l + m_intUnitSize * 20, t, paint);
    	canvas.drawText(strMax, r - intMaxTextSize - m_intUnitSize * 20, t, paint);
    	
    	// The track fills what is left after a 35-unit margin beside each label; with a unit of 1,
    	// a width of 400 and label widths 20 and 30, it runs from 55 to 335.
    	float fLineWidth= fCanvasWidth -m_intUnitSize * 70 -intMinTextSize-intMaxTextSize;

    	m_fLineX1 = boundRect.left + m_intUnitSize*35 + intMinTextSize;
    	m_fLineX2 = m_fLineX1 +  fLineWidth;
    	t -= (m_intUnitSize* 5);
        paint.setStrokeWidth(m_intUnitSize*2);
        
        paint.setColor(m_intLineColor);
        canvas.drawLine(m_fLineX1,t, m_fLineX2,t, paint); //畫背影

    	// Gives the value's position as a fraction of the range; min 0, max 10 and value 2.5 give
    	// 0.25, so the filled part ends 70 px into a 280 px track.
    	float fRatio = (m_fValue - m_fMinValue) / (m_fMaxValue-m_fMinValue);   	 
    	
    	float fLineX3 = m_fLineX1 + fLineWidth* fRatio;
        paint.setColor(m_intLineRangeColor);
        paint.setAlpha(200);
        canvas.drawLine(m_fLineX1,t,fLineX3,t, paint);
        
        Log.d(TAG,"fLineX1 = "+m_fLineX1); 
        Log.d(TAG,"fLineX2 = "+m_fLineX2); 
        Log.d(TAG,"fLineX3 = "+fLineX3);  
        
        float fHandleWidth = m_bmpHandle.getWidth();
        float fHandleHeight = m_bmpHandle.getHeight();

        // onTouchEvent reads these values from the last draw to map touches back to values.
        m_fRangeSize = fLineWidth;
        m_fRangeStart = m_fLineX1;
        l = m_fRangeStart + fRatio * m_fRangeSize - fHandleWidth / 2f;
        t -= (fHandleHeight / 2f);
        // The handle bitmap is centred on the value's x position and on the track line.
        m_rectHandle = new RectF(l,t,l+fHandleWidth,t+fHandleHeight);
        canvas.drawBitmap(m_bmpHandle, null, m_rectHandle, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
    	float x,y;
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	x = event.getX();
	        	y = event.getY();
	        	// A drag starts only when the press lands on the handle drawn last.
	        	if(m_rectHandle.contains(x,y))
	        	{
	        		m_canMove = true;
	        		m_fPrevX = x;	
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	        	m_canMove = false;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if(m_canMove)
	        	{
	        		x = event.getX();
	        		if (Math.abs(x - m_fPrevX) > m_TouchSlop)
	        		{
	        			// Moves past either end of the track leave the value as it was, so a drag
	        			// can't go outside min..max. For example, x=125 on the track above gives
	        			// 70/280 of the range, which is 2.5.
	        			if(x >= m_fRangeStart &&  x <= m_fRangeStart+m_fRangeSize)
	        			{
	        				float fLen = x-m_fRangeStart;
	    	        		m_fValue = m_fMinValue + ((m_fMaxValue-m_fMinValue) * fLen / m_fRangeSize);
	    	        		m_Parent.setValue(m_fValue);
	        			}
	        			m_fPrevX = x;
	        		}	        		
	        	}
	        	invalidate();
	            break;	    
        }
        // Returning true claims the whole gesture, so the move and up events keep arriving after
        // the down event.
        return true;
    }
    
    public void setValue(float value)
    {
    	// Values outside the current range are clamped to its nearer end before the redraw.
    	if(value >m_fMaxValue)
    		m_fValue = m_fMaxValue;
    	else if(value < m_fMinValue)
    		m_fValue = m_fMinValue;
    	else
    		m_fValue = value;
    	invalidate();
    }
    
    public void setValue(float min,float max ,float value)
    {
    	// The range is replaced first, so the clamp below uses the new bounds.
    	m_fMinValue = min;
        m_fMaxValue = max;
        
    	if(value >m_fMaxValue)
    		m_fValue = m_fMaxValue;
    	else if(value < m_fMinValue)
    		m_fValue = m_fMinValue;
    	else
    		m_fValue = value;
    	invalidate();
    }
}
