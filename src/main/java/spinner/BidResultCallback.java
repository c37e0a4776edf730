package spinner;

/**
 * Told by SwipeRefreshLayoutTop when a pull past the trigger has been released.
 */
public interface BidResultCallback {
    void onRefresh();
}
