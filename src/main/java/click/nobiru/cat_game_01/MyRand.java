package click.nobiru.cat_game_01;

/**
 * Random source of the game; MainActivity only constructs it.
 */
class MyRand {
}
