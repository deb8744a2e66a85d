package com.ralnoro.iom.SASEvents;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * STAND-IN for the servant (tie) of the workspace server's IDataServiceMemEvents event interface: it hands each
 * event to the implementation it ties. An event source in this process calls it directly.
 */
public class IDataServiceMemEventsPOATie extends Servant implements IDataServiceMemEventsOperations {

    private final IDataServiceMemEventsOperations impl;

    public IDataServiceMemEventsPOATie(IDataServiceMemEventsOperations impl) {
        this.impl = impl;
    }

    @Override
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return new String[] { IDataServiceMemEventsHelper.id() };
    }

    @Override
    public void MemberCreate(String lib, String mem) {
        impl.MemberCreate(lib, mem);
    }

    @Override
    public void MemberDelete(String lib, String mem) {
        impl.MemberDelete(lib, mem);
    }

    @Override
    public void MemberReplace(String lib, String mem) {
        impl.MemberReplace(lib, mem);
    }

    @Override
    public void MemberRename(String lib, String mem) {
        impl.MemberRename(lib, mem);
    }
}
