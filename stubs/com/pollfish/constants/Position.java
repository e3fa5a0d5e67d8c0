package com.pollfish.constants;

/**
 * Stand-in for the Pollfish survey positions.
 */
public enum Position {
	TOP_LEFT, TOP_RIGHT
}
