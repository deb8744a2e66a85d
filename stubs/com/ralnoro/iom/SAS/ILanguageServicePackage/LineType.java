package com.ralnoro.iom.SAS.ILanguageServicePackage;

/**
 * STAND-IN for the workspace server's type of a log line.
 */
public class LineType {

    public static final LineType LineTypeNormal = new LineType(0);
    public static final LineType LineTypeSource = new LineType(1);
    public static final LineType LineTypeNote = new LineType(2);
    public static final LineType LineTypeWarning = new LineType(3);
    public static final LineType LineTypeError = new LineType(4);

    private final int value;

    private LineType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
