/*
 * Copies each viewability change reported by Viewability into the viewable state of the owner's
 * ADG through setIsViewable.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.Viewability;

public final class ViewabilityChangeListener implements Viewability.ViewabilityListener {
    public final AdViewabilityOwner owner;

    public ViewabilityChangeListener(AdViewabilityOwner adViewabilityOwner) {
        this.owner = adViewabilityOwner;
    }

    @Override
    public final void onChange(boolean isViewable) {
        ADG.getViewableState(this.owner.adg).setIsViewable(isViewable);
    }
}
