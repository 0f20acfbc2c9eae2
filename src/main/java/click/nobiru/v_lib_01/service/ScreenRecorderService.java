/*
 * Runs a screen capture into a MediaRecorder. onStartCommand dispatches on the intent's action,
 * startRecording builds the projection, recorder, output descriptor and virtual display, and
 * stopRecording releases all four. Those fields are the state shared across commands, and a
 * non-null recorder is what the status query reports as recording. Every command enters the
 * foreground first, and each stop or failure path calls stopRecording before stopSelf.
 */
package click.nobiru.v_lib_01.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen into an mp4 file, named by date and time, in the device's Movies collection.
 * Each start command brings it to the foreground and carries one action; ACTION_START carries
 * EXTRA_RESULT_CODE and the extras of the screen capture result.
 */
public class ScreenRecorderService extends Service {

    private static final String TAG = "ScreenRecorderService";
    /**
     * Prefix shared by every action and extra name; senders must use these constants for the
     * strings to match.
     */
    private static final String BASE = "com.serenegiant.service.ScreenRecorderService.";
    public static final String ACTION_START = BASE + "ACTION_START";
    public static final String ACTION_STOP = BASE + "ACTION_STOP";
    public static final String ACTION_QUERY_STATUS = BASE + "ACTION_QUERY_STATUS";
    public static final String ACTION_QUERY_STATUS_RESULT = BASE + "ACTION_QUERY_STATUS_RESULT";
    public static final String EXTRA_RESULT_CODE = BASE + "EXTRA_RESULT_CODE";
    public static final String EXTRA_QUERY_RESULT_RECORDING = BASE + "EXTRA_QUERY_RESULT_RECORDING";

    /**
     * A fixed id, so each start command updates the same notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 1;

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private ParcelFileDescriptor output;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the action check, so stop and query commands also put the service in the
        // foreground.
        startForeground();
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            try {
                startRecording(intent);
            } catch (IOException e) {
                Log.e(TAG, "cannot record", e);
                stopRecording();
                stopSelf();
            }
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
            stopSelf();
        } else if (ACTION_QUERY_STATUS.equals(action)) {
            boolean recording = recorder != null;
            // setPackage limits the status broadcast to receivers in this app.
            sendBroadcast(new Intent(ACTION_QUERY_STATUS_RESULT).setPackage(getPackageName())
                    .putExtra(EXTRA_QUERY_RESULT_RECORDING, recording));
            // A query with nothing recording has no further work, so the service ends.
            if (!recording) {
                stopSelf();
            }
        }
        // Not recreated after being killed; a new start command is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    private void startForeground() {
        // Creating a channel with an existing id adds no second channel, so calling this on every
        // command is harmless.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, TAG)
                .setSmallIcon(android.R.drawable.presence_video_online).setContentTitle(TAG).build();
        // From Q on, the foreground start also declares the media projection type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startRecording(Intent intent) throws IOException {
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        // The whole start intent is passed as the capture result data; a missing result code is
        // read as 0.
        projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent);
        // Runs when the projection ends from outside, and tears the recording down the same way
        // ACTION_STOP does.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecording();
                stopSelf();
            }
        }, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Clearing the lowest bit rounds an odd size down, so 1081 becomes 1080.
        int width = metrics.widthPixels & ~1; // the encoder takes even sizes only
        int height = metrics.heightPixels & ~1;
        // Locale.US keeps the digits of the file name ASCII.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";

        // MediaRecorder needs this order: source, then format, then encoder, size, rate and bit
        // rate, then output, then prepare.
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        // 6000000 bits per second, or 6 Mbit/s.
        recorder.setVideoEncodingBitRate(6000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            // The new row is placed in the Movies folder through RELATIVE_PATH rather than a file
            // path.
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Kept in a field because the recorder writes through it until stopRecording closes
            // it.
            output = getContentResolver().openFileDescriptor(uri, "w");
            recorder.setOutputFile(output.getFileDescriptor());
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            recorder.setOutputFile(new File(dir, name).getPath());
        }
        // getSurface is only valid after prepare, so the display is created after this call.
        recorder.prepare();
        // The virtual display mirrors the screen at the screen's density into the recorder's
        // surface, which feeds the encoder.
        display = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // Started last, once the display is feeding the surface.
        recorder.start();
    }

    /** Ends the recording, if any, and keeps its file. */
    private void stopRecording() {
        // stop throws a RuntimeException when no valid frames were recorded; it is caught so
        // release and the other cleanups still run.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "nothing was recorded", e);
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // Each field is nulled after release, so a second call, from onDestroy or the
            // projection's onStop callback, finds nothing left to release.
            projection.stop();
            projection = null;
        }
        if (output != null) {
            try {
                // Closed after the recorder has stopped, so the file is complete before the
                // descriptor goes.
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }
}
