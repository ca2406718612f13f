/*
 * Checks how the timeseries service built by LibraryTestBase applies derivations. It covers linear
 * corrections chosen by DerivationSelection, virtual variables computed from a driving variable,
 * versioned values, and which statistics survive for derived variables. Each test gets a service
 * for one selection from the shared builder and compares the plain values it returns.
 */
package cern.accsoft.cals.extr.client.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import cern.accsoft.cals.extr.derivations.LinearCorrection;
import cern.accsoft.cals.extr.domain.core.constants.DerivationSelection;
import cern.accsoft.cals.extr.domain.core.constants.VariableDataType;
import cern.accsoft.cals.extr.domain.core.deriveddata.Derivation;
import cern.accsoft.cals.extr.domain.core.metadata.Variable;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.TimeseriesDataSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatistics;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.VariableStatisticsSet;
import cern.accsoft.cals.extr.domain.core.timeseriesdata.spi.NumericDoubleData;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LibraryDerivedDataJobsTest extends LibraryTestBase {

    @Test
    void correctionFollowsTheDerivationSelection() {
        // factor 1 from 2026-01-01, factor 2 from 10:30
        Variable current = variable("MAGNET.CURRENT");
        // BEST_NOW applies the latest factor, 2, to all four raw values 100 to 400.
        // AVAILABLE_AT_TIME_OF_DATA uses factor 1 before 10:30 and factor 2 after, giving 100,
        // 200, 600, 800, and RAW leaves the values uncorrected.
        assertEquals(Arrays.asList(200.0, 400.0, 600.0, 800.0), values(service(DerivationSelection.BEST_NOW)
                .getDataInTimeWindow(current, START, END)));
        assertEquals(Arrays.asList(100.0, 200.0, 600.0, 800.0), values(service(
                DerivationSelection.AVAILABLE_AT_TIME_OF_DATA).getDataInTimeWindow(current, START, END)));
        assertEquals(Arrays.asList(100.0, 200.0, 300.0, 400.0), values(service(DerivationSelection.RAW)
                .getDataInTimeWindow(current, START, END)));

        // With the parameters "2 1", an input of 3 yields 7, consistent with 2 × 3 + 1. A null
        // input value comes back null instead of failing.
        Derivation derivation = new Derivation("LinearCorrection", current, t("10:00"), "2 1");
        assertEquals(7.0, value(new LinearCorrection().derive(new NumericDoubleData(t("10:00"), 3.0), derivation)));
        assertNull(value(new LinearCorrection().derive(new NumericDoubleData(t("10:00"), null), derivation)));
    }

    @Test
    void virtualVariableIsComputedFromItsDrivingVariable() {
        // BEAM.ENERGY.TEV is computed from BEAM.ENERGY: the first value 450 returns as 0.45, and
        // the window keeps three of the driving variable's stamps.
        TimeseriesDataSet data = service(DerivationSelection.RAW).getDataInTimeWindow(variable("BEAM.ENERGY.TEV"),
                t("10:00"), t("10:20"));
        assertEquals("BEAM.ENERGY.TEV", data.getVariableName());
        assertEquals(3, data.size());
        assertEquals(0.45, value(data.getTimeSeriesData(0)), 1e-9);

        // A virtual variable built without its driving variable gets it set by DerivationUtils
        // using INFO.
        Variable unresolved = new Variable("BEAM.ENERGY.TEV", "", "TeV", VariableDataType.NUMERIC);
        unresolved.setVirtual(true);
        DerivationUtils.setDrivingVariableForVariable(unresolved, INFO);
        assertEquals("BEAM.ENERGY", unresolved.getDrivingVariable().getVariableName());
    }

    @Test
    void versionedValuesAreAnsweredAtTheCorrectionTime() {
        // the value of 10:00 was corrected from 20 to 21 at 12:00
        assertEquals(Arrays.asList(20.0, 22.0), values(BUILDER.createTimeseriesService(DerivationSelection.BEST_NOW,
                END).getDataInTimeWindow(variable("TEMPERATURE.CAL"), START, END)));
    }

    @Test
    void statisticsClearValueFieldsOfVirtualAndCorrectedVariables() {
        // Statistics come back in request order. For the virtual BEAM.ENERGY.TEV and the corrected
        // MAGNET.CURRENT, counts and stamps remain but value fields such as avg and max are null.
        VariableStatisticsSet stats = service(DerivationSelection.BEST_NOW)
                .getVariableStatisticsOverMultipleVariablesInTimeWindow(
                        variables("BEAM.INTENSITY", "BEAM.ENERGY.TEV", "MAGNET.CURRENT", "BEAM.ENERGY"), START, END);
        assertEquals(4, stats.size());
        assertEquals(4, stats.getVariableStatistics(0).getValueCount());
        // The tolerance of 1e3 is tiny next to 1.05E11.
        assertEquals(1.05E11, stats.getVariableStatistics(0).getAvgValue(), 1e3);
        VariableStatistics virtual = stats.getVariableStatistics(1);
        assertEquals("BEAM.ENERGY.TEV", virtual.getVariableName());
        assertEquals(7, virtual.getValueCount());
        assertEquals(t("10:00"), virtual.getMinStamp());
        assertNull(virtual.getAvgValue());
        assertNull(stats.getVariableStatistics(2).getMaxValue());
        // the driving variable asked with its virtual one keeps its own statistics
        assertEquals("BEAM.ENERGY", stats.getVariableStatistics(3).getVariableName());
        assertEquals(6500.0, stats.getVariableStatistics(3).getMaxValue());
        // Under RAW, MAGNET.CURRENT keeps its value fields and reports the uncorrected maximum of
        // 400.
        assertEquals(400.0, service(DerivationSelection.RAW).getVariableStatisticsOverMultipleVariablesInTimeWindow(
                variables("MAGNET.CURRENT"), START, END).getVariableStatistics(0).getMaxValue());
    }
}
