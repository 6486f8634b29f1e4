/*
 * SlidingTabLayout passes the pager's page and scroll fraction in through onViewPagerPageChanged,
 * which only stores them and asks for a redraw. onDraw reads that state to place and colour the
 * indicator, taking colours from the custom colorizer when one is set. The grey bottom line is
 * drawn after the indicator and across the whole width on every draw, even when there are no tabs.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws a thin line along its bottom and the
 * selection indicator under the selected tab, sliding it towards the next tab while the pager
 * scrolls.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int BOTTOM_BORDER_COLOR = 0x26000000;

    private final int indicatorThickness;
    private final int bottomBorderThickness;
    private final Paint indicatorPaint = new Paint();
    private final Paint bottomBorderPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout is a view group, so by default its onDraw is skipped; without this call
        // neither the indicator nor the bottom line would appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The indicator is 3 dp tall; at density 2 that is 6 pixels.
        indicatorThickness = (int) (3 * density);
        // The line is half a dp, rounded down but never below one pixel: density 1.5 gives 0,
        // raised to 1, and density 3 gives 1.
        bottomBorderThickness = Math.max(1, (int) (density / 2));
        bottomBorderPaint.setColor(BOTTOM_BORDER_COLOR);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * positionOffset is the fraction of the way from this page to the next, as the pager reports
     * it; 0 means the indicator sits exactly under the tab at position.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int getIndicatorColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getIndicatorColor(position);
        }
        return DEFAULT_INDICATOR_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();

        // A position with no matching tab view draws no indicator, so a pager with more pages than
        // tabs cannot index past the children.
        if (childCount > 0 && selectedPosition < childCount) {
            View selectedTab = getChildAt(selectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = getIndicatorColor(selectedPosition);

            // With no offset, or on the last tab where there is no next one, the indicator keeps
            // the selected tab's own edges and colour.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                // Part way to the next tab: move the edges and mix the two colours.
                int nextColor = getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next colour is passed first, so at offset 1 the blend is wholly the next
                    // tab's colour.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTab = getChildAt(selectedPosition + 1);
                // Each edge moves linearly: with offset 0.25, a left edge at 0 and the next tab's
                // left at 200, the indicator's left is 50.
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * ratio 1 gives color1, ratio 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is mixed on its own, and Color.rgb makes the result opaque, so alpha is not
        // blended. Halfway between red 255 and red 0 gives 127.5, truncated to 127.
        float inverse = 1f - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
