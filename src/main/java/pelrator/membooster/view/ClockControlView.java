/*
 * Draws a round memory gauge from a theme: a background, a hand turned by a percent, an "MB" label
 * with the available-RAM figure, and a tappable booster button. onSizeChanged fits a centred
 * square clock rectangle, and onDraw places everything inside it. setPercent turns a 0 to 100
 * value into a hand angle, stores the text and reapplies the theme, which triggers a redraw. The
 * button rectangle is built on the first draw and then reused by onTouchEvent, which shows the
 * pressed image and calls the listener when a press starts and ends on the button.
 */
package pelrator.membooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pelrator.membooster.R;
import pelrator.membooster.util.ThemeUtil;

public class ClockControlView extends View {

    public interface OnClickListener {
        void onClickBooster();
    }

    private static final double[] MARGIN = {1.0, 0.9, 0.9};
    private static final float BORDER_WIDTH_PX = 1.0f;
    private Paint mPaint;
    Theme mTheme;

    private RectF mClockRect;
    /**
     * Hand rotation in radians, set by setPercent; zero leaves the hand as its drawable is drawn.
     */
    private double mAlpha;
    private String mTextRamAvail = "0";

    private RectF mButtonRect;
    private OnClickListener onClickBooster;

    /**
     * True while a press that began inside the button is held; it selects the pressed drawable and
     * gates the click on release.
     */
    private boolean intersect = false;

    private double mEffectiveAlpha;

    public ClockControlView(Context context) {
        this(context, null);
    }

