/*
 * Models two tri-state consent signals, ad storage and analytics storage, where null means unset,
 * true granted and false denied. Instances are immutable. parse reads the four-character form that
 * toCompactString writes, merge combines two settings so a denial on either side wins, and
 * equality and hashing compare states through encodeState.
 */
package app.core;

public final class ConsentSettings {
    /**
     * Shared instance with both signals unset; it compacts to G1-- and both allows methods return
     * true for it.
     */
    public static final ConsentSettings UNSET = new ConsentSettings((Boolean) null, (Boolean) null);
    public final Boolean adStorage;
    public final Boolean analyticsStorage;

    /**
     * Writes G1 and then one character per signal: 1 for granted, 0 for denied, - for unset.
     * Granted ad with unset analytics gives G11-, which parse reads back unchanged.
     */
    public final String toCompactString() {
        StringBuilder sb = new StringBuilder("G1");
        sb.append((this.adStorage != null) ? (this.adStorage.booleanValue() ? '1' : '0') : '-');
        sb.append((this.analyticsStorage == null) ? '-' : this.analyticsStorage.booleanValue() ? '1' : '0');
        return sb.toString();
    }

    /**
     * For each signal the result is false if either side is false. Otherwise it is the argument's
     * value when this side is true, and null when this side is unset. So this=true, other=null
     * gives null, and this=null, other=true also gives null.
     */
    public final ConsentSettings merge(ConsentSettings consentSettings) {
        Boolean mergedAnalytics = null;
        Boolean mergedAd = consentSettings.adStorage;
        if (this.adStorage != null) {
            if (!this.adStorage.booleanValue()) {
                mergedAd = Boolean.valueOf(false);
            }
        } else {
            // With this side unset, only a denial from the argument is kept; a grant from it
            // becomes null.
            mergedAd = (mergedAd != null && !mergedAd.booleanValue()) ? Boolean.valueOf(false) : null;
        }
        Boolean otherAnalytics = consentSettings.analyticsStorage;
        if (this.analyticsStorage != null) {
            mergedAnalytics = this.analyticsStorage.booleanValue() ? otherAnalytics : Boolean.valueOf(false);
        } else if (otherAnalytics != null && !otherAnalytics.booleanValue()) {
            mergedAnalytics = Boolean.valueOf(false);
        }
        return new ConsentSettings(mergedAd, mergedAnalytics);
    }

    /**
     * Reads the characters at indexes 2 and 3 without checking the prefix: 0 gives false, 1 gives
     * true, and any other character or a missing index gives null. For example, G10 gives ad
     * denied and analytics unset.
     */
    public static ConsentSettings parse(String str) {
        Boolean adStorage;
        Boolean analyticsStorage = null;
        if (str != null) {
            adStorage = str.length() < 3 ? null : str.charAt(2) == '0' ? Boolean.valueOf(false) : str.charAt(2) == '1' ? Boolean.valueOf(true) : null;
            if (str.length() >= 4) {
                analyticsStorage = str.charAt(3) == '0' ? Boolean.valueOf(false) : str.charAt(3) == '1' ? Boolean.valueOf(true) : null;
            }
        } else {
            adStorage = null;
        }
        return new ConsentSettings(adStorage, analyticsStorage);
    }

    public static Boolean parseStatus(String str) {
        if (str == null) {
            return null;
        }
        // The match is exact and case-sensitive; any text other than granted or denied gives null.
        return (str.equals("granted") ? 1 : null) != null ? Boolean.valueOf(true) : (str.equals("denied") ? 1 : null) != null ? Boolean.valueOf(false) : null;
    }

    /**
     * Maps unset to 0, granted to 1 and denied to 2, so states compare and hash as ints.
     */
    public static int encodeState(Boolean state) {
        return state == null ? 0 : state.booleanValue() ? 1 : 2;
    }

    public final boolean allowsAdStorage() {
        return this.adStorage == null || this.adStorage.booleanValue();
    }

    public final boolean allowsAnalyticsStorage() {
        return this.analyticsStorage == null || this.analyticsStorage.booleanValue();
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage) {
        this.adStorage = adStorage;
        this.analyticsStorage = analyticsStorage;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof ConsentSettings)) {
            return false;
        }
        ConsentSettings consentSettings = (ConsentSettings) object;
        return encodeState(this.adStorage) == encodeState(consentSettings.adStorage) && encodeState(this.analyticsStorage) == encodeState(consentSettings.analyticsStorage);
    }

    @Override
    public final int hashCode() {
        // With both signals unset the hash is 527 * 31 = 16337; granted ad with denied analytics
        // gives 528 * 31 + 2 = 16370.
        return ((encodeState(this.adStorage) + 527) * 31) + encodeState(this.analyticsStorage);
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder stringBuilder = new StringBuilder("ConsentSettings: ");
        stringBuilder.append("adStorage=");
        if (this.adStorage == null) {
            stringBuilder.append("uninitialized");
        } else {
            stringBuilder.append(this.adStorage.booleanValue() ? "granted" : "denied");
        }
        stringBuilder.append(", analyticsStorage=");
        if (this.analyticsStorage == null) {
            stringBuilder.append("uninitialized");
        } else {
            if (this.analyticsStorage.booleanValue()) {
                str = "granted";
            } else {
                str = "denied";
            }
            stringBuilder = stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }
}
