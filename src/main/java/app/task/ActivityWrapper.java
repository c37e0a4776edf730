package app.task;

/**
 * An activity with a flag, handed to work that reports back to it. Kind 6 is a talk post of
 * PostActivity (flag: post anonymously); kind 2 is En2ch's "download updates now" (flag: the
 * shortcuts rather than the thread history).
 */
public final class ActivityWrapper {
    public final Object activity;
    public final boolean flag;
    public final int kind;

    public ActivityWrapper(Object activity, boolean flag, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.kind = kind;
    }
}
