/*
 * Runs a three-stage timed tap game and controls a screen recording service. Each of four buttons
 * moves its character one step toward a goal. A loop thread ticks every 10 ms and steps a punch
 * across a row and column grid, and any character it lands on goes back to the start. MyFlg fields
 * steer each tick: fnc1 runs a game pass, fnc2 waits out the stage-clear pause, and clerOrOver
 * stops a clear from also showing game over. Recording starts and stops through intents to
 * ScreenRecorderService, and its status broadcast updates the record button.
 */
package click.nobiru.cat_game_01;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import click.nobiru.mycommon.Lisnner.MyAd;
import click.nobiru.mycommon.MyAdThead;
import click.nobiru.mycommon.MyConstant;
import click.nobiru.mycommon.MyCreateView;
import click.nobiru.mycommon.MyCreateViewList;
import click.nobiru.mycommon.MyListiner;
import click.nobiru.mycommon.MyMessage;
import click.nobiru.mycommon.MyPermission;
import click.nobiru.v_lib_01.service.ScreenRecorderService;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;

    //mp4投稿　変数
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;
    //録画中か
    boolean recodeing = false;

    MyPermission myPermission = new MyPermission(this, this);


    Handler handler = new Handler();

    MyRand myRand = new MyRand();

    public SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss:SS", Locale.JAPAN);

    MyCommon1 myCommon1 = new MyCommon1(this);
    MyTimerClass myTimer1 = new MyTimerClass();
    MyFlg myFlg = new MyFlg();
    /**
     * Only one loop thread is expected at a time; onDestroy interrupts it, and cmOnClickBackButton
     * starts a new one only if this one has died.
     */
    Thread thread1;

    /**
     * Initial punch interval in ms, restored by onClickBStart; each stage clear takes 300 off, so
     * the stages run at 800, 500 and 200.
     */
    long sleepTime = 800;
    MySleep mySleepPanch = new MySleep();
    MySleep mySleepStageCler = new MySleep();

    int oneMoveWidth;
    /**
     * Sizes the character, color and view arrays, but setViewId assigns view ids for indexes 0 to
     * 3 by hand, so this count must match those lines.
     */
    int caraNum = 4;
    /**
     * Steps a character needs to score; rightPosition has caraMaxSteps-1 = 3 punch columns, and a
     * full punch cycle is (4-1)*4 = 12 moves.
     */
    int caraMaxSteps = 4;

    /**
     * Points needed to clear a stage; fncGameClear compares with >=, and reStartInit sets point
     * back to 0 for the next stage.
     */
    int maxPoint = 10;


    MyMoveImageView[] myMoveCara = new MyMoveImageView[caraNum];
    MyMoveImageView myMovePanch1 = new MyMoveImageView();
    MyMoveImageView myMovePanch2 = new MyMoveImageView();

    MyColor[] myColor = new MyColor[caraNum];

    ColorData colorData = new ColorData();

    int point = 0;
    /**
     * One-based stage number; reStart uses it as dispColor[stageCnt - 1], so it must stay between
     * 1 and stageMax.
     */
    int stageCnt = 1;
    int stageMax = 3;

    //ステージ数分
    int[] dispColor = new int[stageMax];


    /**
     * Right margins of the three punch columns, indexed by myMovePanch1.moveCntYoko, which
     * movePanch keeps in 0..2.
     */
    int [] rightPosition = new int [caraMaxSteps-1];

    TextView textTimer1;
    Button buttonStart, buttonStop;

    AdView mAdmobView;
    AdLayout amazonnAdView;


    String[] koukokuMsg = {"admob: ", "amazon: ", "amazon_test: "};
    int selectAd = 0;

    Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request and the ini file name come first, so both are in place before the
        // layout, the ad thread and the loop thread start.
        super.onCreate(savedInstanceState);
        myPermission.requestPermission(MyPermission.PERMISSIONS, myPermission.permissionRequestCode);
        MyConstant.FILE_INI = getResources().getString(R.string.file_ini);

        myInit();
        startThread();
    }


    public void myInit(){
        // The layout must be set before setViewId, because findViewById returns views only from
        // the current content view; cmOnClickBackButton calls this again to rebuild the screen.
        setContentView(R.layout.activity_main);

        setViewId();

        myAdInit();
    }

    /**
     * The static MyAdThead settings are written before the thread object is built and started, and
     * every call (onCreate, start, stop) builds and starts a new MyAdThead.
     */
    public void myAdInit(){
        mHandler = new Handler();
        selectAd = MyAd.SELECT_ADMOB;
        MyAdThead.ad_loop_max_num = 1;


        MyAdThead.adSelect = selectAd;
        MyAdThead.ADMOB_R_ID = R.id.cmAdmobView;
        MyAdThead.ADMOB_TEST_R_ID = R.id.cmAdmobViewTest;
        MyAdThead.AMAZONN_AD_R_ID = R.id.cmAmazonnView;
        MyAdThead myAdThead = new MyAdThead(this, mHandler);
        myAdThead.startAdThread();
    }



    public void setViewId() {
        textTimer1 = findViewById(R.id.textTimer1);
        buttonStart = findViewById(R.id.buttonStart);
        buttonStop = findViewById(R.id.buttonStop);

        // The helper objects must exist before the assignments below write their ids, so this loop
        // has to run first.
        for (int i = 0; i < caraNum; i++) {
            myColor[i] = new MyColor();
            myColor[i].myNum = i;
            myMoveCara[i] = new MyMoveImageView();
        }

        myMovePanch1.imageViewId = R.id.ivPanch1;
        myMovePanch2.imageViewId = R.id.ivPanch2;


        myColor[0].myViewId = R.id.buttonGo1;
        myColor[1].myViewId = R.id.buttonGo2;
        myColor[2].myViewId = R.id.buttonGo3;
        myColor[3].myViewId = R.id.buttonGo4;

        //カーソルの数
        colorData.trgetNum = caraNum;

        mySleepPanch.sleepTime = sleepTime;
        mySleepStageCler.sleepTime = 1000;

        Resources res = getResources();

        colorData.color[0] = res.getColor(R.color.colCmBlue3);
        colorData.color[1] = res.getColor(R.color.colCmYellow3);
        colorData.color[2] = res.getColor(R.color.colCmRed3);


        //背景色、ステージ数分
        dispColor[0] = Color.TRANSPARENT;
        // There is one background color per stage, indexed by stageCnt - 1; stage 1 keeps the view
        // transparent.
        dispColor[1] = res.getColor(R.color.colCmStage1);
        dispColor[2] = res.getColor(R.color.colCmStage2);


        // The same dimension also serves as the fixed base offset in moveCaraParts1, so a
        // character's margin is (moveCnt + 1) times this width.
        oneMoveWidth = (int) res.getDimension(R.dimen.maginCara1);

        myMoveCara[0].imageViewId = R.id.ivCara1;
        myMoveCara[1].imageViewId = R.id.ivCara2;
        myMoveCara[2].imageViewId = R.id.ivCara3;
        myMoveCara[3].imageViewId = R.id.ivCara4;
        myMoveCara[0].top = (int) res.getDimension(R.dimen.maginTop1);
        myMoveCara[1].top = (int) res.getDimension(R.dimen.maginTop2);
        myMoveCara[2].top = (int) res.getDimension(R.dimen.maginTop3);
        myMoveCara[3].top = (int) res.getDimension(R.dimen.maginTop4);

        rightPosition[0] = (int) res.getDimension(R.dimen.maginRight1);
        rightPosition[1] = (int) res.getDimension(R.dimen.maginRight2);
        rightPosition[2] = (int) res.getDimension(R.dimen.maginRight3);
    }


    /**
     * The loop thread runs until onDestroy interrupts it.
     */
    public void startThread() {
        // スレッド
        // スレッド実行
        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {

                // The interrupt flag set by onDestroy, or kept by mySleep, is checked once per
                // pass, so a pass that has begun always finishes.
                while (!Thread.currentThread().isInterrupted()) {
                    // The 10 ms tick is the resolution of every MySleep wait checked below: the
                    // punch interval and the stage-clear pause.
                    mySleep(10);

                    if (myFlg.fnc1) {
                        syori1();
                    }

                    if (myFlg.fnc2) {
                        dispStageCler2(mySleepStageCler, myFlg);
                    }

                }//loop
            }
        });
        thread1.start();
    }

    /**
     * fncGameClear runs first, so a clear scored since the last pass stops fnc1 and sets
     * clerOrOver to -1 before fncGameOver looks at them. A clear therefore never also shows the
     * game-over screen.
     */
    public void syori1() {

        fncGameClear(myFlg);

        myCommon1.downTimer1(myTimer1, myFlg, R.id.textTimer1, false, true, handler);

        //パンチの動き
        controlPanchMove(mySleepPanch);

        //あたり判定
        fncAtari();

        //ゲームオーバー
        fncGameOver(myFlg);

    }


    /**
     * Synchronized with moveCara and reStartInit, so tap moves, restarts and hit checks never
     * interleave. A hit needs the punch in row i and the character in column moveCntYoko + 1. For
     * example, with the punch at row 2 and moveCntYoko 1, character 2 is sent back only if its
     * moveCnt is 2. A finished character (moveCnt 4) is never hit, because moveCntYoko + 1 is at
     * most 3.
     */
    public synchronized void fncAtari() {

        for(int i=0;i<caraNum;i++){
            //当り判定
            if (i == myMovePanch1.moveCntTate && myMoveCara[i].moveCnt == myMovePanch1.moveCntYoko + 1) {
                myMoveCara[i].moveCnt = 0;
                moveCaraParts1(i);
            }
        }
    }

    /**
     * The stage counter goes up as soon as point reaches maxPoint, and both branches set
     * clerOrOver to -1 so fncGameOver stays quiet in the same pass.
     */
    public void fncGameClear(MyFlg myFlg) {

        if (point >= maxPoint) {

            stageCnt = stageCnt + 1;

            //ラスト
            if (stageCnt > stageMax) {

                dispStageClear(getString(R.string.game_clear));

                Resources res = getResources();
                // This must follow dispStageClear, which sets the text to yellow; here the final
                // clear switches it to the primary color.
                myCommon1.setTextViewColor(R.id.textGameOver, res.getColor(R.color.colorPrimary), handler);

                myFlg.clerOrOver = -1;
                myFlg.fnc1 = false;
                myFlg.fnc2 = false;

                // Keeps stageCnt at stageMax (3), so a later reStart still reads dispColor[2] and
                // shows level 3 instead of going out of range.
                stageCnt = stageCnt - 1;
            } else {
                //ステージクリア
                myFlg.fnc2 = true;

                //次のパンチのスピードを上げる
                mySleepPanch.sleepTime = mySleepPanch.sleepTime - 300;
                myFlg.fnc1 = false;

                myFlg.clerOrOver = -1;

                dispStageClear(getString(R.string.stage_clear));
                // Restarts the 1000 ms pause that dispStageCler2 polls while fnc2 is set.
                myCommon1.sleepFlgReStart(mySleepStageCler);
            }
        }
    }

    /**
     * Polled every tick while fnc2 is set. Once the stage-clear pause has passed, it resets the
     * pause, clears fnc2 and calls reStart, which starts the next stage at the faster punch speed.
     */
    public void dispStageCler2(MySleep mySleepStageCler, MyFlg myFlg) {
        //sleepされているなら
        myCommon1.sleepFlgStart(mySleepStageCler);

        if (mySleepStageCler.sleepEnd) {

            myCommon1.sleepFlgReStart(mySleepStageCler);
            // fnc2 is cleared on the current flag object before reStart replaces myFlg with a new
            // MyFlg.
            myFlg.fnc2 = false;

            reStart();
        }

    }

    //ゲームクリアの時
    public void dispStageClear(String dispString) {

        myCommon1.textViewSetVisibility(R.id.textGameOver, true, handler);

        //ステージクリア時の表示色
        Resources res = getResources();
        myCommon1.setTextViewColor(R.id.textGameOver, res.getColor(R.color.colCmYellow), handler);

        myCommon1.setTextView(dispString, R.id.textGameOver, handler);

    }


    /**
     * syori1 runs only while fnc1 is set, so this branch fires only when fnc1 was cleared during
     * that pass and clerOrOver is still 0.
     */
    public void fncGameOver(MyFlg myFlg) {
        //ゲームオーバー
        if (myFlg.fnc1 == false && myFlg.clerOrOver == 0) {

            myCommon1.buttonSetVisibility(R.id.buttonContinue, true, handler);
            myCommon1.textViewSetVisibility(R.id.textGameOver, true, handler);

            Resources res = getResources();
            myCommon1.setTextViewColor(R.id.textGameOver, res.getColor(R.color.colCmRed), handler);

            String gameOverMsg = getString(R.string.gameOver);

            myCommon1.setTextView(gameOverMsg, R.id.textGameOver, handler);
        }

    }


    /**
     * Taps on a finished character (moveCnt 4) are ignored. The step from 3 to 4 scores a point
     * and sends every other finished character back to 0. The redraw runs in both cases.
     */
    public synchronized void moveCara(int num) {

        if (myMoveCara[num].moveCnt < caraMaxSteps) {

            myMoveCara[num].moveCnt = myMoveCara[num].moveCnt + 1;

            if (myMoveCara[num].moveCnt >= caraMaxSteps) {

                //クリアした
                //誰かがクリアしたら、ポイントを+1
                point = point + 1;
                myCommon1.setTextView(Integer.toString(point), R.id.text_point, handler);

                //ねこのつめをクリアーさせる
                caraPositionCler(num);
            }

            moveCaraParts1(num);

        }
    }

    public void moveCaraParts1(int num) {
        // Worked case: with moveCnt 2 the right margin is 2*w + w = 3w, where w is the maginCara1
        // width; moveCnt 0 gives the start margin w.
        int rightMargin = myMoveCara[num].moveCnt * oneMoveWidth + (int) getResources().getDimension(R.dimen.maginCara1);
        myMoveCara[num].right = rightMargin;
        myCommon1.moveImageView(myMoveCara[num], handler);
    }

    /**
     * The punch moves only after its sleepTime wait reports sleepEnd, and the wait restarts right
     * away, so it moves once per interval however often the loop polls.
     */
    public void controlPanchMove(MySleep mySleepPanch) {
        myCommon1.sleepFlgStart(mySleepPanch);
        if (mySleepPanch.sleepEnd) {
            myCommon1.sleepFlgReStart(mySleepPanch);
            movePanch();
        }
    }

    public void movePanch() {

        // moveCnt counts through rows first: each group of caraNum moves sweeps rows 0 to 3, then
        // the column advances.
        myMovePanch1.moveCnt = myMovePanch1.moveCnt + 1;

        if ((myMovePanch1.moveCnt % caraNum) == 0) {
            myMovePanch1.moveCntYoko = myMovePanch1.moveCntYoko + 1;
        }

        // With 4 rows and 3 columns the cycle is 12 moves. At moveCnt 12 the column would become
        // 3, but both counters are reset to 0 here, before rightPosition is indexed.
        int maxnum = (caraMaxSteps - 1) * caraNum;

        if (myMovePanch1.moveCnt >= maxnum) {

            myMovePanch1.moveCnt = 0;

            myMovePanch1.moveCntYoko = 0;
        }

        myMovePanch1.moveCntTate = myMovePanch1.moveCnt % caraNum;
        myMovePanch1.top = myMoveCara[myMovePanch1.moveCntTate].top;

        // Traced: moves 1 to 3 use column 0 and rows 1 to 3; move 4 goes to column 1, row 0; move
        // 8 goes to column 2; move 12 wraps to column 0, row 0.
        myMovePanch1.right = rightPosition[myMovePanch1.moveCntYoko];
        myCommon1.moveImageView(myMovePanch1,handler);
    }


    /**
     * Only other characters at or past caraMaxSteps are reset; the one that just scored stays at
     * the goal until another character scores.
     */
    public void caraPositionCler(int num) {
        for (int i = 0; i < caraNum; i++) {
            if (num != i) {
                if (myMoveCara[i].moveCnt >= caraMaxSteps) {
                    myMoveCara[i].moveCnt = 0;
                    moveCaraParts1(i);
                }

            }
        }
    }

    public void onClickGo(View v) {
        // The button's tag must be a numeric string from 0 to caraNum-1; any other tag makes
        // parseInt or the array access throw.
        moveCara(Integer.parseInt(v.getTag().toString()));
    }

    public void dispGazou(View v, MyMoveImageView moveImageView) {
        myCommon1.imageViewSetVisibility(moveImageView.imageViewId, true, handler);
        myCommon1.moveImageView(moveImageView, handler);
    }


    /**
     * Synchronized with moveCara and fncAtari. Replacing myFlg with a new object drops the old fnc
     * and clerOrOver values, and the loop thread reads the new field on its next pass.
     */
    public synchronized void reStartInit() {
        point = 0;

        myFlg = new MyFlg();

        myCommon1.setTextView("0", R.id.text_point, handler);

        myMovePanch1 = new MyMoveImageView();
        myMovePanch1.imageViewId = R.id.ivPanch1;

        for (int i = 0; i < caraNum; i++) {
            myMoveCara[i].moveCnt = 0;
            // The color index and the position of every character are reset, and each one is
            // redrawn at the start margin.
            myColor[i].currentColor = 0;
            moveCaraParts1(i);
        }

        //ゲームオーバーのボタンを非表示
        myCommon1.buttonSetVisibility(R.id.buttonContinue, false, handler);
        // ゲームオーバーのテキストを非表示にする。
        myCommon1.textViewSetVisibility(R.id.textGameOver, false, handler);
    }


    /**
     * fnc1 is set last, after the timer and all counters are reset, so the loop never runs syori1
     * on a half-reset game.
     */
    public void reStart() {
        String targetStr = String.valueOf(stageCnt);
        myCommon1.setTextView(targetStr, R.id.text_level, handler);

        //背景色をかえる
        myCommon1.setViewColor(R.id.sv1, dispColor[stageCnt - 1], handler);

        timerInit();

        reStartInit();
        myFlg.fnc1 = true;
    }

    public void onClickBContinue(View v) {
        reStart();
    }

    public void onClickBStart(View v) {
        myAdInit();
        // A fresh start goes back to stage 1 and the initial punch speed, while Continue calls
        // reStart directly and keeps both.
        stageCnt = 1;


        mySleepPanch.sleepTime = sleepTime;

        reStart();
    }

    public void timerInit() {
        //timerの準備
        myTimer1.maxTime = 20 * 1000;
        myTimer1.startStopFlg = true;
    }

    public void onClickBStop(View v) {
        myAdInit();
        // fnc1 is cleared with clerOrOver left as it is, so a pass already running can reach the
        // game-over branch in fncGameOver.
        myTimer1.startStopFlg = true;
        myFlg.fnc1 = false;
    }

    public void onClickBClear(View v) {
        myFlg.fnc1 = false;
    }

    public void onClickOpenWebSite(View v) {
        String url = "https://game-site.example/";

        // URLからUriを作成
        Uri link = Uri.parse(url);

        // ACTION_VIEWでIntentを作成
        Intent intent = new Intent(Intent.ACTION_VIEW, link);

        // インテントがあるかのチェックをしない場合は、インテントの実行
        startActivity(intent);
    }

    /**
     * An interrupt is logged and kept, so the loop thread ends after this pass.
     */
    public void mySleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Log.v("loadFile", "error");
            // Thread.sleep clears the interrupt flag when it throws, so it is set again here for
            // the loop condition to see.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * onDestroy runs through finish() and checks again. stopProcessCheack queries the services each
     * time, so ACTION_STOP is sent only while the service is still listed.
     */
    public void onClickApEnd(View v) {
        stopProcessCheack();
        finish();
    }


    @Override
    protected void onResume() {

        super.onResume();//リジューム
        Log.v(TAG, "onResume:");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
        // Only broadcasts from this app are received. Registration happens on every resume and is
        // matched by unregisterReceiver in onPause.
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);

        //ScreenRecodeを押したプログラムをユーザーが選ぶのを終え
        //このプログラムで処理が返ってきた場合
        queryRecordingStatus();

    }


    @Override
    protected void onPause() {
        Log.v(TAG, "onPause:");
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // Recording is stopped before the loop thread is interrupted.
        stopProcessCheack();
        thread1.interrupt();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopProcessCheack();
    }

    public void myStartSrevice(Intent intent) {
        // From Android O, starting a service from the app needs startForegroundService; older
        // versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public void stopProcessCheack() {
        //サービスで起動しているかチェック
        if (cheackService() == true) {
            StopProcess();
        }
    }

    public void StopProcess() {
        // The flag and button are reset at once, without waiting for the service to confirm that
        // it stopped.
        recodeing = false;
        //ボタン表示変更　録画停止へ
        Button startStopButton = findViewById(R.id.startStopButton);
        startStopButton.setText(R.string.cm_start);
        startStopButton.setBackgroundResource(android.R.drawable.btn_default);


        // サービスの停止処理へ
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        myStartSrevice(intent);
    }


    public void onClickYoutubeUpButton(View v) {

        //録画停止
        stopProcessCheack();

        MyCreateView myCreateView = new MyCreateView(this);
        myCreateView.openWebsite2();
    }


    public void onClickDispFileButton(View v) {

        //ゲーム画面の場合
        if (myTimer1.startStopFlg == false) {
            myTimer1.startStopFlg = true;
            myFlg.fnc1 = false;
            myFlg.fnc2 = false;
        } else {
            stopProcessCheack();

            //アルバムから選択
            MyCreateViewList myCreateViewList = new MyCreateViewList(this);
            // On SDK levels from MyConstant.API_29_Q_MS up, videos are listed through MediaStore;
            // below that, they are read from the public Movies directory.
            if(Build.VERSION.SDK_INT >= MyConstant.API_29_Q_MS) {
                // 最新バージョンなら
                myCreateViewList.createVideoFileListByMediaStore1(R.layout.cm_file_layout, R.id.ll1,
                        R.id.videoView);
            } else {
                //旧バージョンなら
                myCreateViewList.createVideoFileList(R.layout.cm_file_layout, R.id.ll1,
                        R.id.videoView, Environment.DIRECTORY_MOVIES);
            }
        }

    }

    public void onClickTestButton(View v){

        MyListiner myListiner = new MyListiner(this);
        myListiner.addLine();
    }


    public void cmOnClickBackButton(View v){

        myInit();
        // myInit rebuilds the layout; a loop thread that is still running is reused rather than
        // started twice.
        if (!thread1.isAlive()) {
            startThread();
        }
    }



    // The service's status answer shows on the record button whether it runs.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's contents are ignored, and the button state comes from a new check of
            // the running services.
            startButtonTextCheack();
        }
    };

    //サービスで起動しているかチェックメソッド
    public boolean cheackService() {
        MyMessage myMessage = new MyMessage(this);
        // サービスが起動しているかどうか確認
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);

        // The recorder counts as running as soon as any running service's class name matches
        // ScreenRecorderService; otherwise false is returned.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {

            if (ScreenRecorderService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public void startButtonTextCheack() {
        // ボタンのインスタンスを取得
        Button startStopButton = findViewById(R.id.startStopButton);

        if (cheackService()) {
            //ボタン表示変更　録画停止へ
            startStopButton.setText(R.string.cm_stop);
            startStopButton.setBackgroundColor(getResources().getColor(R.color.colCmRed));
        } else {
            //ボタン表示変更　録画開始へ
            startStopButton.setText(R.string.cm_start);
            startStopButton.setBackgroundResource(android.R.drawable.btn_default);
        }
    }


    //録画スタートクリック
    public void onClickStartButton(View v) {
        recodeStart(v);
    }


    //パーミッション取得後の処理
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.v(TAG, "onActivityResult:resultCode=" + resultCode + ",data=" + data);

        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture request is handled here; other request codes go to the
        // superclass alone.
        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {

            // On refusal the recording flag and the button, already set to stop by recodeStart,
            // are put back.
            if (resultCode != RESULT_OK) {
                // MediaProjectionを取得できなければ録画できない
                Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                recodeing = false;
                startButtonTextCheack();
                return;
            }
            startScreenRecorder(resultCode, data);
        }
    }

    /**
     * Nothing happens until myPermission reports the permissions as granted. Starting only opens
     * the system capture dialog, and recording begins in onActivityResult. A press while recodeing
     * is true sends ACTION_STOP instead.
     */
    public void recodeStart(View v) {
        Button startStopButton = (Button) v;

        if (myPermission.requestPermission(MyPermission.PERMISSIONS, myPermission.permissionRequestCode) == true) {
            if (recodeing == false) {
                recodeing = true;

                //ボタン表示変更　録画停止へ
                startStopButton.setText(R.string.cm_stop);
                startStopButton.setBackgroundColor(getResources().getColor(R.color.colCmRed));


                // Alertは出さずいきなり画面キャプチャー確認画面へ
                // create a capture screen intent
                final MediaProjectionManager manager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
                final Intent captureIntent = manager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);

            } else if (recodeing == true) {
                recodeing = false;
                //ボタン表示変更　録画開始へ
                startStopButton.setText(R.string.cm_start);
                startStopButton.setBackgroundResource(android.R.drawable.btn_default);

                // 既に録画開始されているようなので停止要求を出す
                final Intent intent = new Intent(this, ScreenRecorderService.class);
                intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                myStartSrevice(intent);
            }
        }
    }


    // 録画中の処理-----------------------------------------------------------------------------------

    /**
     * 録画中かどうかを取得要求
     */
    private void queryRecordingStatus() {
        Log.v(TAG, "queryRecording:");
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
        myStartSrevice(intent);
    }

    /**
     * 録画を開始
     */
    private void startScreenRecorder(final int resultCode, final Intent data) {
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        // The capture consent extras are copied into the service intent, so the service receives
        // the projection grant together with the result code.
        intent.putExtras(data);
        myStartSrevice(intent);
    }

}
