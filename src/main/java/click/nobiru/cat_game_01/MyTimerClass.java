package click.nobiru.cat_game_01;

/**
 * A countdown of maxTime ms. startStopFlg is true while it is stopped; MyCommon1.downTimer1 starts
 * it from startTime and clears the flag.
 */
class MyTimerClass {
    long maxTime = 0;
    boolean startStopFlg = true;
    long startTime = 0;
}
