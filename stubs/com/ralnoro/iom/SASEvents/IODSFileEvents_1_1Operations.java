package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the workspace server's IODSFileEvents_1_1 event interface: the events a sink receives.
 */
public interface IODSFileEvents_1_1Operations {

    void FileOpen(String name, String dest, short fmt, String fullPath);

    void FileClose(String name, String dest, short fmt, String fullPath);

    void DirectoryBegin(int id, int pid, String name, String path);

    void DirectoryEnd(int id);

    void OutputElement(int id, String content, String type, short format, String extra);

    void AnchorElement(String type, String label, int id, String name, String refid);

    void ODSComplete();
}
