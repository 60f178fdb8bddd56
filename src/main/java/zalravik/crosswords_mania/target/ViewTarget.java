/*
 * Anchors a highlight to an Android view, reporting its centre and bounds in window coordinates.
 */
package zalravik.crosswords_mania.target;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * A ViewTarget represents a highlighted target on the screen
 */
public class ViewTarget implements AnchorTarget {

    private final View view;

    public ViewTarget(int resId, Activity activity) {
        // Null if the id isn't in the activity's current layout; both getters then throw
        // NullPointerException.
        view = activity.findViewById(resId);
    }

    public ViewTarget(View view) {
        this.view = view;
    }


    @Override
    public Point getPoint() {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses the laid-out width and height, whereas getBounds uses the measured sizes, and the
        // two can differ before layout.
        int cX = location[0] + view.getWidth() / 2;
        int cY = location[1] + view.getHeight() / 2;
        return new Point(cX, cY);
    }

    @Override
    public Rect getBounds() {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }
}
