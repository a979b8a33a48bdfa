/*
 * Unchecked exception that adds nothing to RuntimeException, so it can be thrown without being
 * declared.
 */
package com.sshtools.unitty.schemes.shift;

public class AuthenticationCancelledException extends RuntimeException {
}
