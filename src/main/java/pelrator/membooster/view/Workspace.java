/*
 * Each child is measured to the group's full size and laid side by side, and the group scrolls by
 * whole widths to show mCurrentScreen. Touches record the down x; on release a move past the touch
 * slop goes one screen forward or back through snapToScreen, which tells the listener before and
 * after. scrollTo jumps with no animation.
 */
package pelrator.membooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows its children one at a time, each as wide as itself; a horizontal swipe moves to the next
 * or previous one.
 */
public class Workspace extends ViewGroup {
	public interface OnScreenChangeListener {
		void onScreenChanged(View newScreen, int newScreenIndex);

		void onScreenChanging(View newScreen, int newScreenIndex);
	}

	private OnScreenChangeListener mListener;
	private int mCurrentScreen;
	private float mDownX;
	private int mTouchSlop;

	public Workspace(Context context) {
		this(context, null);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The density-scaled slop serves both as the distance that starts intercepting and as the
		// smallest swipe that changes screen.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure sets this view's own size from the specs; children then get exactly that
		// size, so their wrap_content has no effect.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i * width to (i + 1) * width: with width 480 the third child
			// lies at 960 to 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after every layout keeps the current screen in view when the width
		// changes, for instance on rotation.
		scrollTo(mCurrentScreen * width, 0);
	}

	/**
	 * A child such as a WebView takes the touch: the swipe is taken over once it moves past the
	 * slop, or ends here if the child got the whole gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture; the later MOVE and UP go to
			// onTouchEvent, which keeps the mDownX recorded here since the DOWN is not delivered
			// again.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		case MotionEvent.ACTION_UP:
			swipe(ev.getX() - mDownX);
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			swipe(ev.getX() - mDownX);
		}
		// Returning true for every event, DOWN included, keeps the gesture coming here so the UP
		// arrives.
		return true;
	}

	private void swipe(float dx) {
		// Negative dx means the finger moved left, which shows the next screen; movement within
		// the slop either way changes nothing.
		if (dx < -mTouchSlop) {
			snapToScreen(mCurrentScreen + 1);
		} else if (dx > mTouchSlop) {
			snapToScreen(mCurrentScreen - 1);
		}
	}

	private void snapToScreen(int screen) {
		// Out-of-range screens are ignored, so a swipe past the first or last child does nothing
		// and the listener is not called.
		if (screen < 0 || screen >= getChildCount()) {
			return;
		}
		View view = getChildAt(screen);
		if (mListener != null) {
			mListener.onScreenChanging(view, screen);
		}
		mCurrentScreen = screen;
		scrollTo(screen * getWidth(), 0);
		if (mListener != null) {
			mListener.onScreenChanged(view, screen);
		}
	}
}
