package com.sshtools.unitty.plugins.sshcore;

import com.sshtools.profile.SchemeOptions;

/**
 * What an SSH profile opens once authenticated: a shell (1), with or without a pseudo terminal, or
 * the given commands (2).
 */
public abstract class AbstractSshSchemeOptions implements SchemeOptions {

	private int onceAuthenticatedCommand = 1;
	private boolean requiresPseudoTerminal = true;
	private String commandsToExecute = "";

	public int getOnceAuthenticatedCommand() {
		return onceAuthenticatedCommand;
	}

	public void setOnceAuthenticatedCommand(int onceAuthenticatedCommand) {
		this.onceAuthenticatedCommand = onceAuthenticatedCommand;
	}

	public boolean isRequiresPseudoTerminal() {
		return requiresPseudoTerminal;
	}

	public void setRequiresPseudoTerminal(boolean requiresPseudoTerminal) {
		this.requiresPseudoTerminal = requiresPseudoTerminal;
	}

	public String getCommandsToExecute() {
		return commandsToExecute;
	}

	public void setCommandsToExecute(String commandsToExecute) {
		this.commandsToExecute = commandsToExecute;
	}
}
