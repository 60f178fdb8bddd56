/*
 * Draws a tinted copy of one drawable with a second drawable on top, both at the same bounds, and
 * reports the base's intrinsic size. The int passed as alpha is used as the SRC_ATOP filter color,
 * so the base's visible pixels take that color while its transparent areas stay clear.
 */
package zalravik.crosswords_mania.etc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AlphaDrawable extends Drawable {
  private Drawable base;
  private Drawable overlay;
  private int width;
  private int height;

  public AlphaDrawable(Drawable base, Drawable overlay, int alpha) {
    this.overlay = overlay;
    // mutate gives this instance its own state, so the filter does not change other drawables
    // loaded from the same resource.
    this.base = base.mutate();
    this.base.setColorFilter(new PorterDuffColorFilter(alpha, PorterDuff.Mode.SRC_ATOP));
    this.width = base.getIntrinsicWidth();
    this.height = base.getIntrinsicHeight();
  }

  @Override
  public void draw(Canvas canvas) {
    base.draw(canvas);
    overlay.draw(canvas);
  }

  @Override
  public int getIntrinsicHeight() {
    return height;
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getOpacity() {
    return Drawable.resolveOpacity(base.getOpacity(), overlay.getOpacity());
  }

  @Override
  protected void onBoundsChange(Rect r) {
    // Both layers get the same bounds, so the overlay lines up with the tinted base.
    base.setBounds(r.left, r.top, r.right, r.bottom);
    overlay.setBounds(r.left, r.top, r.right, r.bottom);
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }
}
