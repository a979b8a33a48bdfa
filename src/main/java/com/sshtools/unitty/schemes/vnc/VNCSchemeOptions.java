package com.sshtools.unitty.schemes.vnc;

import com.sshtools.profile.SchemeOptions;

/**
 * Options of "vnc" profiles. VNC keeps its settings in the profile's RFB application properties,
 * which the RFB tabs edit and the other RFB schemes share.
 */
public class VNCSchemeOptions implements SchemeOptions {
}
