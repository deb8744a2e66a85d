package com.ralnoro.ep.sascoder.session;

import com.ralnoro.ep.sascoder.rest.representations.MessageType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The messages that wait for a remote client to take them, in the order they are to be delivered.
 */
public class MessageService
{
    /**
     * A message for the client: its type and its content (a representation such as a LogMessage).
     */
    public static class Message
    {
        public final MessageType Type;
        public final Object Content;

        Message(MessageType type, Object content)
        {
            Type = type;
            Content = content;
        }
    }

    private final LinkedList<Message> _pending = new LinkedList<Message>();

    /**
     * Queues a message for the client.
     * 
     * @param type The kind of message.
     * @param content The message.
     * @param urgent Whether the message goes ahead of those still waiting.
     */
    public synchronized void send(MessageType type, Object content, boolean urgent)
    {
        if (urgent)
        {
            _pending.addFirst(new Message(type, content));
        }
        else
        {
            _pending.addLast(new Message(type, content));
        }
    }

    /**
     * Takes every waiting message, as the client does when it polls.
     * 
     * @return The messages, in delivery order.
     */
    public synchronized List<Message> takeAll()
    {
        List<Message> messages = new ArrayList<Message>(_pending);
        _pending.clear();
        return messages;
    }
}
