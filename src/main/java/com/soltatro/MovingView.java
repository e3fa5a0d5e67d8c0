package com.soltatro;

/**
 * The type of a field of MyGroupView that nothing uses.
 */
public class MovingView {
}
