/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ixterio.animalsscratchgame;

public abstract class AbstractPlaceholder {

}
