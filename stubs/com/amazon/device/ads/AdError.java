package com.amazon.device.ads;

/** Stand-in for the Amazon Publisher Services SDK's error (com.amazon.device.ads.AdError): here always "no bid". */
public class AdError {
}
