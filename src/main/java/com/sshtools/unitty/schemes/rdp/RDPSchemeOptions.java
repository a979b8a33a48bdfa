package com.sshtools.unitty.schemes.rdp;

import com.sshtools.profile.SchemeOptions;

/**
 * Options of an "rdp" profile. The probe the session connects through takes none.
 */
public class RDPSchemeOptions implements SchemeOptions {
}
