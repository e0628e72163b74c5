/*
 * Authenticates a service call against cached permission tables in five checks run in a fixed
 * order: system operator by IP, system operator password and validity window, system operator
 * service permission, operator organisation, and operator service permission. Each check builds a
 * caret-joined key from PubInfo fields and treats a null cache lookup as a denial, writing a
 * result code and description into PubInfo before throwing. Five static flags, loaded from
 * ServiceLogPropertiesUtil by initConfig, decide for each check whether a denial is only logged
 * and passed or rethrown. The first rethrown denial stops authentiCheck.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;
import com.jalnovia.osbcommon.srvlog.ServiceLogPropertiesUtil;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccessCheck {
	private static Log log = LogFactory.getLog(AccessCheck.class);

	/**
	 * Guards initConfig so the flags are read from the properties only while it is still false.
	 */
	private static Boolean IS_INIT = Boolean.FALSE;
	/*
	 * 系统工号,IP地址校验,true:启用,false:不启用
	 */
	private static Boolean SYS_OP_IP_IS_ENABLE = false;
	/**
	 * Controls the password and validity check the same way as the flag above: true logs and
	 * passes a denial.
	 */
	private static Boolean SYS_OP_INFO_IS_ENABLE = false;
	/*
	 * 系统工号服务操作权限,true:启用,false:不启用
	 */
	private static Boolean SYS_OP_SV_IS_ENABLE = false;
	/*
	 * 用户服务操作权限,true:启用,false:不启用
	 */
	private static Boolean OP_SV_IS_ENABLE = false;
	/**
	 * Controls the operator organisation check the same way; every flag here stays false until
	 * initConfig assigns it.
	 */
	private static Boolean OP_ORG_IS_ENABLE = false;

	/**
	 * Loads the five flags on the first call, testing IS_INIT again inside the lock before
	 * reading.
	 */
	public static void initConfig() {
		if (IS_INIT.equals(Boolean.FALSE)) {
			synchronized (IS_INIT) {
				if (IS_INIT.equals(Boolean.FALSE)) {
					// init servicelog.properties
					try {
						SYS_OP_IP_IS_ENABLE = Boolean.valueOf(ServiceLogPropertiesUtil
								.getSysOpIpIsEnable());
						SYS_OP_INFO_IS_ENABLE = Boolean.valueOf(ServiceLogPropertiesUtil
								.getSysOpInfoIsEnable());
						SYS_OP_SV_IS_ENABLE = Boolean.valueOf(ServiceLogPropertiesUtil
								.getSysOpSvIsEnable());
						OP_ORG_IS_ENABLE = Boolean.valueOf(ServiceLogPropertiesUtil
								.getOpOrgRelaIsEnable());
						OP_SV_IS_ENABLE = Boolean.valueOf(ServiceLogPropertiesUtil
								.getOpSvIsEnable());
					} catch (Exception e) {
						log.error("初始化servicelog.properties文件出现异常！！！", e);
					}
					// Set even when reading failed, so loading is not retried and any flag not yet
					// assigned keeps its false default.
					IS_INIT = Boolean.TRUE;
				}
			}
		}
	}

	/**
	 * Returns true when every check passes or is tolerated by its flag; otherwise throws, and no
	 * later check runs. pubInfo must be non-null, and it carries back the result code and
	 * description of a rethrown denial.
	 */
	public static boolean authentiCheck(PubInfo pubInfo, String serviceKey)
			throws Exception, RemoteException {
		try {
			initConfig();
			if (pubInfo == null) {
				throw new SecurityException("参数为空，无法进行权限认证！");
			}
			String sysOpId = pubInfo.getSysOpId();
			String sysPassword = pubInfo.getSysOpPassword();
			String opId = pubInfo.getOpId();
			String opOrgId = pubInfo.getOpOrgId();
			String serverIp = pubInfo.getServerIp();
			// Both debug lines carry currentTimeMillis, so the start and end entries show how long
			// the checks took.
			if (log.isDebugEnabled()) {
				log.debug("开始认证.sysopid:" + sysOpId + ",opId" + opId
						+ ",opOrgId:" + opOrgId + ",serverIp : " + serverIp
						+ ",serviceKey:" + serviceKey + "."
						+ System.currentTimeMillis());
			}
			// 校验系统工号IP
			checkSysOpIP(sysOpId, serverIp, pubInfo);
			// 校验系统工号密码
			checkSysOpInfo(sysOpId, sysPassword, pubInfo);
			// 校验系统工号服务操作权限
			checkSysOpSevicePermission(sysOpId, serviceKey, pubInfo);
			// 校验用户组织
			checkOpOrgInfo(opId, opOrgId, pubInfo);
			// 校验用户服务操作权限
			checkOpSevicePermission(opId, serviceKey, pubInfo);
			if (log.isDebugEnabled()) {
				log.debug("权限认证通过." + System.currentTimeMillis());
			}
			return true;
		} catch (SecurityException e) {
			// A denial becomes a plain Exception carrying only the message; the original type and
			// cause are dropped, and it is not logged here.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			// Other failures, such as a cached validity value that is not a number, are logged
			// with their stack trace and rethrown unchanged.
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	// 校验系统工号IP
	private static boolean checkSysOpIP(String sysOpId, String serverIp,
			PubInfo pubInfo) throws Exception, RemoteException {
		try {
			// The key is sysOpId^serverIp, e.g. OP1^HOSTA; any non-null entry grants access and
			// its value is not read.
			ICache myCache = CachedFactory.getCache("SEC_SYS_OP_IP_PERMISSIONS");
			if (myCache.get(sysOpId + "^" + serverIp) == null) {
				pubInfo.setReturnResult("11000002");
				pubInfo.setReturnDesc("当前系统工号没有通过本IP[{" + serverIp
						+ "}]的访问权限，请联系系统维护人员!");
				throw new SecurityException("当前系统工号没有通过本IP[{" + serverIp
						+ "}]的访问权限，请联系系统维护人员!");
			} else
				return true;
		} catch (SecurityException e)// 因为当前方法是认证方式之一，当其认证不合法时，通过配置来进行相应的动作
		{
			// A tolerated denial logs #########osbNo@sysOpId@opId@time@msg, e.g.
			// #########SN1@OP1@U7@<time>@<message>, then clears the result code and description
			// just set, so the caller sees no error.
			if (SYS_OP_IP_IS_ENABLE)// 当其值为true时，只记录错误日志并放行
			{
				String opId = pubInfo.getOpId();
				String osbNo = pubInfo.getOsbSerialNo();
				String msg = e.getMessage();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				String result = "#########" + osbNo + "@" + sysOpId + "@"
						+ opId + "@" + time + "@" + msg;
				if (log.isErrorEnabled()) {
					log.error(result);
				}
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("");
				return true;

			} else {

				throw new SecurityException(e.getMessage());
			}
		}
	}

	// 校验系统工号密码
	private static boolean checkSysOpInfo(String sysOpId, String sysPassword,
			PubInfo pubInfo) throws Exception, RemoteException {
		try {
			ICache myCache = CachedFactory.getCache("SEC_SYS_OP_INFO");
			// The key is sysOpId^password^N, and the cached value holds the account's start and
			// end times in milliseconds, joined by a caret.
			StringBuilder key = new StringBuilder("");
			key.append(sysOpId).append("^").append(sysPassword).append("^N");
			if (myCache.get(key.toString()) == null) {
				pubInfo.setReturnResult("11000003");
				pubInfo.setReturnDesc("系统工号密码校验失败!请校验密码是否正确或者账号是否被锁定。");
				throw new SecurityException("系统工号密码校验失败!请校验密码是否正确或者账号是否被锁定。");
			} else {
				String str = (String) myCache.get(key.toString());
				String[] strs = str.split("\\^");
				String validate = strs[0];
				String expiredate = strs[1];
				// Example: a value of 1000^5000 passes only when the current time is from 1000 to
				// 5000 inclusive; before 1000 gives 11000010, after 5000 gives 11000011.
				if (Long.valueOf(validate) > System.currentTimeMillis()) {
					pubInfo.setReturnResult("11000010");
					pubInfo.setReturnDesc("当前系统工号还未生效，请联系系统维护人员!");
					throw new SecurityException("当前系统工号还未生效，请联系系统维护人员!");
				}
				if (Long.valueOf(expiredate) < System.currentTimeMillis()) {
					pubInfo.setReturnResult("11000011");
					pubInfo.setReturnDesc("当前系统工号已经失效，请联系系统维护人员!");
					throw new SecurityException("当前系统工号已经失效，请联系系统维护人员!");
				}

			}
			return true;
		} catch (SecurityException e)// 因为当前方法是认证方式之一，当其认证不合法时，通过配置来进行相应的动作
		{
			// Same tolerate-or-rethrow handling as the IP check, covering the missing entry and
			// both validity-window denials.
			if (SYS_OP_INFO_IS_ENABLE)// 当其值为true时，只记录错误日志并放行
			{

				String opId = pubInfo.getOpId();
				String osbNo = pubInfo.getOsbSerialNo();
				String msg = e.getMessage();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				String result = "#########" + osbNo + "@" + sysOpId + "@"
						+ opId + "@" + time + "@" + msg;
				if (log.isErrorEnabled())
					log.error(result);
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("");
				return true;

			} else {
				throw new SecurityException(e.getMessage());
			}
		}
	}

	// 校验系统工号服务操作权限
	private static boolean checkSysOpSevicePermission(String sysOpId,
			String serviceKey, PubInfo pubInfo) throws Exception,
			RemoteException {
		try {
			ICache myCache = CachedFactory.getCache("SEC_SYS_OP_SERVICE_PERMISSIONS");

			// The key is sysOpId^serviceKey and only its presence matters; the exception message
			// appends serviceKey, while the description stored in pubInfo does not.
			if (myCache.get(sysOpId + "^" + serviceKey) == null) {
				pubInfo.setReturnResult("11000004");
				pubInfo.setReturnDesc("当前系统操作员没有操作此服务的权限!");
				throw new SecurityException("当前系统操作员没有操作此服务的权限!" + serviceKey);
			}

		} catch (SecurityException e)// 因为当前方法是认证方式之一，当其认证不合法时，通过配置来进行相应的动作
		{
			if (SYS_OP_SV_IS_ENABLE)// 当其值为true时，只记录错误日志并放行
			{
				String opId = pubInfo.getOpId();
				String osbNo = pubInfo.getOsbSerialNo();
				String msg = e.getMessage();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				String result = "#########" + osbNo + "@" + sysOpId + "@"
						+ opId + "@" + time + "@" + msg;
				if (log.isErrorEnabled()) {
					log.error(result);
				}
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("");
				return true;

			} else {
				throw new SecurityException(e.getMessage());
			}
		}
		// Reached when the entry exists.
		return true;
	}

	// 校验用户组织
	private static boolean checkOpOrgInfo(String opId, String opOrgId,
			PubInfo pubInfo) throws Exception, RemoteException {
		try {
			ICache myCache = CachedFactory.getCache("SEC_SYS_OP_ORG_RELA");
			// The key is opId^opOrgId, so this exact operator and organisation pair must be
			// present in the cache.
			if (myCache.get(opId + "^" + opOrgId) == null) {
				pubInfo.setReturnResult("11000007");
				pubInfo.setReturnDesc("当前操作员不属于当前操作组织下!");
				throw new SecurityException("当前操作员不属于当前操作组织下!" + "操作员Id："
						+ opId + ",操作员组织Id：" + opOrgId);
			}
			return true;
		} catch (SecurityException e)// 因为当前方法是认证方式之一，当其认证不合法时，通过配置来进行相应的动作
		{
			if (OP_ORG_IS_ENABLE)// 当其值为true时，只记录错误日志并放行
			{
				// This method receives opId but not sysOpId, so the log line reads sysOpId from
				// pubInfo instead.
				String sysOpId = pubInfo.getSysOpId();
				String osbNo = pubInfo.getOsbSerialNo();
				String msg = e.getMessage();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				String result = "#########" + osbNo + "@" + sysOpId + "@"
						+ opId + "@" + time + "@" + msg;
				if (log.isErrorEnabled()) {
					log.error(result);
				}
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("");
				return true;

			} else {
				throw new SecurityException(e.getMessage());
			}
		}
	}

	// 校验用户服务操作权限
	private static boolean checkOpSevicePermission(String opId,
			String serviceKey, PubInfo pubInfo) throws Exception,
			RemoteException {
		try {
			ICache myCache = CachedFactory.getCache("SEC_SYS_OP_SV_PERMISSIONS");
			// The key is opId^serviceKey, the operator-level counterpart of the system operator
			// service check.
			if (myCache.get(opId + "^" + serviceKey) == null) {
				pubInfo.setReturnResult("11000008");
				pubInfo.setReturnDesc("当前操作员没有操作此服务的权限!");
				throw new SecurityException("当前操作员没有操作此服务的权限!" + serviceKey);
			}

		} catch (SecurityException e)// 因为当前方法是认证方式之一，当其认证不合法时，通过配置来进行相应的动作
		{

			if (OP_SV_IS_ENABLE)// 当其值为true时，只记录错误日志并放行
			{
				// Same log line layout as the other checks, again taking sysOpId from pubInfo.
				String sysOpId = pubInfo.getSysOpId();
				String osbNo = pubInfo.getOsbSerialNo();
				String msg = e.getMessage();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				String result = "#########" + osbNo + "@" + sysOpId + "@"
						+ opId + "@" + time + "@" + msg;
				if (log.isErrorEnabled()) {
					log.error(result);
				}
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("");
				return true;

			} else {
				throw new SecurityException(e.getMessage());
			}
		}
		// Reached when the operator holds the service entry.
		return true;
	}
}
