/*
 * Remote contract for logging a list of beans under one code.
 */
package com.jalnovia.osbcommon.srvlog.remote.interfaces;

import java.rmi.RemoteException;
import java.util.List;

public interface ISrvLogRemote {

	public void log(String code, List beans ) throws Exception,RemoteException;
}
