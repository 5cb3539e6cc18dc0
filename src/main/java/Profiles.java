import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ProfileStore {
    public static String[] names;
    public static String[] descriptions;
    public static int[] levels;
    public static int[] speeds;
    public static int[] distances;
    public static int[] times;
    public static int[] hits;
    public static int[] misses;
    public static int[] limits;
    public static int[] averages;
    public static int[] bests;
    public static int[] bonuses;
    public static int[] counters;
    public static int[] flags;
    public static int currentIndex;
    public static DialogScreen dialog;

    /**
     * A missing or unreadable file leaves the arrays as they were, so defaults from the static
     * block or initSlot stay in place.
     */
    public static void load() {
        try {
            byte[] data = Globals.readFile(Globals.strings[122] + "profiles");
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream reader;
            readProfiles(reader = new DataInputStream(byteIn));
            reader.close();
            byteIn.close();
        } catch (Exception ex) {
        }
    }

    /**
     * The file is written before the streams are closed, and any failure is swallowed, so a failed
     * save leaves no sign to the caller.
     */
    public static void save() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream writer;
            writeProfiles(writer = new DataOutputStream(byteOut));
            Globals.writeFile(Globals.strings[122] + "profiles", byteOut.toByteArray());
            writer.close();
            byteOut.close();
        } catch (Exception ex) {
        }
    }

    /**
     * A truncated or empty record stops reading partway; slots already read keep new values and
     * the rest keep old ones.
     */
    private static void readProfiles(DataInputStream stream) {
        try {
            // The record starts with the selected slot index, then three fixed-size slot blocks;
            // the order must match writeProfiles exactly or every later field shifts.
            currentIndex = stream.readInt();
            // Counters are neither read nor written, so they survive only in memory and keep
            // whatever value they had before load.
            for (int i = 0; i < 3; i++) {
                names[i] = stream.readUTF();
                descriptions[i] = stream.readUTF();
                levels[i] = stream.readInt();
                speeds[i] = stream.readInt();
                distances[i] = stream.readInt();
                times[i] = stream.readInt();
                hits[i] = stream.readInt();
                misses[i] = stream.readInt();
                limits[i] = stream.readInt();
                averages[i] = stream.readInt();
                bests[i] = stream.readInt();
                bonuses[i] = stream.readInt();
                flags[i] = stream.readInt();
            }
        } catch (Exception ex) {
        }
    }

    private static void writeProfile(int slot, DataOutputStream stream) {
        try {
            stream.writeUTF(names[slot]);
            stream.writeUTF(descriptions[slot]);
            stream.writeInt(levels[slot]);
            stream.writeInt(speeds[slot]);
            stream.writeInt(distances[slot]);
            stream.writeInt(times[slot]);
            stream.writeInt(hits[slot]);
            stream.writeInt(misses[slot]);
            stream.writeInt(limits[slot]);
            // the average is recomputed from distance and level before it is stored
            if (levels[slot] != 0) {
                averages[slot] = distances[slot] / levels[slot];
            }
            stream.writeInt(averages[slot]);
            stream.writeInt(bests[slot]);
            stream.writeInt(bonuses[slot]);
            stream.writeInt(flags[slot]);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the selected index followed by slots 0 to 2, the layout readProfiles expects.
     */
    private static void writeProfiles(DataOutputStream stream) {
        try {
            stream.writeInt(currentIndex);
            for (int i = 0; i < 3; i++) {
                writeProfile(i, stream);
            }
        } catch (Exception ex) {
        }
    }

    static {
        names = new String[3];
        descriptions = new String[3];
        levels = new int[3];
        speeds = new int[3];
        distances = new int[3];
        times = new int[3];
        hits = new int[3];
        misses = new int[3];
        limits = new int[3];
        averages = new int[3];
        bests = new int[3];
        bonuses = new int[3];
        counters = new int[3];
        flags = new int[3];
        currentIndex = 0;
    }

    public static String getCurrentName() {
        return names[currentIndex];
    }

    public static void resetAll() {
        currentIndex = 0;
        for (int i = 0; i < 3; i++) {
            initSlot(i);
        }
    }

    /**
     * Also selects the slot as current as a side effect; resetAll therefore ends with slot 2
     * selected despite first setting index 0.
     */
    public static void initSlot(int slot) {
        ProfileStore.currentIndex = slot;
        // The log uses the name before it is overwritten, so it shows the old name.
        Globals.log(Globals.strings[122] + "save" + getCurrentName());
        names[ProfileStore.currentIndex] = Globals.strings[192];
        descriptions[ProfileStore.currentIndex] = "";
        levels[ProfileStore.currentIndex] = 0;
        speeds[ProfileStore.currentIndex] = 0;
        distances[ProfileStore.currentIndex] = 0;
        hits[ProfileStore.currentIndex] = 0;
        misses[ProfileStore.currentIndex] = 0;
        averages[ProfileStore.currentIndex] = 0;
        bonuses[ProfileStore.currentIndex] = 0;
        // Limits start at 1000 while every other number starts at zero; flags and counters besides
        // are not all reset here, flags keep their value.
        limits[ProfileStore.currentIndex] = 1000;
        bests[ProfileStore.currentIndex] = 0;
        counters[ProfileStore.currentIndex] = 0;
        times[ProfileStore.currentIndex] = 0;
    }

    /**
     * The title comes from the slot argument but every figure shown comes from currentIndex, so
     * both must point at the same slot.
     */
    public static void showSlotDialog(int slot, DialogScreen screen) {
        dialog = new DialogScreen(Main.game.display);
        String text = Globals.strings[207] + "\n" + levels[currentIndex] + "\n" + Globals.strings[208] + "\n" + speeds[currentIndex]
                + "\n" + Globals.strings[209] + "\n" + Globals.strings[47] + distances[currentIndex] + "\n" + Globals.strings[211]
                + "\n" + hits[currentIndex] + "\n" + Globals.strings[212] + "\n" + misses[currentIndex] + "\n" + Globals.strings[213]
                + "\n" + limits[currentIndex] + " " + (limits[currentIndex] == 1 ? Globals.strings[228] : Globals.strings[229])
                + "\n" + Globals.strings[214] + "\n" + Globals.strings[47] + averages[currentIndex] + "\n" + Globals.strings[216] + "\n"
                + bonuses[currentIndex];
        dialog.setup(names[slot], text, Globals.dialogIcon);
        dialog.setCommand((byte) 0, false);
        dialog.setListener(screen, Main.game.display);
        Globals.showDialog(dialog);
    }
}
