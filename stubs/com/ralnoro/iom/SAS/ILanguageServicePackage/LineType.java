package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN for the workspace server's type of a log line.
 */
public class LineType {

    public static final LineType LineTypeSource = new LineType();
    public static final LineType LineTypeNote = new LineType();
    public static final LineType LineTypeWarning = new LineType();
    public static final LineType LineTypeError = new LineType();

    private LineType() {
    }
}
