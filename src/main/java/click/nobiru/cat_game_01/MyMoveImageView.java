package click.nobiru.cat_game_01;

/**
 * An ImageView placed by its top and right margins. moveCnt counts steps; for the punch,
 * moveCntTate is its row and moveCntYoko its column.
 */
class MyMoveImageView {
    int imageViewId = 0;
    int top = 0;
    int right = 0;
    int moveCnt = 0;
    int moveCntTate = 0;
    int moveCntYoko = 0;
}
