package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN for the workspace server's carriage control of a log line.
 */
public class CarriageControl {

    public static final CarriageControl CarriageControlNormal = new CarriageControl(0);
    public static final CarriageControl CarriageControlNewPage = new CarriageControl(1);

    private final int value;

    private CarriageControl(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
