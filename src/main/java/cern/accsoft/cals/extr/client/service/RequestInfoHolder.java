/*
 * Single-method source of the request info, so a lambda can implement it.
 */
package cern.accsoft.cals.extr.client.service;

public interface RequestInfoHolder {

    RequestInfo getRequestInfo();
}
