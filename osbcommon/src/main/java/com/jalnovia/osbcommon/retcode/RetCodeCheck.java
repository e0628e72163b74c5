/*
 * Maps an internal return code to the bus's external code, and builds the bus's own error reply.
 * retCodeCheck reads the code already stored in PubInfo, looks up serviceKey^code in the
 * return-code cache, updates PubInfo, then writes the resulting code and description back into the
 * message. osbRetCode fills PubInfo with the error and assembles a RESP_PARAM reply from scratch,
 * converting it to JSON when asked. Both methods log any failure and rethrow it as a plain
 * Exception with the original message.
 */
package com.jalnovia.osbcommon.retcode;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;
import com.jalnovia.osbcommon.util.Constants;
import com.jalnovia.osbcommon.util.PubInfo;
import com.jalnovia.osbcommon.util.XMLUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 返回码校验：把内部系统的返回码转换成服务总线对外的返回码
 */
public class RetCodeCheck {
	private static Log log = LogFactory.getLog(RetCodeCheck.class);

	/**
	 * 成功返回码(0000或0)不处理；其它返回码按 serviceKey^返回码 查返回码缓存，
	 * 查到的 返回码^描述 替换pubInfo和报文中的返回码及描述，查不到时返回码统一为21600013
	 */
	public static String retCodeCheck(String xml, PubInfo pubInfo, String serviceKey, String type) throws Exception {
		try {
			if (StringUtils.isBlank(xml)) {
				return xml;
			}
			// PubInfo must already hold the response's code; the message itself is not read to
			// find it.
			String retCode = pubInfo.getReturnResult();
			// Success codes (0000 and 0 in the tests) leave both the message and PubInfo
			// untouched.
			if (Constants.RetCodeInfo.RET_CODE_1.equals(retCode) || Constants.RetCodeInfo.RET_CODE_2.equals(retCode)) {
				return xml;
			}
			ICache myCache = CachedFactory.getCache(Constants.CacheType.CACHE_NAME_SEC_RETCODE_INFO);
			// Cached values have the form code^description. In the tests the key "<service
			// key>^E1" maps to "11223344^映射描述".
			String value = (String) myCache.get(serviceKey + "^" + retCode);
			if (StringUtils.isNotBlank(value)) {
				// The limit of 2 keeps any later "^" inside the description. "11223344^映射描述" gives
				// code 11223344 and description 映射描述; a value with no "^" gives an empty
				// description.
				String[] values = value.split("\\^", 2);
				pubInfo.setReturnResult(values[0]);
				pubInfo.setReturnDesc(values.length > 1 ? values[1] : "");
			} else {
				// An unmapped code becomes 21600013 (per the tests) while the description in
				// PubInfo is left alone, so RETURN_DESC is rewritten with the same text.
				pubInfo.setReturnResult(Constants.RetCodeInfo.RET_CODE);
			}
			// Only the first occurrence of each node is replaced; if the rebuilt element text is
			// not found in the message, the message is returned unchanged.
			xml = replaceNode(xml, Constants.OsbParamDefined.PUB_INFO_RETURN_RESULT, pubInfo.getReturnResult());
			return replaceNode(xml, Constants.OsbParamDefined.PUB_INFO_RETURN_DESC, pubInfo.getReturnDesc());
		} catch (Exception e) {
			log.error("返回码校验异常！", e);
			throw new Exception("返回码校验异常:" + e.getMessage());
		}
	}

	/**
	 * 服务总线异常时构造返回报文，错误编码或描述为空时取服务总线其他错误
	 */
	public static String osbRetCode(String errorCode, String errorMes, PubInfo pubInfo, String osbSerialNo, String type) throws Exception {
		try {
			// Blank covers null, empty and whitespace. In the tests a null code and an empty
			// message give 29900000 and the bus's generic message.
			String code = StringUtils.isBlank(errorCode) ? Constants.RetCodeInfo.OSB_RET_CODE : errorCode;
			String mes = StringUtils.isBlank(errorMes) ? Constants.RetCodeInfo.OSB_RET_MES : errorMes;
			pubInfo.setReturnResult(code);
			pubInfo.setReturnDesc(mes);

			StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode(Constants.OsbParamDefined.PUB_INFO));
			pubInfoXml.append(XMLUtil.constructElement(Constants.OsbParamDefined.PUB_INFO_RETURN_RESULT, code));
			pubInfoXml.append(XMLUtil.constructElement(Constants.OsbParamDefined.PUB_INFO_RETURN_DESC, mes));
			pubInfoXml.append(XMLUtil.constructElement(Constants.OsbParamDefined.PUB_INFO_OSB_SERIAL_NO, osbSerialNo));
			pubInfoXml.append(XMLUtil.getEndNode(Constants.OsbParamDefined.PUB_INFO));

			// The reply is the XML header, then RESP_PARAM holding PUB_INFO (result, description,
			// bus serial number) and an empty BUSI_INFO, which the tests expect as
			// <BUSI_INFO></BUSI_INFO>.
			StringBuffer transXml = new StringBuffer(Constants.MaskInfo.XMLHEADER).append(XMLUtil.getStartNode(Constants.OsbParamDefined.OUTPUT_ROOT_RESP_PARAM));
			transXml.append(pubInfoXml.toString());
			transXml.append(XMLUtil.constructElement(Constants.OsbParamDefined.BUSI_INFO, ""));
			transXml.append(XMLUtil.getEndNode(Constants.OsbParamDefined.OUTPUT_ROOT_RESP_PARAM));

			// The type is compared ignoring case; any type other than JSON returns XML.
			if (Constants.OsbParamDefined.JSON.equalsIgnoreCase(type)) {
				return XMLUtil.xml2json(transXml.toString());
			}
			return transXml.toString();
		} catch (Exception e) {
			log.error("构造异常返回报文出错！", e);
			throw new Exception("构造异常返回报文出错:" + e.getMessage());
		}
	}

	// 替换报文中第一个node节点的值
	private static String replaceNode(String xml, String node, String value) {
		// The old element is rebuilt from the value found for the node, so the match depends on
		// constructElement producing the same text as in the message.
		String oldNode = XMLUtil.constructElement(node, XMLUtil.fandForXml(xml, node));
		return StringUtils.replaceOnce(xml, oldNode, XMLUtil.constructElement(node, value));
	}
}
