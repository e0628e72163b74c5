/*
 * Masks sensitive business fields in an XML message by keeping only the first character of each
 * value. doMask returns the text untouched for blank input, for non-XML types, or for an operator
 * whose entity-permission entry holds the valid-state value; otherwise it runs maskNode once per
 * name in MASK_NODES, each pass rewriting the whole string. Any failure is logged and rethrown as
 * a plain Exception that carries only the message.
 */
package com.jalnovia.osbcommon.mask;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;
import com.jalnovia.osbcommon.util.Constants;
import com.jalnovia.osbcommon.util.PubInfo;
import com.jalnovia.osbcommon.util.XMLUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 敏感数据模糊化处理：客户名称、帐户名称、成员名称、证件号码、银行帐号只保留第一个字符
 */
public class MaskDealCenter {
	private static Log log = LogFactory.getLog(MaskDealCenter.class);

	/**
	 * Each name here costs one full scan of the message.
	 */
	private static final String[] MASK_NODES = { Constants.OsbParamDefined.BUSI_INFO_CUST_NAME,
			Constants.OsbParamDefined.BUSI_INFO_ACCT_NAME, Constants.OsbParamDefined.BUSI_INFO_MEMBER_NAME,
			Constants.OsbParamDefined.BUSI_INFO_CUST_CERT_CODE, Constants.OsbParamDefined.BUSI_INFO_BANK_ACCOUNT };

	/**
	 * 仅处理XML报文；操作员在实体权限缓存中有脱敏处理系统的有效权限时看到明文
	 */
	public static String doMask(PubInfo pubInfo, String xml, String type, String serviceKey) throws Exception {
		try {
			if (StringUtils.isBlank(xml) || !Constants.OsbParamDefined.XML.equalsIgnoreCase(type)) {
				return xml;
			}
			ICache myCache = CachedFactory.getCache(Constants.CacheType.CACHE_NAME_SEC_OP_ENTITY_PERMISSIONS);
			// The key is opId + "^" + the mask entity id; a null opId becomes the text "null" in
			// the key and simply finds no entry.
			if (Constants.MaskInfo.VALID_STATE.equals(myCache.get(pubInfo.getOpId() + "^" + Constants.MaskInfo.MASK_ENT_ID))) {
				return xml;
			}
			for (int i = 0; i < MASK_NODES.length; i++) {
				xml = maskNode(xml, MASK_NODES[i]);
			}
			return xml;
		} catch (Exception e) {
			log.error("模糊化处理异常！", e);
			throw new Exception("模糊化处理异常:" + e.getMessage());
		}
	}

	// 模糊化报文中每个node节点的值
	private static String maskNode(String xml, String node) {
		String start = XMLUtil.getStartNode(node);
		String end = XMLUtil.getEndNode(node);
		StringBuffer buf = new StringBuffer();
		int from = 0;
		// Scanning runs left to right: text up to the end of each start tag is copied, the value
		// is replaced, and copying resumes at the end tag. Example: <CUST_NAME>张三丰</CUST_NAME>
		// becomes <CUST_NAME>张~~</CUST_NAME> with the mask symbol seen in the tests. A
		// one-character value stays as it is, and an empty one stays empty.
		int s = xml.indexOf(start);
		while (s > -1) {
			s += start.length();
			int e = xml.indexOf(end, s);
			// A start tag with no end tag after it stops the scan; everything from the last copy
			// point on is appended unchanged after the loop.
			if (e < 0) {
				break;
			}
			String value = xml.substring(s, e);
			buf.append(xml.substring(from, s));
			if (value.length() > 0) {
				buf.append(value.charAt(0)).append(StringUtils.repeat(Constants.MaskInfo.OSB_MASK_SYMBOL, value.length() - 1));
			}
			from = e;
			s = xml.indexOf(start, e);
		}
		buf.append(xml.substring(from));
		return buf.toString();
	}
}
