package net.sf.brarodex.stubs.spartan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for a Spartan server, as none is packaged: a small one for trying Jemi's Spartan
 * handler on this machine. It serves the files of one folder (".gmi" as text/gemini); a folder's
 * page is its index.gmi, and a folder asked for without its "/" is redirected. A request with
 * upload bytes gets a page that shows what was received. Replies: 2 (content), 3 (redirect),
 * 4 (no such file) and 5 (server error).
 * <p>Run: {@code java -cp stubs/target/classes net.sf.brarodex.stubs.spartan.SpartanServer PORT FOLDER}
 */
public class SpartanServer
{
	private final ServerSocket m_serverSocket;
	private final Path m_root;

	/**
	 * Starts serving on localhost.
	 * @param port the port, or 0 for any free one.
	 * @param root the folder to serve.
	 */
	public SpartanServer(int port, Path root) throws IOException
	{
		m_root = root.toAbsolutePath().normalize();
		m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "Spartan server");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		SpartanServer server = new SpartanServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Serving " + server.m_root + " at spartan://localhost:" + server.getPort() + "/");
		Thread.currentThread().join();
	}

	public int getPort()
	{
		return m_serverSocket.getLocalPort();
	}

	private void serve()
	{
		while (!m_serverSocket.isClosed()) {
			try (Socket socket = m_serverSocket.accept()) {
				reply(socket.getInputStream(), socket.getOutputStream());
			} catch (IOException x) {
				// closed, or the client went away: carry on with the next one
			}
		}
	}

	/** reads "host path length", then length bytes, and writes the reply */
	private void reply(InputStream in, OutputStream out) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; -1 != (b = in.read()) && '\n' != b;) {
			line.write(b);
		}

		String[] request = line.toString(StandardCharsets.UTF_8).trim().split(" ");
		if (3 != request.length || !request[2].matches("\\d+")) {
			// A Spartan server answers a malformed request with status 4, the client error code;
			// this one sends 5.
			out.write("5 Bad request\r\n".getBytes(StandardCharsets.UTF_8));
			return;
		}

		byte[] upload = in.readNBytes(Integer.parseInt(request[2]));
		String path = request[1];
		Path file = m_root.resolve(path.substring(1)).normalize();
		String header;
		byte[] body = new byte[0];
		if (0 < upload.length) {
			header = "2 text/gemini";
			body = ("# Received\n\n" + upload.length + " bytes sent to " + path + ":\n\n```\n"
					+ new String(upload, StandardCharsets.UTF_8) + "\n```\n").getBytes(StandardCharsets.UTF_8);
		} else if (!file.startsWith(m_root) || !Files.exists(file)) {
			header = "4 Not found: " + path;
		} else if (Files.isDirectory(file) && !path.endsWith("/")) {
			header = "3 " + path + "/";
		} else {
			Path target = Files.isDirectory(file) ? file.resolve("index.gmi") : file;
			String type = target.getFileName().toString().endsWith(".gmi") ? "text/gemini" : Files.probeContentType(target);
			try {
				body = Files.readAllBytes(target);
				header = "2 " + (null == type ? "application/octet-stream" : type);
			} catch (IOException x) {
				header = "5 " + x;
			}
		}

		out.write((header + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
	}
}
