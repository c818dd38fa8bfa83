package com.appodeal.ads;

/** Plain stand-in for the Appodeal SDK's native ad. */
public class NativeAd {
}
