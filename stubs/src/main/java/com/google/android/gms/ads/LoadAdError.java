// Stand-in for play-services-ads' LoadAdError (not the real SDK): the stand-in ads never fail to load, so it is never made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
