package net.sf.brarodex.gemini;

import java.io.IOException;

/**
 * Protocols Jemi doesn't show itself (http, https, mailto...): they go to the system's program.
 */
class ExternalProtocolHandler extends ProtocolHandler
{
	@Override
	public boolean externallyHandled()
	{
		// FeedUpdater skips these addresses unless the handler is proxying.
		return true;
	}

	/** @return null, after handing the address to the system */
	@Override
	public PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException
	{
		spawnExternalApp(historyItem.getUrl());
		return null;
	}
}
