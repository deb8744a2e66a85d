package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * STAND-IN for the servant (tie) of the workspace server's ILanguageLogEvent event interface: it hands each
 * event to the implementation it ties. An event source in this process calls it directly.
 */
public class ILanguageLogEventPOATie extends Servant implements ILanguageLogEventOperations {

    private final ILanguageLogEventOperations impl;

    public ILanguageLogEventPOATie(ILanguageLogEventOperations impl) {
        this.impl = impl;
    }

    @Override
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return new String[] { ILanguageLogEventHelper.id() };
    }

    @Override
    public void StepLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines) {
        impl.StepLogLines(carriageControls, lineTypes, lines);
    }

    @Override
    public void StepListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines) {
        impl.StepListLines(carriageControls, lineTypes, lines);
    }

    @Override
    public void AbortLogLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines) {
        impl.AbortLogLines(carriageControls, lineTypes, lines);
    }

    @Override
    public void AbortListLines(CarriageControl[] carriageControls, LineType[] lineTypes, String[] lines) {
        impl.AbortListLines(carriageControls, lineTypes, lines);
    }
}
