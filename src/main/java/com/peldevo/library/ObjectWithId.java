/*
 * Marks objects that expose a Long id, as the vector adapter and dialog require.
 */
package com.peldevo.library;

public interface ObjectWithId {
	public Long getId();
}
