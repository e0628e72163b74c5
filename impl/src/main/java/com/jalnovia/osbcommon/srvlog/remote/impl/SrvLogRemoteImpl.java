/*
 * Takes batches of log entries sent under one uuid and passes each entry's string form to
 * LoggerMgr.addLog, in list order; main calls RemoteFrameWork.main with "RULE_SRV_REMOTE".
 */
package com.jalnovia.osbcommon.srvlog.remote.impl;

import com.jalnovia.appframe.ext.exeframe.remote.RemoteFrameWork;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;
import com.jalnovia.osbcommon.srvlog.LoggerMgr;

import java.rmi.RemoteException;
import java.util.List;

public class SrvLogRemoteImpl implements ISrvLogRemote{

    public void log(String uuid, List logInfoList) throws Exception, RemoteException {
        // A null list adds nothing and returns normally; a null element would throw on toString.
        if(logInfoList!=null){
            for(int i=0;i<logInfoList.size(); i++){
                LoggerMgr.addLog(uuid, logInfoList.get(i).toString()); 
            }
        }    
    }
    public static void main(String args[]) throws Exception
    {
            RemoteFrameWork.main(new String[]{"RULE_SRV_REMOTE"});
    }

}
