package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;

/**
 * STAND-IN for the workspace server's ILanguageLogEvent event interface: the events a sink receives.
 */
public interface ILanguageLogEventOperations {

    void StepLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines);

    void StepListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines);

    void AbortLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines);

    void AbortListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines);
}
