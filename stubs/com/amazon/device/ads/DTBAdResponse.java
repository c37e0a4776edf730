package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Publisher Services SDK's bid (com.amazon.device.ads.DTBAdResponse). The DTBAdRequest
 * stand-in never bids, so none is ever made.
 */
public class DTBAdResponse {
}
