package callbacks;

/**
 * The drag listener that TouchListView.setDragListener accepts and does not store.
 */
public interface DragListener {
}
