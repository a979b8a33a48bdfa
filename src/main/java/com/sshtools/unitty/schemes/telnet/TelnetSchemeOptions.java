package com.sshtools.unitty.schemes.telnet;

import com.sshtools.profile.SchemeOptions;

/**
 * The options of a telnet profile. Telnet has none of its own: the terminal settings are kept in
 * the profile's application properties, as for every terminal scheme.
 */
public class TelnetSchemeOptions implements SchemeOptions {
}
