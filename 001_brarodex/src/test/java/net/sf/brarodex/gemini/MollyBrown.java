/*
 * Starts a molly-brown Gemini server as a child process for integration tests, and stops it on
 * close. The constructor writes the served files, a self-signed certificate and a config, picks a
 * port, starts the server and polls until it accepts TCP connections. After that, port is where
 * tests connect. Use it in try-with-resources so that close ends the process.
 */
package net.sf.brarodex.gemini;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Runs Debian's molly-brown Gemini server on a free localhost port, serving a folder made in
 * {@code dir}: index.gmi, a redirect old.gmi to it, and cgi/ask, which prompts for input (10) and
 * then greets the answer. A certificate for localhost is made with openssl.
 */
final class MollyBrown implements AutoCloseable
{
	final int port;
	private final Process m_process;

	MollyBrown(Path dir) throws IOException, InterruptedException
	{
		Files.createDirectories(dir.resolve("docs/cgi"));
		Files.writeString(dir.resolve("docs/index.gmi"), "# Home\n=> old.gmi Old\n");
		// The script tells the two requests apart by QUERY_STRING: when it is empty it sends
		// status 10 with a prompt, otherwise status 20 with the answer. Gemini headers end in
		// CRLF, hence the \r\n.
		Path ask = Files.writeString(dir.resolve("docs/cgi/ask"), "#!/bin/sh\nif [ -z \"$QUERY_STRING\" ]; then "
				+ "printf '10 Your name?\\r\\n'; else printf '20 text/gemini\\r\\nHello %s\\n' \"$QUERY_STRING\"; fi\n");
		// The script must be executable to run; setting POSIX permissions throws
		// UnsupportedOperationException on file systems without them.
		Files.setPosixFilePermissions(ask, PosixFilePermissions.fromString("rwxr-xr-x"));
		// -nodes leaves the key unencrypted, so the server can read it without a passphrase.
		run("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes", "-days", "2",
				"-subj", "/CN=localhost", "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem");
		// Binding port 0 makes the OS choose a free port; the socket is closed at once so
		// molly-brown can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}

		// TempRedirects gives the tests a temporary redirect from /old.gmi to /index.gmi, and
		// CGIPaths makes docs/cgi a folder of scripts.
		Path conf = Files.writeString(dir.resolve("molly.conf"), "Port = " + port + "\nHostname = \"localhost\"\n"
				+ "CertPath = \"" + dir + "/cert.pem\"\nKeyPath = \"" + dir + "/key.pem\"\nDocBase = \"" + dir + "/docs\"\n"
				+ "AccessLog = \"" + dir + "/access.log\"\nErrorLog = \"" + dir + "/error.log\"\n"
				+ "CGIPaths = [ \"" + dir + "/docs/cgi\" ]\n[TempRedirects]\n\"/old.gmi\" = \"/index.gmi\"\n");
		// stdout and stderr both go to molly.out, which the failure message below includes.
		m_process = new ProcessBuilder("molly-brown", "-c", conf.toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("molly.out").toFile()).start();
		// Tries to connect up to 51 times, 100 ms apart, which is about five seconds. The first
		// connect that succeeds means the server is listening, and the constructor returns.
		for (int i = 0;; ++i) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException x) {
				// Gives up early if the process has already exited. close is called here because
				// try-with-resources never closes an object whose constructor threw, so the
				// process would be left running.
				if (i == 50 || !m_process.isAlive()) {
					close();
					throw new IOException("molly-brown did not start: " + Files.readString(dir.resolve("molly.out")), x);
				}

				Thread.sleep(100);
			}
		}
	}

	/** runs a command to its end */
	static void run(String... command) throws IOException, InterruptedException
	{
		// Merging stderr and discarding all output keeps the child from blocking on a full pipe; a
		// failure reports only the command line.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (0 != process.waitFor()) {
			throw new IOException("Failed: " + String.join(" ", command));
		}
	}

	@Override
	public void close() throws InterruptedException
	{
		// destroy asks the process to end, and waitFor blocks until it has, so its port is free
		// again before close returns.
		m_process.destroy();
		m_process.waitFor();
	}
}
