/*
 * Draws four white stroked rings centred in the view that widen over time, wrap back to zero at
 * half the width and fade as they grow. start runs a background loop that bumps runtime every 20
 * ms and posts what 1, which doInUI turns into invalidate, so onDraw recomputes every ring from
 * runtime. stop clears isrun, and the loop exits on its next check.
 */
package net.duohuo.magapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;

public class CircleRunView extends View {

	public CircleRunView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(1);
	}

	Paint mPaint = new Paint();

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 4; i++) {
			String color = "ffffff";
			// Rings sit a fifth of the width apart and wrap at half width; e.g. width 500 and
			// runtime 10 give radii 110, 210, 60 and 160.
			int radio = (this.runtime + this.getWidth() / 5 * (i + 1))
					% (this.getWidth() / 2);
			int alpha = (int) (radio / (this.getWidth() / 2.0f) * 255);

			// Opacity is 255 minus a share scaled by radius, so radius 110 of 250 gives alpha 112
			// and opacity 143. Opacities below 16 give one hex digit, which the padding below
			// brings back to eight digits.
			color = Integer.toHexString(255 - alpha) + color;// 透明度
			if (color.length() < 8) {
				color = "0" + color;
			}
			color = "#" + color;
			mPaint.setColor(Color.parseColor(color));
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radio,
					mPaint);
		}
	}

	int runtime = 10;

	/**
	 * volatile so the background loop sees the false written by stop.
	 */
	volatile boolean isrun = false;

	public void start() {
		// The guard keeps a second start from launching another loop while one is running.
		if (!isrun) {
			isrun = true;
			ThreadWorker.execuse(false, new Task(getContext()) {
				@Override
				public void doInBackground() {
					super.doInBackground();
					while (isrun) {

						runtime++;
						transfer(null, 1);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				public void doInUI(Object transfer, Integer what) {
					if (what == 1) {
						invalidate();
					}
				};

			});

		}
	}

	public void stop() {
		isrun = false;
	}
}
