package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * Base for handlers that each check whether they can serve a request and then load it. The
 * package-private hooks below return 0 or false unless a subclass overrides them.
 */
public abstract class y {
  public abstract boolean a(w data);

  public abstract a_2 a(w request, int networkPolicy) throws IOException;

  int a() {
    return 0;
  }

  boolean a(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean b() {
    return false;
  }

  /** The resolved image, held either as a {@link Bitmap} or as a {@link g.a0} source. */
  public static final class a_2 {
    private final t.e_2 a;
    private final Bitmap b;
    private final int d;

    private final g.a0 c;

    public a_2(Bitmap bitmap, t.e_2 loadedFrom) {
      this(d0.a(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    a_2(Bitmap bitmap, g.a0 source, t.e_2 loadedFrom, int exifOrientation) {
      // Passing both a bitmap and a source, or neither, fails here with an AssertionError.
      if ((bitmap != null) == (source != null)) {
        throw new AssertionError();
      }
      this.b = bitmap;
      this.c = source;
      this.a = d0.a(loadedFrom, "loadedFrom == null");
      this.d = exifOrientation;
    }

    public a_2(g.a0 source, t.e_2 loadedFrom) {
      this(null, d0.a(source, "source == null"), loadedFrom, 0);
    }

    public Bitmap a() {
      return b;
    }

    public g.a0 d() {
      return c;
    }

    public t.e_2 c() {
      return a;
    }

    int b() {
      return d;
    }
  }

  // Sets inSampleSize so the decoded image is scaled down toward the requested size.
  static void a(int reqWidth, int reqHeight, int width, int height,
                BitmapFactory.Options options, w request) {
    // An image that already fits inside the requested size keeps sample size 1.
    int sampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int heightRatio, widthRatio;
      // With one requested dimension at 0, only the other dimension's ratio decides the sample
      // size.
      if (reqHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) reqWidth);
      } else if (reqWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) reqHeight);
      } else {
        heightRatio = (int) Math.floor((float) height / (float) reqHeight);
        widthRatio = (int) Math.floor((float) width / (float) reqWidth);
        sampleSize = request.l ? Math.max(heightRatio, widthRatio)
          : Math.min(heightRatio, widthRatio);
      }
    }
    options.inSampleSize = sampleSize;
    // Turned off so the next decode with these options returns pixels rather than only the bounds.
    options.inJustDecodeBounds = false;
  }

  /**
   * Uses the outWidth and outHeight filled in by an earlier bounds-only decode.
   */
  static void a(int reqWidth, int reqHeight, BitmapFactory.Options options,
                w request) {
    a(reqWidth, reqHeight, options.outWidth, options.outHeight, options,
      request);
  }

  static boolean a(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Returns null when no bounds-only pass, no config and no data.r are requested, so callers must
   * accept null options.
   */
  static BitmapFactory.Options b(w data) {
    final boolean justBounds = data.c();
    final boolean hasConfig = data.s != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig || data.r) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      options.inPurgeable = data.r;
      options.inInputShareable = data.r;
      if (hasConfig) {
        options.inPreferredConfig = data.s;
      }
    }
    return options;
  }
}
