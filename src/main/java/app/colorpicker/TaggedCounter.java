package app.colorpicker;

/**
 * Pairs a name with a tag. color starts at zero and only callers change it.
 */
public final class TaggedCounter {
    public final String name;
    public int color;
    public final String tag;

    public TaggedCounter(String str, String str2) {
        this.name = str;
        this.color = 0;
        this.tag = str2;
    }
}