    public ClockControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * setTheme must run first, because the paint's text size and colour come from values that
     * Theme.load resolves.
     */
    private void init(Context context) {
        setTheme(ThemeUtil.getThemeBooster(getContext()));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // A custom typeface is loaded from assets only when the theme names a font; otherwise the
        // default stays.
        if (!TextUtils.isEmpty(mTheme.font)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), mTheme.font);
            mPaint.setTypeface(tf);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTheme.text_size_value);
        mPaint.setColor(mTheme.color_value);

    }

    /**
     * Resources are resolved here, so the theme's getters return drawables only after this call.
     */
    public void setTheme(Theme theme) {
        this.mTheme = theme;
        mTheme.load(getContext());
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        int top = (int) mClockRect.top;
        int bottom = (int) mClockRect.bottom;
        int left = (int) mClockRect.left;
        int right = (int) mClockRect.right;

        float px, py;

        Drawable d = mTheme.getBackground();
        d.setBounds(left, top, right, bottom);
        d.draw(canvas);

        px = (left + right) / 2;

        canvas.save();
        // Converts the stored radians back to degrees and turns the hand about the clock centre;
        // save and restore keep the rotation off the text and button.
        canvas.rotate((float) (mAlpha * 180 / Math.PI), px, (top + bottom) / 2);
        d = mTheme.getHand();
        d.setBounds(left, top, right, bottom);
        d.draw(canvas);
        canvas.restore();

        float textPading = getResources().getDimension(R.dimen.textpad);

        Rect bounds = new Rect();
        mPaint.getTextBounds("0", 0, 1, bounds);
        // The "MB" label baseline sits five eighths of the way down the clock, e.g. at 100 + 375 =
        // 475 for a 600-pixel clock with top 100.
        py = mClockRect.top + mClockRect.height() / 8 * 5;
        canvas.drawText("MB", px, py, mPaint);

        // The value line goes one digit height plus the padding and two pixels below the label,
        // using the bounds of "0" as the line height.
        py += bounds.height() + textPading + 2;
        canvas.drawText(mTextRamAvail + "", px, py, mPaint);


        d = mTheme.getBooster(intersect);
        int buttonBoosterWidth = d.getIntrinsicWidth();
        int buttonBoosterHeight = d.getIntrinsicHeight();
        // Computed once on the first draw, then reused for drawing and hit tests.
        if (mButtonRect == null) {
            // Scales theme sizes by how much the clock differs from the design size; e.g. a
            // 600-pixel clock with bg_size 300 gives ratio 2, so a 100x50 button draws as 200x100.
            float ratio = (mClockRect.width() / getResources().getDimension(R.dimen.bg_size));
            float dimen = mTheme.getDimen();
            // the theme dimension positions the bottom edge of the button
            float buttonBottom = mClockRect.top + dimen * ratio;
            float buttonTop = buttonBottom - buttonBoosterHeight * ratio;
            // Centres the scaled button horizontally in the clock.
            float buttonLeft = (mClockRect.left + mClockRect.right - d.getIntrinsicWidth() * ratio) / 2;
            float buttonRight = buttonLeft + buttonBoosterWidth * ratio;
            mButtonRect = new RectF(buttonLeft, buttonTop, buttonRight, buttonBottom);
        }

        d.setBounds((int) mButtonRect.left, (int) mButtonRect.top, (int) mButtonRect.right, (int) mButtonRect.bottom);
        d.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int nW = w - getPaddingLeft() - getPaddingRight();
        int nH = h - getPaddingTop() - getPaddingBottom();
        // Uses the smaller padded side so the clock stays square and centred. For example, w=400,
        // h=600 and no padding give size 400, top 100 and left 0.
        int size = Math.min(nW, nH);
        float top = (h - size) / 2;
        float bottom = top + size;
        float left = (w - size) / 2;
        float right = left + size;
        mClockRect = new RectF(left, top, right, bottom);
    }

    public void setPercent(double value, String ramAvail) {
        // Maps 0..100 onto -125°..+125° in radians: 0 gives -125°, 50 gives 0 and 100 gives +125°.
        mAlpha = (value / 50.0 - 1.0) * 125.0 * Math.PI / 180;
        mTextRamAvail = ramAvail;
        // Reloading the theme also invalidates the view, so the new angle and text are drawn.
        setTheme(ThemeUtil.getThemeBooster(getContext()));
    }


    /**
     * Holds resource ids and, after load, the drawables and values resolved from them.
     */
    public static class Theme {

        public Theme(int bg, int hand, int buttonBoosterNormalID, int buttonBoosterPressID, int dimen,
                     String font, int color, int textsize) {
            this.bg = bg;
            this.hand = hand;
            this.buttonBoosterNormalID = buttonBoosterNormalID;
            this.buttonBoosterPressID = buttonBoosterPressID;
            this.dimen = dimen;
            this.font = font;
            this.color = color;
            this.text_size = textsize;
        }

        public void load(Context context) {
            // Any exception is swallowed. Fields set before it keep their new values, and later
            // ones keep their earlier values, which are null or zero on a first load.
            try {
                backgrounds = context.getResources().getDrawable(bg);
                hands = context.getResources().getDrawable(hand);
                buttonBoosterNormal = context.getResources().getDrawable(buttonBoosterNormalID);
                buttonBoosterPress = context.getResources().getDrawable(buttonBoosterPressID);
                dimen_value = context.getResources().getDimension(dimen);
                color_value = context.getResources().getColor(color);
                text_size_value = context.getResources().getDimension(text_size);
            } catch (Throwable err) {

            }
        }

        private Drawable backgrounds;
        private Drawable hands;
        private Drawable buttonBoosterNormal;
        private Drawable buttonBoosterPress;

        int bg;
        int hand;
        int buttonBoosterNormalID;
        int buttonBoosterPressID;
        int dimen;
        String font;
        int color, text_size;
        float dimen_value;
        float text_size_value;
        int color_value;

        Drawable getBackground() {
            return backgrounds;
        }

        Drawable getHand() {
            return hands;
        }

        float getDimen() {
            return dimen_value;
        }

        /**
         * Returns the pressed image while a press is held on the button, otherwise the normal one.
         */
        Drawable getBooster(boolean focus) {
            return focus ? buttonBoosterPress : buttonBoosterNormal;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    // A zero-size rectangle at the touch point makes this a point test; it is true
                    // only when the point lies strictly inside the button.
                    if (mButtonRect.intersects(x, y, x, y)) {
                        intersect = true;
                        invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                try {
                    if (intersect) {
                        // The click fires only when both the press and the release fall inside the
                        // button and a listener is set.
                        if (mButtonRect.intersects(x, y, x, y) && onClickBooster != null) {
                            onClickBooster.onClickBooster();
                        }
                    }
                    intersect = false;
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture, so the press ends without a click.
                intersect = false;
                invalidate();
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view, so UP
        // and CANCEL arrive after DOWN.
        return true;

    }

    /**
     * Replaces any earlier listener; passing null stops clicks from being reported.
     */
    public void setOnClickBooster(OnClickListener onClickBooster) {
        this.onClickBooster = onClickBooster;
    }
}
