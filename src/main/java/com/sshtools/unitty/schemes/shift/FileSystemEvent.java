/*
 * Event for file system changes that carries only its source and no further data.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.EventObject;

public class FileSystemEvent extends EventObject {
	
	public FileSystemEvent(Object source) {
		super(source);
	}

}
