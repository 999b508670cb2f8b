/*
 * Shows adapter items side by side in one row, keeping as children only the cells that overlap the
 * view. The whole scroll state is two numbers, mFirstPosition and mFirstLeft. Every drag, fling
 * frame, layout and selection jump changes them and then goes through scrollCells, which calls
 * fill to add and trim cells, holds the row inside both ends and positions the children. The
 * gesture detector gets every touch: drags move the row, flings are replayed frame by frame by
 * mFlingRunnable, and taps are mapped back to a cell by tapAt. Cells leaving the view go into
 * pools per view type, and obtainView hands them back to the adapter's getView as convertView.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list laid out in one horizontal row that scrolls and flings sideways. Only the cells in view
 * are children; cells that leave the view are kept for reuse.
 * <p>
 * A tap on a cell is reported as a selection: the OnItemSelectedListener gets onItemSelected and
 * the OnItemClickListener gets onItemClick, in that order, for the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private static final String TAG = "HorizontalListView";

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition = 0;
    /** Left edge of the first child, in this view's coordinates (0 or less once laid out). */
    private int mFirstLeft = 0;
    /**
     * Set when the adapter or its data changes or the selection jumps; the next onLayout then
     * drops all children and rebuilds the row from mFirstPosition.
     */
    private boolean mDataChanged = false;
    private final Scroller mScroller;
    /**
     * Scroller x at the previous fling frame; each frame scrolls by the difference, so it must be
     * 0 where a fling starts from 0.
     */
    private int mLastFlingX;
    private final GestureDetector mGesture;
    /**
     * Reusable cell views keyed by adapter view type; each list works as a stack, with the last
     * view added taken first.
     */
    private final SparseArray<ArrayList<View>> mRecycled = new SparseArray<ArrayList<View>>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the current first position and offset; if the data shrank, onLayout pulls the
            // first position back into range.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data starts over from the first item at offset 0.
            mFirstPosition = 0;
            mFirstLeft = 0;
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the fling has run out, which ends the posting
            // loop.
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                int dx = x - mLastFlingX;
                mLastFlingX = x;
                // scrollCells returns false when an end was hit, so the fling stops at the edge
                // instead of pushing against it on later frames.
                if (!scrollCells(dx)) {
                    mScroller.forceFinished(true);
                    return;
                }
                // Reposts itself for the next frame; each run moves the row by the distance the
                // Scroller covered since the last run.
                post(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger takes over at once.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps parents such as a ViewPager or ScrollView from taking over the touch
                // stream once a drag has started here.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and scrollCells moves the content left with it.
                scrollCells((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling runs in relative terms from 0. The velocity is negated so a leftward
                // fling (negative velocityX) yields rising x, the same sign as scrollCells uses.
                // The bounds are half the int range so the Scroller never stops on them; the ends
                // are enforced by scrollCells.
                mLastFlingX = 0;
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                post(mFlingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapAt((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer trigger layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // recycleAll removes every child; clearing the pools right after means no view made by the
        // old adapter reaches the new adapter's getView.
        recycleAll();
        mRecycled.clear();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // No view is tracked as selected; taps only notify the listeners.
        return null;
    }

    /** Scrolls so that the given position is the first cell in view. */
    @Override
    public void setSelection(int position) {
        // A missing adapter or an out-of-range position is ignored. No listener is told; the jump
        // happens at the next layout, where the right-end clamp in scrollCells can still shift the
        // row, so near the end of the list the position may not end up first.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mFirstPosition = position;
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the parent does not fix the height is the first cell measured to size this
        // view; under EXACTLY the super result stands.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            // Wraps its height around the first cell.
            View child = obtainView(0);
            // Measured with the parent's spec, so measureCell caps the cell at the height inside
            // the padding under AT_MOST and leaves it free under UNSPECIFIED.
            measureCell(child, heightMeasureSpec);
            int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // The probe cell goes back into its pool at once, so the next layout can reuse it as a
            // convertView.
            recycle(0, child);
            // Example: a 80px cell with 10px top and bottom padding wants 100px; under AT_MOST 90
            // the view gets 90.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // On a data or size change all children are dropped and rebuilt; otherwise the current
        // children are kept and only repositioned.
        if (mDataChanged || changed) {
            mDataChanged = false;
            recycleAll();
            int count = mAdapter.getCount();
            // When the data shrank below the first position the row restarts at the last item;
            // scrollCells(0) then shifts it right so earlier items fill the view when they can.
            if (mFirstPosition >= count) {
                mFirstPosition = Math.max(0, count - 1);
                mFirstLeft = 0;
            }
        }
        // A zero scroll still fills, clamps and positions the children.
        scrollCells(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events go only to the gesture detector, never to super or the children, so cells get no
        // touches of their own; taps reach them only through tapAt. Returning true keeps the whole
        // gesture here.
        mGesture.onTouchEvent(ev);
        return true;
    }

    /**
     * Moves the content dx pixels to the left (negative: to the right), then fills and trims the
     * cells. Returns false when an end was reached and the content could not move the whole way.
     */
    private boolean scrollCells(int dx) {
        // Before the first layout the width is 0 and nothing is built; onLayout calls again once
        // the view has a size.
        if (mAdapter == null || getWidth() == 0) {
            return false;
        }
        int count = mAdapter.getCount();
        if (count == 0) {
            recycleAll();
            return false;
        }
        // Example: mFirstLeft 0 and dx 30 give -30, the first cell now starting 30px left of the
        // edge.
        mFirstLeft -= dx;
        // The first fill makes sure the cells exist before the end checks read their widths.
        fill();
        boolean moved = true;
        // Left end: the first cell may not start right of the left edge.
        if (mFirstPosition == 0 && mFirstLeft > getPaddingLeft()) {
            mFirstLeft = getPaddingLeft();
            moved = false;
        } else {
            // Right end: the last cell may not end left of the right edge.
            int last = mFirstPosition + getChildCount() - 1;
            int right = contentRight();
            int limit = getWidth() - getPaddingRight();
            if (last == count - 1 && right < limit) {
                int shift = limit - right;
                // When the first item is also showing, the shift is capped so the first cell never
                // starts right of the left padding. Example: padding 0, mFirstLeft -20, content
                // ending at 300 in a 400px view: shift 100 is capped to 20, giving mFirstLeft 0,
                // and a short row stays at the left.
                if (mFirstPosition == 0) {
                    shift = Math.min(shift, getPaddingLeft() - mFirstLeft);
                }
                if (shift > 0) {
                    mFirstLeft += shift;
                    moved = false;
                }
            }
        }
        // Fills again for the clamped offset, for example adding cells uncovered on the left after
        // a right-end shift.
        fill();
        positionChildren();
        invalidate();
        return moved;
    }

    /**
     * Children sit edge to edge, so the row ends at mFirstLeft plus the measured widths of all
     * children.
     */
    private int contentRight() {
        int x = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            x += getChildAt(i).getMeasuredWidth();
        }
        return x;
    }

    /** Removes the cells out of view and adds the ones that came into view, on both sides. */
    private void fill() {
        int count = mAdapter.getCount();
        int width = getWidth();
        // Trim on the left.
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            // A cell is dropped on the left only when its right edge is at or left of 0 and
            // another cell stays, so a child is always left to anchor mFirstLeft.
            if (mFirstLeft + first.getMeasuredWidth() <= 0 && getChildCount() > 1) {
                // The anchor moves on to the next cell and the others stay where they are:
                // mFirstLeft -130 with a 100px first cell becomes -30 for the new first cell.
                mFirstLeft += first.getMeasuredWidth();
                removeViewInLayout(first);
                recycle(mFirstPosition, first);
                mFirstPosition++;
            } else {
                break;
            }
        }
        // Trim on the right.
        while (getChildCount() > 1) {
            int lastIndex = getChildCount() - 1;
            View last = getChildAt(lastIndex);
            // The last cell is dropped when the cells before it already reach the right edge, that
            // is when its own left edge is at or past the width.
            if (contentRight() - last.getMeasuredWidth() >= width) {
                removeViewInLayout(last);
                recycle(mFirstPosition + lastIndex, last);
            } else {
                break;
            }
        }
        // After a full rebuild there are no children; the cell at mFirstPosition is added first to
        // anchor the rest.
        if (getChildCount() == 0 && mFirstPosition < count) {
            addCell(mFirstPosition, -1);
        }
        // Fill on the right.
        int right = contentRight();
        // Adds the next items after the last cell until the row covers the width or the items run
        // out.
        while (right < width && mFirstPosition + getChildCount() < count) {
            View v = addCell(mFirstPosition + getChildCount(), -1);
            right += v.getMeasuredWidth();
        }
        // Fill on the left.
        while (mFirstLeft > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            View v = addCell(mFirstPosition, 0);
            mFirstLeft -= v.getMeasuredWidth();
        }
    }

    /**
     * Index -1 appends the cell and 0 puts it in front. Cells without layout params get wrap width
     * and full height.
     */
    private View addCell(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout with true attaches the cell without requesting another layout, since
        // this runs during layout and scrolling.
        addViewInLayout(child, index, lp, true);
        measureCell(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child;
    }

    private void measureCell(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The width is exact only for a fixed pixel width; wrap and match-parent widths are
        // unconstrained, so such cells choose their own width.
        int widthSpec;
        if (lp != null && lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        // Example: an exact parent height of 120 with 10px top and bottom padding leaves 100; a
        // negative result is held at 0, and 0 leads to an unconstrained height below.
        int avail = Math.max(0, MeasureSpec.getSize(parentHeightSpec) - getPaddingTop() - getPaddingBottom());
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT && avail > 0
                && MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.EXACTLY) {
            heightSpec = MeasureSpec.makeMeasureSpec(avail, MeasureSpec.EXACTLY);
        } else if (avail > 0 && MeasureSpec.getMode(parentHeightSpec) != MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void positionChildren() {
        int x = mFirstLeft;
        int top = getPaddingTop();
        int avail = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Cells shorter than the space are centred vertically: 100px of space and a 60px cell
            // put its top 20px below the padding; taller cells start at the padding.
            int t = top + Math.max(0, (avail - h) / 2);
            child.layout(x, t, x + w, t + h);
            x += w;
        }
    }

    private void tapAt(int x, int y) {
        // Right and bottom edges are exclusive, so a point on a border between cells belongs to
        // the right-hand cell; a tap outside all cells does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                long id = mAdapter.getItemId(position);
                OnItemSelectedListener selected = getOnItemSelectedListener();
                if (selected != null) {
                    selected.onItemSelected(this, child, position, id);
                }
                OnItemClickListener click = getOnItemClickListener();
                if (click != null) {
                    // The click sound plays only when a click listener is set.
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    click.onItemClick(this, child, position, id);
                }
                return;
            }
        }
    }

    /**
     * Negative view types are never pooled, so such items always get a null convertView.
     */
    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convert = null;
        if (type >= 0) {
            ArrayList<View> pool = mRecycled.get(type);
            if (pool != null && !pool.isEmpty()) {
                convert = pool.remove(pool.size() - 1);
            }
        }
        // The pooled view has already left its pool, whether or not the adapter reuses it.
        return mAdapter.getView(position, convert, this);
    }

    private void recycle(int position, View v) {
        // A position at or past the current item count has no view type to look up, so its view is
        // not pooled.
        if (mAdapter == null || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayList<View> pool = mRecycled.get(type);
        if (pool == null) {
            pool = new ArrayList<View>();
            mRecycled.put(type, pool);
        }
        pool.add(v);
    }

    private void recycleAll() {
        // Runs from the last child down so each remaining child keeps its index while removing,
        // and each view is pooled under mFirstPosition plus that index.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            removeViewInLayout(v);
            recycle(mFirstPosition + i, v);
        }
    }
}
