package cern.accsoft.cals.extr.client.internal;

import cern.accsoft.cals.extr.client.service.RequestInfoHolder;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * This Class sends the current 'AppName' and 'ClientName' in attributes of a RemoteInvocation.
 */
public class LoggingRemoteInvocationFactory implements RemoteInvocationFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingRemoteInvocationFactory.class);

    private RequestInfoHolder request;

    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
        RemoteInvocation ri = new RemoteInvocation(methodInvocation);
        // Requires setRequest to have been called first; with no holder set, this line throws
        // NullPointerException and no invocation is created.
        ri.addAttribute("logging.client.app.name", request.getRequestInfo().getAppName());
        ri.addAttribute("logging.client.user.name", request.getRequestInfo().getClientName());
        try {
            // A failure here is only logged, so the call still goes out, without the
            // "official.client.id" attribute, instead of failing the whole remote invocation.
            ri.addAttribute("official.client.id", ClientUniqueIdCreator.createId());
        } catch (Exception e) {
            // prevent external failure...
            LOGGER.warn("Unable to create unique identifier. Exception: " + e);
        }
        return ri;
    }

    /**
     * @param request the holder for the request-info. This request-info contains those information that allows to track the client's
     *            identity.
     */
    public void setRequest(RequestInfoHolder request) {
        this.request = request;
    }
}
