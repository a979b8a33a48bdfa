/* Stand-in for the maker's application framework: quiet closing of streams. */
package com.sshtools.appframework.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/** Closes the stream if there is one, ignoring a failure to close. */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
