package com.sshtools.unitty.schemes.shift;

/**
 * Declares no methods; FileTable implements it.
 */
public interface DragAcceptor {

	// Provides a marker that a component can accept drag and drop data.
}
