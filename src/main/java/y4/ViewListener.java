package y4;

/** The listener that a ViewEntry keeps with its view. */
public class ViewListener {
}
