package com.ralnoro.iom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * STAND-IN for a workspace server object that sends events (a connection point container): the
 * language service, the data service and the ODS service of a workspace. Sinks are advised on it by
 * the repository id of their event interface and called in process, without an ORB.
 */
public class EventSource {

    private final Map<Integer, Object[]> sinks = new LinkedHashMap<Integer, Object[]>();
    private int lastCookie = 0;

    /** Adds a sink for the event interface; returns the cookie that unadvises it. */
    public synchronized int Advise(String repositoryId, Object sink) {
        sinks.put(++lastCookie, new Object[] { repositoryId, sink });
        return lastCookie;
    }

    public synchronized void Unadvise(int cookie) {
        sinks.remove(cookie);
    }

    /** Sends an event to every sink advised for the event interface, in the order they were advised. */
    public <T> void send(String repositoryId, Class<T> operations, Consumer<T> event) {
        List<T> targets = new ArrayList<T>();
        synchronized (this) {
            for (Object[] sink : sinks.values()) {
                if (sink[0].equals(repositoryId)) {
                    targets.add(operations.cast(sink[1]));
                }
            }
        }
        for (T target : targets) {
            event.accept(target);
        }
    }
}
