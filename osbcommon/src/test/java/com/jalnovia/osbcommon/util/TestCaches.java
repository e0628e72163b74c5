/*
 * Puts a fixed set of security cache entries through CachedFactory so the tests in this package
 * share one system account, operator, organisation and channel setup. put writes one entry,
 * request builds an XML request for the given ids, and newPubInfo fills a PubInfo from an OSB
 * service key. Cache keys join their parts with ^.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;

/**
 * 测试数据：系统工号 S1(密码 pwd)，操作员 O1 属组织 G1，系统渠道 CH1(^AC2^AC1^)，操作员渠道 AC1
 */
public class TestCaches {

	/**
	 * The key is built through transformServiceKey so the permission keys below use the same form
	 * as the code under test.
	 */
	public static final String SERVICE_KEY = ForMatConvertUtil.transformServiceKey("/proxy/QRY");

	public static final String SERVER_IP = "10.0.0.1";

	public static void fill() {
		// The account is valid from one day (86400000 ms) before now to one day after, so the date
		// check passes whenever the tests run.
		long now = System.currentTimeMillis();
		put("SEC_SYS_OP_IP_PERMISSIONS", "S1^" + SERVER_IP, "1");
		put("SEC_SYS_OP_INFO", "S1^pwd^N", (now - 86400000L) + "^" + (now + 86400000L));
		put("SEC_SYS_OP_SERVICE_PERMISSIONS", "S1^" + SERVICE_KEY, "1");
		put("SEC_SYS_OP_SV_PERMISSIONS", "O1^" + SERVICE_KEY, "1");
		put("SEC_SYS_OP_SV_PERMISSIONS", "S1^" + SERVICE_KEY, "1");
		// A bare id maps to the op code, while id^org marks membership in that organisation.
		put("SEC_SYS_OP_ORG_RELA", "O1", "OPCODE1");
		put("SEC_SYS_OP_ORG_RELA", "O1^G1", "1");
		put("SEC_SYS_OP_ORG_RELA", "S1", "SYSCODE1");
		put("SEC_SYS_OP_ORG_RELA", "S1^G1", "1");
		put("SEC_SYS_OP_ORG_INFO", "G1", "571^5710^57101^ZJ");
		put("SEC_SYS_OP_SYSOP_RELA_INFO", "S1", "CH1^X");
		// Keys are a letter plus an id: O before operator O1 and S before channel CH1.
		put("SEC_SYS_OP_SYS_CHANNEL_INFO", "OO1", "AC1");
		put("SEC_SYS_OP_SYS_CHANNEL_INFO", "SCH1", "^AC2^AC1^");
	}

	public static void put(String cache, String key, Object value) {
		CachedFactory.getCache(cache).put(key, value);
	}

	public static String request(String sysOpId, String password, String opId, String busiInfo) {
		// busiInfo is inserted as raw XML without escaping, and the org, client IP and request
		// serial are fixed.
		return "<?xml version='1.0' encoding='UTF-8'?><REQ_PARAM><PUB_INFO><SYS_OP_ID>" + sysOpId + "</SYS_OP_ID><SYS_PASSWORD>" + password
				+ "</SYS_PASSWORD><OP_ID>" + opId + "</OP_ID><OP_ORG_ID>G1</OP_ORG_ID><CLIENT_IP>127.0.0.1</CLIENT_IP><REQ_SERIAL_NO>R1</REQ_SERIAL_NO></PUB_INFO><BUSI_INFO>"
				+ busiInfo + "</BUSI_INFO></REQ_PARAM>";
	}

	public static PubInfo newPubInfo(String osbServiceKey) throws Exception {
		PubInfo pubInfo = new PubInfo();
		CommonUtils.getOsbNoAndSerKey(pubInfo, osbServiceKey, null);
		return pubInfo;
	}
}
