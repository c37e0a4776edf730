package app.markup;

/**
 * A listener that keeps its screen. Kind 25 holds the ThreadListActivity while its subject.txt
 * loads.
 */
public final class MarkupClickListener {
    public final int kind;
    public final Object target;

    public MarkupClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
