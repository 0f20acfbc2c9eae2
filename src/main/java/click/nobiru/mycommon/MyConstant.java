package click.nobiru.mycommon;

import android.os.Build;

/**
 * Values shared by the app and these helpers.
 */
public class MyConstant {
    /** Name of the app's line file in its files directory; set by the app from its resources. */
    public static String FILE_INI;
    /** From this API (Q) on, videos are listed through MediaStore. */
    public static final int API_29_Q_MS = Build.VERSION_CODES.Q;
}
