/* Stand-in for the maker's RDP client library: the security layer (not reached by the probe in
 * Rdp). */
package com.sshtools.javardp.layers;

public class Secure {
}
