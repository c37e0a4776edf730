/*
 * Callback interface: onBytesRead gets two long counts, onCodeReceived an int code.
 */
package app.download;

public interface TransferListener {
    void onBytesRead(long total, long read);

    void onCodeReceived(int code);
}
