/*
 * A package-private callback interface with one no-argument method, userAgeSet.
 */
package com.ixterio.animalsscratchgame;

interface UserAgeListener {
    public void userAgeSet();
}
