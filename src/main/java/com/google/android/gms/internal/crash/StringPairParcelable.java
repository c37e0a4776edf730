/*
 * Carries one string key and one string value across a Parcel, writing them as numbered fields 2
 * and 3 inside an object header that is opened before them and closed after them.
 */
package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.ColorItem;

import lorrirex.SwitchingParcelCreator;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class StringPairParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringPairParcelable> CREATOR = new SwitchingParcelCreator(2);
    public final String key;
    public final String value;

    public StringPairParcelable(String str, String str2) {
        this.key = str;
        this.value = str2;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here is passed back to finishObjectHeader, so both field writes
        // must stay between these two calls.
        int headerStart = ColorItem.beginObjectHeader(parcel, 20293);
        ColorItem.writeString(parcel, 2, this.key);
        ColorItem.writeString(parcel, 3, this.value);
        ColorItem.finishObjectHeader(parcel, headerStart);
    }
}
