/*
 * Holds each button's view id, index and color index; reStartInit resets the color index.
 */
package click.nobiru.cat_game_01;

class MyColor {
    int myViewId = 0;
    int myNum = 0;
    int currentColor = 0;
}
