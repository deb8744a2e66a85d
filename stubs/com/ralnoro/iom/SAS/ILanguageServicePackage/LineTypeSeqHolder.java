package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN: the out-parameter holder of a sequence of line types.
 */
public final class LineTypeSeqHolder {

    public LineType[] value = null;

    public LineTypeSeqHolder() {
    }
}
