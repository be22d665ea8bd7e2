package com.evlazo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with two extras:
 * <ul>
 * <li>a parallaxed header (addParallaxedHeaderView): while it scrolls out at the top, its content
 * moves at half the list speed and is clipped to the header's own slot;</li>
 * <li>a pinned section header (setPinnedHeaderView) drawn over the top of the list. Its state and
 * text come from an adapter implementing {@link PinnedHeaderAdapter}, asked through
 * configureHeaderView, which the adapter calls from its onScroll with the list position of the
 * first visible row (header rows included).</li>
 * </ul>
 * The list keeps its own scroll listener for the parallax; setOnScrollListener sets a listener
 * that receives every event after it.
 */
public class ParallaxListView extends ListView {

	private static final float PARALLAX_FACTOR = 2f;
	private static final int MAX_ALPHA = 255;

	/**
	 * Adapter side of the pinned header.
	 */
	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * State of the pinned header for the given first visible list position: 0 gone,
		 * 1 visible, 2 pushed up by the next section.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Fills the pinned header for the given first visible list position.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View mParallaxedView;

	private View mPinnedHeaderView;
	private boolean mPinnedHeaderVisible;
	private int mPinnedHeaderWidth;
	private int mPinnedHeaderHeight;
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;
	private PinnedHeaderAdapter mPinnedHeaderAdapter;

	private OnScrollListener mOnScrollListener;

	public ParallaxListView(Context context) {
		super(context);
		init();
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				parallaxScroll();
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/**
	 * Adds v as the first, not selectable, list header and scrolls it with parallax.
	 */
	public void addParallaxedHeaderView(View v) {
		addHeaderView(v, null, false);
		mParallaxedView = v;
	}

	private void parallaxScroll() {
		if (mParallaxedView == null) {
			return;
		}
		if (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0) == mParallaxedView) {
			int top = mParallaxedView.getTop();
			mParallaxedView.setTranslationY(top < 0 ? -top / PARALLAX_FACTOR : 0f);
		} else {
			mParallaxedView.setTranslationY(0f);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mParallaxedView && child.getTranslationY() != 0f) {
			// Keep the moved header inside its slot, so it does not cover the rows and divider
			// below it.
			canvas.save();
			canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * The view drawn as the pinned section header, for example an inflated section row.
	 */
	public void setPinnedHeaderView(View view) {
		mPinnedHeaderView = view;
		requestLayout();
	}

	/**
	 * Keeps the adapter as given: ListView wraps it once headers exist.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mPinnedHeaderAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		if (mPinnedHeaderView != null) {
			measurePinnedHeader();
		}
	}

	private void measurePinnedHeader() {
		measureChild(mPinnedHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
		mPinnedHeaderWidth = mPinnedHeaderView.getMeasuredWidth();
		mPinnedHeaderHeight = mPinnedHeaderView.getMeasuredHeight();
	}

	/**
	 * Lays the pinned header out at y, measuring it again if its content asked for a layout
	 * (for example a new, longer title).
	 */
	private void layoutPinnedHeader(int y) {
		if (mPinnedHeaderView.isLayoutRequested()) {
			measurePinnedHeader();
			mPinnedHeaderView.layout(0, y, mPinnedHeaderWidth, mPinnedHeaderHeight + y);
		} else if (mPinnedHeaderView.getTop() != y) {
			mPinnedHeaderView.layout(0, y, mPinnedHeaderWidth, mPinnedHeaderHeight + y);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPinnedHeaderView != null) {
			mPinnedHeaderView.layout(0, 0, mPinnedHeaderWidth, mPinnedHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Updates the pinned header for the first visible list position.
	 */
	public void configureHeaderView(int position) {
		if (mPinnedHeaderView == null || mPinnedHeaderAdapter == null) {
			return;
		}
		int state = mPinnedHeaderAdapter.getPinnedHeaderState(position);
		switch (state) {
			case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
				mPinnedHeaderAdapter.configurePinnedHeader(mPinnedHeaderView, position, MAX_ALPHA);
				layoutPinnedHeader(0);
				mPinnedHeaderVisible = true;
				break;

			case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
				// The last row of a section is on top: the header moves up with its bottom edge.
				int y = 0;
				int alpha = MAX_ALPHA;
				View firstView = getChildAt(0);
				if (firstView != null && mPinnedHeaderHeight > 0) {
					int bottom = firstView.getBottom();
					if (bottom < mPinnedHeaderHeight) {
						y = bottom - mPinnedHeaderHeight;
						alpha = MAX_ALPHA * (mPinnedHeaderHeight + y) / mPinnedHeaderHeight;
					}
				}
				mPinnedHeaderAdapter.configurePinnedHeader(mPinnedHeaderView, position, alpha);
				layoutPinnedHeader(y);
				mPinnedHeaderVisible = true;
				break;

			default:
				mPinnedHeaderVisible = false;
				break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedHeaderVisible && mPinnedHeaderView != null) {
			canvas.save();
			canvas.translate(mPinnedHeaderView.getLeft(), mPinnedHeaderView.getTop());
			mPinnedHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
