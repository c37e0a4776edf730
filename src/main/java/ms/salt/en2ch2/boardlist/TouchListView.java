/*
 * ListView whose rows can be dragged by touching them left of grabThreshold. onInterceptTouchEvent
 * copies the row into a floating ImageView added to the WindowManager and records the start
 * position. onTouchEvent then moves that image, hides the source row and scrolls near the edges.
 * On release it deletes the bookmark if the finger is right of deleteThreshold, and otherwise
 * reorders bookmarks in the database. Both paths cast the listeners to reach the owning En2ch
 * activity, save its scroll position and refresh the shortcut list. Drag handling is active only
 * while dropListener and dragView are both set.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.boardlist.BackgroundTaskCallback;
import app.boardlist.BoardListCallback;
import app.boardlist.BoardListRef;
import app.boardlist.LoadCallback;
import callbacks.DragListener;
import app.download.BbsUtils;

public class TouchListView extends ListView {
    /**
     * A non-null value marks a drag in progress; onTouchEvent checks it before doing any drag
     * handling.
     */
    public ImageView dragView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams dragParams;
    public Bitmap dragBitmap;
    /**
     * Adapter position where the drag started; dropPosition holds the current target and is
     * updated while moving.
     */
    public int dragPosition;
    public int dropPosition;
    public int listHeight;
    /**
     * Distance from the row's top to the finger, which keeps the image under the same spot of the
     * finger.
     */
    public int touchOffsetY;
    /**
     * Y limits in list coordinates; a finger beyond them scrolls the list.
     */
    public int upperScrollBound;
    public int lowerScrollBound;
    /**
     * X coordinates in pixels, set through setGrabDelete.
     */
    public int grabThreshold;
    public int deleteThreshold;
    /**
     * Reused for each hit test, so no Rect is allocated on every move.
     */
    public final Rect hitRect = new Rect();
    public LoadCallback dropListener;
    public BoardListCallback removeListener;
    public final int touchSlop;
    /**
     * Screen y minus list y, used to turn list coordinates into window coordinates for the
     * floating image.
     */
    public int rawOffsetY;

    public TouchListView(Context context) {
        this(context, null);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener dragListener) {
    }

    public void setDropListener(LoadCallback dropListener) {
        this.dropListener = dropListener;
    }

    public void setGrabDelete(int grab, int delete) {
        this.grabThreshold = grab;
        this.deleteThreshold = delete;
    }

    public void setRemoveListener(BoardListCallback removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Each part is null-checked and then cleared, so calling this when no drag exists does
     * nothing.
     */
    public final void removeDragView() {
        if (dragView != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Makes every child visible. Each time getChildAt runs past the last child, the list is laid
     * out again, with the adapter reset when refresh is true, and the same index is tried again.
     * The loop ends only when that index is still empty after the layout.
     */
    public final void resetItemVisibility(boolean refresh) {
        for (int i = 0; ; i++) {
            View item = getChildAt(i);
            if (item == null) {
                if (refresh) {
                    // The first position and its top offset are saved so that setSelectionFromTop
                    // can restore the scroll after setAdapter.
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, y);
                }
                layoutChildren();
                item = getChildAt(i);
                if (item == null) break;
            }
            item.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int itemNumber = pointToPosition(x, y);
            // A touch that misses every row falls through to normal handling.
            if (itemNumber == AdapterView.INVALID_POSITION) {
            }
            else {
                // The child index is the adapter position minus the first visible position.
                ViewGroup item = (ViewGroup) getChildAt(itemNumber - getFirstVisiblePosition());
                touchOffsetY = y - item.getTop();
                rawOffsetY = (int) ev.getRawY() - y;

                // Returning false does not intercept the down event; setting dragView is what
                // switches onTouchEvent into drag handling.
                if (x < grabThreshold) {
                    item.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
                    removeDragView();

                    WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
                    mWindowParams.gravity = Gravity.TOP;
                    mWindowParams.x = 0;
                    // This is the row's top on screen; for example, y 130, touchOffsetY 30 and
                    // rawOffsetY 200 give 300.
                    mWindowParams.y = y - touchOffsetY + rawOffsetY;
                    mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    mWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
                    // With FLAG_NOT_TOUCHABLE, touches pass through the image to the list beneath.
                    mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    mWindowParams.windowAnimations = 0;

                    ImageView v = new ImageView(getContext());
                    v.setImageBitmap(bitmap);
                    dragBitmap = bitmap;

                    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(v, mWindowParams);

                    dragView = v;
                    dragParams = mWindowParams;
                    dragPosition = dropPosition = itemNumber;

                    listHeight = getHeight();
                    int touchSlop = this.touchSlop;
                    // Each bound sits at the third of the list height, but is pushed past the
                    // start point by touchSlop. For example, listHeight 900, y 100 and slop 16
                    // give upper = min(84, 300) = 84 and lower = max(116, 600) = 600, so a drag
                    // that starts near an edge does not scroll at once.
                    upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
                    lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                    return false;
                }
                // A touch right of grabThreshold clears dragView, so onTouchEvent uses normal list
                // handling.
                dragView = null;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (dropListener != null && dragView != null) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                removeDragView();
                // A release right of deleteThreshold deletes the bookmark at dragPosition instead
                // of moving it.
                if (ev.getX() > deleteThreshold) {
                    if (removeListener != null) {
                        // The casts require a BoardListRef here and a
                        // BackgroundTaskCallback below; any other type throws ClassCastException.
                        En2ch owner = ((BoardListRef) removeListener).boardList;
                        owner.cacheDatabase.removeBookmarkByRead(dragPosition);
                        owner.shortcutListView.clearTextFilter();
                        // Scroll position and first row top are recorded before refreshShortcuts
                        // replaces the rows.
                        owner.tab3FirstVisible = owner.shortcutListView.getFirstVisiblePosition();
                        View firstChild = owner.shortcutListView.getChildAt(0);
                        if (firstChild != null) {
                            owner.tab3Offset = firstChild.getTop();
                        }
                        owner.refreshShortcuts();
                    }
                    // Passing true resets the adapter so the deleted row disappears.
                    resetItemVisibility(true);
                }
                else {
                    // A drop is applied only when dropPosition is within the current item count.
                    if (dropListener != null && (dropPosition >= 0) && (dropPosition < getCount())) {
                        BackgroundTaskCallback listener = (BackgroundTaskCallback) dropListener;
                        int from = dragPosition;
                        int to = dropPosition;
                        if (from != to) {
                            SQLiteOpenHelper helper = listener.activity.cacheDatabase;
                            if (to >= 0 && from >= 0) {
                                // The "read" column holds the bookmark order; shift the rows in between and move the row
                                synchronized (BbsUtils.cacheLock) {
                                    SQLiteDatabase db = helper.getWritableDatabase();
                                    // The row count bounds the positions, so an out-of-range from
                                    // or to changes nothing.
                                    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM bookmark", null);
                                    int total;
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        total = cursor.getInt(0);
                                    } else {
                                        total = 0;
                                    }
                                    cursor.close();
                                    if (to < total && from < total && to != from) {
                                        // The moved row is parked at read -1 while the others
                                        // shift. Moving 2 to 5: row 2 goes to -1, rows 3..5 become
                                        // 2..4, and -1 becomes 5. Moving 5 to 2: rows 2..4 become
                                        // 3..5 and the parked row becomes 2.
                                        if (to > from) {
                                            db.execSQL("UPDATE  bookmark SET read=-1 WHERE read="
                                                    + Integer.toString(from));
                                            db.execSQL("UPDATE  bookmark SET read=read-1 WHERE read>"
                                                    + Integer.toString(from) + " AND read<=" + Integer.toString(to));
                                            db.execSQL("UPDATE  bookmark SET read="
                                                    + Integer.toString(to) + " WHERE read=-1");
                                        } else {
                                            db.execSQL("UPDATE  bookmark SET read=-1 WHERE read="
                                                    + Integer.toString(from));
                                            db.execSQL("UPDATE  bookmark SET read=read+1 WHERE read<"
                                                    + Integer.toString(from) + " AND read>=" + Integer.toString(to));
                                            db.execSQL("UPDATE  bookmark SET read="
                                                    + Integer.toString(to) + " WHERE read=-1");
                                        }
                                    }
                                }
                            }
                            // As in the delete path, the scroll position is saved before
                            // refreshShortcuts rebuilds the rows.
                            listener.activity.shortcutListView.clearTextFilter();
                            En2ch owner = listener.activity;
                            owner.tab3FirstVisible = owner.shortcutListView.getFirstVisiblePosition();
                            View firstChild = owner.shortcutListView.getChildAt(0);
                            if (firstChild != null) {
                                owner.tab3Offset = firstChild.getTop();
                            }
                            listener.activity.refreshShortcuts();
                        }
                    }
                    resetItemVisibility(false);
                }
                break;

            // ACTION_OUTSIDE ends the drag with no delete and no reorder.
            case MotionEvent.ACTION_OUTSIDE:
                removeDragView();
                resetItemVisibility(false);
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                // The image is drawn at alpha 0.2 while over the delete zone and at 0.85
                // otherwise.
                float alpha = (x > deleteThreshold) ? 0.2f : 0.85f;
                dragParams.alpha = alpha;
                dragParams.y = y - touchOffsetY + rawOffsetY;
                windowManager.updateViewLayout(dragView, dragParams);

                int itemNumber = -1;
                Rect r = hitRect;
                // The image's top is tested at x 10 against each child, scanning from the bottom
                // up.
                int top = y - touchOffsetY;
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    child.getHitRect(r);
                    if (r.contains(10, top)) {
                        itemNumber = getFirstVisiblePosition() + i;
                        break;
                    }
                }
                if (itemNumber >= 0) {
                    // A hit at or above the start row counts one lower. With dragPosition 4, a hit
                    // on row 2 gives 3 and a hit on row 6 stays 6.
                    if (itemNumber <= dragPosition) {
                        itemNumber++;
                    }
                }
                else if (top < 0) {
                    itemNumber = 0;
                }

                if (itemNumber >= 0) {
                    // Visibility is recomputed only on a down event or when the target changes,
                    // which hides the row being dragged. If that row has scrolled off,
                    // dragViewTarget is null and every row is shown.
                    if (action == MotionEvent.ACTION_DOWN || itemNumber != dropPosition) {
                        dropPosition = itemNumber;
                        getFirstVisiblePosition();
                        ViewGroup dragViewTarget = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                        for (int i = 0; ; i++) {
                            ViewGroup view = (ViewGroup) getChildAt(i);
                            if (view == null) break;
                            if (view.equals(dragViewTarget)) {
                                view.setVisibility(INVISIBLE);
                            }
                            else {
                                view.setVisibility(VISIBLE);
                            }
                        }
                    }

                    // Once the finger is back inside the middle third, any widened start bounds
                    // return to the plain thirds.
                    int upperBound = listHeight / 3;
                    if (y >= upperBound) upperScrollBound = upperBound;
                    int lowerBound = listHeight * 2 / 3;
                    if (y <= lowerBound) lowerScrollBound = lowerBound;

                    int mDragMode = 0;
                    // Scroll step in pixels. With listHeight 900 and lower 600, y 700 gives 4 and
                    // y 800 gives 16, because the midpoint is 750. Above the upper bound, y below
                    // half of it gives -16, otherwise -4.
                    if (y > lowerScrollBound) {
                        mDragMode = (y > (lowerScrollBound + listHeight) / 2) ? 16 : 4;
                    } else if (y < upperScrollBound) {
                        mDragMode = (y < upperScrollBound / 2) ? -16 : -4;
                    }
                    
                    if (mDragMode != 0) {
                        // Uses the row at the vertical middle; if that point hits a divider, it
                        // probes one divider height plus 64 pixels lower.
                        int pos = pointToPosition(10, listHeight / 2);
                        if (pos == AdapterView.INVALID_POSITION) {
                            pos = pointToPosition(10, listHeight / 2 + getDividerHeight() + 64);
                        }
                        View v = getChildAt(pos - getFirstVisiblePosition());
                        if (v != null) {
                            // Moving that row's top by mDragMode scrolls the list; positive values
                            // move the content up.
                            setSelectionFromTop(pos, v.getTop() - mDragMode);
                        }
                    }
                }
                break;

            default:
                break;
            }
            // Every event is consumed while a drag is active.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
