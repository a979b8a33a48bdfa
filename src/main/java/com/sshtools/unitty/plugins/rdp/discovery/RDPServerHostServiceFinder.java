/*
 * Probes hosts for RDP servers by attempting a real RDP connection on each scanned port. The
 * port-scanning base class drives the scan. For each port, scanPort builds fresh protocol state
 * and an Rdp instance that uses this object as its context, then connects and reports a host
 * service if the connect returns normally. As the context, the class keeps the secure and MCS
 * layers the protocol code hands back, along with a ready-to-send flag. It answers UI, licence and
 * lifecycle callbacks with no-ops or null.
 */
package com.sshtools.unitty.plugins.rdp.discovery;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.domain.impl.DefaultHostService;
import com.nervepoint.discoinferno.event.ProgressCallback;
import com.nervepoint.discoinferno.event.ProgressPhase;
import com.nervepoint.discoinferno.service.impl.AbstractPortScanningHostServiceFinder;
import com.sshtools.javardp.IContext;
import com.sshtools.javardp.Options;
import com.sshtools.javardp.State;
import com.sshtools.javardp.io.DefaultIO;
import com.sshtools.javardp.layers.MCS;
import com.sshtools.javardp.layers.Rdp;
import com.sshtools.javardp.layers.Secure;
import com.sshtools.javardp.rdp5.VChannels;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RDPServerHostServiceFinder extends AbstractPortScanningHostServiceFinder implements IContext {

	static final Log LOG = LogFactory.getLog(RDPServerHostServiceFinder.class);

	private Rdp rdp;
	private Secure secureLayer;
	private MCS mcsLayer;
	private boolean readyToSend;

	public RDPServerHostServiceFinder() {
		// Passes 3389, the standard RDP port, as the single port in the array.
		super("RDP Server", new int[] { 3389 });
	}

	@Override
	protected HostService scanPort(InetAddress address, int port, ProgressCallback callback, ProgressPhase phase) {
		// Each probe starts from new options, state and channels, so nothing from an earlier host
		// carries into this connection.
		Options options = new Options();
		State state = new State(options);
		VChannels channels = new VChannels(state);
		rdp = new Rdp(this, state, channels);
		try {
			// A successful connection means an RDP server is listening on this port
			rdp.connect(new DefaultIO(address, port), null, "", "");
			try {
				return new DefaultHostService("4", "Unknown", "RDP", HostService.HostServiceType.remoteAccess, address,
						port, address.getHostName() + ":" + port);
			} finally {
				// The disconnect runs in finally so the probe connection is closed once the result
				// object is built.
				rdp.disconnect();
			}
		} catch (Exception e) {
		}
		// This is reached when connect or disconnect throws. An exception from disconnect in the
		// finally block discards the service already built, so that port also yields null.
		return null;
	}

	public Rdp getRdp() {
		return rdp;
	}

	public void setRdp(Rdp rdp) {
		this.rdp = rdp;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isUnderApplet() {
		return false;
	}

	@Override
	public Secure getSecure() {
		return secureLayer;
	}

	@Override
	public void exit() {
	}

	@Override
	public void setSecure(Secure secureLayer) {
		this.secureLayer = secureLayer;
	}

	@Override
	public void setMcs(MCS mcsLayer) {
		this.mcsLayer = mcsLayer;
	}

	@Override
	public void triggerReadyToSend() {
	}

	@Override
	public MCS getMcs() {
		return mcsLayer;
	}

	@Override
	public void showErrorDialog(String[] msg) {
	}

	@Override
	public void registerDrawingSurface() {
	}

	@Override
	public void hideMenu() {
	}

	@Override
	public void setReadyToSend() {
		// The flag is only ever set and never cleared, so it stays true for the rest of this
		// object's life.
		readyToSend = true;
	}

	@Override
	public void setLoggedOn() {
	}

	@Override
	public boolean isReadyToSend() {
		return readyToSend;
	}

	@Override
	public void error(Exception e, boolean sysexit) {
	}

	@Override
	public void screenResized(int w, int h, boolean tellHost) {
	}

	@Override
	public void toggleFullScreen() {
	}

	@Override
	public byte[] loadLicense() throws IOException {
		// Returning null offers no stored licence to the protocol code.
		return null;
	}

	@Override
	public void saveLicense(byte[] data) throws IOException {
	}

	@Override
	public void ready(ReadyType ready) {
	}
}
