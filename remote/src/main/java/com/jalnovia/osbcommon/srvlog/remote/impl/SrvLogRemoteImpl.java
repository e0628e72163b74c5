/*
 * Implements the remote log call by passing each bean's toString text to LoggerMgr under the given
 * code, one entry per bean.
 */
package com.jalnovia.osbcommon.srvlog.remote.impl;

import com.jalnovia.osbcommon.srvlog.LoggerMgr;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.rmi.RemoteException;
import java.util.List;

public class SrvLogRemoteImpl implements ISrvLogRemote {

	@Override
	public void log(String code, List beans) throws Exception, RemoteException {
		// A null list logs nothing instead of failing.
		if(null!=beans){
			for(int i=0;i<beans.size(); i++){
				LoggerMgr.addLog(code, beans.get(i).toString());
			}
		}
	}

}
