// Stand-in for the AdMob mediation adapter (not the real SDK): only used as a class literal for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
