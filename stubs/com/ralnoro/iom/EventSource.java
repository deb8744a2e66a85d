package com.ralnoro.iom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.ServantObject;

/**
 * STAND-IN for a workspace server object that sends events (a connection point container): the
 * language service, the data service and the ODS service of a workspace. Sinks are advised on it by
 * the repository id of their event interface, as object references, and called in process through
 * the ORB: a sink whose servant is no longer active (its adapter destroyed) gets nothing.
 */
public class EventSource {

    private final Map<Integer, Object[]> sinks = new LinkedHashMap<Integer, Object[]>();
    private int lastCookie = 0;

    /** Adds a sink for the event interface; returns the cookie that unadvises it. */
    public synchronized int Advise(String repositoryId, org.omg.CORBA.Object sink) {
        sinks.put(++lastCookie, new Object[] { repositoryId, sink });
        return lastCookie;
    }

    public synchronized void Unadvise(int cookie) {
        sinks.remove(cookie);
    }

    /** Sends an event to every sink advised for the event interface, in the order they were advised. */
    public <T> void send(String repositoryId, Class<T> operations, Consumer<T> event) {
        List<ObjectImpl> targets = new ArrayList<ObjectImpl>();
        synchronized (this) {
            for (Object[] sink : sinks.values()) {
                if (sink[0].equals(repositoryId)) {
                    targets.add((ObjectImpl) sink[1]);
                }
            }
        }
        for (ObjectImpl target : targets) {
            ServantObject servant;
            try {
                servant = target._servant_preinvoke(repositoryId, operations);
            } catch (SystemException ex) {
                continue; // its servant is no longer active: the call does not arrive
            }
            try {
                event.accept(operations.cast(servant.servant));
            } finally {
                target._servant_postinvoke(servant);
            }
        }
    }
}
