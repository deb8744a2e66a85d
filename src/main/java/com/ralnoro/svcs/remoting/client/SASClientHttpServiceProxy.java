package com.ralnoro.svcs.remoting.client;

import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * An HTTP invoker client proxy that, when no service URL is set, asks the service registry where
 * its service interface is exported.
 */
public class SASClientHttpServiceProxy extends HttpInvokerProxyFactoryBean {

	/** Load the proxy through the service interface's class loader instead of the bean class loader. */
	protected boolean useInterfaceClassLoader;

	private ServiceRegistryInterface serviceRegistry;

	public SASClientHttpServiceProxy() {
		super();
	}

	public SASClientHttpServiceProxy(ServiceRegistryInterface serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	public SASClientHttpServiceProxy(ServiceRegistryInterface serviceRegistry, Class<?> serviceClass) {
		this(serviceRegistry);
		setServiceInterface(serviceClass);
	}

	public void setServiceRegistry(ServiceRegistryInterface serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	public void setUseInterfaceClassLoader(boolean useInterfaceClassLoader) {
		this.useInterfaceClassLoader = useInterfaceClassLoader;
	}

	@Override
	public void afterPropertiesSet() {
		if (null == getServiceUrl() && null != serviceRegistry && null != getServiceInterface()) {
			setServiceUrl(serviceRegistry.getServiceUrl(getServiceInterface()));
		}
		if (useInterfaceClassLoader && null != getServiceInterface()) {
			setBeanClassLoader(getServiceInterface().getClassLoader());
		}
		super.afterPropertiesSet();
	}
}
