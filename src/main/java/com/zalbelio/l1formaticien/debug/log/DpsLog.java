package com.zalbelio.l1formaticien.debug.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalbelio.l1formaticien.MainApplication;

import java.util.Locale;

/**
 * Logging for the app: messages are String.format patterns written to android.util.Log under the
 * category's tag.
 */
public final class DpsLog {

  private DpsLog() {
  }

  public static void v(final DpsLogCategory category, final String format, final Object... args) {
    Log.v(category.getTag(), format(format, args));
  }

  public static void d(final DpsLogCategory category, final String format, final Object... args) {
    Log.d(category.getTag(), format(format, args));
  }

  public static void w(final DpsLogCategory category, final String format, final Object... args) {
    Log.w(category.getTag(), format(format, args));
  }

  public static void w(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args) {
    Log.w(category.getTag(), format(format, args), throwable);
  }

  public static void e(final DpsLogCategory category, final String format, final Object... args) {
    Log.e(category.getTag(), format(format, args));
  }

  public static void e(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args) {
    Log.e(category.getTag(), format(format, args), throwable);
  }

  public static void e(final DpsLogCategory category, final Throwable throwable) {
    Log.e(category.getTag(), throwable.toString(), throwable);
  }

  /** Logs the message and shows it in a short Toast on the app context (from any thread). */
  public static void toast(final DpsLogCategory category, final String message) {
    Log.i(category.getTag(), message);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  // A message without arguments is taken as is, so a stray '%' in it cannot break the log call.
  private static String format(final String format, final Object... args) {
    return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
  }
}
