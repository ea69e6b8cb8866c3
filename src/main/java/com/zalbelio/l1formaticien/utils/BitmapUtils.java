package com.zalbelio.l1formaticien.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes the small images overlay views show (frames, button states), sampled down to the size
 * they are drawn at.
 */
@Singleton
public class BitmapUtils {

  @Inject
  public BitmapUtils() {
  }

  /**
   * Decodes the file behind a file Uri, halving its resolution while it stays at least
   * reqWidth x reqHeight (0 = no limit). Returns null when the file cannot be decoded.
   */
  public Bitmap decodeSampled(final Uri uri, final int reqWidth, final int reqHeight) {
    final String path = uri.getPath();
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = 1;
    while (reqWidth > 0 && reqHeight > 0
        && options.outWidth / (options.inSampleSize * 2) >= reqWidth
        && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null) {
      DpsLog.w(DpsLogCategory.CONTENT, "Cannot decode %s", uri);
    }
    return bitmap;
  }
}
