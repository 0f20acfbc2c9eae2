/*
 * Builds a video list screen, from either the MediaStore video collection or a public storage
 * directory. Both entry points first replace the activity's content with layoutId, so the llId and
 * videoViewId views must belong to that layout. Each video goes through addRow, which appends a
 * text row whose tap plays that video's Uri in the one VideoView.
 */
package click.nobiru.mycommon;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * The video list screen: one row per video with its name; tapping a row plays it.
 */
public class MyCreateViewList {

    private final Activity activity;

    public MyCreateViewList(Activity activity) {
        this.activity = activity;
    }

    /** Lists the videos of the device's MediaStore video collection, newest first. */
    public void createVideoFileListByMediaStore1(int layoutId, int llId, int videoViewId) {
        // Must come first: addRow looks up llId and videoViewId in this layout, and each call adds
        // rows to a fresh list.
        activity.setContentView(layoutId);
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Column order matters: the loop reads index 0 as the id and index 1 as the display name.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
        // try-with-resources skips close on a null cursor, and the loop's null check then adds no
        // rows, as does an empty result.
        try (Cursor cursor = activity.getContentResolver().query(collection, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                addRow(llId, videoViewId, cursor.getString(1), ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        }
    }

    /** Lists the files of the public directory dirType. */
    public void createVideoFileList(int layoutId, int llId, int videoViewId, String dirType) {
        activity.setContentView(layoutId);
        // listFiles returns null when the directory is missing or unreadable; the list is then
        // left empty.
        File[] files = Environment.getExternalStoragePublicDirectory(dirType).listFiles();
        if (files != null) {
            for (File file : files) {
                addRow(llId, videoViewId, file.getName(), Uri.fromFile(file));
            }
        }
    }

    private void addRow(int llId, int videoViewId, String name, final Uri uri) {
        // Looked up once per row and captured by the listener, so every row plays in the same
        // VideoView.
        final VideoView videoView = activity.findViewById(videoViewId);
        TextView row = new TextView(activity);
        row.setText(name);
        row.setOnClickListener(v -> {
            videoView.setVideoURI(uri);
            videoView.start();
        });
        ((LinearLayout) activity.findViewById(llId)).addView(row);
    }
}
