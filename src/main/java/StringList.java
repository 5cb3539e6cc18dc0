/**
 * Holds an array of strings with an editable current index and a selected value; next and previous
 * link lists together; the title is not stored.
 */
public final class StringList
{
  public StringList next;
  public StringList previous;
  public String[] items;
  public int index;
  public int selected;

  public StringList(String title, String[] items, int selected)
  {
    this.items = items;
    this.selected = selected;
  }

  public final int size() {
    return this.items.length;
  }

  public final void setCurrentItem(String item) {
    this.items[this.index] = item;
  }
}
