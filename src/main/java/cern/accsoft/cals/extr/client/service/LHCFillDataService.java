/*
 * Remote lookup of a single fill, including its beam modes, by fill number.
 */
package cern.accsoft.cals.extr.client.service;

import cern.accsoft.cals.extr.domain.core.filldata.LHCFill;

public interface LHCFillDataService {

    /** The fill with its beam modes, or null when there is no such fill. */
    LHCFill getLHCFillAndBeamModesByFillNumber(int fillNumber);
}
