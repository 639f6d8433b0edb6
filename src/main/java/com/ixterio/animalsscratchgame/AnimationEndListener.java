/*
 * A package-private callback interface with one no-argument method, animationEnd.
 */
package com.ixterio.animalsscratchgame;

interface AnimationEndListener {
    public void animationEnd();
}
