package click.nobiru.mycommon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages of other apps and sites.
 */
public class MyCreateView {

    public static final String VIDEO_UPLOAD_URL = "https://www.youtube.com/upload";

    private final Activity activity;

    public MyCreateView(Activity activity) {
        this.activity = activity;
    }

    /** Opens the video site's upload page. */
    public void openWebsite2() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_UPLOAD_URL)));
    }
}
