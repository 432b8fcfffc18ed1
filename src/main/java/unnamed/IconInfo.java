/*
 * Describes the app's launcher icon by resource ID and pixel size, paired with a hash supplied by
 * the caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

public class IconInfo {

  public final int iconResourceId;
  public final int width;
  public final int height;
  public final String hash;

  public IconInfo(String hash, int iconResourceId, int width, int height) {
    this.hash = hash;
    this.iconResourceId = iconResourceId;
    this.width = width;
    this.height = height;
  }

  public static IconInfo create(Context context, String hash) {
    try {
      // A null hash, or any exception while looking up or decoding the icon, yields null; the
      // exception is logged rather than thrown.
      if (hash != null) {
        final int iconResourceId = IoUtils.getAppIconResourceId(context);
        io.fabric.sdk.android.c.f().e("Fabric", "App icon resource ID is " + iconResourceId);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight, without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), iconResourceId, options);

        return new IconInfo(
            hash,
            iconResourceId,
            options.outWidth,
            options.outHeight
        );
      }
    } catch (Exception e) {
      io.fabric.sdk.android.c.f().c("Fabric", "Failed to load icon", e);
    }
    return null;
  }
}
