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
        // A null value removes the entry an earlier call left on this pooled thread. finish does
        // not remove the entry, so the post-processors of this call still see it.
        if ( null != correlator) {
            ThreadContext.put("ARM.InternalCorrelator", correlator);
        } else {
            ThreadContext.remove("ARM.InternalCorrelator");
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
