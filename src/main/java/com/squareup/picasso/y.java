/*
 * Defines the abstract base for request handlers and the helpers for decoding bitmaps. Subclasses
 * implement the two abstract a methods, while the default a(), a(boolean, NetworkInfo) and b()
 * return 0, false and false unless they are overridden. Results travel in a_2, which wraps exactly
 * one of a Bitmap or an okio Source. The static helpers form a two-pass decode: b(Request) builds
 * options that may ask for bounds only, a(Options) tells whether that pass is pending, and the
 * size helpers then set inSampleSize and clear the bounds flag before the real decode.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;

public abstract class y {
  public abstract boolean a(Request data);

  public abstract a_2 a(Request request, int networkPolicy) throws IOException;

  int a() {
    return 0;
  }

  boolean a(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean b() {
    return false;
  }

  /** The resolved image, held either as a {@link Bitmap} or as a {@link okio.Source} source. */
  public static final class a_2 {
    private final Picasso.LoadedFrom a;
    private final Bitmap b;
    private final int d;

    private final okio.Source c;

    public a_2(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    a_2(Bitmap bitmap, okio.Source source, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
      // Exactly one of bitmap and source must be non-null; if both are null or both are set, an
      // AssertionError is raised.
      if ((bitmap != null) == (source != null)) {
        throw new AssertionError();
      }
      this.b = bitmap;
      this.c = source;
      this.a = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
      this.d = exifOrientation;
    }

    public a_2(okio.Source source, Picasso.LoadedFrom loadedFrom) {
      this(null, Utils.checkNotNull(source, "source == null"), loadedFrom, 0);
    }

    public Bitmap a() {
      return b;
    }

    public okio.Source d() {
      return c;
    }

    public Picasso.LoadedFrom c() {
      return a;
    }

    int b() {
      return d;
    }
  }

  // Sets inSampleSize so the decoded image is scaled down toward the requested size.
  static void a(int reqWidth, int reqHeight, int width, int height,
                BitmapFactory.Options options, Request request) {
    // Example: a request of 100x100 for a 400x300 image gives ratios of 3 and 4, so centerInside
    // takes 4 and any other request takes 3. With reqHeight 0 only the width ratio counts, so
    // 400/100 gives 4. An image within both bounds keeps a sample size of 1.
    int sampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int heightRatio, widthRatio;
      if (reqHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) reqWidth);
      } else if (reqWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) reqHeight);
      } else {
        heightRatio = (int) Math.floor((float) height / (float) reqHeight);
        widthRatio = (int) Math.floor((float) width / (float) reqWidth);
        sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio)
          : Math.min(heightRatio, widthRatio);
      }
    }
    options.inSampleSize = sampleSize;
    // This flag is cleared so that the next decode with these options returns pixels instead of
    // only bounds.
    options.inJustDecodeBounds = false;
  }

  static void a(int reqWidth, int reqHeight, BitmapFactory.Options options,
                Request request) {
    // This reads outWidth and outHeight, so the result is only meaningful after a bounds-only
    // decode has filled them in.
    a(reqWidth, reqHeight, options.outWidth, options.outHeight, options,
      request);
  }

  static boolean a(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Returns null when no bounds-only pass, no config and no data.purgeable are requested, so callers must
   * accept null options.
   */
  static BitmapFactory.Options b(Request data) {
    final boolean justBounds = data.hasSize();
    final boolean hasConfig = data.config != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig || data.purgeable) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      options.inPurgeable = data.purgeable;
      options.inInputShareable = data.purgeable;
      if (hasConfig) {
        // Without a config, inPreferredConfig keeps its platform default.
        options.inPreferredConfig = data.config;
      }
    }
    return options;
  }
}
