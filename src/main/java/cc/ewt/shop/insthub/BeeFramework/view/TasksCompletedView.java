/*
 * Each draw paints a light grey full ring, then an orange arc for the progress, then the
 * percentage text. All sizes come from the view's shorter side.
 */
package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise to the given percentage, with the number in the middle. setProgress
 * may be called from any thread.
 */
public class TasksCompletedView extends View {
	private int mProgress;
	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int percent) {
		// postInvalidate works from any thread. The value is drawn as given, with no range check.
		mProgress = percent;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is one eighth of the shorter side, and the oval is inset by it. A 160×160
		// view gives a stroke of 20 and an oval from (20,20) to (140,140).
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		mRingPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mRingPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		mRingPaint.setColor(Color.rgb(230, 80, 40));
		// A start angle of -90 is twelve o'clock, and the sweep is 3.6 degrees per percent, so 25
		// draws a quarter ring.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
		mTextPaint.setTextSize(stroke * 2);
		// The text is two strokes tall, and its baseline is lowered by 0.7 of a stroke so it sits
		// about the middle.
		canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, mTextPaint);
	}
}
