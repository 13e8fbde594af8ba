/*
 * Draws a round control with four direction segments and a center button, and reports taps by
 * index: 1 left, 2 top, 3 right, 4 bottom, 5 center. Segment drawables come from the current
 * theme's eight menu drawable names, four normal then four pressed, and non-zero XML attributes
 * replace the normal ones. All segments are drawn over the same square outerRect, centered in the
 * padded area, while the center drawable fills the smaller centerInsetRect. ACTION_DOWN records
 * the sector under the finger, and ACTION_UP reports it only if the finger is still in that
 * sector.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import app.res.values.Styleable;

import app.res.DrawableLoader;

import app.constant.ThemeManager;

import theme.MusicTheme;

import app.util.StateSets;

public class CircleMenuLayout extends View {

    public interface OnCircleMenuClickListener {
        void onMenuItemClick(int position);
    }

    private Drawable leftDrawable, topDrawable, rightDrawable, bottomDrawable, centerDrawable;
    private Drawable leftSelectedDrawable, topSelectedDrawable, rightSelectedDrawable;
    private Drawable bottomSelectedDrawable;
    /**
     * Chooses the center drawable's state set: selected while playing, normal otherwise.
     */
    private boolean playing;

    /**
     * Also sets the center hit area: a circle of half this rectangle's width around outerRect's
     * center.
     */
    private final Rect centerInsetRect = new Rect();
    private final Rect outerRect = new Rect();

    /**
     * 0 means nothing pressed; 1 to 5 is the pressed sector, drawn in its pressed form.
     */
    private int selectedIndex = 0;

    private OnCircleMenuClickListener clickListener;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadMenuDrawables(context, (MusicTheme) ThemeManager.getInstance().getTheme());
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CIRCLE_MENU_LAYOUT);
            // Index order in the styleable array is 0 bottom, 1 center, 2 left, 3 right, 4 top;
            // pressed drawables are not overridden here.
            int leftId = typedArray.getResourceId(2, 0);
            int topId = typedArray.getResourceId(4, 0);
            int rightId = typedArray.getResourceId(3, 0);
            int bottomId = typedArray.getResourceId(0, 0);
            int centerId = typedArray.getResourceId(1, 0);
            if (leftId != 0)
                leftDrawable = DrawableLoader.getDrawable(context, leftId);
            if (topId != 0)
                topDrawable = DrawableLoader.getDrawable(context, topId);
            if (rightId != 0)
                rightDrawable = DrawableLoader.getDrawable(context, rightId);
            if (bottomId != 0)
                bottomDrawable = DrawableLoader.getDrawable(context, bottomId);
            if (centerId != 0)
                centerDrawable = DrawableLoader.getDrawable(context, centerId);
            typedArray.recycle();
        }
    }

    /**
     * The center is tested first, then the outer circle (0 for outside), then the angle. Directly
     * right of center gives 0° and 3; directly above gives +90° and 2; directly below gives -90°
     * and 4; directly left gives ±180° and 1.
     */
    private int getSectorAt(float x, float y) {
        if (isInCenter(x, y)) {
            return 5;
        } else if (isOutsideRing(x, y)) {
            return 0;
        }
        float angle = getAngle(x, y);
        if (angle < -135 || angle > 135)
            return 1;
        else if (angle < -45)
            return 4;
        else if (angle < 45)
            return 3;
        else
            return 2;
    }

    private float getAngle(float x, float y) {
        // The reference point lies 100 pixels right of center; only its direction counts, so
        // angles are measured from the horizontal ray pointing right.
        return computeAngle(outerRect.centerX(), outerRect.centerY(), x, y, outerRect.centerX() + 100, outerRect.centerY());
    }

    private boolean isInBottomSector(float x, float y) {
        if (isInCenter(x, y))
            return false;
        if (isOutsideRing(x, y))
            return false;
        float angle = getAngle(x, y);
        return angle > -135 && angle < -45;
    }

    private boolean isInCenter(float x, float y) {
        return isWithinRadius(outerRect.centerX(), outerRect.centerY(), x, y, centerInsetRect.width() / 2f);
    }

    /**
     * Both offsets and the distance are truncated to int before comparing, so a distance of 50.9
     * counts as 50.
     */
    private boolean isWithinRadius(float x1, float y1, float x2, float y2, float radius) {
        int a = (int) Math.abs(x1 - x2);
        int b = (int) Math.abs(y1 - y2);
        int c = (int) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        return c <= radius;
    }

    private boolean isInLeftSector(float x, float y) {
        if (isInCenter(x, y))
            return false;
        if (isOutsideRing(x, y))
            return false;
        float angle = getAngle(x, y);
        return angle < -135 || angle > 135;
    }

    private boolean isOutsideRing(float x, float y) {
        return !isWithinRadius(outerRect.centerX(), outerRect.centerY(), x, y, outerRect.width() / 2f);
    }

    private boolean isInRightSector(float x, float y) {
        if (isInCenter(x, y)) {
            return false;
        }
        if (isOutsideRing(x, y)) {
            return false;
        }
        float angle = getAngle(x, y);
        return angle < 45 && angle > -45;
    }

    private boolean isInTopSector(float x, float y) {
        if (isInCenter(x, y)) {
            return false;
        }
        if (isOutsideRing(x, y)) {
            return false;
        }
        float angle = getAngle(x, y);
        return angle < 135 && angle > 45;
    }

    private void notifyMenuClick(int index) {
        if (clickListener != null) {
            clickListener.onMenuItemClick(index);
        }
    }

    /**
     * 204 is 80% opacity, shown while that index is pressed; only the center drawable uses it.
     */
    private void applyAlpha(Drawable drawable, int index) {
        drawable.setAlpha(selectedIndex == index ? 204 : 255);
    }

    private void loadMenuDrawables(Context context, MusicTheme theme) {
        Resources resource = context.getResources();
        String[] themeDrawable = theme.getMenuDrawableNames();
        // Runs only with exactly eight names; otherwise every field keeps its earlier value, which
        // on the first call from the constructor is null.
        if (themeDrawable.length == 8) {
            Drawable[] themeDrawables = new Drawable[themeDrawable.length];
            for (int i = 0; i < themeDrawable.length; i++) {
                // Resources.getIdentifier returns 0 when no drawable has that name.
                int id = resource.getIdentifier(themeDrawable[i], "drawable", context.getPackageName());
                themeDrawables[i] = DrawableLoader.getDrawable(context, id);
            }
            leftDrawable = themeDrawables[0];
            topDrawable = themeDrawables[1];
            rightDrawable = themeDrawables[2];
            bottomDrawable = themeDrawables[3];
            // The center drawable comes from the theme itself, not from the name list.
            centerDrawable = theme.getMenuCenterDrawable(context);

            leftSelectedDrawable = themeDrawables[4];
            topSelectedDrawable = themeDrawables[5];
            rightSelectedDrawable = themeDrawables[6];
            bottomSelectedDrawable = themeDrawables[7];
        }
    }

    private void updateBounds(int width, int height) {
        // Zero sizes are skipped, so the rectangles stay empty until the view is laid out.
        if (width > 0 && height > 0) {
            int xPadding = width - getPaddingLeft() - getPaddingRight();
            int yPadding = height - getPaddingTop() - getPaddingBottom();
            // The square's side is the smaller padded dimension, centered in the other one.
            // Example: 300x200 with no padding gives size 200, offset to x 50, y 0.
            int size = Math.min(xPadding, yPadding);
            outerRect.set(0, 0, size, size);
            outerRect.offsetTo(getPaddingLeft() + (xPadding - size) / 2, getPaddingTop() + (yPadding - size) / 2);
            centerInsetRect.set(outerRect);
            // The cast covers the whole ternary. For size 200, the inset is 44.44 cut to 44,
            // leaving a 112-pixel center; the "theme_two" key subtracts 3 first, giving 41 and a
            // 118-pixel center.
            int inset = (int) (((MusicTheme) ThemeManager.getInstance().getTheme()).getThemeKey().equals("theme_two")
                    ? outerRect.width() * 0.44444442F / 2 - 3.0F
                    : outerRect.width() * 0.44444442F / 2);
            centerInsetRect.inset(inset, inset);
        }
    }

    /**
     * Returns the signed angle in degrees, from -180 to 180, between the vectors from the origin
     * to the two points. Its sign comes from the 2D cross product, so with screen y pointing down,
     * points above the origin come out positive. A zero-length vector returns -180.
     */
    public float computeAngle(float originX, float originY, float fromX, float fromY, float toX, float toY) {
        float dx1 = fromX - originX;
        float dx2 = toX - originX;
        float dy1 = fromY - originY;
        float dy2 = toY - originY;
        float mag = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1) * (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        if (mag == 0) {
            return -180;
        }

        // acos gives 0 to 180 degrees; the cross-product test below makes it negative for the
        // lower half.
        float angle = (float) Math.toDegrees((float) Math.acos((dx1 * dx2 + dy1 * dy2) / mag));
        PointF a = pointA;
        a.set(dx1, dy1);
        PointF b = pointB;
        b.set(dx2, dy2);
        if ((a.x * b.y - a.y * b.x) < 0) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * Reused on every computeAngle call, so no PointF is created per touch.
     */
    private final PointF pointA = new PointF();
    private final PointF pointB = new PointF();

    @Override
    protected void onDraw(Canvas canvas) {
        // While a segment is pressed, its pressed drawable is drawn, falling back to the normal
        // one when the theme gave none.
        if (leftDrawable != null) {
            if (selectedIndex == 1) {
                Drawable drawable = leftSelectedDrawable != null ? leftSelectedDrawable : leftDrawable;
                drawable.setBounds(outerRect);
                drawable.draw(canvas);
            } else {
                leftDrawable.setBounds(outerRect);
                leftDrawable.draw(canvas);
            }
        }

        if (topDrawable != null) {
            if (selectedIndex == 2) {
                Drawable drawable = topSelectedDrawable != null ? topSelectedDrawable : topDrawable;
                drawable.setBounds(outerRect);
                drawable.draw(canvas);
            } else {
                topDrawable.setBounds(outerRect);
                topDrawable.draw(canvas);
            }
        }

        if (rightDrawable != null) {
            if (selectedIndex == 3) {
                Drawable drawable = rightSelectedDrawable != null ? rightSelectedDrawable : rightDrawable;
                drawable.setBounds(outerRect);
                drawable.draw(canvas);
            } else {
                rightDrawable.setBounds(outerRect);
                rightDrawable.draw(canvas);
            }
        }

        if (bottomDrawable != null) {
            if (selectedIndex == 4) {
                Drawable drawable = bottomSelectedDrawable != null ? bottomSelectedDrawable : bottomDrawable;
                drawable.setBounds(outerRect);
                drawable.draw(canvas);
            } else {
                bottomDrawable.setBounds(outerRect);
                bottomDrawable.draw(canvas);
            }
        }

        // The center has no pressed drawable; a press shows as lower alpha and playback as the
        // selected state.
        if (centerDrawable != null) {
            applyAlpha(centerDrawable, 5);
            centerDrawable.setBounds(centerInsetRect);
            centerDrawable.setState(playing ? StateSets.SELECTED : StateSets.NORMAL);
            centerDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both rectangles depend on the size, so they are recomputed on every change.
        updateBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or not clickable, returning false lets the touch pass to other views;
        // otherwise returning true on ACTION_DOWN keeps the rest of the gesture coming here.
        if (isEnabled() && isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // ACTION_MOVE is not handled, so the pressed sector stays highlighted while
                    // the finger moves.
                    selectedIndex = getSectorAt(event.getX(), event.getY());
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture clears the highlight and reports nothing.
                    selectedIndex = 0;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int index = selectedIndex;
                    // The highlight is cleared before dispatch. Sector 0 matches no case, and a
                    // press that starts on left and ends on top reports nothing.
                    selectedIndex = 0;
                    invalidate();
                    switch (index) {
                        case 1: {
                            if (isInLeftSector(event.getX(), event.getY()))
                                notifyMenuClick(1);
                            break;
                        }
                        case 2: {
                            if (isInTopSector(event.getX(), event.getY()))
                                notifyMenuClick(2);
                            break;
                        }
                        case 3: {
                            if (isInRightSector(event.getX(), event.getY()))
                                notifyMenuClick(3);
                            break;
                        }
                        case 4: {
                            if (isInBottomSector(event.getX(), event.getY()))
                                notifyMenuClick(4);
                            break;
                        }
                        case 5: {
                            if (isInCenter(event.getX(), event.getY()))
                                notifyMenuClick(5);
                            break;
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return false;
    }

    public void setMenuDrawable(MusicTheme theme) {
        // Pressed and normal drawables are replaced only when the theme has eight names; bounds
        // are recomputed because the center inset depends on the current theme key.
        loadMenuDrawables(getContext(), theme);
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setOnCircleMenuClickListener(OnCircleMenuClickListener listener) {
        clickListener = listener;
    }

    public void setPlaying(boolean playing) {
        // Redraws so the center drawable picks up its new state.
        this.playing = playing;
        invalidate();
    }

}
