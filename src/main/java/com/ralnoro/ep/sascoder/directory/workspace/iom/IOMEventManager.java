package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.iom.EventSource;
import com.ralnoro.iom.SAS.IWorkspace;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Attaches one event sink (a servant) to an event source of a workspace, by the repository id of
 * the sink's event interface. The servant is activated on the workspace's adapter for as long as
 * the adapter lives; advise() and unadvise() attach its object reference to the source and detach it.
 */
public class IOMEventManager
{
    private static ORB _orb;
    private static int _adapterCount;

    private final EventSource _source;
    private final String _repositoryId;
    private final org.omg.CORBA.Object _sink;
    /** The cookie of the current subscription; 0 while not advised. */
    private int _cookie;

    /**
     * Initializes a new instance of the IOMEventManager class.
     * 
     * @param source The workspace object that sends the events.
     * @param repositoryId The repository id of the event interface.
     * @param tie The servant that receives the events.
     * @param poa The workspace's adapter, from createSingleThreadedAdapter.
     */
    public IOMEventManager(Object source, String repositoryId, Servant tie, POA poa)
    {
        _source = (EventSource)source;
        _repositoryId = repositoryId;
        try
        {
            _sink = poa.id_to_reference(poa.activate_object(tie));
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Could not activate the event sink " + repositoryId + ".", ex);
        }
    }

    /**
     * Attaches the sink to the source; does nothing while it is attached.
     */
    public synchronized void advise()
    {
        if (0 == _cookie)
        {
            _cookie = _source.Advise(_repositoryId, _sink);
        }
    }

    /**
     * Detaches the sink from the source; does nothing while it is detached.
     */
    public synchronized void unadvise()
    {
        if (0 != _cookie)
        {
            _source.Unadvise(_cookie);
            _cookie = 0;
        }
    }

    /**
     * Creates the adapter that holds the event sinks of one workspace. The ORB (started with the
     * first adapter) refuses the single-thread policy, so the adapter has the ORB's thread policy;
     * the workspace's event sources call the sinks in this process, one event at a time.
     * 
     * @param workspace The workspace whose sinks the adapter holds.
     * @return The active adapter.
     */
    public static synchronized POA createSingleThreadedAdapter(IWorkspace workspace)
    {
        try
        {
            if (null == _orb)
            {
                _orb = ORB.init(new String[0], null);
            }
            POA root = POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
            POA poa = root.create_POA("IOMWorkspaceEvents_" + (++_adapterCount) + "_" + System.identityHashCode(workspace), null, new Policy[0]);
            poa.the_POAManager().activate();
            return poa;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Could not create the event adapter of the workspace.", ex);
        }
    }

    /**
     * Destroys an adapter and with it the sinks it holds; once it returns, no event reaches them.
     * 
     * @param poa The adapter.
     */
    public static void destroyAdapter(POA poa)
    {
        poa.destroy(false, true);
    }
}
