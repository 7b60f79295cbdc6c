/*
 * A ListView whose rows can be dragged by a strip at the left edge to reorder the backing media
 * list. A touch down inside that strip copies the row into a bitmap, which dispatchDraw paints
 * over the list, and hides the real row. Each move shifts the bitmap, calls swapItems to exchange
 * list entries with a neighbour it passes, and calls autoScroll to scroll at the edges. Release
 * runs endDrag, which animates the bitmap into the row's slot, and cancel runs resetDrag. The ids
 * of the rows above, at and below the drag decide which rows can be swapped next.
 */
package tv.ip.my.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import tv.ip.box.R;

public class DynamicListView extends ListView
{
    public static final RectEvaluator rectEvaluator = new RectEvaluator();
    public ArrayList mediaList; // Store the MediaSource objects
    public BitmapDrawable dragDrawable;
    /**
     * Latest y of the tracked pointer; minus downY it gives deltaY, the drag distance.
     */
    public int touchY = -1;
    /**
     * Y where the current drag segment began; swapItems resets it to touchY, so after a swap
     * deltaY counts only the distance moved since that swap.
     */
    public int downY = -1;
    public int downX = -1;
    /**
     * Pixels per autoscroll step, 50 divided by density: at density 2 it is 25 px.
     */
    public int scrollSpeed = 0;
    /**
     * Width of the left strip that starts a drag, 48 dp in pixels, e.g. 96 px at density 2.
     */
    public int handleWidth = 0;
    /**
     * Adapter ids of the neighbouring rows and of the dragged row; resetDrag sets them back to -1.
     */
    public long aboveItemId = -1;
    public long dragItemId = -1;
    public long belowItemId = -1;
    /**
     * -1 while no pointer is tracked; moves then go straight to ListView.
     */
    public int activePointerId = -1;
    /**
     * Bounds of the row when the drag began; dragRect is this rectangle moved by the drag and
     * serves as the drag image's bounds.
     */
    public Rect startRect;
    public Rect dragRect;
    /**
     * Added to startRect.top when placing the drag image; ACTION_DOWN resets it to 0.
     */
    public int dragOffset = 0;
    public boolean dragging = false;
    public boolean autoScrolling = false;
    /**
     * Set when a release arrives while the list is still scrolling, so a later endDrag call still
     * treats it as a drop even though dragging is already false.
     */
    public boolean pendingDrop = false;
    /**
     * Compared with SCROLL_STATE_IDLE in endDrag to decide whether the drop must wait.
     */
    public int scrollState = 0;
    public ListSpeedListener listener;
    public DynamicListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setOnScrollListener(new DynamicListScrollListener(this));

