/* Stand-in for the maker's virtual session library: a listener to extend for a few events. */
package com.sshtools.virtualsession;

public class VirtualSessionAdapter implements VirtualSessionListener {
}
