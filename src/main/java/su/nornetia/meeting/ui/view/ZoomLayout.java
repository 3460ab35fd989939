package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import su.nornetia.meeting.util.AndroidUtils;

/**
 * Layout that scales/zooms itself around a center point + pans itself if silly user
 * makes it invisible.
 *
 * MUST HOST ONLY ONE DIRECT CHILD VIEW!
 * Assumes that it's hosting view placed with gravity=center (otherwise program may fall)
 */
public class ZoomLayout extends FrameLayout implements GestureDetector.OnGestureListener
{
	public interface Listener
	{
		/**
		 * Called when current layout was some way zoomed or translated
		 *
		 * @param scale current layout scale that reflects how zoomed in layout relative to its initial state
		 * @param topSide position of top side of initial widget rectangle (dips), positive value (Note: this parameter is meaningful
		 *                only in case when child view is larger than its host (the view that host ZoomLayout), otherwise sign of
		 *                topSide parameter becomes all wrong)
		 * @param leftSide position of left side of initial widget rectangle (dips), positive value (Note: this parameter is meaningful
		 *                only in case when child view is larger than its host (the view that host ZoomLayout), otherwise sign of
		 *                leftSide parameter becomes all wrong).
		 * @param settled if returned as "true", then means user finished doing whatever he did (at least for now :D)
		 */
		void onViewParametersChanged(float scale, float topSide, float leftSide, boolean settled);

		/**
		 * Called when ZoomLayout receives tap event on non-child widgets (i. e. for swipes this method won't be called)
		 */
		void onClick();
	}

	private final static float MAX_SCALE = 4.00f;
	private float MIN_SCALE = 1;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mTranslateDetector;
	private boolean mListenForTranslate = true;
	private float mDx = 0;	// horizontal distance between center of ZoomLayout and host
	private float mDy = 0;	// vertical distance between center of ZoomLayout and host
	private float mScale = 1;	// initial scale

	// last reported side positions of the child view (dips)
	private float mLeftSide = 0;
	private float mTopSide = 0;

	private float mLastReportedScale = 1;

	private final Matrix mViewMatrix = new Matrix();
	private final RectF mViewRect = new RectF();

	private final Set<Listener> mListeners = new HashSet<>();

	public ZoomLayout(Context context)
	{
		super(context);
		init();
	}

	public ZoomLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ZoomLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		View child = getChild();

