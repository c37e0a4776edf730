/*
 * Receives the URL of a link that ClickableLinkMovement intercepts.
 */
package app.download;

public interface LinkClickListener {
    void onLinkClick(String str);
}
