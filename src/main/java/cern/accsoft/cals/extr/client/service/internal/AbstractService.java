/*
 * Shared base of the client services, holding the request info that each remote proxy is created
 * with. Every getter except the metadata one builds a new proxy through ServiceLocator on each
 * call, so callers should not expect a proxy to be reused. The metadata service can be injected
 * once with the setter; if it is not, a new proxy is created on each access.
 */
package cern.accsoft.cals.extr.client.service.internal;

import cern.accsoft.cals.extr.client.service.MetaDataService;
import cern.accsoft.cals.extr.client.service.RequestInfo;
import cern.accsoft.cals.extr.domain.service.DataExtractionService;
import cern.accsoft.cals.extr.domain.service.MetaDataManipulationService;
import cern.accsoft.cals.extr.domain.service.SnapshotExtractionService;

/** Base of the client services: each remote service is looked up with this service's request info. */
abstract class AbstractService {
    protected final RequestInfo info;

    /**
     * Null until injected; while it is null, getMetaDataService falls back to a new proxy on every
     * call.
     */
    private MetaDataService metaDataService;

    protected AbstractService(RequestInfo info) {
        this.info = info;
    }

    public void setMetaDataService(MetaDataService metaDataService) {
        this.metaDataService = metaDataService;
    }

    /**
     * Returns the injected service if there is one, and otherwise a new remote proxy built with
     * this service's request info.
     */
    MetaDataService getMetaDataService() {
        return metaDataService != null ? metaDataService : ServiceLocator.getService(MetaDataService.class, info);
    }

    /**
     * Builds a new proxy on every call; none is cached.
     */
    DataExtractionService getDataExtractionService() {
        return ServiceLocator.getService(DataExtractionService.class, info);
    }

    SnapshotExtractionService getSnapshotExtractionService() {
        return ServiceLocator.getService(SnapshotExtractionService.class, info);
    }

    MetaDataManipulationService getMetaDataManipulationService() {
        return ServiceLocator.getService(MetaDataManipulationService.class, info);
    }
}
