/*
 * Rejects a message whose byte length exceeds a per-service limit, writing failure code 11100065
 * into pubInfo and rethrowing.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckServiceSize
{
  private static Log log = LogFactory.getLog(CheckServiceSize.class);

  public static boolean checkServiceSize(String st, String serviceKey, PubInfo pubInfo) throws Exception, RemoteException
  {
    boolean isValid = true;
    try {
      long length = 0L;
      long control = Constants.OsbParamDefined.SERVICE_SIZE;

      // A null or blank message passes without any cache lookup.
      if (!StringUtils.isNotBlank(st))
        return isValid;
      ICache myCache = CachedFactory.getCache("SEC_SYS_OP_SERVICE_SIZE_CONTROL");
      Object obj = myCache.get(serviceKey);
      // Length counts bytes in the platform default charset, not characters. A message exactly at
      // the limit passes, e.g. 1000 bytes against a limit of 1000.
      length = st.getBytes().length;
      String temp = System.getProperty("service.size.control");
      if (StringUtils.isNotBlank(temp)) {
        control = Long.parseLong(temp);
      }

      // The cache entry for the service key overrides the system property, which in turn overrides
      // the constant. A non-numeric value from either source fails through the catch.
      if (obj != null) {
        control = Long.parseLong(String.valueOf(obj));
      }

      if (length > control)
        throw new Exception("该输入报文大小已经超出控制：" + control);
    }
    catch (Exception e)
    {
      if (log.isErrorEnabled()) {
        log.error(e.getMessage());
      }
      pubInfo.setReturnResult("11100065");
      pubInfo.setReturnDesc("报文大小控制失败!");
      throw new Exception(e.getMessage());
    }
      return isValid;
  }
}
