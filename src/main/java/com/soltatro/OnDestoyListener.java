/*
 * Callback interface whose single method destroy() takes no arguments.
 */
package com.soltatro;

public interface OnDestoyListener {

	public void destroy();
}
