/*
 * Stand-in for the lexun fork of the support library's ViewPager (lexun.android.support.v4.view.ViewPager):
 * the served support-v4 ViewPager plus the two members the fork adds, written from how the app calls them:
 * updateOffscreenPageLimit(int) (keep that many pages on each side instantiated) and setDampingSupport(boolean)
 * (when on, a drag past the first or last page moves the pages with resistance and springs back on release).
 * OnPageChangeListener is declared here too, so the app can import it as ViewPager.OnPageChangeListener of this class.
 */
package lexun.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPager extends android.support.v4.view.ViewPager {

    /** Share of the finger movement the pages follow while dragged past an edge. */
    private static final float DAMPING_FACTOR = 0.35f;

    private static final int SPRING_BACK_MS = 200;

    private boolean dampingSupport = false;
    private float lastX;
    private float dampOffset;

    /** The support library's page change callbacks under this class's name. */
    public interface OnPageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener {
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the offscreen page limit when it differs from the current one (support keeps at least 1). */
    public void updateOffscreenPageLimit(int limit) {
        if (limit != getOffscreenPageLimit()) {
            setOffscreenPageLimit(limit);
        }
    }

    public void setDampingSupport(boolean dampingSupport) {
        this.dampingSupport = dampingSupport;
        if (!dampingSupport && dampOffset != 0) {
            springBack();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dampingSupport && getAdapter() != null && getAdapter().getCount() > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dx = ev.getX() - lastX;
                    lastX = ev.getX();
                    boolean pastStart = dx > 0 && !canScrollHorizontally(-1);
                    boolean pastEnd = dx < 0 && !canScrollHorizontally(1);
                    if (dampOffset != 0 || pastStart || pastEnd) {
                        float next = dampOffset + dx * DAMPING_FACTOR;
                        // Moving back through the resting position hands the drag to the pager again.
                        if (dampOffset != 0 && Math.signum(next) != Math.signum(dampOffset)) {
                            next = 0;
                        }
                        dampOffset = next;
                        applyOffset(dampOffset);
                        if (dampOffset != 0) {
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dampOffset != 0) {
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void applyOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }

    private void springBack() {
        dampOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().translationX(0).setDuration(SPRING_BACK_MS).start();
        }
    }
}
