package com.amazon.device.ads;

/** Stand-in for the Amazon Publisher Services SDK's ad slot size (com.amazon.device.ads.DTBAdSize). */
public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUuid) {
    }
}
