package com.sshtools.unitty.schemes.rfb;

import com.sshtools.profile.ProfileTransport;

/**
 * A transport that connects the display of a remote desktop session.
 */
public interface RFBProfileTransport extends ProfileTransport<RFBVirtualTerminal> {
}
