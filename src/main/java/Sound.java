import com.samsung.util.AudioClip;

/**
 * Sound effects on the Samsung AudioClip API. Only one clip plays at a time.
 */
public final class Sound {

    /**
     * sound objects
     */
    private static AudioClip[] clips;
    private static AudioClip current;

    /**
     * resources sfx.txt indexes
     */
    private static int[] resourceIds = new int[]{7, 0, 1, 6, 4, 2, 3, 5, 8, -1,
        -1, -1};

    /**
     * sounds loop flags for this platform
     */
    private static boolean[] loop = new boolean[]{true, true, true, false,
        false, false, false, false, false, false, false, false};

    /**
     * code sfx table indexes, compaction index remap table
     */
    private static int[] indexMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, -1, -1, -1};

    public static void init() {

        // A clip that fails to load stays null; play then hits a null clip and the exception is
        // swallowed.
        clips = new AudioClip[resourceIds.length];

        for (int i = 0; i < clips.length; i++) {

            try {
                final byte[] rawData = ResourceLoader.loadById(resourceIds[i]);
                clips[i] = new AudioClip(1, rawData, 0, rawData.length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays effect if sfx is on.
     */
    public static void play(int id) {

        // map code index to clip index
        id = indexMap[id];

        if (id == -1) {
            return;
        }

        // remember looping clip for restart
        Utils.loopingSound = (loop[id] ? id : -1);

        // do nothing if turned off
        if (!Utils.soundEnabled) {
            return;
        }

        if (Utils.muted) {
            return;
        }

        try {

            // try start clip
            stop(); // stop current if running another
            current = clips[id];
            // Looping clips pass 0, which the code uses for looping; others play once.
            current.play(loop[id] ? 0 : 1, 5);

        } catch (Exception e) {
        } // ignore
    }

    public static void stop() {

        try {
            if (current != null) {
                current.stop();
                current = null;
            }

        } catch (Exception e) {
        } // ignore
    }

    /**
     * Restarts background clip if it have been stopped - workaround
     *
     * @return false if restarting was unsuccessful.
     */
    public static boolean ensureStarted() {

        // check if clip went down somehow and restart if so
        final int pending = Utils.loopingSound;

        // do not attempt to restart empty effects or if effects are disabled
        if (Utils.soundEnabled && pending != -1) {
            if (!isPlaying()) {
                Sound.play(pending);
                return isPlaying();
            }
        }

        return true;
    }

    /**
     * Checks if clip is playing. It supports only one clip to play.
     */
    private static boolean isPlaying() {

        if (current != null) {
            return true;
        }
        return false;
    }
}
