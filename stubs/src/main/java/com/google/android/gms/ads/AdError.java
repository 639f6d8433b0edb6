// Stand-in for play-services-ads' AdError (not the real SDK): the stand-in ads never fail, so it is never made.
package com.google.android.gms.ads;

public class AdError {
}
