package click.nobiru.cat_game_01;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View and timing helpers for MainActivity. The loop thread calls the view methods, so each posts
 * its change to the given Handler of the main thread.
 */
class MyCommon1 {

    private final MainActivity activity;

    MyCommon1(MainActivity activity) {
        this.activity = activity;
    }

    public void setTextView(final String text, final int id, Handler handler) {
        handler.post(() -> ((TextView) activity.findViewById(id)).setText(text));
    }

    public void setTextViewColor(final int id, final int color, Handler handler) {
        handler.post(() -> ((TextView) activity.findViewById(id)).setTextColor(color));
    }

    public void setViewColor(final int id, final int color, Handler handler) {
        handler.post(() -> activity.findViewById(id).setBackgroundColor(color));
    }

    public void textViewSetVisibility(final int id, boolean visible, Handler handler) {
        handler.post(() -> activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE));
    }

    public void buttonSetVisibility(int id, boolean visible, Handler handler) {
        textViewSetVisibility(id, visible, handler);
    }

    public void imageViewSetVisibility(int id, boolean visible, Handler handler) {
        textViewSetVisibility(id, visible, handler);
    }

    /** Places the view at the image's top and right margins as they are now. */
    public void moveImageView(MyMoveImageView image, Handler handler) {
        final int id = image.imageViewId;
        final int top = image.top;
        final int right = image.right;
        handler.post(() -> {
            View view = activity.findViewById(id);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = top;
            params.rightMargin = right;
            view.setLayoutParams(params);
        });
    }

    /** Starts the wait on the first call, and sets sleepEnd once sleepTime ms have passed. */
    public void sleepFlgStart(MySleep sleep) {
        long now = SystemClock.uptimeMillis();
        if (sleep.startTime < 0) {
            sleep.startTime = now;
        }
        if (now - sleep.startTime >= sleep.sleepTime) {
            sleep.sleepEnd = true;
        }
    }

    /** Starts a new wait from now. */
    public void sleepFlgReStart(MySleep sleep) {
        sleep.startTime = SystemClock.uptimeMillis();
        sleep.sleepEnd = false;
    }

    /**
     * Starts the countdown when startStopFlg is true and shows the time in textId. countUp shows the
     * time passed instead of the time left; stopPlay ends play (fnc1) when time is up.
     */
    public void downTimer1(MyTimerClass timer, MyFlg flg, int textId, boolean countUp, boolean stopPlay,
                           Handler handler) {
        long now = SystemClock.uptimeMillis();
        if (timer.startStopFlg) {
            timer.startTime = now;
            timer.startStopFlg = false;
        }
        long passed = Math.min(now - timer.startTime, timer.maxTime);
        setTextView(activity.dataFormat.format(countUp ? passed : timer.maxTime - passed), textId, handler);

        if (passed >= timer.maxTime) {
            timer.startStopFlg = true;
            if (stopPlay) {
                flg.fnc1 = false;
            }
        }
    }
}
