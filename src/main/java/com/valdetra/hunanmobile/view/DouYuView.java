/*
 * Draws a background, a dark gap square at a random spot, and a yellow piece square on the gap's
 * row at mMoveDistance from the left. The host drives it: getAverageDistance(max) turns one slider
 * step into pixels, setUnitMoveDistance places the piece, and testPuzzle compares the piece with
 * the gap and calls the listener, which must already be set. reSet picks a new gap and runs on
 * every size change.
 */
package com.valdetra.hunanmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 拼图滑块验证：图上有一个缺口，拼图块随进度条右移，松手时块落在缺口上（误差之内）才算通过
 */
public class DouYuView extends View {

	public interface onPuzzleListener {
		void onSuccess();

		void onFail();
	}

	private onPuzzleListener mPuzzleListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random mRandom = new Random();
	/** 拼图块边长、允许的误差 */
	private final float mPieceSize;
	private final float mTolerance;
	/** 缺口的位置 */
	private float mGapLeft, mGapTop;
	/** 拼图块已右移的距离 */
	private float mMoveDistance;

	public DouYuView(Context context) {
		this(context, null);
	}

	public DouYuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DouYuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		// Sizes scale with density: a 40 dp piece and a 4 dp tolerance, which at density 2 are 80
		// px and 8 px.
		mPieceSize = 40 * density;
		mTolerance = 4 * density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reSet();
	}

	/** 换一个缺口，拼图块回到最左边 */
	public void reSet() {
		// For width 600 and an 80 px piece, the gap's left falls in [80, 520), so it never sits
		// under the starting piece and its right edge stays inside 600.
		mMoveDistance = 0;
		// 缺口离起点至少一个块宽，且整块落在图内
		mGapLeft = mPieceSize + mRandom.nextFloat() * Math.max(getWidth() - 2 * mPieceSize, 0);
		// The top lies in 0 to height minus piece size, so the square stays inside the view; max
		// with 0 covers views smaller than a piece.
		mGapTop = mRandom.nextFloat() * Math.max(getHeight() - mPieceSize, 0);
		invalidate();
	}

	/** 进度条每走一格，拼图块移动的距离（进度到头时块到达最右边） */
	public float getAverageDistance(int max) {
		// For width 600, an 80 px piece and max 100, this gives 5.2 px per step. At progress 100
		// the piece's left is 520, so its right edge meets the view edge.
		return (getWidth() - mPieceSize) / max;
	}

	public void setUnitMoveDistance(float distance) {
		// Sets the absolute left offset of the piece, not an increment; invalidate redraws it.
		mMoveDistance = distance;
		invalidate();
	}

	public void setPuzzleListener(onPuzzleListener listener) {
		mPuzzleListener = listener;
	}

	/** 拼图块与缺口的距离在误差之内则通过 */
	public void testPuzzle() {
		// Only the horizontal position is compared, since the piece always shares the gap's top.
		// With the gap at 200 and a tolerance of 8, 193 passes and 209 fails.
		if (Math.abs(mMoveDistance - mGapLeft) <= mTolerance) {
			mPuzzleListener.onSuccess();
		} else {
			mPuzzleListener.onFail();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF90CAF9);// 占位图
		mPaint.setColor(0xFF37474F);// 缺口
		canvas.drawRect(mGapLeft, mGapTop, mGapLeft + mPieceSize, mGapTop + mPieceSize, mPaint);
		mPaint.setColor(0xFFFFB300);// 拼图块
		canvas.drawRect(mMoveDistance, mGapTop, mMoveDistance + mPieceSize, mGapTop + mPieceSize, mPaint);
	}
}