        float density = context.getResources().getDisplayMetrics().density;
        scrollSpeed = (int) (50 / density);
        handleWidth = (int) (48 * density);
    }

    /**
     * Pairs child i with adapter position firstVisiblePosition + i and returns the child whose id
     * matches; returns null when that row is scrolled out of view.
     */
    public final View getViewForItemId(long itemId)
    {
        int firstVisiblePosition = this.getFirstVisiblePosition();
        MediaListAdapter adapter = (MediaListAdapter) this.getAdapter();

        for (int i = 0; i < this.getChildCount(); i++)
        {
            View v = this.getChildAt(i);
            long currentItemId = adapter.getItemId(firstVisiblePosition + i);
            if (currentItemId == itemId)
            {
                return v;
            }
        }

        return null;
    }

    /**
     * Swaps the dragged entry with a neighbour once the image's top crosses that neighbour's top.
     * Example: startRect.top 200, dragOffset 0, downY 300, touchY 370 gives newY 270; if the row
     * below has top 260, the two entries trade places.
     */
    public final void swapItems()
    {
        int deltaY = touchY - downY;
        int newY = startRect.top + dragOffset + deltaY;
        View belowView = getViewForItemId(belowItemId);
        View mobileView = getViewForItemId(dragItemId);
        View aboveView = getViewForItemId(aboveItemId);

        // Below is tested before above, so at most one neighbour is swapped per call.
        boolean isBelow = (belowView != null) && (newY > belowView.getTop());
        boolean isAbove = (aboveView != null) && (newY < aboveView.getTop());

        if (isBelow || isAbove)
        {
            final long switchItemId = isBelow ? belowItemId : aboveItemId;
            View switchView = isBelow ? belowView : aboveView;
            final int dragPosition = this.getPositionForView(mobileView);

            if (switchView == null)
            {
                updateNeighborIds(dragItemId);
                return;
            }

            // Swap items in the mediaList
            ArrayList list = this.mediaList;
            int switchPosition = this.getPositionForView(switchView);
            // Positions past the end of the list leave it untouched, though the adapter is still
            // refreshed.
            if (list.size() > dragPosition && list.size() > switchPosition)
            {
                Object obj1 = list.get(dragPosition);
                Object obj2 = list.get(switchPosition);
                list.set(dragPosition, obj2);
                list.set(switchPosition, obj1);
            }

            // Update the adapter
            ((BaseAdapter) this.getAdapter()).notifyDataSetChanged();

            // Restarting the segment here keeps the next deltaY from counting the distance already
            // spent on this swap.
            downY = touchY;
            final int switchViewStartTop = switchView.getTop();
            // The dragged entry now sits at the switched row's position, so that row is hidden
            // instead and the old row, now showing the other entry, becomes visible.
            mobileView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.INVISIBLE);

            updateNeighborIds(dragItemId);

            final ViewTreeObserver observer = this.getViewTreeObserver();
            // The pre-draw listener receives the switched id, deltaY and the switched row's old
            // top, and runs before the next frame once the list has laid out again.
            observer.addOnPreDrawListener(new ReorderPreDrawListener(this, observer, switchItemId, deltaY, switchViewStartTop));
        }
    }

    /**
     * Scrolls by scrollSpeed while the image touches the top or bottom edge and more content lies
     * that way; autoScrolling records whether a scroll started. Example: height 800, image top 760
     * and height 60 reach 820, at least 800, so it scrolls down if offset plus extent is still
     * below range.
     */
    public final void autoScroll()
    {
        Rect rect = dragRect;
        int scrollOffset = computeVerticalScrollOffset();
        int height = this.getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = rect.top;
        int hoverHeight = rect.height();

        if (hoverViewTop <= 0 && scrollOffset > 0)
        {
            smoothScrollBy(-scrollSpeed, 0);
            autoScrolling = true;
        }
        else if (hoverViewTop + hoverHeight >= height && (scrollOffset + extent) < range)
        {
            smoothScrollBy(scrollSpeed, 0);
            autoScrolling = true;
        }
        else
        {
            autoScrolling = false;
        }
    }

    /**
     * Drops a drag without animation: when a drag is active and its row is visible, it clears the
     * ids, shows the row and removes the image; the flags and pointer are cleared in every case.
     */
    public final void resetDrag()
    {
        View dragView = getViewForItemId(dragItemId);

        if (dragging && dragView != null)
        {
            aboveItemId = -1;
            dragItemId = -1;
            belowItemId = -1;
            dragView.setVisibility(View.VISIBLE);
            dragDrawable = null;
            invalidate();
        }

        dragging = false;
        autoScrolling = false;
        activePointerId = -1;
    }

    /**
     * Finishes a drag or a deferred drop. While the list is scrolling it only sets pendingDrop and
     * returns, leaving the image in place; once idle it reports the row position to the listener
     * and animates the image to the row's current top.
     */
    public final void endDrag()
    {
        View dragView = getViewForItemId(dragItemId);

        if (dragging || pendingDrop)
        {
            int originalPosition = this.getPositionForView(dragView);

            dragging = false;
            pendingDrop = false;
            autoScrolling = false;
            activePointerId = -1;

            // The flags are cleared before this check, so a deferred drop is known only through
            // pendingDrop.
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE)
            {
                pendingDrop = true;
                return;
            }

            if (listener != null)
            {
                listener.onVolumeChanged(originalPosition);
            }

            // Only the vertical target follows the row; the left edge stays at the starting
            // column.
            dragRect.offsetTo(startRect.left, dragView.getTop());
            ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", rectEvaluator, dragRect);
            animator.addUpdateListener(new com.google.android.material.appbar.AnimationUpdateListener(5, this));
            animator.addListener(new androidx.transition.DropAnimatorListener(this, 2, dragView));
            animator.start();
        }
        else
        {
            resetDrag();
        }
    }

    /**
     * Stores the adapter ids at the positions just above and below the item's row; when the row is
     * not visible the index is -1, so positions -2 and 0 are looked up.
     */
    public final void updateNeighborIds(long itemId)
    {
        View itemView = getViewForItemId(itemId);
        int itemIndex = (itemView != null) ? this.getPositionForView(itemView) : -1;
        MediaListAdapter adapter = (MediaListAdapter) this.getAdapter();
        aboveItemId = adapter.getItemId(itemIndex - 1);
        belowItemId = adapter.getItemId(itemIndex + 1);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        // Masking strips the pointer index bits, so a secondary pointer lifting arrives as
        // ACTION_POINTER_UP.
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getX();
                downY = (int) e.getY();
                activePointerId = e.getPointerId(0);

                // A drag starts only inside the left strip and never while another drag is active.
                if (downX < handleWidth && !dragging)
                {
                    dragOffset = 0;
                    int itemPosition = this.pointToPosition(downX, downY);
                    // pointToPosition gives an adapter position; subtracting the first visible
                    // position turns it into a child index.
                    int itemNumber = itemPosition - this.getFirstVisiblePosition();

                    View selectedView = this.getChildAt(itemNumber);

                    if (selectedView != null)
                    {
                        dragItemId = getAdapter().getItemId(itemPosition);

                        int width = selectedView.getWidth();
                        int height = selectedView.getHeight();
                        int top = selectedView.getTop();
                        int left = selectedView.getLeft();

                        // The row is drawn into a bitmap so the image can move freely while the
                        // real row stays in the list.
                        Bitmap b = Bitmap.createBitmap(selectedView.getWidth(), selectedView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        selectedView.draw(c);

                        // Draw a border around the dragged view
                        Canvas cb = new Canvas(b);
                        Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(1);
                        paint.setColor(ContextCompat.getColor(this.getContext(), R.color.grey));
                        cb.drawBitmap(b, 0, 0, null);
                        // A one-pixel grey outline marks the lifted row.
                        cb.drawRect(rect, paint);

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
                        startRect = new Rect(left, top, left + width, top + height);
                        dragRect = new Rect(startRect);
                        drawable.setBounds(dragRect);
                        dragDrawable = drawable;
                        // Hiding the real row leaves a gap where the image came from.
                        selectedView.setVisibility(View.INVISIBLE);
                        dragging = true;

                        if (listener != null)
                        {
                            listener.onMicVolumeChanged(itemPosition);
                        }

                        updateNeighborIds(dragItemId);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the pointer that began the drag ends it; other pointers are
                // ignored.
                int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == activePointerId)
                {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1)
                {
                    int pointerIndexMove = e.findPointerIndex(activePointerId);
                    touchY = (int) e.getY(pointerIndexMove);
                }
                else
                {
                    return super.onTouchEvent(e);
                }
                int deltaY = touchY - downY;

                if (dragging)
                {
                    // Keeps the image at the starting column and moves it vertically by deltaY
                    // plus dragOffset.
                    dragRect.offsetTo(startRect.left, startRect.top + deltaY + dragOffset);
                    BitmapDrawable drawable = dragDrawable;
                    if(drawable == null)
                    {
                        activePointerId = -1;
                        resetDrag();
                        return false;
                    }
                    drawable.setBounds(dragRect);
                    invalidate();
                    swapItems();
                    autoScrolling = false;
                    autoScroll();
                    // Skipping super while dragging stops ListView from scrolling on the same
                    // move.
                    return false;
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(e);
    }

    /**
     * Drawing the image after the children makes it float above every row.
     */
    @Override
    public final void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        BitmapDrawable drawable = dragDrawable;
        if (drawable != null)
        {
            drawable.draw(canvas);
        }
    }

    public void setListener(ListSpeedListener listener)
    {
        this.listener = listener;
    }

    public ArrayList<MediaSource> getMediaList()
    {
        return mediaList;
    }

    /**
     * The list is held by reference, and swapItems reorders that same list in place.
     */
    public void setMediaList(ArrayList<MediaSource> mediaList)
    {
        this.mediaList = mediaList;
    }
}
