/*
 * Entry point that hands out the public client services, all sharing one RequestInfo. The
 * timeseries service is built locally and given new metadata and fill proxies. The snapshot
 * service is built locally with just the request info, and the metadata and fill services are
 * remote proxies from ServiceLocator. Every call creates new objects and proxies; none are cached.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.LHCFillDataService;
import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.QuerySnapshotDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.client.service.TimeseriesDataService;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;

import java.sql.Timestamp;

/** The library's start: hands out the public services, each asking the server with the given request info. */
public final class ServiceBuilder {
    private final RequestInfo info;

    public ServiceBuilder(RequestInfo info) {
        this.info = info;
    }

    /** Derived data follows the selection; versioned values are answered at the derivation time (null: now). */
    public TimeseriesDataService createTimeseriesService(DerivationSelection selection, Timestamp derivationTime) {
        // The selection and the derivation time are fixed for this service's lifetime; a different
        // mode needs another call.
        InternalTimeseriesDataServiceImpl service = new InternalTimeseriesDataServiceImpl(selection, derivationTime,
                info);
        // The metadata and fill services are injected here, and each of the two calls creates a
        // new proxy.
        service.setMetaDataService(createMetaService());
        service.setFillService(createLHCFillService());
        return service;
    }

    public QuerySnapshotDataService createQuerySnapshotService() {
        return new InternalQuerySnapshotDataServiceImpl(info);
    }

    /**
     * A new remote proxy on every call.
     */
    public MetaDataService createMetaService() {
        return ServiceLocator.getService(MetaDataService.class, info);
    }

    public LHCFillDataService createLHCFillService() {
        return ServiceLocator.getService(LHCFillDataService.class, info);
    }
}
