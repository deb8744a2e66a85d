/*
 * Checks that two ways of wrapping an HTTP invoker request executor behave alike: a Spring AOP
 * RemoteInvocationInterceptor added through a ProxyFactory, and an AspectJ aspect whose pointcut
 * matches executeRequest. Each test builds both proxies over the same fake executor with the same
 * processor lists, then runs its checks against each proxy in turn. Pre-processor, request,
 * result-processor and finish events all go into one shared list. The expected order is process
 * for each pre-processor, then the request, then the result processors, then finish; a failing
 * pre-processor stops the chain.
 */
package com.ralnoro.svcs.remoting.aspects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.svcs.remoting.RemoteInvocationAttributeResult;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationResultProcessor;
import com.ralnoro.svcs.remoting.arm.ClientRemoteInvocationArmProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Both interceptors around an HTTP invoker request executor: processors run before the request,
 * finish after it for those that ran, and result processors see the wrapped result.
 */
class RemoteInvocationInterceptorsTest {

	/**
	 * The subclass only supplies the pointcut; the advice itself comes from the abstract base.
	 */
	@Aspect
	public static class ExecutorInterceptor extends AbstractAspectJRemoteInvocationInterceptor {
		@Override
		@Pointcut("execution(* org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor.executeRequest(..))")
		public void pointcut() {
		}
	}

	private final List<String> events = new ArrayList<String>();

	/**
	 * Fake executor that logs the request and returns a plain RemoteInvocationResult, which the
	 * interceptors must hand back as a RemoteInvocationAttributeResult.
	 */
	private final HttpInvokerRequestExecutor target = (config, invocation) -> {
		events.add("request");
		return new RemoteInvocationResult("value");
	};

	/**
	 * With fails set, process throws before logging anything, so that processor never counts as
	 * having run and gets no finish.
	 */
	private RemoteInvocationProcessor recorder(final String name, final boolean fails) {
		return new RemoteInvocationProcessor() {
			public void process(RemoteInvocation invocation) {
				if (fails) {
					throw new IllegalStateException(name);
				}
				events.add(name + ".process");
			}

			public void finish(RemoteInvocation invocation) {
				events.add(name + ".finish");
			}
		};
	}

	/**
	 * Logs what the result processor sees, for example "result value" for the fake executor's
	 * result.
	 */
	private final RemoteInvocationResultProcessor resultRecorder = result -> events.add("result " + result.getValue());

	@AfterEach
	void clear() {
		// The first test puts a correlator into the JUnit thread's ThreadContext; clearing it
		// keeps it out of later tests.
		ThreadContext.clearMap();
	}

	/**
	 * Both proxies share the events list and the same processor instances, so each loop iteration
	 * must clear events before it calls.
	 */
	private List<HttpInvokerRequestExecutor> executors(List<RemoteInvocationProcessor> pre) {
		RemoteInvocationInterceptor advice = new RemoteInvocationInterceptor();
		advice.setPreProcessors(pre);
		advice.setPostProcessors(List.of(resultRecorder));
		ProxyFactory alliance = new ProxyFactory(target);
		alliance.addAdvice(advice);
		ExecutorInterceptor aspect = new ExecutorInterceptor();
		aspect.setPreProcessors(pre);
		aspect.setPostProcessors(List.of(resultRecorder));
		AspectJProxyFactory aspectj = new AspectJProxyFactory(target);
		aspectj.addAspect(aspect);
		return List.of((HttpInvokerRequestExecutor) alliance.getProxy(), (HttpInvokerRequestExecutor) aspectj.getProxy());
	}

	@Test
	void processorsRunAroundTheRequestAndResultProcessorsSeeTheWrappedResult() throws Exception {
		ThreadContext.put("ARM.InternalCorrelator", "correlator-7");
		for (HttpInvokerRequestExecutor executor : executors(
				List.of(new ClientRemoteInvocationArmProcessor(), recorder("first", false)))) {
			events.clear();
			RemoteInvocation invocation = new RemoteInvocation("next", new Class<?>[0], new Object[0]);
			RemoteInvocationResult result = executor.executeRequest(null, invocation);
			assertTrue(result instanceof RemoteInvocationAttributeResult);
			assertEquals("value", result.getValue());
			// Before the request, the ARM processor copied the ThreadContext correlator into the
			// invocation attribute.
			assertEquals("correlator-7", invocation.getAttribute("sasArmCorrelator"));
			// The ARM processor logs nothing, so only the recorder appears: process before the
			// request, and finish after the result processor.
			assertEquals(List.of("first.process", "request", "result value", "first.finish"), events);
		}
	}

	@Test
	void aFailingProcessorStopsTheRequestAndOnlyTheProcessorsThatRanFinish() {
		for (HttpInvokerRequestExecutor executor : executors(
				List.of(recorder("first", false), recorder("second", true), recorder("third", false)))) {
			events.clear();
			assertThrows(IllegalStateException.class,
					() -> executor.executeRequest(null, new RemoteInvocation("next", new Class<?>[0], new Object[0])));
			// first processed, second threw and third never ran, so only first finishes, and no
			// request or result event is logged.
			assertEquals(List.of("first.process", "first.finish"), events);
		}
	}
}
