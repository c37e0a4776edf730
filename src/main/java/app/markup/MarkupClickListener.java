package app.markup;

import app.boardlist.DispatchTask;
import app.download.LinkClickListener;
import app.reslist.ResListAdapter;
import app.reslist.ThreadNavigator;
import ms.salt.en2ch2.service.DownloaderService;

/**
 * A listener that keeps its screen. Kind 25 holds the ThreadListActivity while its subject.txt
 * loads. Kind 22 takes the en2ch:// links of a post body in a ResListAdapter to its thread
 * navigator. Kind 24 ends the DownloaderService's wait for Wi-Fi (ConnectionChangeReceiver code 2)
 * in the service task of a DispatchTask.
 */
public final class MarkupClickListener implements LinkClickListener {
    public final int kind;
    public final Object target;

    public MarkupClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLinkClick(String url) {
        ThreadNavigator navigator = ((ResListAdapter) target).primaryRef;
        if (navigator != null) {
            navigator.navigateTo(url);
        }
    }

    public void onConnectionChanged(int code) {
        if (code == 2) {
            ((DownloaderService) ((DispatchTask) target).target).downloading = true;
        }
    }
}
