/**
 * Holds a title, exactly four entries and a size; the last constructor argument is accepted but
 * not stored.
 */
public final class Record {
    public String title;
    public String[] entries;
    public int width;
    public int height;

    public Record(final String title, final String entry0, final String entry1, final String entry2, final String entry3, final int width, final int height, final int extra) {
        this.entries = new String[4];
        this.title = title;
        this.entries[0] = entry0;
        this.entries[1] = entry1;
        this.entries[2] = entry2;
        this.entries[3] = entry3;
        this.width = width;
        this.height = height;
    }
}
