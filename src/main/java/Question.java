/**
 * Holds a question's text, its four answers, the index of the right one and of the decoy that
 * 50:50 keeps; the last constructor argument, the level, is accepted but not stored.
 */
public final class Question {
    public String text;
    public String[] answers;
    public int answerIndex;
    public int decoyIndex;

    public Question(final String text, final String entry0, final String entry1, final String entry2, final String entry3, final int answerIndex, final int decoyIndex, final int extra) {
        this.answers = new String[4];
        this.text = text;
        this.answers[0] = entry0;
        this.answers[1] = entry1;
        this.answers[2] = entry2;
        this.answers[3] = entry3;
        this.answerIndex = answerIndex;
        this.decoyIndex = decoyIndex;
    }
}
