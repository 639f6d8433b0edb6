/*
 * Draws a photo decoded to about the screen size and, over it, an offscreen cover bitmap made from
 * the view's drawable. Touch strokes clear lines in the cover. Each stroke also marks cells of a
 * 20 by 20 grid whose centres fall inside the brush, and the marked share lowers the star score
 * passed to the hosting ScratchActivity. setPhotoId must come before startNew, which decodes that
 * id. showPicture hides the cover and ends touch input.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.Arrays;

/**
 * The animal photo lies under the view's own drawable, the blackboard cover, which the finger
 * erases. The uncovered share is counted on a grid of cells; the more of the photo is uncovered,
 * the fewer stars the question is worth.
 */
public class ScratchView extends ImageView {
	private static final int GRID_SIZE = 20;

	private final Paint erasePaint = new Paint();
	/**
	 * One flag per cell in row-major order, at index row * GRID_SIZE + col; scratchedCount counts
	 * the set flags so the percentage needs no rescan.
	 */
	private final boolean[] scratchedCells = new boolean[GRID_SIZE * GRID_SIZE];
	private int scratchedCount = 0;
	private Bitmap photo = null;
	private Bitmap cover = null;
	private Canvas coverCanvas = null;
	private int photoId = 0;
	private float brushWidth = 40;
	private double gameDifficulty = 1.0;
	private int stars = ScratchActivity.MAX_STARS_FOR_MINI_STAGE;
	private boolean touched = false;
	private boolean revealed = false;
	private float lastX = 0;
	private float lastY = 0;

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR makes the pixels it draws fully transparent in the cover bitmap, so the photo
		// shows through there in onDraw.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setAntiAlias(true);
		erasePaint.setStrokeWidth(brushWidth);
	}

	/**
	 * The brush is a share of the shorter screen edge, wider in easy mode (0).
	 */
	public void init(DisplayMetrics metrics, int difficultyMode) {
		// Any mode other than 0 uses the narrower brush. Example: on a 1080 by 1920 screen, easy
		// gives 1080 / 8 = 135 px and normal gives 1080 / 12 = 90 px.
		brushWidth = Math.min(metrics.widthPixels, metrics.heightPixels) / (difficultyMode == 0 ? 8f : 12f);
		erasePaint.setStrokeWidth(brushWidth);
	}

	/**
	 * A larger value is easier: each star is lost after difficulty * 10 percent is uncovered.
	 */
	public void setGameDifficulty(double difficulty) {
		gameDifficulty = difficulty;
	}

	public void setPhotoId(int id) {
		photoId = id;
	}

	public void startNew() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sampled to roughly the screen size; onDraw stretches it to the view bounds.
		photo = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(getContext(), getResources(), photoId, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Arrays.fill(scratchedCells, false);
		scratchedCount = 0;
		stars = ScratchActivity.MAX_STARS_FOR_MINI_STAGE;
		touched = false;
		revealed = false;
		resetCover();
	}

	public void showPicture() {
		revealed = true;
		invalidate();
	}

	private void resetCover() {
		cover = null;
		coverCanvas = null;
		// Before layout the view has zero size, so no cover is made yet; onSizeChanged calls this
		// again once the size is known.
		if (getWidth() > 0 && getHeight() > 0) {
			cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			coverCanvas = new Canvas(cover);
			Drawable drawable = getDrawable();
			if (drawable != null) {
				drawable.setBounds(0, 0, getWidth(), getHeight());
				// The drawable is rendered into the bitmap once, so the erasing paint acts on this
				// copy and never on the drawable itself.
				drawable.draw(coverCanvas);
			} else {
				coverCanvas.drawColor(Color.BLACK);
			}
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetCover();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (photo != null)
			canvas.drawBitmap(photo, null, new Rect(0, 0, getWidth(), getHeight()), null);
		// Cleared pixels of the cover are transparent, so drawing it whole over the photo shows
		// only what has not been scratched.
		if (!revealed && cover != null)
			canvas.drawBitmap(cover, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false once revealed lets touches pass on to other views.
		if (revealed)
			return false;

		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// setPlayed runs once per round, at the first touch; startNew resets touched.
				if (!touched) {
					touched = true;
					((ScratchActivity) getContext()).setPlayed();
				}
				// A zero-length line with a round cap leaves a dot under the finger.
				scratch(x, y, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// lastX and lastY hold the previous point, so consecutive moves join into one
				// continuous stroke.
				scratch(lastX, lastY, x, y);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Erases the cover along the segment and marks the grid cells that the brush touched.
	 */
	private void scratch(float fromX, float fromY, float toX, float toY) {
		if (coverCanvas != null)
			coverCanvas.drawLine(fromX, fromY, toX, toY, erasePaint);
		lastX = toX;
		lastY = toY;

		if (getWidth() > 0 && getHeight() > 0) {
			float cellWidth = (float) getWidth() / GRID_SIZE;
			float cellHeight = (float) getHeight() / GRID_SIZE;
			float radius = brushWidth / 2;
			// The segment is sampled every quarter brush width so no cell along it is skipped.
			// Example: a 90 px brush gives radius 45 and a step of 22.5; a 100 px move gives 1 + 4
			// = 5 steps, six points counting both ends.
			int steps = 1 + (int) (Math.hypot(toX - fromX, toY - fromY) / (radius / 2));
			for (int s = 0; s <= steps; s++) {
				float px = fromX + (toX - fromX) * s / steps;
				float py = fromY + (toY - fromY) * s / steps;
				for (int col = 0; col < GRID_SIZE; col++) {
					for (int row = 0; row < GRID_SIZE; row++) {
						int cell = row * GRID_SIZE + col;
						// A cell counts only when its centre is within the brush radius of a
						// sample point; the flag check keeps each cell from being counted twice.
						if (!scratchedCells[cell] && Math.hypot((col + 0.5f) * cellWidth - px, (row + 0.5f) * cellHeight - py) <= radius) {
							scratchedCells[cell] = true;
							scratchedCount++;
						}
					}
				}
			}
		}
		updateStars();
		invalidate();
	}

	private void updateStars() {
		// Integer division over 400 cells, so each cell is a quarter percent: 150 cells give 37.
		int percent = scratchedCount * 100 / scratchedCells.length;
		// Example: difficulty 1.0 and 37 percent take 37 / 10 = 3 stars off the maximum; the
		// result never drops below 1.
		int newStars = Math.max(1, ScratchActivity.MAX_STARS_FOR_MINI_STAGE - (int) (percent / (gameDifficulty * 10)));
		// Stars only fall within a round, so the activity is told only when the count drops.
		if (newStars < stars) {
			stars = newStars;
			ScratchActivity activity = (ScratchActivity) getContext();
			activity.setMiniStageScore(stars);
			activity.showProgressAlarm();
		}
	}
}
