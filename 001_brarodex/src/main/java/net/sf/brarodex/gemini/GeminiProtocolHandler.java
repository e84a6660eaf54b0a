package net.sf.brarodex.gemini;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

/**
 * gemini:// over TLS. Certificates are trusted on first use: the first one a host shows is kept
 * by its fingerprint as "sig.&lt;host&gt;"; a different one later is kept as
 * "sig.&lt;host&gt;.putative" and used only if the user accepts it.
 */
class GeminiProtocolHandler extends ProtocolHandler
{
	/**
	 * The Gemini port, used when the address names none.
	 */
	private static final int DEFAULT_PORT = 1965;

	/** takes every certificate: the fingerprint check stands in for a chain of trust */
	private static final TrustManager[] TRUST_ON_FIRST_USE = { new X509TrustManager()
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	} };

	private final UserInteraction m_user;
	private final Consumer<Url> m_opener;

	GeminiProtocolHandler(UserInteraction user, Consumer<Url> opener)
	{
		m_user = user;
		m_opener = opener;
	}

	@Override
	public PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException
	{
		Url url = historyItem.getUrl();
		// Becomes false once a prompt's answer is in the query, so answered pages are not cached.
		boolean cacheable = true;
		// Input prompts (status 1x) are answered by requesting again with the answer as query:
		for (;;) {
			try (SSLSocket socket = connect(url, config)) {
				// The request is the address without its fragment, ended by CRLF.
				socket.getOutputStream().write((url.toString().split("#", 2)[0] + "\r\n").getBytes(StandardCharsets.UTF_8));
				InputStream in = socket.getInputStream();
				String header = readHeader(in);
				// The header is two status digits, a space, then meta; a bare status gives an
				// empty meta.
				String meta = header.length() > 2 ? header.substring(3).trim() : "";
				switch (header.charAt(0)) {
				case '1':
					// Status 11 asks for sensitive input, so the answer is read hidden.
					String answer = '1' == header.charAt(1) ? m_user.getSecretInput(meta, url.getHost())
							: m_user.getInput(meta, url.getHost());
					if (null == answer) {
						// The user gave no answer, so there is no page.
						return null;
					}

					// The answer replaces any query, and the loop requests again on a new
					// connection.
					url = url.withQuery(Utils.urlEncode(answer));
					cacheable = false;
					break;
				case '2':
					HistoryItem item = cacheable ? historyItem
							: new HistoryItem(historyItem.getTitle(), url, historyItem.getScrollPoint());
					// An empty meta on success means text/gemini in UTF-8.
					return new PageInfo(item, new MimeInfo(meta.isEmpty() ? "text/gemini; charset=utf-8" : meta),
							in.readAllBytes(), cacheable);
				default:
					return redirectOrFail(header, url, m_opener);
				}
			}
		}
	}

	/** opens a TLS connection and checks the host's certificate */
	private SSLSocket connect(Url url, JemiConfig config) throws IOException
	{
		SSLSocket socket;
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, TRUST_ON_FIRST_USE, null);
			socket = (SSLSocket) context.getSocketFactory().createSocket(url.getHost(),
					-1 == url.getPort() ? DEFAULT_PORT : url.getPort());
		} catch (GeneralSecurityException x) {
			throw new IOException(x);
		}

		try {
			// The handshake comes first, so the peer certificate is there to check.
			socket.startHandshake();
			// Only the first certificate in the chain, the server's own, is fingerprinted.
			checkSignature(url.getHost(), fingerprint(socket.getSession().getPeerCertificates()[0]), config);
			return socket;
		} catch (IOException | RuntimeException x) {
			// The socket is closed before rethrowing, since the caller's try-with-resources never
			// receives it.
			socket.close();
			throw x;
		}
	}

	/** trust on first use: keeps a new host's signature, and asks about a changed one */
	private void checkSignature(String host, String signature, JemiConfig config)
	{
		String key = "sig." + host;
		String known = config.getProperty(key);
		// A first visit stores the signature without asking.
		if (null != known && !known.equals(signature)) {
			// Stored before asking, so it stays in the config if the user refuses.
			config.setProperty(key + ".putative", signature);
			if (!m_user.askUser("The certificate of " + host + " has changed. Its fingerprint is now\n" + signature
					+ "\nTrust the new certificate?", "Certificate changed", JOptionPane.WARNING_MESSAGE)) {
				throw new GeminiException("The certificate of " + host + " has changed:\n" + signature);
			}

			// Once accepted, the putative copy is dropped and the new signature replaces the old.
			config.remove(key + ".putative");
		}

		config.setProperty(key, signature);
	}

	/** @return the certificate's SHA-256 fingerprint, as "AB:CD:..." */
	static String fingerprint(Certificate certificate) throws IOException
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
				// Two uppercase hex digits per byte, with colons between them: 32 bytes give 95
				// characters.
				hex.append(0 == hex.length() ? "" : ":").append(String.format("%02X", b));
			}

			return hex.toString();
		} catch (GeneralSecurityException x) {
			throw new IOException(x);
		}
	}
}
