// Stand-in for the Wearable Support Library's GridViewPager (not served by any registry here): pages in rows and
// columns, one shown at a time; a sideways swipe or setCurrentItem moves between the columns of a row. Each page's
// fragment is added through the adapter's FragmentManager, so it runs its real lifecycle.
package android.support.wearable.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends FrameLayout {
    private final List<View[]> pages = new ArrayList<>();
    private int row;
    private int column;
    private float downX;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        removeAllViews();
        pages.clear();
        FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
        for (int r = 0; r < adapter.getRowCount(); r++) {
            View[] columns = new View[adapter.getColumnCount(r)];
            for (int c = 0; c < columns.length; c++) {
                columns[c] = new FrameLayout(getContext());
                columns[c].setId(View.generateViewId());
                addView(columns[c]);
                transaction.add(columns[c].getId(), adapter.getFragment(r, c));
            }
            pages.add(columns);
        }
        transaction.commitNow();
        row = 0;
        column = 0;
        showCurrent();
    }

    /**
     * smoothScroll is ignored: the page changes at once, with no animation, unlike the library's
     * pager.
     */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        if (row >= 0 && row < pages.size() && column >= 0 && column < pages.get(row).length) {
            this.row = row;
            this.column = column;
            showCurrent();
        }
    }

    /** x is the column, y the row. */
    public Point getCurrentItem() {
        return new Point(column, row);
    }

    private void showCurrent() {
        for (int r = 0; r < pages.size(); r++) {
            for (int c = 0; c < pages.get(r).length; c++) {
                pages.get(r)[c].setVisibility(r == row && c == column ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swiped(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swiped(event);
        return true;
    }

    /** A swipe is a touch that ends more than a quarter of the width to the side of where it began. */
    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only dx counts: unlike the library's pager, an up or down swipe never changes the
            // row.
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(row, dx < 0 ? column + 1 : column - 1, true);
                return true;
            }
        }
        return false;
    }
}
