/*
 * Hands one payload to the client's bound service and then flushes the client. The kind field
 * picks how the payload is cast and which warning is logged: 0 casts to zzkw, 1 to zzar, and any
 * other value to zzw. When the service reference is null the payload is dropped with a warning.
 * When clearPayload is true, null is uploaded in place of the payload.
 */
package app.core;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.measurement.internal.zzar;
import com.google.android.gms.measurement.internal.zzkw;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzw;

public final class EventDispatchTask implements Runnable {
    public final zzn metadata;
    public final MeasurementClient client;
    public final boolean clearPayload;
    public final AbstractSafeParcelable payload;
    public final int kind;

    public EventDispatchTask(MeasurementClient baseClient, boolean n, AbstractSafeParcelable safeParcelable, zzn zzn, int kind) {
        this.kind = kind;
        this.client = baseClient;
        this.clearPayload = n;
        this.payload = safeParcelable;
        this.metadata = zzn;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The service is read once into a local, so the null check and the upload use the
                // same reference even if the field changes in between.
                ServiceBinder baseInQuest1 = this.client.service;
                if (baseInQuest1 == null) {
                    this.client.getLogger().warning.log("Discarding data. Failed to set user property");
                    return;
                }
                // The cast runs only when clearPayload is false, and then the payload must be a
                // zzkw or a ClassCastException is thrown.
                this.client.upload(baseInQuest1, this.clearPayload ? null : (zzkw) this.payload, this.metadata);
                this.client.flush();
                return;
            case 1:
                zzar zzar = (zzar) this.payload;
                ServiceBinder baseInQuest2 = this.client.service;
                if (baseInQuest2 == null) {
                    this.client.getLogger().warning.log("Discarding data. Failed to send event to service");
                    return;
                }
                this.client.upload(baseInQuest2, this.clearPayload ? null : zzar, this.metadata);
                this.client.flush();
                return;
            default:
                ServiceBinder baseInQuest3 = this.client.service;
                if (baseInQuest3 == null) {
                    this.client.getLogger().warning.log("Discarding data. Failed to send conditional user property to service");
                    return;
                }
                this.client.upload(baseInQuest3, this.clearPayload ? null : (zzw) this.payload, this.metadata);
                this.client.flush();
                return;
        }
    }

    /**
     * Always sets kind 2, so run takes the default branch and casts the payload to zzw.
     */
    public EventDispatchTask(MeasurementClient baseClient, boolean z, zzw conditionalProperty, zzn zzn, zzw zzw) {
        this.kind = 2;
        this.client = baseClient;
        this.clearPayload = z;
        this.payload = conditionalProperty;
        this.metadata = zzn;
    }
}