		if (child != null && child.getWidth() != 0 && child.getHeight() != 0) {
			int childWidth = child.getWidth();
			int childHeight = child.getHeight();

			int parentWidth = getWidth();
			int parentHeight = getHeight();

			float scale = 1.0f;
			// Fit scale: the largest scale at which the child fits both axes, capped at 1. For
			// example, a 2000x1000 child in a 1000x1000 layout gives 0.5. It is recomputed on
			// every layout once the child has a size.
			MIN_SCALE = Math.min(
							Math.min(scale, parentHeight * 1.0f / childHeight),
							Math.min(scale, parentWidth * 1.0f / childWidth)
						);
		}
	}

	private void init()
	{
		mScaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
		mTranslateDetector = new GestureDetector(this.getContext(), this);
	}

	@Override
	public void addView(View child) {
		// A single child is enforced because getChild always reads index 0.
		if (getChildCount() > 0)
			throw new IllegalStateException("Can host only one direct child");

		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0)
			throw new IllegalStateException("Can host only one direct child");

		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0)
			throw new IllegalStateException("Can host only one direct child");

		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0)
			throw new IllegalStateException("Can host only one direct child");

		super.addView(child, index, params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean processedByGestureScaleDetector = mScaleDetector.onTouchEvent(event);
		boolean processedByGestureTranslateDetector = mTranslateDetector.onTouchEvent(event);

		return processedByGestureScaleDetector || processedByGestureTranslateDetector;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		for(Listener l : mListeners) {
			l.onClick();
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true keeps the detector receiving the rest of the gesture, which scroll and
		// tap need.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mListenForTranslate)
		{
			// Panning moves only an axis on which the scaled child overflows. The offset is then
			// re-clamped.
			if (!isChildVisibleByWidth())
				mDx -= distanceX;
			if (!isChildVisibleByHeight())
				mDy -= distanceY;
			checkBoundsAndApplyScaleAndTranslation(true);
		}

		return false;
	}

	/**
	 * Applies scale and translation to its child
	 *
	 * @param bReportViewParametersChanged whether to notify listeners about new view parameters
	 */
	private void applyScaleAndTranslation(boolean bReportViewParametersChanged)
	{
		final View childView = getChild();
		if (childView == null) return;

		childView.setScaleX(mScale);
		childView.setScaleY(mScale);
		childView.setTranslationX(mDx);
		childView.setTranslationY(mDy);

		if (bReportViewParametersChanged)
			ZoomLayout.this.post(new Runnable() {
				@Override
				public void run() {
					notifyViewParametersChanged();
				}
			});
	}

	/**
	 * Checks not to overflow bounds while translating or scaling and tells views about it
	 *
	 * @param bReportViewParametersChanged whether to notify listeners about new view parameters
	 */
	private void checkBoundsAndApplyScaleAndTranslation(boolean bReportViewParametersChanged)
	{
		// Keeps the parent from taking over the gesture. It needs a parent, so the calls that
		// reach here must happen while attached.
		getParent().requestDisallowInterceptTouchEvent(true);
		final View childView = getChild();
		if (childView == null) return;
		// max px for dx and dy
		float dxMax;
		// When the scaled child fits, the offset may reach w(s-1)/2, which is 0 for s <= 1, so the
		// child stays centered. When it overflows, the limit is half the scaled width minus the
		// child's center, so no edge moves inside the layout. For example, a child 1000 px wide at
		// scale 2, centered at 400, gives dxMax = 600.
		if (isChildVisibleByWidth())
			dxMax = Math.max(0, (childView.getWidth() - childView.getWidth() / mScale) / 2 * mScale);
		else
			dxMax = Math.max(0, childView.getWidth()*mScale/2 - (childView.getRight() - (childView.getWidth()/2)));
		float dyMax;
		if (isChildVisibleByHeight())
			dyMax = Math.max(0, (childView.getHeight() - childView.getHeight() / mScale) / 2 * mScale);
		else
			dyMax = Math.max(0, childView.getHeight()*mScale/2 - (childView.getBottom() - (childView.getHeight()/2)));

		mDx = Math.min(Math.max(mDx, -dxMax), dxMax);
		mDy = Math.min(Math.max(mDy, -dyMax), dyMax);
		applyScaleAndTranslation(bReportViewParametersChanged);
	}

	public void setScale(float scale)
	{
		View childView = getChild();
		// scale is relative to the scale at which the child fits into the layout
		float minScale = scale * (childView != null ?
				Math.min(
						Math.min(1.0f, getHeight()*1.0f/childView.getHeight()),
						Math.min(1.0f, getWidth()*1.0f/childView.getWidth())
				) :
			1.0f);
		mScale = Math.max(MIN_SCALE, Math.min(minScale, MAX_SCALE));
		checkBoundsAndApplyScaleAndTranslation(false);
	}

	public void setLeftSide(int leftSide) {
		if(leftSide >= 0) {
			View childView = getChild();
			if (childView == null) return;

			Rect viewRect = getChildViewRect();
			// A zero-width rectangle means the child has no bounds yet, so they are set by hand
			// first.
			if (viewRect != null && viewRect.width() == 0) {
				forceLayoutChild();
				viewRect = getChildViewRect();
			}

			if (viewRect != null && (viewRect.width() > getWidth()))
			{
				// Shifts the child so its content edge, past the scaled padding, lies leftSide
				// dips left of this layout's edge. For example, left -300, padding 10 at scale 2
				// and 100 dips at density 2 give mDx += 300 - 220 = 80.
				mDx += Math.abs(viewRect.left) - (childView.getPaddingLeft()*mScale + leftSide*AndroidUtils.getPixelsInDip(getContext()));
				checkBoundsAndApplyScaleAndTranslation(false);
			}
		}
	}

	public void setTopSide(int topSide) {
		if(topSide >= 0) {
			View childView = getChild();
			if (childView == null) return;

			Rect viewRect = getChildViewRect();
			if (viewRect != null && viewRect.height() == 0) {
				forceLayoutChild();
				viewRect = getChildViewRect();
			}

			if (viewRect != null && viewRect.height() > getHeight())
			{
				mDy += Math.abs(viewRect.top) - (childView.getPaddingTop()*mScale + topSide*AndroidUtils.getPixelsInDip(getContext()));
				checkBoundsAndApplyScaleAndTranslation(false);
			}
		}
	}

	private void forceLayoutChild() {
		if(getChild() == null)
			return;

		// The child is measured unbounded and then centered using its LayoutParams width and
		// height directly, so those must be fixed pixel sizes.
		int size = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.UNSPECIFIED);
		measureChildren(size, size);

		if (!(getChild().getLayoutParams() instanceof FrameLayout.LayoutParams)
				|| (((FrameLayout.LayoutParams) getChild().getLayoutParams()).gravity
				!= Gravity.CENTER))
		{
			throw new RuntimeException("ZoomLayout supports only widgets with gravity=center");
		}

		getChild().setLeft(getWidth()/2 - getChild().getLayoutParams().width/2);
		getChild().setTop(getHeight()/2 - getChild().getLayoutParams().height/2);
		getChild().setRight(getWidth()/2 + getChild().getLayoutParams().width/2);
		getChild().setBottom(getHeight()/2 + getChild().getLayoutParams().height/2);
	}

	/**
	 * Returns actual child rectangle in pixels taking into account current scale and pan
	 *
	 * @return actual child rectangle in pixels taking into account current scale and pan
	 */
	public Rect getChildViewRect()
	{
		View childView = getChild();
		if (childView == null) return null;

		mViewRect.set(0, 0, childView.getWidth(), childView.getHeight());
		mViewMatrix.reset();
		mViewMatrix.postScale(mScale, mScale, childView.getWidth()*1.0f/2, childView.getHeight()*1.0f/2);
		mViewMatrix.mapRect(mViewRect);

		mViewRect.offset(childView.getLeft(), childView.getTop());
		mViewRect.offset(mDx, mDy);

		return new Rect((int)mViewRect.left, (int)mViewRect.top, (int)mViewRect.right, (int)mViewRect.bottom);
	}

	private View getChild()
	{
		return getChildAt(0);
	}

	private boolean isChildVisibleByWidth()
	{
		return getChild() != null && getChild().getWidth()*mScale <= getWidth();
	}

	private boolean isChildVisibleByHeight()
	{
		return ((getChild() != null && getChild().getHeight()*mScale <= getHeight()));
	}

	private void notifyViewParametersChanged()
	{
		Rect viewRect = getChildViewRect();
		View childView = getChild();

		if (childView != null && viewRect != null)
		{
			int newTopSide = (int)mTopSide;
			{
				// Reports how far the content top sits above this layout's top, in dips. For
				// example, top -420, padding 10 at scale 2 and density 2 give 200. While the edge
				// is below the top, the last value is kept.
				int topValue = (int) ((viewRect.top + childView.getPaddingTop()*mScale) / AndroidUtils.getPixelsInDip(getContext()));
				if(topValue <= 0) {
					newTopSide = -topValue;
				}
			}

			int newLeftSide = (int)mLeftSide;
			{
				int leftValue = (int) ((viewRect.left + childView.getPaddingLeft()*mScale) / AndroidUtils.getPixelsInDip(getContext()));
				if(leftValue <= 0) {
					newLeftSide = -leftValue;
				}
			}

			// Listeners are called only when scale or a side moved by more than 0.001.
			boolean leftSideChanged = Math.abs(newLeftSide - mLeftSide) > 0.001;
			boolean topSideChanged = Math.abs(newTopSide - mTopSide) > 0.001;
			boolean scaleChanged = Math.abs(mLastReportedScale - mScale) > 0.001;

			if (scaleChanged || leftSideChanged || topSideChanged)
			{
				mLastReportedScale = mScale;
				mLeftSide = newLeftSide;
				mTopSide = newTopSide;

				for (Listener l : mListeners)
					l.onViewParametersChanged(mScale, mTopSide, mLeftSide, true);
			}
		}
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Panning is paused during a pinch so that two fingers do not also translate.
			mListenForTranslate = false;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Scale accumulates per step and is clamped every time.
			mScale *= mScaleDetector.getScaleFactor();
			mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
			checkBoundsAndApplyScaleAndTranslation(true);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			mListenForTranslate = true;
			super.onScaleEnd(detector);
		}
	}
}
