package app.session;

/**
 * Told when a LoginTask has finished, whether or not the login worked.
 */
public interface ConsentCallback {
    void onReady();
}
