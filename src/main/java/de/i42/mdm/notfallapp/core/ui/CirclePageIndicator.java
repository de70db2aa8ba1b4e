/*
 * setViewPager stores the pager and its current item, and adds a listener that updates currentPage
 * and redraws when a page is selected. onMeasure and onDraw ask the pager's adapter for the page
 * count each time, so the view stays empty until a pager with an adapter is bound. Radius and gap
 * come from dimension resources read once in init.
 */
package de.i42.mdm.notfallapp.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.i42.mdm.notfallapp.core.R;

/**
 * Draws one circle per page of a {@link ViewPager}, the circle of the current page filled and the
 * others as outlines. It follows the page changes of the pager given to setViewPager.
 */
public class CirclePageIndicator extends View {

    ViewPager viewPager;
    int currentPage;

    Paint fillPaint;
    Paint strokePaint;
    float radius;
    float gap;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        radius = getResources().getDimension(R.dimen.circle_page_indicator_radius);
        gap = getResources().getDimension(R.dimen.circle_page_indicator_gap);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is a third of the radius, so radius 9 gives stroke 3. onDraw draws outlines
        // at the radius minus half the stroke, here 7.5, so their outer edge meets the filled
        // circle's size.
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(getResources().getColor(R.color.colorGray));
    }

    /**
     * Binds the indicator to the pager: one circle per page of its adapter, the current page's
     * filled.
     *
     * @param viewPager the pager whose pages are shown
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The page count sets the measured width, so a new layout is needed, not only a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example with no padding, 3 pages, radius 5 and gap 4: 30 + 8 = 38, plus 1 to cover the
        // cast's truncation. Math.max keeps the gap term at zero when there are no pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // The row of circles is centered in the view.
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // Left padding plus half the free space centers the row, and adding the radius gives the
        // first circle's center. Example: width 100, row 38, radius 5 and no padding give x 36.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int page = 0; page < count; page++) {
            // A currentPage outside 0..count-1 fills no circle.
            if (page == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            } else {
                canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
            }
            x += 2 * radius + gap;
        }
    }
}
