/*
 * Sends each flush of buffered service-log entries to the remote log service in one call. work
 * lists the map's values, gets an ISrvLogRemote proxy from ClientProxy, passes the task name and
 * the list to log, and releases the proxy in finally. Failures are logged and swallowed.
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

/**
 * 服务日志异步存储工作线程
 * 
 */

public class SrvLogFlushWorkTask extends FlushWorkTask
{
    /**
     * Shared by all instances; it turns FALSE after a failed flush. Later failures then skip the
     * extra "Async saving audit log Error" entry and log only the [audit_work] line.
     */
    private static Boolean FIRST = Boolean.TRUE;
    
    private static Log log = LogFactory.getLog(SrvLogFlushWorkTask.class);
    
    private static long count=0;
    
    @Override
    public void work(Map map)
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
            if (FIRST.equals(Boolean.TRUE))
            {
                synchronized (FIRST)
                {
                    FIRST = Boolean.FALSE;
                    log.error("Async saving audit log Error", e);
                }
            }
        }
        finally
        {
            ClientProxy.destroyObject(audit);
        }
        
    }
    
}
