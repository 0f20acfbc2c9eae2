package click.nobiru.cat_game_01;

/**
 * Loop flags, read by the loop thread and set from the UI thread. fnc1 drives play, fnc2 the pause
 * after a stage clear, and clerOrOver is -1 once a clear has ended play (0 otherwise).
 */
class MyFlg {
    volatile boolean fnc1 = false;
    volatile boolean fnc2 = false;
    volatile int clerOrOver = 0;
}
