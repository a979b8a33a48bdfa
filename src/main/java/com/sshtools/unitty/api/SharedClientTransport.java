package com.sshtools.unitty.api;

import com.sshtools.profile.ProfileTransport;

/**
 * A transport that rides on the connection of another session's transport. Closing it leaves
 * that connection open.
 */
public interface SharedClientTransport<S> extends ProfileTransport<S> {
}
