/*
 * Image view that clips its drawing to a circle or a rounded rectangle and can stroke a border
 * along the same outline. The constructor reads the mask style, the per-corner radii and the
 * border from XML attributes. It then switches the view to a software layer, so the path clipping
 * in onDraw is rendered in software. onDraw clips first, lets ImageView draw the image inside the
 * clip, then strokes the border on top. In the layout editor no attributes are read, so the corner
 * style keeps zero radii and no border.
 */
package net.duohuo.uikit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.duohuo.magapp.aidangjia.R;

public class MaskImageView extends ImageView {

	private static final int style_circle = 1;
	private static final int style_corner = 2;
	private int style = style_corner;

	Paint mPaint;

	float radii1;
	float radii2;
	float radii3;
	float radii4;
	
	float border;
	int borderColor;

	@SuppressLint("NewApi")
	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIKit);
		String styletext = a.getString(R.styleable.UIKit_maskStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		if (!isInEditMode()) {
			if (!TextUtils.isEmpty(styletext)) {
				// maskStyle is parsed as a number: 1 gives a circle and 2 gives rounded corners.
				// Any other number gives no mask, and text that is not numeric makes parseInt
				// throw.
				this.style = Integer.parseInt(styletext);
			}
			if (style == style_corner) {
				// cornerRadius sets one radius for all corners (5dp if absent); the four corner
				// attributes override each corner.
				float defualt = a.getDimension(R.styleable.UIKit_cornerRadius,
						dip2px(context, 5));
				radii1 = a.getDimension(R.styleable.UIKit_cornerLeftTop, defualt);
				radii2 = a.getDimension(R.styleable.UIKit_cornerRightTop, defualt);
				radii3 = a.getDimension(R.styleable.UIKit_cornerRightBottom, defualt);
				radii4 = a.getDimension(R.styleable.UIKit_cornerLeftBottom, defualt);
			}

			border = a.getDimension(R.styleable.UIKit_borderWidth, 0);
			// With no border, borderColor stays 0. The paint is still set to it, but onDraw then
			// strokes nothing.
			if (border > 0) {
				borderColor = a.getColor(R.styleable.UIKit_borderColor,Color.WHITE);
			}
			mPaint.setColor(borderColor);
			mPaint.setStrokeWidth(border);

			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // API 11
					MaskImageView.this.setLayerType(View.LAYER_TYPE_SOFTWARE,
							null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		a.recycle();
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 5dp at density 1.5 gives 7.5 + 0.5, which
		// truncates to 8.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (style == style_circle) {
			Path mPath = new Path();
			// The radius follows only the width, so the circle matches the view's bounds only when
			// width equals height.
			mPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
					Path.Direction.CCW);
			canvas.clipPath(mPath);
		}
		if (style == style_corner) {
			Path mPath = new Path();
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			RectF rectF = new RectF(rect);
			// addRoundRect takes x/y radius pairs in the order top-left, top-right, bottom-right,
			// bottom-left, so each corner gets a circular radius.
			float[] radii = { radii1, radii1, radii2, radii2, radii3,
					radii3, radii4, radii4 };

			mPath.addRoundRect(rectF, radii, Path.Direction.CCW);
			canvas.clipPath(mPath);
		}
		super.onDraw(canvas);
		// The stroke is centred on the view's edge and clipped by the mask, so only its inner half
		// shows. A 4px border appears about 2px wide.
		mPaint.setStyle(Paint.Style.STROKE);
		if (border > 0) {
			if (style == style_circle) {

				RectF oval = new RectF(0, 0, getWidth(), getHeight());
				
				canvas.drawArc(oval, 0, 360, false, mPaint);
			} else if (style == style_corner) {
				Path mPath = new Path();
				Rect rect = new Rect(0, 0, getWidth(), getHeight());
				RectF rectF = new RectF(rect);
				float[] radii = { radii1, radii1, radii2, radii2, radii3,
						radii3, radii4, radii4 };
				mPath.addRoundRect(rectF, radii, Path.Direction.CCW);
				canvas.drawPath(mPath, mPaint);
			}
		}
	}
}
