/* Stand-in for the maker's desktop notification library: the kind of a notification. */
package com.sshtools.twoslices;

public enum ToastType {
	INFO, WARNING, ERROR
}
