/*
 * Builds Spring HTTP invoker client proxies for server-side service interfaces. Every call builds
 * a fresh proxy whose remote invocations carry the given request info, and whose URL is the
 * configured server base plus the interface's simple name. The system property is read on every
 * call, so changing it affects only proxies created afterwards.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.internal.LoggingRemoteInvocationFactory;
import cern.accsoft.cals.extr.client.service.RequestInfo;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/** Hands out proxies of the server's services; the server's address is the system property {@value #SERVER_URL_PROPERTY}. */
public final class ServiceLocator {
    public static final String SERVER_URL_PROPERTY = "logging.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:18089";

    private ServiceLocator() {
    }

    public static <T> T getService(Class<T> serviceClass, RequestInfo info) {
        LoggingRemoteInvocationFactory invocationFactory = new LoggingRemoteInvocationFactory();
        // The lambda gives back the same RequestInfo for every invocation that this proxy makes.
        invocationFactory.setRequest(() -> info);
        HttpInvokerProxyFactoryBean proxy = new HttpInvokerProxyFactoryBean();
        proxy.setServiceInterface(serviceClass);
        // The path is the interface's simple name, so MetaDataService is reached at the base URL
        // followed by /MetaDataService, and the server must expose each service under that name.
        proxy.setServiceUrl(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + "/" + serviceClass.getSimpleName());
        proxy.setRemoteInvocationFactory(invocationFactory);
        // Must run before getObject, because this step creates the proxy; without it getObject
        // would have nothing to return.
        proxy.afterPropertiesSet();
        return serviceClass.cast(proxy.getObject());
    }
}
