/*
 * Splits the log code configured for the given name into domain, subdomain and log type, and
 * builds an asynchronous container with a time span and record count read from service-log
 * properties. Callers pass each finished line to addLog, which inserts it into that container.
 */
package com.jalnovia.osbcommon.srvlog;

import com.jalnovia.osbcommon.srvlog.asyn.AsynContainer;

public class FileLog {

	String name;
	String domainName;
	String subDomainName;
	String logType;

	AsynContainer container;

	public FileLog(String name) {

		this.name = name;
		int LOG_TIMESPACE = Integer.valueOf(ServiceLogPropertiesUtil.getServiceLogTimeSpace());// 写入缓存聚合日志时间
		int LOG_FULLRECCOUNT = Integer.valueOf(ServiceLogPropertiesUtil.getServiceLogFullRecCount());// 写入缓存聚合日志个数
		String logcode = ServiceLogPropertiesUtil.getLogCode(name);

		if (logcode != null) {
			String[] parts = logcode.split("\\.");
			// Only a code with exactly three dot-separated parts sets the fields. For example,
			// "A.B" leaves all three null, and the getters then return null.
			if (parts.length == 3) {
				domainName = parts[0];
				subDomainName = parts[1];
				logType = parts[2];
			}

		}
		try {
			container = new AsynContainer(LOG_TIMESPACE, LOG_FULLRECCOUNT, SocketLogFlushTask.class);
			container.setName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addLog(String log) throws Exception {
		container.insert(log);
	}

	public String getSystemDomain() {
		return domainName;
	}

	public String getSubSystemDomain() {
		return subDomainName;
	}

	public String getLogType() {
		return logType;
	}
}
