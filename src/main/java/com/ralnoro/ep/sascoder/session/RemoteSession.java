package com.ralnoro.ep.sascoder.session;

import java.util.Locale;

/**
 * A remote client's session: the messages that wait for it, its locale and its submissions.
 */
public class RemoteSession
{
    /** The messages for the client. */
    public final MessageService MessageService = new MessageService();
    /** The client's locale, in which messages are written. */
    public Locale Locale;
    private final RestSession _restSession = new RestSession();

    public RemoteSession(Locale locale)
    {
        Locale = locale;
    }

    public RestSession getRestSession()
    {
        return _restSession;
    }
}
