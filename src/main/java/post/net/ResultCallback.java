/*
 * Receives the resultCode that PostThread reports when a post finishes.
 */
package post.net;

public interface ResultCallback {
    void onResult(int result);
}
