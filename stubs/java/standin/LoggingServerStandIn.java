// Stand-in for the logging server: starts the HTTP server that exports the stand-in services.
package standin;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.internal.ServiceLocator;
import cern.accsoft.cals.extr.domain.service.DataExtractionService;
import cern.accsoft.cals.extr.domain.service.DerivationExtractionService;
import cern.accsoft.cals.extr.domain.service.MetaDataManipulationService;
import cern.accsoft.cals.extr.domain.service.SnapshotExtractionService;

import com.sun.net.httpserver.HttpServer;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;
import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.remoting.support.RemoteInvocation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class LoggingServerStandIn {
    private static final String[] ATTRIBUTES = {"logging.client.app.name", "logging.client.user.name", "official.client.id"};
    private static LoggingServerStandIn shared;
    private static volatile Map<String, Object> lastAttributes = new HashMap<>();

    private final HttpServer server;

    private LoggingServerStandIn(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: LoggingServerStandIn dataFile [port]");
            System.exit(2);
        }
        LoggingServerStandIn standIn = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 18089);
        System.out.println("Logging server stand-in at http://localhost:" + standIn.getPort());
    }

    public static LoggingServerStandIn start(String dataFile, int port) throws IOException {
        Store store = Store.load(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        MetaDataServices meta = new MetaDataServices(store);
        export(server, DataExtractionService.class, new DataExtraction(store));
        export(server, SnapshotExtractionService.class, new Snapshots(store));
        export(server, DerivationExtractionService.class, meta);
        export(server, MetaDataManipulationService.class, new VariableLists(store));
        export(server, MetaDataService.class, meta);
        export(server, LHCFillDataService.class, meta);
        server.start();
        return new LoggingServerStandIn(server);
    }

    private static <T> void export(HttpServer server, Class<T> serviceInterface, T service) {
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(service);
        exporter.setServiceInterface(serviceInterface);
        exporter.setRemoteInvocationExecutor(new DefaultRemoteInvocationExecutor() {
            @Override
            public Object invoke(RemoteInvocation invocation, Object target)
                    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
                Map<String, Object> attributes = new HashMap<>();
                for (String name : ATTRIBUTES) {
                    attributes.put(name, invocation.getAttribute(name));
                }
                lastAttributes = attributes;
                System.out.println("[stand-in] " + serviceInterface.getSimpleName() + "." + invocation.getMethodName()
                        + " " + attributes);
                return super.invoke(invocation, target);
            }
        });
        exporter.afterPropertiesSet();
        server.createContext("/" + serviceInterface.getSimpleName(), exporter);
    }

    public static synchronized void startSharedForTests() throws IOException {
        if (shared == null) {
            shared = start("stubs/data/sample.txt", 0);
            System.setProperty(ServiceLocator.SERVER_URL_PROPERTY, "http://localhost:" + shared.getPort());
        }
    }

    /** The invocation attributes of the last call served. */
    public static Map<String, Object> getLastAttributes() {
        return lastAttributes;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
