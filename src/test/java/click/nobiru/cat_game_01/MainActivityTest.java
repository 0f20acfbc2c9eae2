/*
 * Robolectric tests drive MainActivity through its buttons and check views, flags and the intents
 * it starts. The activity's loop thread runs beside the paused main looper, so the helpers sync
 * the two: tap clicks then calls waitFor, which sleeps, drains the main looper and repeats until
 * the condition holds while the loop thread sits in a timed wait. advance moves the uptime clock
 * that MyCommon1's timers and waits read. Started activities and services are read as the last
 * queued intent, and the Media provider receives MediaStore calls so recording and the video list
 * can be checked.
 */
package click.nobiru.cat_game_01;

import static click.nobiru.v_lib_01.service.ScreenRecorderService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import click.nobiru.mycommon.MyPermission;
import click.nobiru.v_lib_01.service.ScreenRecorderService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

/** MainActivity as Robolectric launches it. Its loop thread reads the uptime clock, which only tests move. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Test
    public void launchShowsGameScreenWithAdAndWithoutPermissionRecordButtonOnlyAsks() {
        launch(false);
        assertEquals("AD", text(R.id.cmAdmobView));
        assertTrue(activity.thread1.isAlive());
        sleep(50);
        // The timer text stays empty until start is tapped.
        assertEquals("", text(R.id.textTimer1));

        // The user refuses what onCreate asks for, then taps the record button.
        shadowOf(activity).receiveResult(lastActivity(), Activity.RESULT_CANCELED, new Intent());
        // With permission refused, tapping record asks again instead of starting, so the label
        // keeps its start text.
        tap(R.id.startStopButton, 1);
        assertEquals(str(R.string.cm_start), text(R.id.startStopButton));
        assertArrayEquals(MyPermission.PERMISSIONS,
                lastActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void startRunsStageOneAndPunchSweepsTheGrid() {
        launch(true);
        start();
        // Equal to full() means the countdown has started and the clock has not yet moved.
        waitFor(() -> text(R.id.textTimer1).equals(full()));
        assertEquals("1", text(R.id.text_level));
        assertEquals("0", text(R.id.text_point));
        assertEquals(Color.TRANSPARENT, background(R.id.sv1));
        int[] tops = {R.dimen.maginTop1, R.dimen.maginTop2, R.dimen.maginTop3, R.dimen.maginTop4};
        int[] rights = {R.dimen.maginRight1, R.dimen.maginRight2, R.dimen.maginRight3};
        // Each 800 ms moves the punch one cell: step % 4 picks the row and step % 12 / 4 the
        // column, so step 1 is row 1, column 0, step 5 is row 1, column 1, and step 12 is back at
        // row 0, column 0.
        for (int step = 1; step <= 12; step++) {
            advance(800);
            int top = px(tops[step % 4]);
            int right = px(rights[step % 12 / 4]);
            waitFor(() -> margins(R.id.ivPanch1).topMargin == top && margins(R.id.ivPanch1).rightMargin == right);
        }
    }

    @Test
    public void goButtonsStepCatsScoreAndPunchSendsCatsHome() {
        launch(true);
        start();
        // One Go tap moves a cat by this many pixels.
        int step = px(R.dimen.maginCara1);
        tap(R.id.buttonGo3, 5);
        // Five taps leave cat 3 at 5 steps with the first point scored.
        assertEquals(5 * step, margins(R.id.ivCara3).rightMargin);
        assertEquals("1", text(R.id.text_point));
        tap(R.id.buttonGo4, 3);
        // Three taps put cat 4 at 4 steps, so cats start one step in; its next tap scores the
        // second point.
        assertEquals(4 * step, margins(R.id.ivCara4).rightMargin);
        tap(R.id.buttonGo4, 1);
        assertEquals("2", text(R.id.text_point));
        // Cat 3, which had scored, is back at one step afterwards.
        assertEquals(step, margins(R.id.ivCara3).rightMargin);

        // A punch in a cat's row one column behind it sends it home; it starts in row 1, column 1.
        tap(R.id.buttonGo1, 1);
        waitFor(() -> activity.myMoveCara[0].moveCnt == 0 && margins(R.id.ivCara1).rightMargin == step);
        // Cat 2, two steps in, is not sent home when the punch moves to row 1, so its count stays
        // 2.
        tap(R.id.buttonGo2, 2);
        advance(800);
        waitFor(() -> activity.myMovePanch1.moveCntTate == 1);
        sleep(50);
        assertEquals(2, activity.myMoveCara[1].moveCnt);
    }

    @Test
    public void tenPointsClearStagesThenTheGame() {
        launch(true);
        start();
        int[] backgrounds = {color(R.color.colCmStage1), color(R.color.colCmStage2)};
        for (int stage = 1; stage <= 2; stage++) {
            scoreStage();
            // Ten points pause play and show the stage clear text in yellow.
            waitFor(() -> activity.myFlg.fnc2 && text(R.id.textGameOver).equals(str(R.string.stage_clear))
                    && textColor(R.id.textGameOver) == color(R.color.colCmYellow));
            advance(900);
            sleep(50);
            // The level text still shows the cleared stage while the pause lasts.
            assertEquals(String.valueOf(stage), text(R.id.text_level));
            nextStage();
            assertEquals(backgrounds[stage - 1], background(R.id.sv1));
            assertEquals(full(), text(R.id.textTimer1));
            // Each stage shortens the punch wait by 300 ms: 500 ms in stage 2, 200 ms in stage 3.
            assertEquals(800 - 300 * stage, activity.mySleepPanch.sleepTime);
        }
        // Clearing the third stage ends the game, with the continue button left hidden.
        scoreStage();
        waitFor(() -> text(R.id.textGameOver).equals(str(R.string.game_clear))
                && textColor(R.id.textGameOver) == color(R.color.colorPrimary));
        sleep(50);
        assertFalse(activity.myFlg.fnc1);
        assertEquals(View.INVISIBLE, view(R.id.buttonContinue).getVisibility());
    }

    @Test
    public void timeUpShowsGameOverAndContinueRestartsTheStage() {
        launch(true);
        start();
        scoreStage();
        waitFor(() -> activity.myFlg.fnc2);
        advance(900);
        nextStage();
        // 20000 ms is the whole countdown, so stage 2 runs out of time with its score unmet.
        advance(20000);
        waitFor(() -> text(R.id.textGameOver).equals(str(R.string.gameOver))
                && textColor(R.id.textGameOver) == color(R.color.colCmRed)
                && view(R.id.buttonContinue).getVisibility() == View.VISIBLE);
        tap(R.id.buttonContinue, 1);
        // Continue restarts the same stage with a full timer instead of going back to stage 1.
        waitFor(() -> activity.myFlg.fnc1 && text(R.id.textTimer1).equals(full()));
        assertEquals("2", text(R.id.text_level));
        assertEquals(View.INVISIBLE, view(R.id.textGameOver).getVisibility());
    }

    @Test
    public void stopClearAndVideoButtonsEndPlayAndWebSiteButtonOpensSite() {
        launch(true);
        start();
        tap(R.id.buttonStop, 1);
        assertFalse(activity.myFlg.fnc1);
        assertTrue(activity.myTimer1.startStopFlg);
        start();
        tap(R.id.buttonClear, 1);
        advance(800);
        sleep(50);
        // After the clear button, a full punch interval passes with moveCnt still 0.
        assertEquals(0, activity.myMovePanch1.moveCnt);
        // While the timer runs, the video list button pauses play instead.
        start();
        tap(R.id.buttonVideos, 1);
        assertFalse(activity.myFlg.fnc1);
        assertTrue(activity.myTimer1.startStopFlg);
        // No list layout appears while play was running.
        assertNull(view(R.id.ll1));
        tap(R.id.buttonWebSite, 1);
        Intent intent = lastActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game-site.example/", intent.getDataString());
    }

    @Test
    public void recordButtonRecordsIntoMoviesThenStops() {
        launch(true);
        // Registered under the media authority, so the service's MediaStore insert lands in this
        // provider.
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        // Drains the intents queued at launch, so later lastService calls see only intents started
        // after this point.
        lastService();
        tap(R.id.startStopButton, 1);
        shadowOf(activity).receiveResult(lastActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        // A refused capture shows a toast and starts no service.
        assertNull(lastService());
        tap(R.id.startStopButton, 1);

        // The button switches to its red stop state before the capture result arrives.
        assertEquals(str(R.string.cm_stop), text(R.id.startStopButton));
        assertEquals(color(R.color.colCmRed), background(R.id.startStopButton));
        shadowOf(activity).receiveResult(lastActivity(), Activity.RESULT_OK, captureResult());
        Intent start = lastService();
        assertEquals(ACTION_START, start.getAction());
        ServiceController<ScreenRecorderService> service =
                Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1);
        // Starting the recorder inserted one row, named after the date and time with an mp4
        // extension.
        assertTrue(media.names.get(0).endsWith(".mp4"));
        service.withIntent(new Intent(ACTION_QUERY_STATUS)).startCommand(0, 2);
        // A status query while recording leaves the service running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        tap(R.id.startStopButton, 1);
        assertEquals(str(R.string.cm_start), text(R.id.startStopButton));
        service.withIntent(lastService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping keeps the recorded entry, so one row remains.
        assertEquals(1, media.names.size());
    }

    @Test
    public void resumeQueriesStatusAndBackUploadEndAndDestroyStopRecording() throws Exception {
        launch(true);
        ServiceController<ScreenRecorderService> service =
                Robolectric.buildService(ScreenRecorderService.class, lastService()).create().startCommand(0, 1);
        // The service launch queued is not recording, so it stops itself at once.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, ScreenRecorderService.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // With the service listed as running, the resumed activity asks for its status and the
        // button reaches its stop label.
        controller.pause().resume();
        service.withIntent(lastService()).startCommand(0, 2);
        waitFor(() -> text(R.id.startStopButton).equals(str(R.string.cm_stop)));
        // Back, upload and end each send ACTION_STOP and reset or leave the screen.
        activity.onBackPressed();
        assertEquals(ACTION_STOP, lastService().getAction());
        assertEquals(str(R.string.cm_start), text(R.id.startStopButton));
        tap(R.id.buttonUpload, 1);
        assertEquals(ACTION_STOP, lastService().getAction());
        assertEquals("https://www.youtube.com/upload", lastActivity().getDataString());
        tap(R.id.buttonApEnd, 1);
        assertEquals(ACTION_STOP, lastService().getAction());
        assertTrue(activity.isFinishing());
        controller.pause().destroy();
        assertEquals(ACTION_STOP, lastService().getAction());
        activity.thread1.join(1000);
        // Destroying the activity ends the loop thread within one second.
        assertFalse(activity.thread1.isAlive());
    }

    @Test
    public void videoListShowsDeviceVideosPlaysTappedOneAndBackReturnsToGame() {
        launch(true);
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        Thread loop = activity.thread1;
        tap(R.id.buttonVideos, 1);
        assertEquals(0, ((LinearLayout) view(R.id.ll1)).getChildCount());
        tap(R.id.cmBackButton, 1);
        media.names.add("a.mp4");
        media.names.add("b.mp4");
        tap(R.id.buttonVideos, 1);
        LinearLayout rows = view(R.id.ll1);
        // Rows follow the provider's order: a.mp4 has id 0 and b.mp4 id 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("b.mp4", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        VideoView videoView = view(R.id.videoView);
        // b.mp4's id 1 is appended to the collection Uri to give this Uri.
        assertEquals("content://media/external/video/media/1", shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());

        tap(R.id.cmBackButton, 1);
        waitFor(() -> view(R.id.cmAdmobView).getVisibility() == View.VISIBLE);
        start();
        tap(R.id.buttonGo3, 4);
        assertEquals("1", text(R.id.text_point));
        // The back button returns to the game with the same loop thread, which still scores on
        // taps.
        assertSame(loop, activity.thread1);
    }

    @Test
    public void testButtonAddsALineAndShowsTheCount() throws Exception {
        launch(true);
        tap(R.id.buttonTest, 1);
        // Each tap appends one line and shows the new total.
        assertEquals("lines: 1", ShadowToast.getTextOfLatestToast());
        tap(R.id.buttonTest, 1);
        assertEquals("lines: 2", ShadowToast.getTextOfLatestToast());
        File file = new File(activity.getFilesDir(), str(R.string.file_ini));
        assertEquals(2, Files.readAllLines(file.toPath()).size());
    }

    void launch(boolean granted) {
        if (granted) {
            // Granted before setup, so the permission check in onCreate passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyPermission.PERMISSIONS);
        }
        // Zero frame delay lets layout frames run without moving the clock.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The ad view becomes visible once the posted showAd runs, which marks the end of launch.
        waitFor(() -> view(R.id.cmAdmobView).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopPlay() {
        // Clearing both flags stops play, so the loop thread stops changing views once the test
        // ends.
        activity.myFlg.fnc1 = false;
        activity.myFlg.fnc2 = false;
    }

    void start() {
        tap(R.id.buttonStart, 1);
        // Waits until play runs, downTimer1 has started the timer and sleepFlgStart has started
        // the punch wait, so later advances count from a known start.
        waitFor(() -> activity.myFlg.fnc1 && !activity.myTimer1.startStopFlg && activity.mySleepPanch.startTime >= 0);
    }

    /** Scores ten points with cats 3 and 4: the punch stays in the first two rows while the clock stands. */
    void scoreStage() {
        for (int point = 0; point < 10; point++) {
            // Even points use cat 3 and odd ones cat 4, four taps each, 40 taps in all without
            // moving the clock.
            tap(point % 2 == 0 ? R.id.buttonGo3 : R.id.buttonGo4, 4);
        }
    }

    /** Ends the pause after a stage clear and waits for the next stage to run. */
    void nextStage() {
        // Read before the clock moves; the level text must reach this value once the next stage
        // begins.
        String next = String.valueOf(activity.stageCnt);
        // Together with the 900 ms the callers advance first, these 100 ms end the pause.
        advance(100);
        waitFor(() -> text(R.id.text_level).equals(next) && text(R.id.text_point).equals("0")
                && activity.myFlg.fnc1 && activity.myMovePanch1.moveCnt == 1);
    }

    static Intent captureResult() {
        // A proxy binder for the capture result: any method returns the proxy when its type fits,
        // false for boolean, 0 for int and null otherwise.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IBinder.class, IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type.isInstance(proxy) ? proxy : type == boolean.class ? Boolean.FALSE
                            : type == int.class ? Integer.valueOf(0) : null;
                });
        Bundle extras = new Bundle();
        // Stored under the extra key that getMediaProjection reads the projection binder from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) projection);
        return new Intent().putExtras(extras);
    }

    /** Waits for the condition, with the loop thread asleep between passes. */
    void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(5);
        } while (!condition.getAsBoolean() || activity.thread1.getState() != Thread.State.TIMED_WAITING);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs every main looper task due now, including view changes that the loop thread posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        // Moves the uptime clock that MyCommon1 reads and runs tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent last(Supplier<Intent> next) {
        Intent last = null;
        // Drains the queue, so it returns null when nothing new was started and the next call sees
        // only newer intents.
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            last = intent;
        }
        return last;
    }

    Intent lastService() {
        return last(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService);
    }

    Intent lastActivity() {
        return last(shadowOf(activity)::getNextStartedActivity);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String str(int id) {
        return activity.getString(id);
    }

    String full() {
        // 20000 ms is the full countdown, formatted as the timer text shows it.
        return activity.dataFormat.format(20000L);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int textColor(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    int background(int id) {
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    ViewGroup.MarginLayoutParams margins(int id) {
        return (ViewGroup.MarginLayoutParams) view(id).getLayoutParams();
    }

    int px(int dimenId) {
        // getDimension returns a float; truncating it to int matches the int margins it is
        // compared with.
        return (int) activity.getResources().getDimension(dimenId);
    }

    int color(int colorId) {
        return activity.getResources().getColor(colorId);
    }

    void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            view(id).performClick();
            // waitFor with a true condition still waits for the main looper to drain and the loop
            // thread to pause.
            waitFor(() -> true);
        }
    }

    /** Stands in for the device's media provider, which Robolectric lacks: video names, each with a file. */
    public static class Media extends ContentProvider {
        /**
         * A name's index is its row id and its Uri id.
         */
        final List<String> names = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
            // The first insert gets id 0, the next 1, and so on.
            return ContentUris.withAppendedId(uri, names.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, filled as id then name; selection and sort
            // order are ignored, so rows come in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 0; id < names.size(); id++) {
                cursor.addRow(new Object[]{id, names.get(id)});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each name maps to a file in the cache directory, so the recorder's descriptor opens
            // a real file.
            File file = new File(getContext().getCacheDir(), names.get((int) ContentUris.parseId(uri)));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
