package com.evlazo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;

/**
 * Round button floating over a list, used to scroll back to the top. Once attached to a list it
 * slides out below its parent while the list scrolls down or is at the top, and slides back in
 * while the list scrolls up.
 * <p>
 * It draws its own circle in the theme's accent colour (any background is removed) with the image
 * scaled into the middle 24dp, or an upward chevron when no image is set. Wrap_content gives the
 * usual 56dp.
 * <p>
 * attachToListView installs the button's own scroll listener on the list; a listener given to
 * setOnScrollListener receives every scroll event after it.
 */
public class FloatingActionButton extends ImageButton {

	private static final int SIZE_DP = 56;
	private static final int ICON_PADDING_DP = 16;
	private static final int SCROLL_THRESHOLD_DP = 4;
	private static final int ANIMATION_DURATION_MS = 200;
	private static final int FALLBACK_COLOR = Color.DKGRAY;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean mVisible = true;
	private int mScrollThreshold;

	private AbsListView.OnScrollListener mOnScrollListener;

	public FloatingActionButton(Context context) {
		super(context);
		init(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setBackground(null);
		int iconPadding = dpToPx(ICON_PADDING_DP);
		setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		mScrollThreshold = dpToPx(SCROLL_THRESHOLD_DP);

		int color = FALLBACK_COLOR;
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			color = value.data;
		}
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(color);

		mIconPaint.setStyle(Paint.Style.STROKE);
		mIconPaint.setStrokeCap(Paint.Cap.ROUND);
		mIconPaint.setStrokeJoin(Paint.Join.ROUND);
		mIconPaint.setStrokeWidth(dpToPx(2));
		mIconPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = dpToPx(SIZE_DP);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), mCirclePaint);
		super.onDraw(canvas);
		if (getDrawable() == null) {
			float s = Math.min(getWidth(), getHeight()) / 8f;
			canvas.drawLine(cx - s, cy + s / 2f, cx, cy - s / 2f, mIconPaint);
			canvas.drawLine(cx, cy - s / 2f, cx + s, cy + s / 2f, mIconPaint);
		}
	}

	/**
	 * Shows or hides the button with the scrolling of the list. This replaces the list's
	 * OnScrollListener; use setOnScrollListener on this button to keep receiving scroll events.
	 */
	public void attachToListView(AbsListView listView) {
		listView.setOnScrollListener(new ListScrollListener());
	}

	/**
	 * Receives the scroll events of the attached list, after the button has handled them.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	public void show(boolean animate) {
		toggle(true, animate);
	}

	public void hide(boolean animate) {
		toggle(false, animate);
	}

	private void toggle(final boolean visible, final boolean animate) {
		if (mVisible == visible) {
			return;
		}
		mVisible = visible;
		if (getHeight() == 0) {
			// Not laid out yet: the offset is known only after layout.
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					ViewTreeObserver observer = getViewTreeObserver();
					if (observer.isAlive()) {
						observer.removeOnPreDrawListener(this);
					}
					applyTranslation(animate);
					return true;
				}
			});
		} else {
			applyTranslation(animate);
		}
	}

	private void applyTranslation(boolean animate) {
		float translationY = 0f;
		if (!mVisible) {
			int marginBottom = 0;
			if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				marginBottom = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
			}
			translationY = getHeight() + marginBottom;
		}
		animate().cancel();
		if (animate) {
			animate().setInterpolator(new AccelerateDecelerateInterpolator())
					.setDuration(ANIMATION_DURATION_MS)
					.translationY(translationY);
		} else {
			setTranslationY(translationY);
		}
	}

	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/**
	 * Direction detection: a change of the first visible row, or a move of its top by more than
	 * the threshold, decides. At the top of the list the button hides.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		private int mLastFirstVisibleItem;
		private int mLastTop;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view.getChildCount() > 0) {
				int top = view.getChildAt(0).getTop();
				if (firstVisibleItem == 0 && top >= view.getPaddingTop()) {
					hide(true);
					mLastTop = top;
				} else if (firstVisibleItem != mLastFirstVisibleItem) {
					if (firstVisibleItem > mLastFirstVisibleItem) {
						hide(true);
					} else {
						show(true);
					}
					mLastTop = top;
				} else if (Math.abs(mLastTop - top) > mScrollThreshold) {
					if (top < mLastTop) {
						hide(true);
					} else {
						show(true);
					}
					mLastTop = top;
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
