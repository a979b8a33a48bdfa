/*
 * Telnet transport that adds the START_TLS option so a connection can switch to TLS partway
 * through. addOptionHandlers registers StartTLSOptionHandler with the telnet client, and
 * receivedNegotiation records whether the peer agreed to the option. createSocketFactory hands out
 * a StartTLSSocket and keeps it in a field. When the peer's subnegotiation carries FOLLOWS, the
 * handler upgrades that same socket to TLS using the profile's host name, so it relies on the
 * socket having been created through the factory first.
 */
package com.sshtools.unitty.schemes.telnets;

import com.sshtools.profile.ProfileException;
import com.sshtools.terminal.schemes.telnet.TelnetProtocolProvider;
import com.sshtools.terminal.schemes.telnet.TelnetSocketFactory;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.TelnetOptionHandler;

public class SSLTelnetProtocolProvider extends TelnetProtocolProvider<TerminalVirtualTerminal> {

	final static Log log = LogFactory.getLog(SSLTelnetProtocolProvider.class);
	
	/**
	 * These values are the option code for START_TLS and the FOLLOWS byte of its subnegotiation.
	 * They are both sent and matched on the wire.
	 */
	public final static int START_TLS = 46; 
	public final static int FOLLOWS = 1; 

	/**
	 * Set to true when the peer sends DO START_TLS and back to false on DONT; any other code
	 * leaves it unchanged.
	 */
	private boolean sslSupported = false;

	/**
	 * The connection's socket, which the peer's START_TLS FOLLOWS turns to TLS.
	 */
	private StartTLSSocket socket;

	public SSLTelnetProtocolProvider() {
	}

	@Override
	protected void addOptionHandlers() throws IOException, InvalidTelnetOptionException {
		// Calls super first so the standard handlers stay registered, with START_TLS added on top.
		super.addOptionHandlers();
		

		getClient().addOptionHandler(new StartTLSOptionHandler());
	}

	public boolean isSslSupported() {
		return sslSupported;
	}

	@Override
	public String debugOptionCode(int code) {
		// Names START_TLS in debug output; every other code falls back to the superclass naming.
		switch (code) {
		case START_TLS:
			return "START_TLS";
		default:
			return super.debugOptionCode(code);
		}
	}

	@Override
	public void receivedNegotiation(int negotiation_code, int option_code) {
		super.receivedNegotiation(negotiation_code, option_code);
		
		log.debug("Received negotiation "
				+ debugNegotiationCode(negotiation_code) + "/"
				+ debugOptionCode(option_code));
		
		System.out.println("Received negotiation "
				+ debugNegotiationCode(negotiation_code) + "/"
				+ debugOptionCode(option_code));
		
		// Only DO and DONT for START_TLS change the flag; any other negotiation code or option
		// passes through untouched.
		if (negotiation_code == RECEIVED_DO) {
			switch (option_code) {
			case START_TLS:
				sslSupported = true;
				break;
			}
		} else if (negotiation_code == RECEIVED_DONT) {
			switch (option_code) {
			case START_TLS:
				sslSupported = false;
				break;
			}
		}		
	}
	
	@Override
	protected TelnetSocketFactory createSocketFactory() throws IOException,
			ProfileException {
		return new TelnetSocketFactory() {
			@Override
			public Socket createSocket() throws SocketException {
				// The assignment keeps the socket so the option handler can later upgrade this
				// exact connection; each call replaces the stored one.
				return socket = new StartTLSSocket();
			}
		};
	}
	
	class StartTLSOptionHandler extends TelnetOptionHandler {

		public StartTLSOptionHandler() {
			// Asks to enable the option on this side at connect time and accepts the peer's DO,
			// but neither requests nor accepts it on the peer's side.
			super(START_TLS, true, false, true, false);
		}

		public int[] answerSubnegotiation(int[] suboptionData, int suboptionLength) {
			
			log.debug("Answering SSL subnegotiation " + suboptionLength + " / " + suboptionLength);			
			// Our FOLLOWS went out on the peer's DO, so the peer's FOLLOWS ends the exchange: TLS
			// starts at once, before any other byte. A failed handshake ends the connection.
			if (suboptionLength > 1 && suboptionData[1] == FOLLOWS) {
				try {
					// For data {46, 1} with length 2, index 1 holds FOLLOWS, so the test passes
					// and the host name from the profile's URI is handed to startTLS.
					socket.startTLS(getProfile().getURI().getHost());
				} catch (IOException e) {
					log.error("TLS with " + getHostDescription() + " failed", e);
				}
			}
			// Returning null sends no reply subnegotiation.
			return null;
		}

		public int[] startSubnegotiationLocal() {
			log.debug("Start SSL subnegotiation local");
			// Sent after the option code once the option is enabled locally.
			return new int[] { START_TLS, FOLLOWS };
		}

		public int[] startSubnegotiationRemote() {
			log.debug("Start SSL subnegotiation remote");
			// Null means nothing is sent for the peer's side, in line with the handler not
			// accepting the option remotely.
			return null;
		}
	}
}
