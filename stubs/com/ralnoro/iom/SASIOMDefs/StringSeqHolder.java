package com.ralnoro.iom.SASIOMDefs;

/**
 * STAND-IN: the out-parameter holder of a sequence of strings.
 */
public final class StringSeqHolder {

    public String[] value = null;

    public StringSeqHolder() {
    }
}
