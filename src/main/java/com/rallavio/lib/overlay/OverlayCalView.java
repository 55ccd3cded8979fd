/*
 * Draws the calibration target the user should touch next. onSizeChanged sets the insets to 10% of
 * each dimension, and onDraw picks a corner from the current step and builds a circle-and-cross
 * path there on a white background. The target order, top-left, bottom-left, top-right,
 * bottom-right, is the order in which the manager records corners. setCalStep only stores the
 * step, so a redraw has to be requested separately.
 */
package com.rallavio.lib.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.rallavio.lib.log.AppLog;

public class OverlayCalView extends View {

	private Context context = null;
	private Paint paint = null;

	private Path path = null;
	private int height = 0;
	private int width = 0;

	/**
	 * Static, so every instance of this view shares one step, and onDraw itself resets it to NONE.
	 */
	private static CalStep currentStep = CalStep.NONE;

	private int fullWidth;
	private int fullHeight;
	private int insetX = 0;
	private int insetY = 0;

	public OverlayCalView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	/**
	 * DONE falls to the default and is reported as NONE.
	 */
	public static String stepName(CalStep step) {
		String strStep = "NONE";
		switch (step) {
		case NONE:
			strStep = "NONE";
			break;
		case START:
			strStep = "START";
			break;
		case GOT_LTP:
			strStep = "GOT_LTP";
			break;
		case GOT_LBP:
			strStep = "GOT_LBP";
			break;
		case GOT_RTP:
			strStep = "GOT_RTP";
			break;
		case GOT_RBP:
			strStep = "GOT_RBP";
			break;
		default:
			strStep = "NONE";
		}
		return strStep;
	}

	// Builds a crosshair inside a circle centred on (x, y)
	private void buildTarget(int x, int y, int width, int height) {

		// Radius and arm length both come from insetX alone: a 1080-pixel-wide view gives insetX
		// 108, a radius of 54 and arms reaching 54 either side.
		path = new Path();
		path.addCircle(x, y, (insetX / 2), Path.Direction.CCW);
		path.moveTo(x - insetX / 2, y);
		path.lineTo(insetX / 2 + x, y);
		path.moveTo(x, y - insetX / 2);
		path.lineTo(x, insetX / 2 + y);

	}

	private void initPaint() {
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Size is zero until onSizeChanged runs, so nothing is drawn before then.
		if (height == 0 || width == 0)
			return;

		AppLog.debug("CalView", "Overlay::onDraw()------------------------------------------");
		AppLog.debug("CalView", "Overlay::onDraw() height :" + height + " width : " + width);
		AppLog.debug("CalView", "Overlay::onDraw()------------------------------------------");
		
		
		// Each step shows the target for the next corner to be touched
		if (currentStep == CalStep.START && path != null) {
			AppLog.debug("CalView", "Overlay::onDraw() : START");
			canvas.drawColor(Color.WHITE);
			buildTarget(insetX, insetY, width, height);
			canvas.drawPath(path, paint);

		} else if (currentStep == CalStep.GOT_LTP) {
			AppLog.debug("CalView", "Overlay::onDraw() : GOT_LTP");
			canvas.drawColor(Color.WHITE);
			buildTarget(insetX, height-insetY, width, height);
			canvas.drawPath(path, paint);
		} else if (currentStep == CalStep.GOT_LBP) {

			AppLog.debug("CalView", "Overlay::onDraw() : GOT_LTP");
			canvas.drawColor(Color.WHITE);
			buildTarget(width - insetX, insetY, width, height);
			canvas.drawPath(path, paint);
		} else if (currentStep == CalStep.GOT_RTP) {

			AppLog.debug("CalView", "Overlay::onDraw() : GOT_LTP");
			canvas.drawColor(Color.WHITE);
			buildTarget(width - insetX, height-insetY, width, height);
			canvas.drawPath(path, paint);
		} else if (currentStep == CalStep.GOT_RBP) {
			AppLog.debug("CalView", "Overlay::onDraw() : DONE ");
			// Reaching GOT_RBP clears the screen and returns the step to NONE; DONE and NONE match
			// no branch, so the canvas is left untouched.
			currentStep = CalStep.NONE;
			canvas.drawColor(Color.WHITE);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		fullWidth = w;
		fullHeight = h;

		// A 1080x1920 view gives insets of 108 and 192, matching the 10% inset rectangle the
		// manager maps to.
		insetX = (int) (fullWidth * 0.10f);
		insetY = (int) (fullHeight * 0.10f);

		// Builds the first target so the START branch, which needs a non-null path, has one.
		buildTarget(insetX, insetY, width, height);
	}

	public void setCalStep(CalStep step) {
		currentStep = step;
	}

	public OverlayCalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

}
