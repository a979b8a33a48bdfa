package com.sshtools.unitty.plugins.sshcore;

/**
 * The options of an ssh profile.
 */
public class SSHSchemeOptions extends AbstractSshSchemeOptions {
}
