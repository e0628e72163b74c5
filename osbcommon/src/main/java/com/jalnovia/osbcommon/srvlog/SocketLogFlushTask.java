/*
 * Sends one flush of buffered service-log entries to the remote log service. work copies the map's
 * values into a list, gets an ISrvLogRemote proxy from ClientProxy and calls log with the task's
 * name and that list. Exceptions are logged and swallowed rather than passed on.
 */
package com.jalnovia.osbcommon.srvlog;

import com.jalnovia.appframe.ext.exeframe.remote.client.ClientProxy;
import com.jalnovia.osbcommon.srvlog.asyn.FlushWorkTask;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketLogFlushTask extends FlushWorkTask
{
    private static Log log = LogFactory.getLog(SocketLogFlushTask.class);
    
    @Override
    public void work(Map map) throws Exception
    {
        ISrvLogRemote audit = null;
        try
        {
            List li = new ArrayList();
            for (Iterator its = map.values().iterator(); its.hasNext();)
            {
                li.add(its.next());
            }
            
            log.debug("[audit_work] AuditFlushWorkTask begin");
            
            audit = (ISrvLogRemote) ClientProxy.getObject(ISrvLogRemote.class);
            
            audit.log(getName(), li);
            
            log.debug("[audit_work] finish");
        }
        catch (Exception e)
        {
            log.error("[audit_work] Exception", e);
        }
        finally
        {
            // Runs even when getObject failed, in which case audit is still null.
            ClientProxy.destroyObject(audit);
        }
        
    }
    
}
