/* Stand-in for the maker's RDP client library: the connection options (none are needed by the
 * probe in layers.Rdp). */
package com.sshtools.javardp;

public class Options {
}
