/*
 * Plugin whose start step only constructs a SwingRFBToolkit and discards the reference, keeping no
 * state of its own.
 */
package com.sshtools.unitty.plugins.rfb;

import com.sshtools.rfb.swing.SwingRFBToolkit;
import com.sshtools.unitty.UniTTY;

import plugspud.Plugin;
import plugspud.PluginException;

public class RFBPlugin implements Plugin<UniTTY>  {

	@Override
	public void startPlugin(UniTTY context) throws PluginException {
        new SwingRFBToolkit();
	}
}
