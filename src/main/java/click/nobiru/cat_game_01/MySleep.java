package click.nobiru.cat_game_01;

/**
 * A wait of sleepTime ms on the uptime clock, polled by MyCommon1.sleepFlgStart. startTime is -1
 * until the first poll starts the wait.
 */
class MySleep {
    long sleepTime = 0;
    boolean sleepEnd = false;
    long startTime = -1;
}
