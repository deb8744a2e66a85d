/*
 * Makes the remote call through the parent proxy and, for methods whose names are keys in the
 * returns-stateful map, returns a stateful proxy from StatefulProxyFactory in place of the remote
 * result. The proxy's type is the invoked method's return type. Its target is the mapped value, or
 * this proxy's own getObject() when that value is an empty string. Every other method returns the
 * remote result unchanged.
 */
package com.ralnoro.svcs.remoting.client;

import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.StatefulProxyFactory;

import java.util.HashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A {@code SASClientCreatesStatefulHttpServiceProxy} instance invokes the proxied
 * service and, for methods listed in the returns-stateful map, returns a stateful
 * proxy of the method's return type instead of the remote result.
 */
public class SASClientCreatesStatefulHttpServiceProxy extends SASClientHttpServiceProxy {
    private static final Logger LOGGER = LogManager.getLogger(SASClientCreatesStatefulHttpServiceProxy.class);

    /**
     * Keyed by method name only, so every overload sharing a name is treated alike; the empty
     * default passes all results through unchanged.
     */
    private Map<String, Object> returnsStatefulMethodsMap = new HashMap<>(1);

    public SASClientCreatesStatefulHttpServiceProxy() {
        super();
    }

    public SASClientCreatesStatefulHttpServiceProxy(final ServiceRegistryInterface serviceRegistry) {
        super(serviceRegistry);
    }

    public SASClientCreatesStatefulHttpServiceProxy(final ServiceRegistryInterface serviceRegistry,
                                                    final Class<?> serviceClass) {
        super(serviceRegistry, serviceClass);
    }

    public void setReturnsStatefulMethodsMap(final Map<String, Object> returnsStatefulMethodsMap) {
        this.returnsStatefulMethodsMap = returnsStatefulMethodsMap;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Service returns stateful services");
        }
    }

    @Override
    public Object invoke(final MethodInvocation mi) throws Throwable {

        // The remote call always runs first, even when its result is discarded below, so its side
        // effects and exceptions happen before any map lookup.
        Object result = super.invoke(mi);

        if (returnsStatefulMethodsMap.containsKey(mi.getMethod().getName())) {
            Object statefulObj = returnsStatefulMethodsMap.get(mi.getMethod().getName());
            // an empty value means the proxied object itself is the stateful target
            if (statefulObj.equals("")) {
                statefulObj = this.getObject();
            }

            Class<?> statefulClass = mi.getMethod().getReturnType();
            // For example, with the entry "openSession" mapped to "", a call to openSession
            // returns a stateful proxy over getObject(), typed as openSession's declared return
            // type.
            return StatefulProxyFactory.getProxy(statefulObj, statefulClass, useInterfaceClassLoader);
        } else {
            return result;
        }
    }
}
