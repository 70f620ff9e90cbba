/*
 * Shows an image that the user can mark up, with the mode chosen by shared QCHelper flags. In
 * stroke mode each touch gesture extends a path drawn in QCHelper.mColor; in text mode
 * QCHelper.txtToDraw is drawn at the latest touch point. With neither flag set, onDraw translates
 * the canvas by the touch position. A pinch detector keeps a separate zoom factor, and ClearScreen
 * turns off both modes and erases the path.
 */
package com.garbemex.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.garbemex.classes.QCHelper;

public class TouchView extends ImageView {

	private Paint paint = new Paint();
	private Path path = new Path();
	private float xPos, yPos;
	private float scale = 0;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		scale = context.getResources().getDisplayMetrics().density;
		 mScaleDetector = new ScaleGestureDetector (context, new ScaleListener());  

	}
	private ScaleGestureDetector mScaleDetector;
	private float mScaleFactor = 1.f;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(QCHelper.DrawStarted){
			paint.setColor(QCHelper.mColor); // Set the color
			canvas.drawPath(path, paint);
		}
		else if(QCHelper.DrawTextStarted){
			paint.setColor(QCHelper.mColor); // Set the color
			// Text is 14 density-independent units, so at density 2.0 it is 28 pixels.
			paint.setTextSize((int) (14 * scale));
			canvas.drawText(QCHelper.txtToDraw, xPos, yPos, paint);
		}
		else {
			canvas.save();

			// Translate the touches for zooming background
			canvas.translate(xPos, yPos);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pinch detector gets every event, whatever the drawing mode.
		mScaleDetector.onTouchEvent(event);		
		// The position is stored before the mode checks, so text mode redraws at the newest touch
		// point.
		xPos = event.getX();
		yPos = event.getY();

		if(QCHelper.DrawStarted){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(xPos, yPos);
				// Returning true on down keeps the following move events coming to this view;
				// moveTo starts a new subpath, so separate strokes stay unjoined.
				return true;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(xPos, yPos);
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				return false;
			}
			// Schedules a repaint.
			invalidate();
		}
		if(QCHelper.DrawTextStarted)
			invalidate();
		
		
        return true;
	}

	// Stops drawing and clears the drawn path
	public void ClearScreen() {
		QCHelper.DrawStarted=false;
		QCHelper.DrawTextStarted=false;
		path.reset();
		invalidate();
	}
	
	private class ScaleListener   
    extends ScaleGestureDetector.SimpleOnScaleGestureListener {  
		@Override  
		public boolean onScale(ScaleGestureDetector detector) {  
			mScaleFactor *= detector.getScaleFactor();   
			// Don't let the object get too small or too large.  
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));  
			invalidate();  
			return true;  
		}  
	}  
}
