package com.ralnoro.svcs.remoting.aspects;

import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * This class is used to intercept calls carrying a RemoteInvocation and run the registered
 * pre and post processors around them.
 *
 */
@Deprecated
public class RemoteInvocationInterceptor implements MethodInterceptor {

    /** The logger. */
    private static final Logger LOGGER = LogManager.getLogger( RemoteInvocationInterceptor.class);

    /** The pre processors. */
    private List<RemoteInvocationProcessor> preProcessors;

    /** The post processors. */
    private List<RemoteInvocationResultProcessor> postProcessors;

    /**
     * Instantiates a new remote invocation interceptor.
     */
    public RemoteInvocationInterceptor() {
    	preProcessors = new ArrayList<RemoteInvocationProcessor>();
    	postProcessors = new ArrayList<RemoteInvocationResultProcessor>();
    }

    /**
     * Sets the pre processors.
     *
     * @param processors the new pre processors
     */
    public void setPreProcessors(List<RemoteInvocationProcessor> processors) {
        // Stored by reference. A null list would make invoke fail on size().
        preProcessors = processors;
        LOGGER.info("RemoteInvocationIntercepter has preVisitors: " + preProcessors);
    }

    /**
     * Sets the post processors.
     *
     * @param processors the new post processors
     */
    public void setPostProcessors(List<RemoteInvocationResultProcessor> processors) {
        postProcessors = processors;
        LOGGER.info("RemoteInvocationIntercepter has postVisitors: " + postProcessors);
    }

    /* (non-Javadoc)
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public Object invoke(MethodInvocation mi) throws Throwable {

        RemoteInvocation ri = null;
        Object[] args = mi.getArguments();
        // Without an argument array, no processor of either kind runs.
        if( null == args ){
            return mi.proceed();
        }
        // Only the first RemoteInvocation argument found is processed.
        for ( int i = 0; i < args.length; i++ ) {
            if ( args[i] instanceof RemoteInvocation ) {
                ri = (RemoteInvocation) args[i];
                break;
            }
        }

        // A slot becomes true only after process returns normally. Slots left null mark processors
        // that must not receive finish.
        Boolean[] processorRan = new Boolean[preProcessors.size()];
        // finish runs even if a processor, the target, or a result processor throws, and the
        // original exception is rethrown.
        try {
            preProcess(ri, processorRan);
            Object value = mi.proceed();
            value = postProcessResult(value);
            return value;
        } finally {
            postProcessInvocation(ri, processorRan);
        }
    }

    /**
     * Do post processing.
     *
     * @param ri the remote invocation
     * @param processorRan the processor ran
     */
    private void postProcessInvocation(RemoteInvocation ri, Boolean[] processorRan) {
        LOGGER.debug("Pre-processing remote invocation.");

        if ( null == ri ) {
            return;
        }

        if ( preProcessors.isEmpty() ) {
            return;
        }

    	// Stops at the first processor whose process did not complete, so finish is paired only
    	// with successful process calls, in registration order.
    	for ( int index = 0; index < this.preProcessors.size();index ++){
    		RemoteInvocationProcessor riv = this.preProcessors.get(index);
    		if ( null == processorRan[index] || !processorRan[index] ) {
    			break;
    		}
    		try {
	            LOGGER.debug("Processing " + riv.getClass().getName());
    			riv.finish(ri);
	            LOGGER.debug("Processed " + riv.getClass().getName());
    		} catch ( Throwable t ) {
    		    LOGGER.error("Error running post processing stage of processor " + riv.getClass().getName(), t);
    		}
    	}
    }

    /**
     * This method will call all registered RemoteInvocationProcessor instances and
     * ask them to process the remote invocation instance. The order of
     * the processing is fixed by the order in which they were registered with this
     * instance.
     *
     * @param ri The current remote invocation being processed.
     * @param processorRan the processor ran
     */
    private void preProcess(RemoteInvocation ri, Boolean[] processorRan) {
        LOGGER.debug("Pre-processing remote invocation.");

        if ( null == ri ) {
            return;
        }

        if ( preProcessors.isEmpty() ) {
            return;
        }

        for ( int index = 0; index < preProcessors.size(); index++) {
            RemoteInvocationProcessor riv = preProcessors.get(index);
            LOGGER.debug("Processing " + riv.getClass().getName());
            // A throw here skips the remaining processors and the target call. Only processors
            // already marked get finish.
            riv.process(ri);
            processorRan[index] = true;
            LOGGER.debug("Processed " + riv.getClass().getName());
        }
    }

    /**
     * Do post processing.
     *
     * @param result The current result to process.
     * @return the object
     */
    private Object postProcessResult(Object result) {
        // Results that are not a RemoteInvocationResult pass through untouched. A null result
        // continues on to be wrapped.
        if ( result != null && !( result instanceof RemoteInvocationResult ) ) {
            return result;
        }

        if ( postProcessors.isEmpty() ) {
            return result;
        }

        //Wrap the remote invocation result in case the remote call was not the correct
        //marshalling version, but still use the underlying value.
        RemoteInvocationAttributeResult riar;
        // Plain results are wrapped and the wrapper is returned in their place. An existing
        // RemoteInvocationAttributeResult is processed in place.
        if ( !( result instanceof RemoteInvocationAttributeResult ) ) {
            RemoteInvocationResult rir = (RemoteInvocationResult) result;
            riar = new RemoteInvocationAttributeResult(rir);
        } else {
            riar = (RemoteInvocationAttributeResult) result;
        }

        for (RemoteInvocationResultProcessor rirv : postProcessors ) {
            rirv.process(riar);
        }

        return riar;
    }

}
