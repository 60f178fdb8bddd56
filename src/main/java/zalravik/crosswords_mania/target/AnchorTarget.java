package zalravik.crosswords_mania.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Something on screen a highlight can point at, in window coordinates.
 */
public interface AnchorTarget {

    /**
     * Centre of the target.
     */
    Point getPoint();

    /**
     * Rectangle the target covers.
     */
    Rect getBounds();
}
