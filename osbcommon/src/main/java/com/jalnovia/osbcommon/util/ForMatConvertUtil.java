/*
 * Translates service-bus messages between the bus's own REQ_PARAM/RESP_PARAM layout, made of a
 * PUB_INFO header and a BUSI_INFO body, and the layouts of the systems behind it. A caller first
 * runs getPubInfo or getPubInfoForOpCode, which parse the incoming header into a PubInfo and fill
 * operator code, region codes and channels from named caches. The builders (requestTransForm,
 * tansReqXml, tansReqXmlForZD, responseTransForm) then write XML from that PubInfo, while
 * addResponsePubInfoByJson and tansRespXml read a reply's result back into it. PubInfo is the
 * shared state, and on failure most methods store a result code and description on it before
 * rethrowing.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Timestamp;

import javax.xml.parsers.SAXParserFactory;

import net.sf.json.JSONObject;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *   报文处理转换工具类
 *   功能：根据PUB_INFO公共区域，填充调用CRM服务时的业务请求报文的公共区域，
 *   对返回报文的公共区域的解析，用来判断业务受理是否成功，是否需根据报文内容进行冲正补登等业务
 */
public class ForMatConvertUtil {

	private final static transient Log logger = LogFactory.getLog(ForMatConvertUtil.class);
	
    //uddi prefix
    static String serviceKeyPrefix = "uddi:bea.com:servicebus";
    
    static{
    	 // Read once when the class loads, so later changes to the property have no effect; a
    	 // blank or absent service.key.prefix keeps the built-in default.
    	 String tmp = System.getProperty("service.key.prefix");
         if (StringUtils.isNotBlank(tmp)) serviceKeyPrefix = tmp;
    }
    
    /**
     * 创建禁止DOCTYPE声明的解析器，防止外部实体注入
     */
    private static Builder newSafeBuilder() throws Exception {
    	// Each call builds a new factory and reader, so no Builder instance is shared between
    	// callers.
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	factory.setNamespaceAware(true);
    	// Any document carrying a DOCTYPE is rejected with a parse error; if the underlying parser
    	// does not recognise this feature name, setFeature throws and no Builder is returned.
    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	return new Builder(factory.newSAXParser().getXMLReader());
    }
    
    /**
	 * 将osb的服务名称转换成服务注册中心的key，作为调用CRM服务时的服务名称
	 * @param osbServiceKey
	 * @return
	 */
	public static String transformServiceKey(String osbServiceKey) {
		// Null, empty or whitespace-only keys come back unchanged, without the prefix.
		if (StringUtils.isBlank(osbServiceKey)) return osbServiceKey;
		String result = "";
		// A leading slash already becomes the separating colon after replaceAll, so only keys
		// without one need an explicit colon. With the default prefix, both "/Crm/Query" and
		// "Crm/Query" give "uddi:bea.com:servicebus:Crm:Query".
		if (osbServiceKey.startsWith("/")){
			result = new StringBuilder(serviceKeyPrefix).append(osbServiceKey.replaceAll("/", ":")).toString();
		} else {
			result = new StringBuilder(serviceKeyPrefix).append(":").append(osbServiceKey.replaceAll("/", ":")).toString();
		}
		return result;
	}

    /**
     * Sets key to value inside the PUB_INFO object of a JSON message and returns the re-serialised
     * message. PUB_INFO is looked for under REQ_PARAM, under RESP_PARAM, or at the top level when
     * neither wrapper exists.
     */
    public static String addPubInfoByJson(String jsonString, String key, String value){
    	JSONObject jsonObject = JSONObject.fromObject(jsonString);
    	JSONObject pubInfo = jsonObject;
    	if(jsonObject.has("REQ_PARAM")){
    		pubInfo = (JSONObject)jsonObject.get("REQ_PARAM");
    	}
    	// Checked after REQ_PARAM, so when a message has both wrappers the RESP_PARAM one is used.
    	// A wrapper whose value is not a JSON object makes the cast throw ClassCastException to
    	// the caller.
    	if(jsonObject.has("RESP_PARAM")){
    		pubInfo = (JSONObject)jsonObject.get("RESP_PARAM");
    	}
    	if(!pubInfo.has("PUB_INFO")){
    		if(logger.isErrorEnabled()){
    			logger.error("传入的json参数不符合规范,不存在PUB_INFO,默认返回空." + jsonString);
    		}
    		// The input string is returned untouched, so callers cannot tell from the result alone
    		// that nothing was added.
    		return jsonString;
    	}
    	pubInfo = (JSONObject)pubInfo.get("PUB_INFO");
		// PUB_INFO is edited inside the parsed tree, so serialising the outer object on the next
		// line carries the new entry; an existing entry with the same key is overwritten.
		pubInfo.put(key, value);
		return jsonObject.toString();
    }

