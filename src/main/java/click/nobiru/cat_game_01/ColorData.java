/*
 * Holds a four-slot color table and target count that MainActivity fills during setup.
 */
package click.nobiru.cat_game_01;

class ColorData {
    int [] color = new int [4];
    int cycleCnt = 0;
    int trgetNum = 0;
}
