/*
 * Creates a new property page each time it is called.
 */
package com.sshtools.unitty.schemes.shift;

public interface PropertyPageFactory {

    public PropertyPage createPage();
}
