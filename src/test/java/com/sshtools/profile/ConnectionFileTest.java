package com.sshtools.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.unitty.plugins.sshcore.SSHSchemeOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionFileTest {

	@TempDir
	Path dir;

	@Test
	void savedConnectionReadsBackWithUserOptionsAndProperties() throws Exception {
		ResourceProfile<?> profile = new ResourceProfile<>(new URI("ssh://joe@localhost:2222"));
		SSHSchemeOptions options = new SSHSchemeOptions();
		options.setOnceAuthenticatedCommand(2);
		options.setCommandsToExecute("echo a=b; ls");
		options.setRequiresPseudoTerminal(false);
		profile.setSchemeOptions(options);
		profile.setApplicationProperty("fileTransfer.view", "icons");
		profile.setApplicationProperty("RFB.Display", 1);
		File file = dir.resolve("joe.xml").toFile();
		profile.save(file);

		ResourceProfile<?> read = ResourceProfile.load(file);
		assertEquals("ssh://joe@localhost:2222", read.getURI().toString());
		assertEquals("joe", read.getUsername());
		SSHSchemeOptions o = (SSHSchemeOptions) read.getSchemeOptions();
		assertEquals(2, o.getOnceAuthenticatedCommand());
		assertEquals("echo a=b; ls", o.getCommandsToExecute());
		assertEquals(false, o.isRequiresPseudoTerminal());
		assertEquals("icons", read.getApplicationProperty("fileTransfer.view", "detailed"));
		assertEquals("1", read.getApplicationProperty("RFB.Display", null));
		assertTrue(read.getApplicationPropertyBoolean("fileTransfer.sidebar", true));
	}

	@Test
	void fileThatIsNoConnectionIsRefused() throws Exception {
		File file = dir.resolve("other.xml").toFile();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties/>\n");
		assertThrows(ProfileException.class, () -> ResourceProfile.load(file));
	}
}