	/**
	 * 1.报文解析：解析公共报文中的用户信息(系统工号和口令，操作员工号，组织ID，发起方请求流水号，菜单ID)及发起方IP、MAC地址
	 * 2.根据缓存获取工号对应的员工编码、组织对应的地区编码、系统对应的渠道及实际渠道类型，并设置服务端IP和服务总线流水
	 * 
	 * @param request 请求报文
	 * @param type 请求报文类型
	 * @param serverIp 服务端IP
	 * @param osbSerialNo 服务总线流水
	 * @param pubInfo 公共信息
	 * @throws Exception
	 */
	public static void getPubInfo(String request,String type, String serverIp, String osbSerialNo, PubInfo pubInfo) throws Exception{
        // Fills pubInfo in place in a fixed order: header fields first, then the cache lookups,
        // because the last lookup keys on the channel system that the one before it sets.
        try{
	        if ("XML".equalsIgnoreCase(type)){
	        	Builder parser = newSafeBuilder();
				// Whitespace is trimmed first, since any content before the XML declaration would
				// make the parse fail.
				Document doc = parser.build(new StringReader(request.trim()));
				Element root = doc.getRootElement();
				// PUB_INFO must be a direct child of the root. It and each of SYS_OP_ID,
				// SYS_PASSWORD, OP_ID and OP_ORG_ID are required: get(0) on an empty list throws,
				// which ends in the catch below.
				Element pub_info_element = root.getChildElements("PUB_INFO").get(0);
				pubInfo.setSysOpId(pub_info_element.getChildElements("SYS_OP_ID").get(0).getValue());
				pubInfo.setSysOpPassword(pub_info_element.getChildElements("SYS_PASSWORD").get(0).getValue());
				pubInfo.setOpId(pub_info_element.getChildElements("OP_ID").get(0).getValue());
				pubInfo.setOpOrgId(pub_info_element.getChildElements("OP_ORG_ID").get(0).getValue());
				// The optional header fields are set only when present, so values already on
				// pubInfo survive when they are absent.
				if(pub_info_element.getChildElements("CLIENT_IP").size() > 0){
					pubInfo.setClientIp(pub_info_element.getChildElements("CLIENT_IP").get(0).getValue());
				}
				if(pub_info_element.getChildElements("MAC_ADDRESS").size() > 0){
					pubInfo.setMacAddress(pub_info_element.getChildElements("MAC_ADDRESS").get(0).getValue());
				}
				if(pub_info_element.getChildElements("REQ_SERIAL_NO").size() > 0){
					pubInfo.setReqSerialNo(pub_info_element.getChildElements("REQ_SERIAL_NO").get(0).getValue());
				}
				if(pub_info_element.getChildElements("MENU_ID").size() > 0){
					pubInfo.setMenuId(pub_info_element.getChildElements("MENU_ID").get(0).getValue());
				}
				// Both queries search the whole document, BUSI_INFO included, and only the first
				// match of each is used.
				Nodes divs1 = doc.query("//MAIN_BILL_ID");
				Nodes divs2 = doc.query("//BILL_ID");
				// MAIN_BILL_ID wins; BILL_ID is read only when no bill ID was set from it.
				// getChild(0) takes the element's first child node, normally its text, and an
				// empty element is skipped.
				if(divs1 != null && divs1.size() > 0 && divs1.get(0).getChildCount() > 0){
					pubInfo.setBillId(divs1.get(0).getChild(0).getValue());
				}
				
				if(divs2 != null && divs2.size() > 0 && divs2.get(0).getChildCount() > 0 && (pubInfo.getBillId() == null || pubInfo.getBillId()=="")){
					pubInfo.setBillId(divs2.get(0).getChild(0).getValue());
				}
				// Each lookup in this chain stores its own result code and description before
				// throwing, and the catch keeps them instead of the generic 21600010.
				ICache secOpOrgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_RELA");
				if(secOpOrgInfoCache.get(pubInfo.getOpId())==null) {
					pubInfo.setReturnResult("11000005");
					pubInfo.setReturnDesc("根据操作员ID找不到对应的工号，请联系系统维护人员!");
					throw new Exception("根据操作员ID找不到对应的工号，请联系系统维护人员!");
				}
				// The cache entry for the operator ID is used as-is as the operator code.
				pubInfo.setOpCode((String)secOpOrgInfoCache.get(pubInfo.getOpId()));
				
				/**
				 * 获取地区信息
				 */
				ICache orgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_INFO");
				if(orgInfoCache.get(pubInfo.getOpOrgId())==null) {
					pubInfo.setReturnResult("11000006");
					pubInfo.setReturnDesc("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
					throw new Exception("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
				}
				
				// The organisation entry must hold at least four ^-separated parts in region,
				// county, district, province order: "R^C^D^P" sets region R, county C, district D
				// and province P. split drops trailing empty parts, so "R^C^D^" yields three and
				// the index on strs[3] throws, ending in the generic error.
				String str = (String) orgInfoCache.get(pubInfo.getOpOrgId());
				String[] strs = str.split("\\^");
				pubInfo.setOpRegionCode(strs[0]);
				pubInfo.setOpCountyCode(strs[1]);
				pubInfo.setOpDistrictCode(strs[2]);
				pubInfo.setOpProvinceCode(strs[3]);
				
				//系统-渠道对应关系
				ICache sysOpInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYSOP_RELA_INFO");
				if(sysOpInfoCache.get(pubInfo.getSysOpId())==null) {
					pubInfo.setReturnResult("11000001");
					pubInfo.setReturnDesc("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
					throw new Exception("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
				}
				
				// Only the part before the first ^ is the channel system: "CS1^X" gives "CS1".
				// Without a ^ the whole entry is used, untrimmed.
				String str1 = (String) sysOpInfoCache.get(pubInfo.getSysOpId());
				if(str1.contains("^")){
					String[] strs1 = str1.trim().split("\\^");
					pubInfo.setChannelSystem(strs1[0]);
				}else{
					pubInfo.setChannelSystem(str1);
				}
				
				//操作员-渠道对应关系
				ICache OpSysChannelInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO");
				// One cache serves both mappings, told apart by key prefix: "O" plus operator ID
				// gives the operator's channel, "S" plus channel system gives a ^-delimited list
				// of allowed channels.
				String opChannel = (String) OpSysChannelInfoCache.get("O"+pubInfo.getOpId());
				String sysChannel = (String) OpSysChannelInfoCache.get("S"+pubInfo.getChannelSystem());
				// The operator's channel is accepted only when it appears whole in the system's
				// list: with list "^01^02^" and operator channel "02", "^02^" is found and 02 is
				// used, while "2" would not match. Here a miss falls back to "0" instead of
				// failing, unlike the JSON branch below.
				if(StringUtils.isNotBlank(opChannel) && StringUtils.isNotBlank(sysChannel) && sysChannel.indexOf("^"+opChannel+"^")>-1){
					pubInfo.setActChannelSystem(opChannel);
				}else{
					pubInfo.setActChannelSystem("0");
				}
				// Server IP and bus serial number are written last, so they are set only when
				// every lookup succeeded.
				pubInfo.setServerIp(serverIp);
				pubInfo.setOsbSerialNo(osbSerialNo);
	        }else if ("JSON".equalsIgnoreCase(type)){
					// For JSON, header extraction is left to XMLUtil; when it finds no header, the
					// cache checks below run on whatever IDs pubInfo already held. This branch
					// sets no bill ID.
					JSONObject pubJson = XMLUtil.getPubInfoJson(request);
					if(pubJson != null){
						pubInfo.setSysOpId(XMLUtil.getValueByJson(pubJson, "SYS_OP_ID"));
						pubInfo.setSysOpPassword(XMLUtil.getValueByJson(pubJson, "SYS_PASSWORD"));
						pubInfo.setOpId(XMLUtil.getValueByJson(pubJson, "OP_ID"));
						pubInfo.setOpOrgId(XMLUtil.getValueByJson(pubJson, "OP_ORG_ID"));
						pubInfo.setClientIp(XMLUtil.getValueByJson(pubJson, "CLIENT_IP"));
						pubInfo.setMacAddress(XMLUtil.getValueByJson(pubJson, "MAC_ADDRESS"));
						pubInfo.setReqSerialNo(XMLUtil.getValueByJson(pubJson, "REQ_SERIAL_NO"));
						pubInfo.setMenuId(XMLUtil.getValueByJson(pubJson, "MENU_ID"));
					}
					
					ICache secOpOrgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_RELA");
					if(secOpOrgInfoCache.get(pubInfo.getOpId())==null) {
						pubInfo.setReturnResult("11000005");
						pubInfo.setReturnDesc("根据操作员ID找不到对应的工号，请联系系统维护人员!");
						throw new Exception("根据操作员ID找不到对应的工号，请联系系统维护人员!");
					}
					pubInfo.setOpCode((String)secOpOrgInfoCache.get(pubInfo.getOpId()));
					
					/**
					 * 获取地区信息
					 */
					ICache orgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_INFO");
					if(orgInfoCache.get(pubInfo.getOpOrgId())==null) {
						pubInfo.setReturnResult("11000006");
						pubInfo.setReturnDesc("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
						throw new Exception("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
					}
					
					// Same four-part requirement on the organisation entry as in the XML branch.
					String str = (String) orgInfoCache.get(pubInfo.getOpOrgId());
					String[] strs = str.split("\\^");
					pubInfo.setOpRegionCode(strs[0]);
					pubInfo.setOpCountyCode(strs[1]);
					pubInfo.setOpDistrictCode(strs[2]);
					pubInfo.setOpProvinceCode(strs[3]);
					
					//系统-渠道对应关系
					ICache sysOpInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYSOP_RELA_INFO");
					if(sysOpInfoCache.get(pubInfo.getSysOpId())==null) {
						pubInfo.setReturnResult("11000001");
						pubInfo.setReturnDesc("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
						throw new Exception("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
					}
					
					String str1 = (String) sysOpInfoCache.get(pubInfo.getSysOpId());
					if(str1.contains("^")){
						String[] strs1 = str1.trim().split("\\^");
						pubInfo.setChannelSystem(strs1[0]);
					}else{
						pubInfo.setChannelSystem(str1);
					}
					
					//操作员-渠道对应关系
					ICache OpSysChannelInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO");
					String opChannel = (String) OpSysChannelInfoCache.get("O"+pubInfo.getOpId());
					String sysChannel = (String) OpSysChannelInfoCache.get("S"+pubInfo.getChannelSystem());
					// Same membership test as the XML branch, but a miss is fatal here and reports
					// 11000009.
					if(StringUtils.isNotBlank(opChannel) && StringUtils.isNotBlank(sysChannel) && sysChannel.indexOf("^"+opChannel+"^")>-1){
						pubInfo.setActChannelSystem(opChannel);
					}else{
						pubInfo.setReturnResult("11000009");
						pubInfo.setReturnDesc("根据操作员ID和渠道系统找不到对应的渠道类型，请联系系统维护人员!");
						throw new Exception("根据操作员ID和渠道系统找不到对应的渠道类型，请联系系统维护人员!");
					}
					pubInfo.setServerIp(serverIp);
					pubInfo.setOsbSerialNo(osbSerialNo);
	        }else{
	        	// An unknown type is only logged: pubInfo stays unfilled and no exception reaches
	        	// the caller.
	        	logger.error("不支持的报文类型！" + type);
	        }
        }catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			// An earlier specific code survives; only when none was recorded does the generic
			// parse-error code 21600010 apply. The rethrown exception carries only the message, so
			// the original stack trace appears in this log entry alone.
			if(pubInfo.getReturnResult() == null || pubInfo.getReturnResult() == ""){
				pubInfo.setReturnResult("21600010");
			}
			if(pubInfo.getReturnDesc() == null || pubInfo.getReturnDesc() == ""){
				pubInfo.setReturnDesc("服务总线系统错误[解析报文异常]，请联系系统维护人员!");
			}
            throw new Exception("解析报文异常:"+ex.getMessage());
        }
    }
	
	/**
	 * 	将内部业务系统返回的报文中的公共报文解析，获取返回结果及描述，业务流水(如何该业务受理不成功则需要给予冲正处理)
	 * @param pubInfo
	 * @param response
	 * @param type
	 * @throws Exception
	 */
	public static void addResponsePubInfoByJson(PubInfo pubInfo,String response,String type) throws Exception{
		// Reads RETURN_RESULT, RETURN_DESC and the optional BUSI_SERIAL_NO from a reply's header
		// into pubInfo, from which the caller judges whether the business call succeeded.
		try{
	        // A blank reply is reported as 21600009 before any parsing is tried.
	        if(StringUtils.isBlank(response)){
				pubInfo.setReturnResult("21600009");
				pubInfo.setReturnDesc("服务总线系统错误[内部系统返回报文错误]，请联系系统维护人员!");
				throw new Exception("服务总线系统错误[内部系统返回报文错误]，请联系系统维护人员!");
			}
			if("XML".equalsIgnoreCase(type)){
				
				Builder parser = newSafeBuilder();
				Document doc = parser.build(new StringReader(response));
				Element root = doc.getRootElement();
				Element pub_info_element = root.getChildElements("PUB_INFO").get(0);
				// RETURN_RESULT and RETURN_DESC are required children of PUB_INFO; a missing one
				// throws, while BUSI_SERIAL_NO is read only when present.
				pubInfo.setReturnResult(pub_info_element.getChildElements("RETURN_RESULT").get(0).getValue());
				pubInfo.setReturnDesc(pub_info_element.getChildElements("RETURN_DESC").get(0).getValue());
				
				if(pub_info_element.getChildElements("BUSI_SERIAL_NO").size() > 0){
					pubInfo.setBusiSerialNo(pub_info_element.getChildElements("BUSI_SERIAL_NO").get(0).getValue());
				}
			}else if("JSON".equalsIgnoreCase(type)){
				// Each value, BUSI_SERIAL_NO included, is assigned whatever XMLUtil returns,
				// replacing what pubInfo held.
				JSONObject object = XMLUtil.getPubInfoJson(response);
				pubInfo.setReturnResult(XMLUtil.getValueByJson(object, "RETURN_RESULT"));
				pubInfo.setReturnDesc(XMLUtil.getValueByJson(object, "RETURN_DESC"));
				pubInfo.setBusiSerialNo(XMLUtil.getValueByJson(object, "BUSI_SERIAL_NO"));
			}else{
				logger.error("不支持的报文类型！" + type);
			}
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			// Only the blank-reply code is kept; any other failure, including one after
			// RETURN_RESULT was already read from the reply, overwrites result and description
			// with 21600010.
			if(!"21600009".equals(pubInfo.getReturnResult()))
			{
				pubInfo.setReturnResult("21600010");
				pubInfo.setReturnDesc("服务总线系统错误[解析报文异常]，请联系系统维护人员!");
			}
			throw new Exception("解析报文异常:"+ex.getMessage());
		}
	}
	
	/**
	 * 将公共报文中的所有必填字段拼接成内部报文
	 * @param request
	 * @param type
	 * @param pubInfo
	 * @return
	 */
	public static String requestTransForm(String request,String type,PubInfo pubInfo) throws Exception{
		// Builds the inner request: a REQ_PARAM document whose PUB_INFO is rebuilt from pubInfo
		// and whose BUSI_INFO content is copied from the original request. It depends on
		// getPubInfo having run, since OP_CODE, the region codes and OSB_SERIAL_NO are filled only
		// there.
		String reqTransSring = null;
		try{

			if("XML".equalsIgnoreCase(type)){
				StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode("PUB_INFO"));
				// Elements are written in a fixed order. OP_ID through OP_DISTRICT_CODE and
				// OSB_SERIAL_NO are always passed to constructElement, even when null, while the
				// other fields are left out when null or empty.
				pubInfoXml.append(XMLUtil.constructElement("OP_ID", pubInfo.getOpId()));
				pubInfoXml.append(XMLUtil.constructElement("OP_CODE", pubInfo.getOpCode()));
				pubInfoXml.append(XMLUtil.constructElement("OP_ORG_ID", pubInfo.getOpOrgId()));
				pubInfoXml.append(XMLUtil.constructElement("OP_REGION_CODE", pubInfo.getOpRegionCode()));
				pubInfoXml.append(XMLUtil.constructElement("OP_COUNTY_CODE", pubInfo.getOpCountyCode()));
				pubInfoXml.append(XMLUtil.constructElement("OP_DISTRICT_CODE", pubInfo.getOpDistrictCode()));
				if(pubInfo.getOpProvinceCode() != null && pubInfo.getOpProvinceCode() != ""){
					pubInfoXml.append(XMLUtil.constructElement("OP_PROVINCE_CODE", pubInfo.getOpProvinceCode()));
				}
				if(pubInfo.getChannelSystem() != null && pubInfo.getChannelSystem() != ""){
					pubInfoXml.append(XMLUtil.constructElement("CHANNEL_SYSTEM", pubInfo.getChannelSystem()));
				}
				if(pubInfo.getActChannelSystem() != null && pubInfo.getActChannelSystem() != ""){
					pubInfoXml.append(XMLUtil.constructElement("ACT_CHANNEL_SYSTEM", pubInfo.getActChannelSystem()));
				}
				pubInfoXml.append(XMLUtil.constructElement("OSB_SERIAL_NO", pubInfo.getOsbSerialNo()));
				
				if(pubInfo.getReqSerialNo() != null && pubInfo.getReqSerialNo() != ""){
					pubInfoXml.append(XMLUtil.constructElement("REQ_SERIAL_NO", pubInfo.getReqSerialNo()));
				}
				if(pubInfo.getMenuId() != null && pubInfo.getMenuId() != ""){
					pubInfoXml.append(XMLUtil.constructElement("MENU_ID", pubInfo.getMenuId()));
				}
				pubInfoXml.append(XMLUtil.getEndNode("PUB_INFO"));
				
				StringBuilder busiInfoXml = new StringBuilder(XMLUtil.getStartNode("BUSI_INFO"));
				// Only the content of BUSI_INFO is taken from the request, through
				// XMLUtil.getText, and rewrapped; the request's own PUB_INFO is not copied.
				busiInfoXml.append(XMLUtil.getText(request, "BUSI_INFO"));
				busiInfoXml.append(XMLUtil.getEndNode("BUSI_INFO"));
				
				// Final layout is the declaration, then REQ_PARAM holding PUB_INFO before
				// BUSI_INFO.
				StringBuffer transXml = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>").append(XMLUtil.getStartNode("REQ_PARAM"));
				transXml.append(pubInfoXml.toString());
				transXml.append(busiInfoXml.toString());
				transXml.append(XMLUtil.getEndNode("REQ_PARAM"));
				reqTransSring = transXml.toString();
				
			}else if("JSON".equalsIgnoreCase(type)){
				// JSON is not built: the method logs and returns null, as it also does for any
				// unknown type.
				logger.error("暂时不支持JSON报文！");
				
			}else{
				logger.error("不支持的报文类型！" + type);
			}
			return reqTransSring;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			// Any failure while building reports 21600007, replacing any code already on pubInfo.
			pubInfo.setReturnResult("21600007");
			pubInfo.setReturnDesc("服务总线系统错误[内部报文转换异常]，请联系系统维护人员!");
			throw new Exception("内部报文转换异常:"+ex.getMessage());
		}
	}
	
	/**
	 * 对响应报文进行解析，把响应报文中的PUB_INFO部分转换成公共报文，
	 * @param response
	 * @param type
	 * @param pubInfo
	 * @return
	 * @throws Exception
	 */
	public static String responseTransForm(String response,String type,PubInfo pubInfo) throws Exception{
		// Builds the outbound RESP_PARAM reply from pubInfo's result fields and the inner reply's
		// BUSI_INFO content; it expects addResponsePubInfoByJson or tansRespXml to have filled the
		// result first.
		String respTransSring = null;
		try{
			
			if("XML".equalsIgnoreCase(type)){
				
				StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode("PUB_INFO"));
				pubInfoXml.append(XMLUtil.constructElement("RETURN_RESULT", pubInfo.getReturnResult()));
				pubInfoXml.append(XMLUtil.constructElement("RETURN_DESC", pubInfo.getReturnDesc()));
				// BUSI_SERIAL_NO and REQ_SERIAL_NO are optional, while RETURN_RESULT, RETURN_DESC
				// and OSB_SERIAL_NO are always passed on.
				if (pubInfo.getBusiSerialNo()!=null && pubInfo.getBusiSerialNo()!="") {
					pubInfoXml.append(XMLUtil.constructElement("BUSI_SERIAL_NO", pubInfo.getBusiSerialNo()));
				}
				pubInfoXml.append(XMLUtil.constructElement("OSB_SERIAL_NO", pubInfo.getOsbSerialNo()));
				if(pubInfo.getReqSerialNo() != null && pubInfo.getReqSerialNo() != ""){
					pubInfoXml.append(XMLUtil.constructElement("REQ_SERIAL_NO", pubInfo.getReqSerialNo()));
				}
				pubInfoXml.append(XMLUtil.getEndNode("PUB_INFO"));

				StringBuilder busiInfoXml = new StringBuilder(XMLUtil.getStartNode("BUSI_INFO"));
				busiInfoXml.append(XMLUtil.getText(response, "BUSI_INFO"));
				busiInfoXml.append(XMLUtil.getEndNode("BUSI_INFO"));

				StringBuffer transXml = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>").append(XMLUtil.getStartNode("RESP_PARAM"));
				transXml.append(pubInfoXml.toString());
				transXml.append(busiInfoXml.toString());
				transXml.append(XMLUtil.getEndNode("RESP_PARAM"));
				respTransSring = transXml.toString();
				
			}else if("JSON".equalsIgnoreCase(type)){
				// As with requests, JSON yields a null result after logging.
				logger.error("暂时不支持JSON报文！");
				
			}else{
				logger.error("不支持的报文类型！" + type);
			}
			return respTransSring;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			pubInfo.setReturnResult("21600007");
			pubInfo.setReturnDesc("服务总线系统错误[内部报文转换异常]，请联系系统维护人员!");
			throw new Exception("内部报文转换异常:"+ex.getMessage());
		}
	}
	
	/**
	 * 对CRM发起的请求报文进行解析转换
	 * @param reqXml
	 * @param pubInfo
	 * @param busi_code
	 * @return
	 * @throws Exception
	 */
	public static String tansReqXml(String reqXml,PubInfo pubInfo,String busi_code) throws Exception{
		// Maps the bus header onto the CRM envelope: AICRMSERVICE holding PUBINFO and
		// REQUEST/BUSIPARAMS. Field names lose their underscores and several are renamed, for
		// example REQ_SERIAL_NO becomes TRANSACTIONID and CHANNEL_SYSTEM becomes INTERFACETYPE.
		String respTransSring = null;
		try{

				//拼装公共区域
				StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode("PUBINFO"));
				
				if(pubInfo.getReqSerialNo() != null && pubInfo.getReqSerialNo() != ""){
					pubInfoXml.append(XMLUtil.constructElement("TRANSACTIONID", pubInfo.getReqSerialNo()));
				}
				pubInfoXml.append(XMLUtil.constructElement("OSBSERIALNO", pubInfo.getOsbSerialNo()));
				// TRANSACTIONTIME is the clock time when the envelope is built, formatted with the
				// shared formatter in Constants.CrmInfo.
				Timestamp ts = new Timestamp(System.currentTimeMillis());
				pubInfoXml.append(XMLUtil.constructElement("TRANSACTIONTIME", Constants.CrmInfo.sdf.format(ts)));
				// INTERFACEID is a fixed value from Constants.CrmInfo, not taken from the request.
				pubInfoXml.append(XMLUtil.constructElement("INTERFACEID", Constants.CrmInfo.INTERFACEIDVALUE));
				if(pubInfo.getChannelSystem() != null && pubInfo.getChannelSystem() != ""){
					pubInfoXml.append(XMLUtil.constructElement("INTERFACETYPE", pubInfo.getChannelSystem()));
				}
				if(pubInfo.getActChannelSystem() != null && pubInfo.getActChannelSystem() != ""){
					pubInfoXml.append(XMLUtil.constructElement("ACTCHNLTYPE", pubInfo.getActChannelSystem()));
				}
				if(pubInfo.getClientIp() != null && pubInfo.getClientIp() != ""){
					pubInfoXml.append(XMLUtil.constructElement("CLIENTIP", pubInfo.getClientIp()));
				}
				if(pubInfo.getMacAddress() != null && pubInfo.getMacAddress() != ""){
					pubInfoXml.append(XMLUtil.constructElement("MACADDR", pubInfo.getMacAddress()));
				}
				// Credentials, operator and organisation IDs, operator code and region and county
				// codes are always written; district code is not sent in this envelope.
				pubInfoXml.append(XMLUtil.constructElement("SYSOPID", pubInfo.getSysOpId()));
				pubInfoXml.append(XMLUtil.constructElement("SYSPWD", pubInfo.getSysOpPassword()));
				pubInfoXml.append(XMLUtil.constructElement("OPID", pubInfo.getOpId()));
				pubInfoXml.append(XMLUtil.constructElement("ORGID", pubInfo.getOpOrgId()));
				pubInfoXml.append(XMLUtil.constructElement("OPCODE", pubInfo.getOpCode()));
				pubInfoXml.append(XMLUtil.constructElement("REGIONCODE", pubInfo.getOpRegionCode()));
				pubInfoXml.append(XMLUtil.constructElement("COUNTYCODE", pubInfo.getOpCountyCode()));
				if(pubInfo.getOpProvinceCode() != null && pubInfo.getOpProvinceCode() != ""){
					pubInfoXml.append(XMLUtil.constructElement("PROVINCECODE", pubInfo.getOpProvinceCode()));
				}
				if(pubInfo.getMenuId() != null && pubInfo.getMenuId() != ""){
					pubInfoXml.append(XMLUtil.constructElement("MENUID", pubInfo.getMenuId()));
				}
				pubInfoXml.append(XMLUtil.getEndNode("PUBINFO"));
				
				//拼装业务区域
				StringBuffer Request = new StringBuffer(XMLUtil.getStartNode("REQUEST"));
				StringBuffer busi_info_string = new StringBuffer(XMLUtil.getStartNode("BUSIPARAMS"));
				// The BUSI_INFO content of the bus request becomes the body of BUSIPARAMS
				// unchanged.
				busi_info_string.append(XMLUtil.getText(reqXml, "BUSI_INFO"));
				busi_info_string.append(XMLUtil.getEndNode("BUSIPARAMS"));
    			Request.append(busi_info_string.toString());
    			Request.append(XMLUtil.getEndNode("REQUEST"));
				
				StringBuffer AICRMService = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>").append(XMLUtil.getStartNode("AICRMSERVICE"));
				AICRMService.append(pubInfoXml.toString());
				AICRMService.append(Request.toString());
				AICRMService.append(XMLUtil.getEndNode("AICRMSERVICE"));
				
				respTransSring = AICRMService.toString();
				
				return respTransSring;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			pubInfo.setReturnResult("21600007");
			pubInfo.setReturnDesc("服务总线系统错误[内部报文转换异常]，请联系系统维护人员!");
			throw new Exception("内部报文转换异常:"+ex.getMessage());
		}
	}
	
	/**
	 * 对响应报文解析
	 * @param respXml
	 * @param pubInfo
	 * @return
	 */
	public static String tansRespXml(String respXml,PubInfo pubInfo) throws Exception{
		// Reverse of tansReqXml: parses the CRM reply and rebuilds it as a RESP_PARAM message,
		// also storing the result code, description and optional business serial number on
		// pubInfo.
		String respTransSring = null;
		try{
	        if(StringUtils.isBlank(respXml)){
				pubInfo.setReturnResult("21600009");
				pubInfo.setReturnDesc("服务总线系统错误[内部系统返回报文错误]，请联系系统维护人员!");
				throw new Exception("服务总线系统错误[内部系统返回报文错误]，请联系系统维护人员!");
			}
				Builder parser = newSafeBuilder();
	            // Parsed as UTF-8 bytes, so the parser takes the encoding from the document's
	            // declaration, defaulting to UTF-8 when there is none.
	            InputStream is = new ByteArrayInputStream(respXml.getBytes("UTF8"));
	            Document doc1 = parser.build(is);
	            Element root = doc1.getRootElement();
	            // Required path is root, then RESPONSE, with ERRORINFO and RETINFO beneath it; a
	            // missing one throws and is reported as 21600007.
	            Element response_element = root.getChildElements("RESPONSE").get(0);
	            Element errorinfo_element = response_element.getChildElements("ERRORINFO").get(0);
	            Element ret_info_element = response_element.getChildElements("RETINFO").get(0);
	            
	            //动态标签、报文替换
	            StringBuffer ret_info_string = new StringBuffer(XMLUtil.getStartNode("BUSI_INFO"));
	            // Every child element of RETINFO is serialised whole, so whatever tags the CRM
	            // returns pass into BUSI_INFO without a fixed mapping.
	            for(int i=0;i<ret_info_element.getChildElements().size();i++){
	            	ret_info_string.append(ret_info_element.getChildElements().get(i).toXML());
	            }
	            ret_info_string.append(XMLUtil.getEndNode("BUSI_INFO"));
	            
	            StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode("PUB_INFO"));
	            // CODE and MESSAGE are required; they go both into the output header and onto
	            // pubInfo, so the caller sees the CRM result either way.
	            pubInfoXml.append(XMLUtil.constructElement("RETURN_RESULT", errorinfo_element.getChildElements("CODE").get(0).getValue()));
	            pubInfoXml.append(XMLUtil.constructElement("RETURN_DESC", errorinfo_element.getChildElements("MESSAGE").get(0).getValue()));
	            pubInfo.setReturnResult(errorinfo_element.getChildElements("CODE").get(0).getValue());
	            pubInfo.setReturnDesc(errorinfo_element.getChildElements("MESSAGE").get(0).getValue());
	            if(errorinfo_element.getChildElements("BUSISERIALNO").size() > 0){
	            	pubInfoXml.append(XMLUtil.constructElement("BUSI_SERIAL_NO", errorinfo_element.getChildElements("BUSISERIALNO").get(0).getValue()));
	            	pubInfo.setBusiSerialNo(errorinfo_element.getChildElements("BUSISERIALNO").get(0).getValue());
	            }
	            pubInfoXml.append(XMLUtil.constructElement("OSB_SERIAL_NO", pubInfo.getOsbSerialNo()));
				if(pubInfo.getReqSerialNo() != null && pubInfo.getReqSerialNo() != ""){
					pubInfoXml.append(XMLUtil.constructElement("REQ_SERIAL_NO", pubInfo.getReqSerialNo()));
				}
	            pubInfoXml.append(XMLUtil.getEndNode("PUB_INFO"));

				StringBuffer RESP_PARAM = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>").append(XMLUtil.getStartNode("RESP_PARAM"));
				RESP_PARAM.append(pubInfoXml.toString());
				RESP_PARAM.append(ret_info_string.toString());
				RESP_PARAM.append(XMLUtil.getEndNode("RESP_PARAM"));
				respTransSring = RESP_PARAM.toString();
			
			return respTransSring;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			// Keeps the blank-reply code 21600009; every other failure becomes 21600007.
			if(!"21600009".equals(pubInfo.getReturnResult()))
			{
				pubInfo.setReturnResult("21600007");
				pubInfo.setReturnDesc("服务总线系统错误[内部报文转换异常]，请联系系统维护人员!");
			}
			throw new Exception("内部报文转换异常,异常原因:"+ex.getMessage());
		}
		
	}

    /**
	 * 1.报文解析：解析公共报文中的用户信息(系统工号和口令，操作员工号，组织ID，发起方请求流水号，菜单ID)及发起方IP、MAC地址
	 * 2.根据缓存获取工号对应的员工编码、组织对应的地区编码、系统对应的渠道及实际渠道类型，并设置服务端IP和服务总线流水
	 * 
	 * @param request 请求报文
	 * @param type 请求报文类型
	 * @param serverIp 服务端IP
	 * @param osbSerialNo 服务总线流水
	 * @param pubInfo 公共信息
	 * @throws Exception
	 */
	public static void getPubInfoForOpCode(String request,String type, String serverIp, String osbSerialNo, PubInfo pubInfo) throws Exception{
        // Same as getPubInfo except for the channel fallback: when the operator ID equals the
        // system operator ID, the first channel of the system's list is used instead of "0" or an
        // error.
        try{
	        if ("XML".equalsIgnoreCase(type)){
	        	Builder parser = newSafeBuilder();
				Document doc = parser.build(new StringReader(request.trim()));
				Element root = doc.getRootElement();
				Element pub_info_element = root.getChildElements("PUB_INFO").get(0);
				pubInfo.setSysOpId(pub_info_element.getChildElements("SYS_OP_ID").get(0).getValue());
				pubInfo.setSysOpPassword(pub_info_element.getChildElements("SYS_PASSWORD").get(0).getValue());
				pubInfo.setOpId(pub_info_element.getChildElements("OP_ID").get(0).getValue());
				pubInfo.setOpOrgId(pub_info_element.getChildElements("OP_ORG_ID").get(0).getValue());
				if(pub_info_element.getChildElements("CLIENT_IP").size() > 0){
					pubInfo.setClientIp(pub_info_element.getChildElements("CLIENT_IP").get(0).getValue());
				}
				if(pub_info_element.getChildElements("MAC_ADDRESS").size() > 0){
					pubInfo.setMacAddress(pub_info_element.getChildElements("MAC_ADDRESS").get(0).getValue());
				}
				if(pub_info_element.getChildElements("REQ_SERIAL_NO").size() > 0){
					pubInfo.setReqSerialNo(pub_info_element.getChildElements("REQ_SERIAL_NO").get(0).getValue());
				}
				if(pub_info_element.getChildElements("MENU_ID").size() > 0){
					pubInfo.setMenuId(pub_info_element.getChildElements("MENU_ID").get(0).getValue());
				}
				Nodes divs1 = doc.query("//MAIN_BILL_ID");
				Nodes divs2 = doc.query("//BILL_ID");
				if(divs1 != null && divs1.size() > 0 && divs1.get(0).getChildCount() > 0){
					pubInfo.setBillId(divs1.get(0).getChild(0).getValue());
				}
				
				if(divs2 != null && divs2.size() > 0 && divs2.get(0).getChildCount() > 0 && (pubInfo.getBillId() == null || pubInfo.getBillId()=="")){
					pubInfo.setBillId(divs2.get(0).getChild(0).getValue());
				}
				ICache secOpOrgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_RELA");
				if(secOpOrgInfoCache.get(pubInfo.getOpId())==null) {
					pubInfo.setReturnResult("11000005");
					pubInfo.setReturnDesc("根据操作员ID找不到对应的工号，请联系系统维护人员!");
					throw new Exception("根据操作员ID找不到对应的工号，请联系系统维护人员!");
				}
				pubInfo.setOpCode((String)secOpOrgInfoCache.get(pubInfo.getOpId()));
				
				/**
				 * 获取地区信息
				 */
				ICache orgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_INFO");
				if(orgInfoCache.get(pubInfo.getOpOrgId())==null) {
					pubInfo.setReturnResult("11000006");
					pubInfo.setReturnDesc("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
					throw new Exception("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
				}
				
				String str = (String) orgInfoCache.get(pubInfo.getOpOrgId());
				String[] strs = str.split("\\^");
				pubInfo.setOpRegionCode(strs[0]);
				pubInfo.setOpCountyCode(strs[1]);
				pubInfo.setOpDistrictCode(strs[2]);
				pubInfo.setOpProvinceCode(strs[3]);
				
				//系统-渠道对应关系
				ICache sysOpInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYSOP_RELA_INFO");
				if(sysOpInfoCache.get(pubInfo.getSysOpId())==null) {
					pubInfo.setReturnResult("11000001");
					pubInfo.setReturnDesc("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
					throw new Exception("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
				}
				
				String str1 = (String) sysOpInfoCache.get(pubInfo.getSysOpId());
				if(str1.contains("^")){
					String[] strs1 = str1.trim().split("\\^");
					pubInfo.setChannelSystem(strs1[0]);
				}else{
					pubInfo.setChannelSystem(str1);
				}
				
				//操作员-渠道对应关系
				ICache OpSysChannelInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO");
				String opChannel = (String) OpSysChannelInfoCache.get("O"+pubInfo.getOpId());
				String sysChannel = (String) OpSysChannelInfoCache.get("S"+pubInfo.getChannelSystem());
				
				if(StringUtils.isNotBlank(opChannel) && StringUtils.isNotBlank(sysChannel) && sysChannel.indexOf("^"+opChannel+"^")>-1){
					pubInfo.setActChannelSystem(opChannel);
				}else{
					//员工ID与系统工号相同时取系统对应的第一个渠道
					if(pubInfo.getSysOpId().equals(pubInfo.getOpId()) && StringUtils.isNotBlank(sysChannel)){
						// The first entry sits between the leading ^ and the next one: "^01^02^"
						// gives "01". The list is expected to start with ^, and a list without a
						// second ^ makes substring throw, ending in the catch with 21600010.
						pubInfo.setActChannelSystem(sysChannel.substring(1,sysChannel.indexOf("^",1)));
					}else{
						// With neither a matching operator channel nor the same-ID case, XML
						// requests still proceed with channel "0".
						pubInfo.setActChannelSystem("0");
					}
				}
				pubInfo.setServerIp(serverIp);
				pubInfo.setOsbSerialNo(osbSerialNo);
	        }else if ("JSON".equalsIgnoreCase(type)){
					JSONObject pubJson = XMLUtil.getPubInfoJson(request);
					if(pubJson != null){
						pubInfo.setSysOpId(XMLUtil.getValueByJson(pubJson, "SYS_OP_ID"));
						pubInfo.setSysOpPassword(XMLUtil.getValueByJson(pubJson, "SYS_PASSWORD"));
						pubInfo.setOpId(XMLUtil.getValueByJson(pubJson, "OP_ID"));
						pubInfo.setOpOrgId(XMLUtil.getValueByJson(pubJson, "OP_ORG_ID"));
						pubInfo.setClientIp(XMLUtil.getValueByJson(pubJson, "CLIENT_IP"));
						pubInfo.setMacAddress(XMLUtil.getValueByJson(pubJson, "MAC_ADDRESS"));
						pubInfo.setReqSerialNo(XMLUtil.getValueByJson(pubJson, "REQ_SERIAL_NO"));
						pubInfo.setMenuId(XMLUtil.getValueByJson(pubJson, "MENU_ID"));
					}
					
					ICache secOpOrgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_RELA");
					if(secOpOrgInfoCache.get(pubInfo.getOpId())==null) {
						pubInfo.setReturnResult("11000005");
						pubInfo.setReturnDesc("根据操作员ID找不到对应的工号，请联系系统维护人员!");
						throw new Exception("根据操作员ID找不到对应的工号，请联系系统维护人员!");
					}
					pubInfo.setOpCode((String)secOpOrgInfoCache.get(pubInfo.getOpId()));
					
					/**
					 * 获取地区信息
					 */
					ICache orgInfoCache =CachedFactory.getCache("SEC_SYS_OP_ORG_INFO");
					if(orgInfoCache.get(pubInfo.getOpOrgId())==null) {
						pubInfo.setReturnResult("11000006");
						pubInfo.setReturnDesc("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
						throw new Exception("根据组织ID找不到对应的地市编码，县市编码，区域编码，省编码等请联系系统维护人员!");
					}
					
					String str = (String) orgInfoCache.get(pubInfo.getOpOrgId());
					String[] strs = str.split("\\^");
					pubInfo.setOpRegionCode(strs[0]);
					pubInfo.setOpCountyCode(strs[1]);
					pubInfo.setOpDistrictCode(strs[2]);
					pubInfo.setOpProvinceCode(strs[3]);
					
					//系统-渠道对应关系
					ICache sysOpInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYSOP_RELA_INFO");
					if(sysOpInfoCache.get(pubInfo.getSysOpId())==null) {
						pubInfo.setReturnResult("11000001");
						pubInfo.setReturnDesc("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
						throw new Exception("据系统工号找不到对应的渠道系统，请联系系统维护人员!");
					}
					
					String str1 = (String) sysOpInfoCache.get(pubInfo.getSysOpId());
					if(str1.contains("^")){
						String[] strs1 = str1.trim().split("\\^");
						pubInfo.setChannelSystem(strs1[0]);
					}else{
						pubInfo.setChannelSystem(str1);
					}
					
					//操作员-渠道对应关系
					ICache OpSysChannelInfoCache =CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO");
					String opChannel = (String) OpSysChannelInfoCache.get("O"+pubInfo.getOpId());
					String sysChannel = (String) OpSysChannelInfoCache.get("S"+pubInfo.getChannelSystem());
					if(StringUtils.isNotBlank(opChannel) && StringUtils.isNotBlank(sysChannel) && sysChannel.indexOf("^"+opChannel+"^")>-1){
						pubInfo.setActChannelSystem(opChannel);
					}else{
						// The JSON branch fails with 11000009 unless the same-ID fallback applies
						// and the system has a non-blank channel list.
						if(!pubInfo.getSysOpId().equals(pubInfo.getOpId()) || !StringUtils.isNotBlank(sysChannel)){
							pubInfo.setReturnResult("11000009");
							pubInfo.setReturnDesc("根据操作员ID和渠道系统找不到对应的渠道类型，请联系系统维护人员!");
							throw new Exception("根据操作员ID和渠道系统找不到对应的渠道类型，请联系系统维护人员!");
						}
						//员工ID与系统工号相同时取系统对应的第一个渠道
						pubInfo.setActChannelSystem(sysChannel.substring(1,sysChannel.indexOf("^",1)));
					}
					pubInfo.setServerIp(serverIp);
					pubInfo.setOsbSerialNo(osbSerialNo);
	        }else{
	        	logger.error("不支持的报文类型！" + type);
	        }
        }catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			if(pubInfo.getReturnResult() == null || pubInfo.getReturnResult() == ""){
				pubInfo.setReturnResult("21600010");
			}
			if(pubInfo.getReturnDesc() == null || pubInfo.getReturnDesc() == ""){
				pubInfo.setReturnDesc("服务总线系统错误[解析报文异常]，请联系系统维护人员!");
			}
            throw new Exception("解析报文异常:"+ex.getMessage());
        }
    }
	
	
	/**
	 * 对CRM发起的请求报文进行解析转换
	 * @param reqXml
	 * @param pubInfo
	 * @param busi_code
	 * @return
	 * @throws Exception
	 */
	public static String tansReqXmlForZD(String reqXml,PubInfo pubInfo,String busi_code) throws Exception{
		// Builds a REQ_PARAM whose PUB_INFO keeps the caller's own header text verbatim and only
		// appends the fields it lacks from pubInfo, with BUSI_INFO copied from reqXml.
		String respTransSring = null;
		try{
				
				
				StringBuilder pubInfoXml = new StringBuilder(XMLUtil.getStartNode("PUB_INFO"));
				
				// ================start 追打特殊处理=============================================
				String PUB_INFO_s = XMLUtil.getStartNode("PUB_INFO");
				String PUB_INFO_e = XMLUtil.getEndNode("PUB_INFO");
				reqXml = (reqXml == null) ? "" : reqXml;
				// The header content is cut by plain string search between the first PUB_INFO
				// start tag and the first end tag. A null reqXml becomes empty, and a missing end
				// tag gives index -1, so substring throws and the catch reports 21600007.
				int i_PUB_INFO_s = reqXml.indexOf(PUB_INFO_s) + PUB_INFO_s.length();
				int i_PUB_INFO_e = reqXml.indexOf(PUB_INFO_e);
				String s_PUB_INFO = reqXml.substring(i_PUB_INFO_s, i_PUB_INFO_e);
				pubInfoXml.append(s_PUB_INFO);
				
				// 保留请求PUB_INFO中已有的节点，缺少的节点用解析出的值补齐，防止缺少必填字段
				if(isNotExistNode(s_PUB_INFO, "OSB_SERIAL_NO")){
					pubInfoXml.append(XMLUtil.constructElement("OSB_SERIAL_NO", pubInfo.getOsbSerialNo()));
				}
				if(isNotExistNode(s_PUB_INFO, "CHANNEL_SYSTEM")){
					pubInfoXml.append(XMLUtil.constructElement("CHANNEL_SYSTEM", pubInfo.getChannelSystem()));
				}
				if(isNotExistNode(s_PUB_INFO, "ACT_CHANNEL_SYSTEM")){
					pubInfoXml.append(XMLUtil.constructElement("ACT_CHANNEL_SYSTEM", pubInfo.getActChannelSystem()));
				}
				// CLIENT_IP and MAC_ADDRESS are appended only when missing from the header and
				// non-empty on pubInfo; the other filled-in fields are passed to constructElement
				// even when null.
				if(isNotExistNode(s_PUB_INFO, "CLIENT_IP")){
					if(pubInfo.getClientIp() != null && pubInfo.getClientIp() != ""){
						pubInfoXml.append(XMLUtil.constructElement("CLIENT_IP", pubInfo.getClientIp()));
					}
				}
				if(isNotExistNode(s_PUB_INFO, "MAC_ADDRESS")){
					if(pubInfo.getMacAddress() != null && pubInfo.getMacAddress() != ""){
						pubInfoXml.append(XMLUtil.constructElement("MAC_ADDRESS", pubInfo.getMacAddress()));
					}
				}
				if(isNotExistNode(s_PUB_INFO, "OP_ID")){
					pubInfoXml.append(XMLUtil.constructElement("OP_ID", pubInfo.getOpId()));
				}
				if(isNotExistNode(s_PUB_INFO, "OP_ORG_ID")){
					pubInfoXml.append(XMLUtil.constructElement("OP_ORG_ID", pubInfo.getOpOrgId()));
				}
				if(isNotExistNode(s_PUB_INFO, "OP_CODE")){
					pubInfoXml.append(XMLUtil.constructElement("OP_CODE", pubInfo.getOpCode()));
				}
				if(isNotExistNode(s_PUB_INFO, "OP_REGION_CODE")){
					pubInfoXml.append(XMLUtil.constructElement("OP_REGION_CODE", pubInfo.getOpRegionCode()));
				}
				if(isNotExistNode(s_PUB_INFO, "OP_COUNTY_CODE")){
					pubInfoXml.append(XMLUtil.constructElement("OP_COUNTY_CODE", pubInfo.getOpCountyCode()));
				}
				if(isNotExistNode(s_PUB_INFO, "OP_PROVINCE_CODE")){
					pubInfoXml.append(XMLUtil.constructElement("OP_PROVINCE_CODE", pubInfo.getOpProvinceCode()));
				}
				
				// Appended fields follow the copied header text, so the original nodes keep their
				// order and come first.
				pubInfoXml.append(PUB_INFO_e);
				
				StringBuilder busiInfoXml = new StringBuilder(XMLUtil.getStartNode("BUSI_INFO"));
				busiInfoXml.append(XMLUtil.getText(reqXml, "BUSI_INFO"));
				busiInfoXml.append(XMLUtil.getEndNode("BUSI_INFO"));
				
				StringBuffer resultSB = new StringBuffer("")
												.append("<?xml version='1.0' encoding='UTF-8'?>")
												.append(XMLUtil.getStartNode("REQ_PARAM"))
												.append(pubInfoXml.toString())
												.append(busiInfoXml.toString())
												.append(XMLUtil.getEndNode("REQ_PARAM"));
				
				respTransSring = resultSB.toString();
				
				return respTransSring;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			pubInfo.setReturnResult("21600007");
			pubInfo.setReturnDesc("服务总线系统错误[内部报文转换异常]，请联系系统维护人员!");
			throw new Exception("内部报文转换异常:"+ex.getMessage());
		}
	}
	
	/**
	 * Plain substring test for the node's start tag anywhere in the header text, nested elements
	 * included; true means the tag was not found.
	 */
	public static boolean isNotExistNode(String s_PUB_INFO, String nodeName){
		boolean isNotExist = true;
		if(s_PUB_INFO.indexOf(XMLUtil.getStartNode(nodeName)) > -1 ){
			isNotExist = false;
		}
		return isNotExist;
	}
	
	
	public static String handleRequestXmlForZD(String requestXmlZD, String responseXmlZD) throws Exception {
		// 将返回报文的<PUB_INFO>和<BUSI_INFO>内容截取，以CDATA形式放入请求报文</BUSI_INFO>之前的<RETURN_DATA>节点
		String PUB_INFO_s = XMLUtil.getStartNode("PUB_INFO");
		String PUB_INFO_e = XMLUtil.getEndNode("PUB_INFO");
		
		String BUSI_INFO_s = XMLUtil.getStartNode("BUSI_INFO");
		String BUSI_INFO_e = XMLUtil.getEndNode("BUSI_INFO");
		
		requestXmlZD = (requestXmlZD == null) ? "" : requestXmlZD;
		responseXmlZD = (responseXmlZD == null) ? "" : responseXmlZD;
		
		// All four offsets come from the first occurrence of each tag. A missing end tag gives -1
		// and substring throws; there is no catch here, so the StringIndexOutOfBoundsException
		// reaches the caller.
		int i_PUB_INFO_s = responseXmlZD.indexOf(PUB_INFO_s) + PUB_INFO_s.length();
		int i_PUB_INFO_e = responseXmlZD.indexOf(PUB_INFO_e);
		
		int i_BUSI_INFO_s = responseXmlZD.indexOf(BUSI_INFO_s) + BUSI_INFO_s.length();
		int i_BUSI_INFO_e = responseXmlZD.indexOf(BUSI_INFO_e);
		
		
		// Inner contents are rewrapped as PUBINFO and BUSIINFO; inside the CDATA section that
		// follows they are plain text to an XML parser, not child elements.
		String s_PUB_INFO = "<PUBINFO>" + responseXmlZD.substring(i_PUB_INFO_s, i_PUB_INFO_e) + "</PUBINFO>";
		String s_BUSI_INFO = "<BUSIINFO>" + responseXmlZD.substring(i_BUSI_INFO_s, i_BUSI_INFO_e) + "</BUSIINFO>";
		
		
		// The insertion point is the request's first BUSI_INFO end tag, so RETURN_DATA becomes the
		// last child of BUSI_INFO; the request text before and after it is kept character for
		// character.
		int i_BUSIPARAMS_e = requestXmlZD.indexOf(BUSI_INFO_e);
		
		String return_s = new StringBuffer("")
						.append(requestXmlZD.substring(0, i_BUSIPARAMS_e))
						.append("<RETURN_DATA>")
						.append("<![CDATA[")
						.append(s_PUB_INFO)
						.append(s_BUSI_INFO)
						.append("]]>")
						.append("</RETURN_DATA>")
						.append(requestXmlZD.substring(i_BUSIPARAMS_e, requestXmlZD.length()))
						.toString();
		return return_s;
	}
	
	
	
	/**
	 * Chains two steps: embed the earlier reply into the request, then build the CRM envelope
	 * through tansReqXml, whose BUSIPARAMS is filled from the BUSI_INFO that now holds
	 * RETURN_DATA. Errors from the first step propagate with no result code on pubInfo, while
	 * errors in the second set 21600007.
	 */
	public static String tansReqXmllForCrmZD(String requestXmlZD, PubInfo pubInfo, String responseXmlZD) throws Exception, RemoteException {
		String reqtransXmlZD = handleRequestXmlForZD(requestXmlZD, responseXmlZD);
		return tansReqXml(reqtransXmlZD, pubInfo, "");
	}
}
