/*
 * Receives a bookmark scan's events: onBegin first, onScanProgress and onPercent during the scan,
 * then onScanUpdate and onEnd.
 */
package app.download;

public interface ScanCallback {
    public void onBegin();

    public void onPercent(int percent);

    public void onScanProgress(int completed, int failed, int skipped, int total, int progress);

    public void onScanUpdate(int completed, int failed, int skipped, int total);

    public void onEnd();
}
