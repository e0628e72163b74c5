/*
 * Holds one service call's log data: public information, request text, time, server and service
 * identity, and serial number. It is a Serializable bean whose only access methods are setters, so
 * its contents are read through serialization, for example once stored in the OSB_SERVICE_OP_LOG
 * cache as the tests check. Every field is non-transient, so a non-null PubInfo must itself be
 * serializable or writing the bean fails.
 */
package com.jalnovia.osbcommon.cache;

import com.jalnovia.osbcommon.util.PubInfo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 服务操作日志缓存对象，写入coherence缓存供其它应用服务使用
 */
public class CacheBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 公共信息 */
	private PubInfo pubInfo;

	/** 服务请求参数 */
	private String paramIn;

	/** 操作时间 */
	private Timestamp opDate;

	/** 应用服务名 */
	private String appServerName;

	/** 服务器管理IP */
	private String hostIp;

	/** 服务标识 */
	private String serviceKey;

	/** 服务总线请求流水 */
	private String osbSerialNo;

	public void setPubInfo(PubInfo pubInfo) {
		this.pubInfo = pubInfo;
	}

	public void setParamIn(String paramIn) {
		this.paramIn = paramIn;
	}

	public void setOpDate(Timestamp opDate) {
		this.opDate = opDate;
	}

	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	public void setOsbSerialNo(String osbSerialNo) {
		this.osbSerialNo = osbSerialNo;
	}
}
