package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN for the workspace server's carriage control of a log line.
 */
public class CarriageControl {

    public static final CarriageControl CarriageControlNormal = new CarriageControl();

    private CarriageControl() {
    }
}
