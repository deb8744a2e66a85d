package com.ralnoro.ep.sascoder.rest.representations;

/**
 * The kinds of message that the server sends a remote client.
 */
public enum MessageType
{
    /** A message for the client's log or message area: a LogMessage. */
    ServerMessage,
    /** The state of the session's submissions: an ExecutionStatus. */
    ExecutionStatusUpdate
}
