package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN: the out-parameter holder of a sequence of carriage controls.
 */
public final class CarriageControlSeqHolder {

    public CarriageControl[] value = null;

    public CarriageControlSeqHolder() {
    }
}
