package com.ralnoro.svcs.remoting.arm;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * This class will pick up the ARM correlator value from a remote invocation
 * and set it in the log4j context.
 *
 * 
 */
public class ServerRemoteInvocationArmProcessor implements RemoteInvocationProcessor {

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#process(org.springframework.remoting.support.RemoteInvocation)
     */
    @Override
    public void process(RemoteInvocation ri) {
        // The attribute name must match the one the client sets. A value that is not a String
        // fails here with ClassCastException.
        String correlator = (String) ri.getAttribute("sasArmCorrelator");
        // A null value leaves any existing thread context entry untouched. finish does not remove
        // the entry, so it stays on the thread after the call.
        if ( null != correlator) {
            ThreadContext.put("ARM.InternalCorrelator", correlator);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#finish(org.springframework.remoting.support.RemoteInvocation)
     */
    @Override
    public void finish(RemoteInvocation ri) {
        //do nothing..
    }


}
