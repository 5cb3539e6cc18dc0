/**
 * Builds a 2240-entry int table with its first two entries set, then preloads two resources by id
 * and clears pending key input, all from the constructor.
 */
public final class Preloader {

    private int[] table;
    private int mode;

    public Preloader(Utils utils) {
        init();
    }

    private void init() {

        table = new int[2240];
        mode = 2;

        final int BONUS_CARD = 16;
        final int BONUS_DEFAULT = 8;

        table[0 + 1] = BONUS_CARD; // assign
        table[0 + 0] = BONUS_DEFAULT; // assign

        load();
        Utils.clearKeys();
    }

    /**
     * Preloads resources 32 and 35.
     */
    private void load() {
        ResourceLoader.loadById(32);
        ResourceLoader.loadById(35);
    }
}
