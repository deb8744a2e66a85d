package com.ralnoro.svcs.remoting.aspects;

import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * This class is used to intercept calls carrying a RemoteInvocation and run the registered
 * pre and post processors around them.
 *
 */
public abstract class AbstractAspectJRemoteInvocationInterceptor {

    /** The logger. */
    private static final Logger LOGGER = LogManager
            .getLogger(AbstractAspectJRemoteInvocationInterceptor.class);

    /** <p>A collection of RemoteInvocationProcessors.</p>. */
    private List<RemoteInvocationProcessor> preProcessors;

    /** <p>A collection of RemoteInvocationResultProcessors.</p>. */
    private List<RemoteInvocationResultProcessor> postProcessors;

    /**
     * Instantiates a new abstract aspect j remote invocation interceptor.
     */
    public AbstractAspectJRemoteInvocationInterceptor() {
    	preProcessors = new ArrayList<RemoteInvocationProcessor>();
    	postProcessors = new ArrayList<RemoteInvocationResultProcessor>();
    }

    /**
     * Sets the pre processors.
     *
     * @param processors the new pre processors
     */
    public void setPreProcessors(List<RemoteInvocationProcessor> processors) {
        // The list is kept by reference and must not be null, because invoke calls size() on it.
        this.preProcessors = processors;
        if ( LOGGER.isInfoEnabled() ) {
            LOGGER.info("RemoteInvocationIntercepter has preProcessors: " + this.preProcessors);
        }
    }

    /**
     * Sets the post processors.
     *
     * @param processors the new post processors
     */
    public void setPostProcessors(List<RemoteInvocationResultProcessor> processors) {
        this.postProcessors = processors;
        if ( LOGGER.isInfoEnabled() ) {
            LOGGER.info("RemoteInvocationIntercepter has postProcessors: " + this.postProcessors);
        }
    }

    /**
     * Pointcut.
     */
    public abstract void pointcut();

    /**
     * <p>This method will be invoked to pre process the incoming {@link RemoteInvocation} and
     * post process the {@link RemoteInvocationResult}.</p>
     *
     * @param jp the jp
     * @return the object
     * @throws Throwable the throwable
     * @see #postProcessInvocation(RemoteInvocation, Boolean[])
     * @see #postProcessResult(Object)
     */
    @Around("pointcut()")
    public Object invoke(ProceedingJoinPoint jp) throws Throwable {

        // ri stays null when no argument is a RemoteInvocation. In that case the pre and finish
        // stages do nothing, but the result processors still run.
        RemoteInvocation ri = null;
        Object[] args = jp.getArgs();
        // With no argument array, the call proceeds with no processing at all, not even result
        // post-processing.
        if( null == args ){
            return jp.proceed();
        }
        // Only the first RemoteInvocation argument is used.
        for ( int i = 0; i < args.length; i++ ) {
            if ( args[i] instanceof RemoteInvocation ) {
                ri = (RemoteInvocation) args[i];
                break;
            }
        }

        // Each slot starts as null and becomes true only after that processor's process returns
        // normally. postProcessInvocation relies on this to know which processors need finish.
        Boolean[] processorRan = new Boolean[preProcessors.size()];
        // The finally block runs finish for the processors that ran, even when a later processor,
        // the target, or a result processor throws. The original exception still propagates.
        try {
            preProcess(ri, processorRan);
            Object value = jp.proceed();
            value = postProcessResult(value);
            return value;
        } finally {
            postProcessInvocation(ri, processorRan);
        }
    }

    /**
     * <p>Each of the installed RemoteInvocationProcessors that ran is notified to perform whatever
     * post processing is required.</p>.
     *
     * @param ri the ri
     * @param processorRan the processor ran
     */
    private void postProcessInvocation(RemoteInvocation ri, Boolean[] processorRan) {
        if ( LOGGER.isDebugEnabled() ) {
            LOGGER.debug("Pre-processing remote invocation.");
        }

        if ( null == ri ) {
            return;
        }

        if ( this.preProcessors.isEmpty() ) {
            return;
        }

    	// Runs finish in registration order and stops at the first processor that did not complete
    	// process. For example, with three processors where the second throws, only the first
    	// receives finish.
    	for ( int index = 0; index < this.preProcessors.size();index ++){
    		RemoteInvocationProcessor riv = this.preProcessors.get(index);
    		if ( null == processorRan[index] || !processorRan[index] ) {
    			break;
    		}
    		try {
	            if ( LOGGER.isDebugEnabled() ) {
	                LOGGER.debug("Processing " + riv.getClass().getName());
	            }
    			riv.finish(ri);
	            if ( LOGGER.isDebugEnabled() ) {
	                LOGGER.debug("Processed " + riv.getClass().getName());
	            }
    		} catch ( Throwable t ) {
    		    LOGGER.error("Error running post processing stage of processor " + riv.getClass().getName(), t);
    		}
    	}
    }

    /**
     * <p>This method will call all registered {@link RemoteInvocationProcessor} instances and
     * ask them to pre process the {@link RemoteInvocation} instance.</p>. The order of
     * the processing is fixed by the order in which they were registered with this
     * instance.
     *
     * @param ri The current {@link RemoteInvocation} being processed.
     * @param processorRan the processor ran
     * @see #postProcessInvocation(RemoteInvocation, Boolean[])
     */
    private void preProcess(RemoteInvocation ri, Boolean[] processorRan) {
        if ( LOGGER.isDebugEnabled() ) {
            LOGGER.debug("Pre-processing remote invocation.");
        }

        if ( null == ri ) {
            return;
        }

        if ( this.preProcessors.isEmpty() ) {
            return;
        }

        for ( int index = 0; index < this.preProcessors.size(); index++) {
            RemoteInvocationProcessor riv = this.preProcessors.get(index);
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Processing " + riv.getClass().getName());
            }
            // An exception here stops the loop and propagates out of invoke before the target is
            // called. Later processors are not run.
            riv.process(ri);
            processorRan[index] = true;
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Processed " + riv.getClass().getName());
            }
        }
    }

    /**
     * <p>This method will call all registered {@link RemoteInvocationResultProcessor} instances and
     * ask them to process the {@link RemoteInvocationResult} instance.</p>.
     *
     * @param result The current result to process.
     * @return the object
     * @see #postProcessInvocation(RemoteInvocation, Boolean[])
     */
    private Object postProcessResult(Object result) {
        // Only a RemoteInvocationResult, or null, reaches the post processors. Any other value is
        // returned unchanged.
        if ( result != null && !( result instanceof RemoteInvocationResult ) ) {
            return result;
        }

        if ( this.postProcessors.isEmpty() ) {
            return result;
        }

        /*
         * Wrap the remote invocation result in case the remote call was not the correct
         * marshalling version, but still use the underlying value.
         */
        RemoteInvocationAttributeResult riar;
        // An existing RemoteInvocationAttributeResult is reused as is. Otherwise the wrapper, not
        // the original result, is what the caller receives.
        if ( !( result instanceof RemoteInvocationAttributeResult ) ) {
            RemoteInvocationResult rir = (RemoteInvocationResult) result;
            riar = new RemoteInvocationAttributeResult(rir);
        } else {
            riar = (RemoteInvocationAttributeResult) result;
        }

        // Runs in list order. An exception here propagates, and finish still runs through the
        // finally block in invoke.
        for (RemoteInvocationResultProcessor rirv : this.postProcessors ) {
            rirv.process(riar);
        }

        return riar;
    }

}
