package com.socdm.adgeneration;

/**
 * The library half of com/socdm/adgeneration/DialogClickListener.java, kept out of the build:
 * mode 0, the ad SDK's confirm button, which the shrinker merged with the reader's word search
 * (mode 1). Its branch stands here unchanged, in its place.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                ((AdWebViewClient) this.target).onDialogConfirmed((String) this.payload);
                return;
        }
    }
}
