/*
 * Stand-in for the maker's profile library: options particular to one scheme. Their bean
 * properties are saved with the profile (see ResourceProfile).
 */
package com.sshtools.profile;

public interface SchemeOptions {
}
