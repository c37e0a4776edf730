/*
 * Receives the outcome of one bookmark download and folds it into the counters of the
 * BookmarkScanThread that started it. A new instance is made for each download, given the scan's
 * row total and a mode, and attached as that download's listener. When the download ends it is
 * called with a result code. It bumps the owner's completed or failed count, recomputes the
 * owner's percent from all counters, and passes the percent to the owner's callback unless the
 * scan has been cancelled.
 */
package app.download;

public final class BookmarkCounter
implements TransferListener {
    public final BookmarkScanThread owner;
    public final int mode;
    /**
     * Row count of the whole scan and the divisor of the percent, so it must be above zero; the
     * scan creates counters only inside its check that the row count is positive.
     */
    public final int total;

    public BookmarkCounter(BookmarkScanThread owner, int total, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.total = total;
    }

    @Override
    public final void onBytesRead(long bytesRead, long totalBytes) {
        switch (this.mode) {
            case 0: {
                this.reportBytes(bytesRead, totalBytes);
                break;
            }
            case 1: {
                this.reportTotal(bytesRead, totalBytes);
            }
        }
    }

    @Override
    public final void onCodeReceived(int responseCode) {
        switch (this.mode) {
            case 0: {
                // Any code of zero or above except 1 counts as completed; 1 and every negative
                // code count as failed, in either mode.
                if (responseCode >= 0 && responseCode != 1) {
                    this.owner.completed++;
                } else if (responseCode == 1) {
                    this.owner.failed++;
                } else if (responseCode == -6) {
                    this.owner.failed++;
                } else {
                    this.owner.failed++;
                }
                BookmarkScanThread object = this.owner;
                // Example: total 10 with 3 completed, 1 failed and 0 skipped gives
                // (3+1+0+1)*9999/10 = 4999.
                object.percent = (object.completed + object.failed + object.skipped + 1) * 9999 / this.total;
                if (this.owner.callback != null && !this.owner.cancelled) {
                    ScanCallback scanCallback = this.owner.callback;
                    BookmarkScanThread bookmarkScanThread = this.owner;
                    scanCallback.onPercent(bookmarkScanThread.percent);
                }
                break;
            }
            default: {
                if (responseCode >= 0 && responseCode != 1) {
                    this.owner.completed++;
                } else if (responseCode == 1) {
                    this.owner.failed++;
                } else if (responseCode == -6) {
                    this.owner.failed++;
                } else {
                    this.owner.failed++;
                }
                BookmarkScanThread object = this.owner;
                object.percent = (object.completed + object.failed + object.skipped + 1) * 9999 / this.total;
                if (this.owner.callback != null && !this.owner.cancelled) {
                    ScanCallback scanCallback = this.owner.callback;
                    BookmarkScanThread bookmarkScanThread = this.owner;
                    scanCallback.onPercent(bookmarkScanThread.percent);
                }
                break;
            }
        }
    }

    private final void reportBytes(long bytesRead, long totalBytes) {
    }

    private final void reportTotal(long bytesRead, long totalBytes) {
    }
}
