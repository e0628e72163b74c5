/*
 * Receives a remote log call and passes each list element's toString to LoggerMgr under the given
 * code.
 */
package com.jalnovia.osbcommon.srvlog.remote.impl;

import com.jalnovia.osbcommon.srvlog.LoggerMgr;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.rmi.RemoteException;
import java.util.List;

public class SrvLogRemoteImpl implements ISrvLogRemote {
	public void log(String code, List beans) throws Exception, RemoteException {
		if (beans != null) {
			// A null list logs nothing.
			for (int i = 0; i < beans.size(); i++) {
				LoggerMgr.addLog(code, beans.get(i).toString());
			}
		}
	}
}
