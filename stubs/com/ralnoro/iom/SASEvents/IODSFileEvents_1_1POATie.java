/*
 * Forwards each event, with its arguments unchanged, to the tied implementation, and reports one
 * repository id as its only interface.
 */
package com.ralnoro.iom.SASEvents;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * STAND-IN for the servant (tie) of the workspace server's IODSFileEvents_1_1 event interface: it hands each
 * event to the implementation it ties. An event source in this process calls it directly.
 */
public class IODSFileEvents_1_1POATie extends Servant implements IODSFileEvents_1_1Operations {

    private final IODSFileEvents_1_1Operations impl;

    public IODSFileEvents_1_1POATie(IODSFileEvents_1_1Operations impl) {
        this.impl = impl;
    }

    @Override
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return new String[] { IODSFileEvents_1_1Helper.id() };
    }

    @Override
    public void FileOpen(String name, String dest, short fmt, String fullPath) {
        impl.FileOpen(name, dest, fmt, fullPath);
    }

    @Override
    public void FileClose(String name, String dest, short fmt, String fullPath) {
        impl.FileClose(name, dest, fmt, fullPath);
    }

    @Override
    public void DirectoryBegin(int id, int pid, String name, String path) {
        impl.DirectoryBegin(id, pid, name, path);
    }

    @Override
    public void DirectoryEnd(int id) {
        impl.DirectoryEnd(id);
    }

    @Override
    public void OutputElement(int id, String content, String type, short format, String extra) {
        impl.OutputElement(id, content, type, format, extra);
    }

    @Override
    public void AnchorElement(String type, String label, int id, String name, String refid) {
        impl.AnchorElement(type, label, id, name, refid);
    }

    @Override
    public void ODSComplete() {
        impl.ODSComplete();
    }
}
