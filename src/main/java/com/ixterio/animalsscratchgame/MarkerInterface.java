package com.ixterio.animalsscratchgame;

/**
 * Declares no members; implementing it adds no behaviour.
 */
interface MarkerInterface {}
