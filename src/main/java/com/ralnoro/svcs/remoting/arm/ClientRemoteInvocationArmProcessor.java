package com.ralnoro.svcs.remoting.arm;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * This class will pick up the ARM correlator value and set it into a
 * {@link RemoteInvocation}.
 *
 * 
 */
public class ClientRemoteInvocationArmProcessor implements RemoteInvocationProcessor {

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#process(org.springframework.remoting.support.RemoteInvocation)
     */
    @Override
    public void process(RemoteInvocation ri) {
        // Reads the correlator from the calling thread's log4j context. The attribute is added
        // even when the value is null, and the server side then clears its own entry.
        String correlator = ThreadContext.get("ARM.InternalCorrelator");
        ri.addAttribute("sasArmCorrelator", correlator);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.remoting.RemoteInvocationProcessor#finish(org.springframework.remoting.support.RemoteInvocation)
     */
    @Override
    public void finish(RemoteInvocation ri) {
        //do nothing..
    }


}
