package com.amazon.device.ads;

/** Stand-in for the Amazon Publisher Services SDK's MRAID policy (com.amazon.device.ads.MRAIDPolicy). */
public enum MRAIDPolicy {
    CUSTOM
}
