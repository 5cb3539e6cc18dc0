/*
 * Keeps statistics for three player slots in parallel static arrays indexed by slot, with current
 * naming the selected one. save writes current and then each slot through a DataOutputStream into
 * one record, and load reads it back through readProfiles, so both sides must list the fields in
 * the same order. streak is neither written nor read, so it starts at zero each run. reset clears
 * one slot and deletes that slot's saved game, and showStats lays the current slot's figures out
 * in a dialog. Exceptions during loading and saving are caught and dropped.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Profiles {
    public static String[] names;
    public static String[] descriptions;
    public static int[] gamesPlayed;
    public static int[] wins;
    public static int[] totalWinnings;
    public static int[] totalTime;
    public static int[] bestScore;
    public static int[] moneyLost;
    public static int[] bestAverageTime;
    public static int[] averages;
    public static int[] bestFastest;
    public static int[] bestStreak;
    public static int[] streak;
    public static int[] totalScore;
    public static int current;
    public static DialogScreen dialog;

    /**
     * A missing or unreadable file leaves the arrays as they were, so defaults from the static
     * block or reset stay in place.
     */
    public static void load() {
        try {
            // The record key is Utils.strings[122] followed by "profiles", the same key that save
            // writes to.
            byte[] data = Utils.readRecord(Utils.strings[122] + "profiles");
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream reader;
            // Bytes are read in the order writeProfiles writes them: current as an int, then for
            // each slot two UTF strings and eleven ints.
            readProfiles(reader = new DataInputStream(byteIn));
            reader.close();
            byteIn.close();
        } catch (Exception ex) {
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream writer;
            writeProfiles(writer = new DataOutputStream(byteOut));
            // writeProfiles catches its own errors, so if writing fails part way the bytes already
            // in the buffer are still stored.
            Utils.writeRecord(Utils.strings[122] + "profiles", byteOut.toByteArray());
            writer.close();
            byteOut.close();
        } catch (Exception ex) {
        }
    }

    /**
     * A read that fails part way ends the loop: slots read before the failure keep their new
     * values and the rest keep their old ones.
     */
    private static void readProfiles(DataInputStream stream) {
        try {
            current = stream.readInt();
            for (int i = 0; i < 3; i++) {
                names[i] = stream.readUTF();
                descriptions[i] = stream.readUTF();
                gamesPlayed[i] = stream.readInt();
                wins[i] = stream.readInt();
                totalWinnings[i] = stream.readInt();
                totalTime[i] = stream.readInt();
                bestScore[i] = stream.readInt();
                moneyLost[i] = stream.readInt();
                bestAverageTime[i] = stream.readInt();
                averages[i] = stream.readInt();
                bestFastest[i] = stream.readInt();
                bestStreak[i] = stream.readInt();
                totalScore[i] = stream.readInt();
            }
        } catch (Exception ex) {
        }
    }

    private static void writeProfile(int slot, DataOutputStream stream) {
        try {
            stream.writeUTF(names[slot]);
            stream.writeUTF(descriptions[slot]);
            stream.writeInt(gamesPlayed[slot]);
            stream.writeInt(wins[slot]);
            stream.writeInt(totalWinnings[slot]);
            stream.writeInt(totalTime[slot]);
            stream.writeInt(bestScore[slot]);
            stream.writeInt(moneyLost[slot]);
            stream.writeInt(bestAverageTime[slot]);
            // the average is recomputed from total winnings and games played before it is stored
            if (gamesPlayed[slot] != 0) {
                averages[slot] = totalWinnings[slot] / gamesPlayed[slot];
            }
            stream.writeInt(averages[slot]);
            stream.writeInt(bestFastest[slot]);
            stream.writeInt(bestStreak[slot]);
            stream.writeInt(totalScore[slot]);
        } catch (Exception ex) {
        }
    }

    private static void writeProfiles(DataOutputStream stream) {
        try {
            // current goes first so readProfiles can restore it before the slot data.
            stream.writeInt(current);
            for (int i = 0; i < 3; i++) {
                writeProfile(i, stream);
            }
        } catch (Exception ex) {
        }
    }

    static {
        // Each array holds one entry per slot, three in all; names and descriptions start as null
        // and numbers as zero until load or reset fills them.
        names = new String[3];
        descriptions = new String[3];
        gamesPlayed = new int[3];
        wins = new int[3];
        totalWinnings = new int[3];
        totalTime = new int[3];
        bestScore = new int[3];
        moneyLost = new int[3];
        bestAverageTime = new int[3];
        averages = new int[3];
        bestFastest = new int[3];
        bestStreak = new int[3];
        streak = new int[3];
        totalScore = new int[3];
        current = 0;
    }

    public static String currentName() {
        return names[current];
    }

    /**
     * Clears slots 0, 1 and 2 in turn, so each of them also loses its saved game record.
     */
    public static void resetAll() {
        for (int i = 0; i < 3; i++) {
            reset(i);
        }
        current = 0;
    }

    /**
     * Also selects the slot as current as a side effect; resetAll sets index 0 again after its loop.
     */
    public static void reset(int slot) {
        current = slot;
        // The save record is deleted under the slot's old name, with key Utils.strings[122] +
        // "save" + name, so this must run before the name is replaced below.
        Utils.deleteRecord(Utils.strings[122] + "save" + currentName());
        // Every cleared slot gets the same default name, Utils.strings[192].
        names[current] = Utils.strings[192];
        descriptions[current] = "";
        gamesPlayed[current] = 0;
        wins[current] = 0;
        totalWinnings[current] = 0;
        bestScore[current] = 0;
        moneyLost[current] = 0;
        averages[current] = 0;
        bestStreak[current] = 0;
        // bestAverageTime starts at 1000 while every other number starts at zero; totalScore is not
        // reset here and keeps its value.
        bestAverageTime[current] = 1000;
        bestFastest[current] = 0;
        streak[current] = 0;
        totalTime[current] = 0;
    }

    /**
     * The title comes from the slot argument but every figure shown comes from current, so
     * both must point at the same slot.
     */
    public static void showStats(int slot, DialogScreen screen) {
        // Each call builds a new dialog and replaces the one kept in the static field.
        dialog = new DialogScreen(Main.instance.canvas);
        // Each label and its value sit on separate lines, and money figures get Utils.strings[47]
        // in front. bestAverageTime takes strings[228] when it is exactly 1 and strings[229]
        // otherwise, so a freshly reset slot shows 1000 followed by strings[229].
        String text = Utils.strings[207] + "\n" + gamesPlayed[current] + "\n" + Utils.strings[208] + "\n" + wins[current]
                + "\n" + Utils.strings[209] + "\n" + Utils.strings[47] + totalWinnings[current] + "\n" + Utils.strings[211]
                + "\n" + bestScore[current] + "\n" + Utils.strings[212] + "\n" + moneyLost[current] + "\n" + Utils.strings[213]
                + "\n" + bestAverageTime[current] + " " + (bestAverageTime[current] == 1 ? Utils.strings[228] : Utils.strings[229])
                + "\n" + Utils.strings[214] + "\n" + Utils.strings[47] + averages[current] + "\n" + Utils.strings[216] + "\n"
                + bestStreak[current];
        dialog.setMessage(names[slot], text, Utils.game);
        dialog.setSoftKey((byte) 0, false);
        dialog.setParent(screen, Main.instance.canvas);
        Utils.show(dialog);
    }
}
