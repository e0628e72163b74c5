/*
 * Converts OSB messages between a fixed-layout binary form, JSON and XML, and extracts parts of
 * them. byte2json decodes a binary header into PUB_INFO and the remaining bytes into BUSI_INFO
 * under REQ_PARAM, and byte2Xml passes that JSON on to json2xml. json2xml and xml2json map between
 * XML with a REQ_PARAM or RESP_PARAM root and JSON keyed by that root name, using json-lib's
 * XMLSerializer with type hints off. The other static helpers read PUB_INFO, BUSI_INFO or
 * top-level values from JSON, build or scan tags in raw XML text, and parse a stream into an
 * XMLMakeup.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.srvlog.XMLMakeup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.util.JSONUtils;
import net.sf.json.xml.XMLSerializer;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求节点REQ_PARAM(或应答节点RESP_PARAM)中包含PUB_INFO和BUSI_INFO节点
 * 
 * 1、请求字节流byte[]-------->请求报文xml
 * 2、请求报文xml<-------->请求报文json
 * 
 * PS：每个XML或json只能有一个根节点
 */
public class XMLUtil {
	private static final transient Log logger = LogFactory.getLog(XMLUtil.class);
	
    /**
     * The top-level JSON key must be REQ_PARAM or RESP_PARAM, and REQ_PARAM wins when both are
     * present; any other shape throws. Only the inner object is serialized, with the key reused as
     * the XML root name.
     */
    public static String json2xml(String strJSON) throws Exception{
        JSONObject jsonObject = JSONObject.fromObject(strJSON);  
        XMLSerializer xmlSer = new XMLSerializer();  
        // With type hints off, the serializer writes no type attributes, so the XML holds only
        // element names and text.
        xmlSer.setTypeHintsEnabled(false);  
        String content = "";
        if(jsonObject.get("REQ_PARAM")!=null){
        	content = jsonObject.get("REQ_PARAM").toString();  
        	xmlSer.setRootName("REQ_PARAM"); 
        }
        else if(jsonObject.get("RESP_PARAM")!=null){
        	content =  jsonObject.get("RESP_PARAM").toString();  
        	xmlSer.setRootName("RESP_PARAM");
        }
        else{
        	throw new Exception("请求报文不符合报文规范！");
        }
          
        JSON json = JSONSerializer.toJSON(content);  
        String xml = xmlSer.write(json);  
        return xml ;
    }
    /**
     * 转换后的json以xml根节点名为键
     */
    public static String xml2json(String strXML) throws Exception{
        XMLSerializer xmlSerializer = new XMLSerializer();
        xmlSerializer.setTypeHintsEnabled(false);
        // The XOM parse only supplies the root's local name and rejects malformed XML before
        // serializing; XMLSerializer.read drops the root, so its output is put back under the root
        // name, e.g. "<REQ_PARAM><A>1</A></REQ_PARAM>" yields an object keyed REQ_PARAM.
        Document doc = new Builder().build(new StringReader(strXML));
        Element root = doc.getRootElement();
        String  rootName = root.getLocalName();
        
        JSON json = xmlSerializer.read(strXML);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(rootName, json.toString());
        return jsonObject.toString();
    }
	/**
	 * Unwraps REQ_PARAM and then RESP_PARAM, one after the other, before looking for PUB_INFO.
	 * Returns null for blank input or when PUB_INFO is missing after unwrapping; otherwise
	 * PUB_INFO is cast to JSONObject.
	 */
	public static JSONObject getPubInfoJson(String jsonString){
		if(StringUtils.isBlank(jsonString)){
			return null;
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonString);
		if(jsonObject.has("REQ_PARAM")){
			jsonObject = (JSONObject)jsonObject.get("REQ_PARAM");
		}
		if(jsonObject.has("RESP_PARAM")){
			jsonObject = (JSONObject)jsonObject.get("RESP_PARAM");
		}
		if(!jsonObject.has(Constants.OsbParamDefined.PUB_INFO)){
			if(logger.isErrorEnabled())
					logger.error("传入的json参数不符合规范,不存在PUB_INFO,默认返回空."+jsonString);
			return null;
		}else{
			return (JSONObject)jsonObject.get(Constants.OsbParamDefined.PUB_INFO);
		}
	}
	/**
	 * Same unwrapping as getPubInfoJson, but returns the BUSI_INFO node, or null when the input is
	 * blank or BUSI_INFO is missing.
	 */
	public static JSONObject getBusiInfoJson(String jsonString){
		if(StringUtils.isBlank(jsonString)){
			return null;
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonString);
		if(jsonObject.has("REQ_PARAM")){
			jsonObject = (JSONObject)jsonObject.get("REQ_PARAM");
		}
		if(jsonObject.has("RESP_PARAM")){
			jsonObject = (JSONObject)jsonObject.get("RESP_PARAM");
		}
		if(!jsonObject.has("BUSI_INFO")){
			if(logger.isErrorEnabled())
					logger.error("传入的json参数不符合规范,不存在BUSI_INFO,默认返回空."+jsonString);
			return null;
		}else{
			return (JSONObject)jsonObject.get("BUSI_INFO");
		}
	}
	/**
	 * Layout, read big-endian by DataInputStream: int SYS_OP_ID (4), password (40), int OP_ID (4),
	 * int ORG_ID (4), region (5), client IP (15), MAC (17), OSB serial (40), request serial (40).
	 * That sums to 4+40+4+4+5+15+17+40+40 = 169 bytes. Output shape:
	 * {"REQ_PARAM":{"PUB_INFO":{...},"BUSI_INFO":"..."}}.
	 */
	public static String byte2json(byte[] bytes)throws Exception{
		String json = "";
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream stream = new DataInputStream(bais);
		try {
			
			PubInfo pubInfo = new PubInfo();
			int SYS_OP_ID = stream.readInt();
			pubInfo.setSysOpId(String.valueOf(SYS_OP_ID));
			String SYS_PASSWORD = byte2String(stream,40);
			pubInfo.setSysOpPassword(SYS_PASSWORD);
			
			int OP_ID = stream.readInt();
			pubInfo.setOpId(String.valueOf(OP_ID));
			int  ORG_ID = stream.readInt();  //ORG_ID
			pubInfo.setOpOrgId(String.valueOf(ORG_ID));
			
			String OP_REGION_CODE = byte2String(stream,5);
			pubInfo.setOpRegionCode(OP_REGION_CODE);
			
			String CLIENT_IP = byte2String(stream,15);
			pubInfo.setClientIp(CLIENT_IP);
			
			String MAC_ADDRESS = byte2String(stream,17);
			pubInfo.setMacAddress(MAC_ADDRESS);
			
			String OSB_SERIAL_NO = byte2String(stream,40);
			pubInfo.setOsbSerialNo(OSB_SERIAL_NO);
			
			String REQ_SERIAL_NO = byte2String(stream,40);
			pubInfo.setReqSerialNo(REQ_SERIAL_NO);
			// the fixed-length header is 169 bytes, the rest is the business body
			byte[] newbytes = cutPointBytes4Bytes(bytes, 169);
			// The body is decoded with the platform default charset and stored as a plain string,
			// not parsed as JSON.
			String BUSI_INFO = new String(newbytes);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(Constants.OsbParamDefined.PUB_INFO, JSONSerializer.toJSON(pubInfo));
			jsonObject.put("BUSI_INFO", BUSI_INFO); 
			JSONObject jsonRootObject = new JSONObject();
			jsonRootObject.put("REQ_PARAM",jsonObject);
			json = jsonRootObject.toString();
		}catch(Exception e){
			// Any failure, such as input shorter than the header, is rethrown with an empty
			// message and the original exception as its cause.
			throw new Exception("",e) ;
		}finally{
			try{stream.close();}catch(Exception e){logger.error(e);}
		}
		return json;
	}
	
	/**
	 * Returns a new array with the bytes from index length to the end; the input is not changed.
	 * Input shorter than length gives a negative size and throws NegativeArraySizeException.
	 */
	public static byte[] cutPointBytes4Bytes(byte[] bytes,int length){
		byte[] newBytes = new byte[bytes.length-length];
		for(int i = length;i<bytes.length;i++){
			newBytes[i-length] = bytes[i];
		}
		return newBytes;
	}
	/**
	 * Reads one fixed-width field and decodes it with the default charset. trim() removes every
	 * char up to U+0020, so space or zero-byte padding on either end is dropped.
	 */
	private static String byte2String(DataInputStream stream,int length)throws Exception{
		 byte[] bytes = new byte[length];
		  stream.read(bytes);
		  String string = new String(bytes).trim();
		  return string;
		
	}
	/**
	 * Goes through the binary-to-JSON step, so its result has a REQ_PARAM root.
	 */
	public static String byte2Xml(byte[] bytes) throws Exception{
		String json = byte2json(bytes);
		return json2xml(json);
	}
	/**
	 * json如果在数组里面，目前系统便暂时无法获取相关数据
	 * @param jsonString
	 * @return
	 */
	public static String getValueByJson(String jsonString,String field){
		// Blank JSON gives null, but a blank field is returned as given, so null stays null and ""
		// stays "".
		if(StringUtils.isBlank(jsonString)){
			return null ;
		}
		if(StringUtils.isBlank(field)){
			return field ;
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonString);
		return getValueByJson(jsonObject, field);
		
	}
	/**
	 * json如果在数组里面，目前系统便暂时无法获取相关数据
	 * @param jsonObject
	 * @return
	 */
	public static String getValueByJson(JSONObject jsonObject,String field){
		// Only top-level keys are checked, with no path into nested objects. A null or JSON-null
		// object, or a missing key, gives "", and a present value is returned through toString().
		String value = "";
		if(jsonObject==null||JSONUtils.isNull(jsonObject)){
			return value;
		}
		if(jsonObject.has(field)){
			Object o = jsonObject.get(field);
			if(o!=null){
				value = o.toString();
			}
		}
		return value;
			
	}
	/**
	 * 更具节点名及节点值构造一个XML节点块
	 * 
	 * @param nodeName 节点名
	 * @param nodeValue 节点值
	 * @return 拼装好的XML节点块
	 * 
	 */
	public static String constructElement(String nodeName, String nodeValue) {
        
		// nodeValue is appended as given, with no escaping; e.g. ("A", "1") gives "<A>1</A>".
		StringBuffer str = new StringBuffer();
        
		str.append(getStartNode(nodeName));
		
		str.append(nodeValue);
		
		str.append(getEndNode(nodeName));
		
		return str.toString();
	}
	
	 /**
     * 获取节点名的启始标签<nodeName>
     * 
     * @param nodeName, 节点名
     * @return XML启始标签
     */
    public static String getStartNode(String nodeName) {
    	
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        sb.append(nodeName);
        sb.append(">");
        
        return sb.toString();
    }
    
    /**
     * 获取节点名的终止标签</nodeName>
     * 
     * @param nodeName, 节点名
     * @return XML终止标签
     */
    public static String getEndNode(String nodeName) {
    	
        StringBuffer sb = new StringBuffer();
        sb.append("</");
        sb.append(nodeName);
        sb.append(">");
        
        return sb.toString();
    }
    
    /***
     * 根据数据标签和XML字符串获取指定数据标签XML段中的数据
     * @param xml：指定XML字符串
     * @param node：指定数据标签
     * @return node标签的数据
     */
    public static String getText(String xml, String node) {
        String ts = getStartNode(node);
        String te = getEndNode(node);
        // Uses the first start tag and the first end tag found; e.g. getText("<R><A>x</A></R>",
        // "A") finds "<A>" at 3, so s = 6, and "</A>" at 7, which returns "x". An end tag that is
        // missing or placed before the content gives "".
        int s = xml.indexOf(ts) + ts.length();
        int e = xml.indexOf(te);
        String ret = "";
        if (s > 0 && s < e)
            ret = xml.substring(s, e);
        return ret;
    }
    public static String fandForXml(String xml,String key) {
		int start = 0;
		int end = 0;
		String mat = null;
		boolean fand = true;
		// The key is put into the regex unescaped, so regex characters in it take effect. Spaces
		// are allowed around the name and slash, but tags with attributes are not matched.
		mat = "< *".concat(key).concat(" */ *>");
		Matcher matcher = Pattern.compile(mat).matcher(xml);
		if (matcher.find()) {
			// A self-closing tag such as "<a/>" counts as present with empty content, even if a
			// full tag appears elsewhere.
			return "";
		}
		mat = "< *".concat(key).concat(" *>");
		matcher = Pattern.compile(mat).matcher(xml);
		if (matcher.find()) { 
			start = matcher.end();
		} else{ 
			fand = false;
		} 
		mat = "< */ *".concat(key).concat(" *>"); 
		matcher = Pattern.compile(mat).matcher(xml);
		if (matcher.find()) { 
			end = matcher.start();
		} else{  
			fand = false;
		} 
		// Returns the trimmed text between the end of the first opening tag and the start of the
		// first closing tag, e.g. "<a> x </a>" with key "a" gives "x". If either tag is missing,
		// the result is null.
		if(fand){
			return xml.substring(start, end).trim();
		}
		return null;
	} 
    
    /**
     * 解析配置文件流，返回根节点
     */
    public static XMLMakeup getDataFromStream(InputStream in) throws Exception {
        // The stream is parsed in full with XOM, and the root element is wrapped; the caller keeps
        // ownership of the stream.
        Document doc = new Builder().build(in);
        return new XMLMakeup(doc.getRootElement());
    }
    
	/**
	 * Manual demo that prints conversions of sample messages to stdout; exceptions are printed and
	 * not rethrown.
	 */
	public static void main(String args[]){
		String strTestXml = 
				"<?xml version='1.0' encoding='UTF-8'?>"+
				"<REQ_PARAM>"+
					"<PUB_INFO>"+
						"<SYS_OP_ID>10208006</SYS_OP_ID>"+
						"<SYS_PASSWORD>password1</SYS_PASSWORD>"+
						"<SYS_ORG_ID>1000</SYS_ORG_ID>"+
						"<OP_ID>10208006</OP_ID>"+
						"<ORG_ID>1000</ORG_ID>"+
						"<OP_REGION_CODE>1</OP_REGION_CODE>"+
						"<CHANNEL_TYPE>2</CHANNEL_TYPE>"+
						"<CLIENT_IP>127.0.0.1</CLIENT_IP>"+
						"<MAC_ADDRESS>22:22:22:22:22:22</MAC_ADDRESS>"+
						"<REQ_SERIAL_NO>123456789</REQ_SERIAL_NO>"+
					"</PUB_INFO>"+
					"<BUSI_INFO>"+
						"<ATMITASK>"+
							" <RET_INFO>"+
								"<FEE_REC>"+
									"<PROD_ID>1</PROD_ID>"+
									"<PROD_NAME>2</PROD_NAME>"+
								"</FEE_REC>"+
								"<FEE_REC>"+
									"<PROD_ID>3</PROD_ID>"+
									"<PROD_NAME>4</PROD_NAME>"+
								"</FEE_REC>"+
							"</RET_INFO>"+
							"<ERR_INFO><ERROR_CODE>"+("ceshi")+"</ERROR_CODE></ERR_INFO>"+
						"</ATMITASK>"+
					"</BUSI_INFO>"+
				"</REQ_PARAM>";
		
		String strTestXml1 = "<?xml version='1.0' encoding='UTF-8'?>"+
								"<REQ_PARAM>"+
									"<PUB_INFO>"+
										"<SYS_OP_ID>10208006</SYS_OP_ID>"+
									"</PUB_INFO>"+
									"<BUSI_INFO>"+
									"<ATMITASK>"+
								"<FEE_REC>"+
									   "<PROD_ID>1</PROD_ID>"+
									   "<PROD_NAME>2</PROD_NAME>"+
								"</FEE_REC>"+
								   "<FEE_REC>"+
									   "<PROD_ID>3</PROD_ID>"+
									   "<PROD_NAME>4</PROD_NAME>"+
								"</FEE_REC>"+
								"</ATMITASK>"+
									"</BUSI_INFO>"+
								"</REQ_PARAM>";
		
		String strXml = "<?xml version='1.0' encoding='UTF-8'?><REQ_PARAM><PUB_INFO><SYS_OP_ID>11</SYS_OP_ID><SYS_PASSWORD>1111</SYS_PASSWORD><SYS_ORG_ID>111</SYS_ORG_ID><OP_ID>111</OP_ID><ORG_ID>111</ORG_ID><OP_REGION_CODE>111</OP_REGION_CODE><OP_COUNTRY_CODE>1111</OP_COUNTRY_CODE><CHANNEL_TYPE>111</CHANNEL_TYPE><BUSI_CODE>111</BUSI_CODE><SYS_DOMAIN_ID>111</SYS_DOMAIN_ID><CLIENT_IP>111</CLIENT_IP><SERIAL_NO>111</SERIAL_NO><SERVICE_KEY>111</SERVICE_KEY></PUB_INFO><BUSI_INFO></BUSI_INFO></REQ_PARAM>";
		
		String strJSON1 = "{\"RESP_PARAM\":{ "+
							"\"PUB_INFO\":  "+ 
							" { "+
							      "\"SYS_OP_ID\": \"11\", "+
							      "\"SYS_OP_ID\": \"11222222222\", "+
							      "\"SYS_PASSWORD\": \"1111\", "+
							      "\"SYS_ORG_ID\": \"111\", "+
							      "\"OP_ID\": \"111\", "+
							      "\"ORG_ID\": \"111\", "+
							      "\"OP_REGION_CODE\": \"111\", "+
							      "\"OP_COUNTRY_CODE\": \"1111\", "+
							      "\"CHANNEL_TYPE\": \"111\", "+
							      "\"BUSI_CODE\": \"111\", "+
							      "\"SYS_DOMAIN_ID\": \"111\", "+
							      "\"CLIENT_IP\": \"111\", "+
							      "\"SERIAL_NO\": \"111\", "+
							      "\"SERVICE_KEY\": \"111\""+
							" }, "+
							"\"BUSI_INFO\": "+
							" { "+
							      "\"CUST_NAME\": \"11\", "+
							      "\"ACCT_NAME\": \"11\", "+
							"}, "+
						"}"+
					 "}";
		String pubJson = "{\"PUB_INFO\":  "+ 
				" { "+
				      "\"SYS_OP_ID\": \"11\", "+
				      "\"SYS_PASSWORD\": \"1111\", "+
				      "\"SYS_OP_ID\": \"11\", "+
				      "\"SYS_OP_ID\": \"11222222222\", "+
				      "\"SYS_ORG_ID\": \"111\", "+
				      "\"OP_ID\": \"111\", "+
				      "\"ORG_ID\": \"111\", "+
				      "\"OP_REGION_CODE\": \"111\", "+
				      "\"OP_COUNTRY_CODE\": \"1111\", "+
				      "\"CHANNEL_TYPE\": \"111\", "+
				      "\"BUSI_CODE\": \"111\", "+
				      "\"SYS_DOMAIN_ID\": \"111\", "+
				      "\"CLIENT_IP\": \"111\", "+
				      "\"SERIAL_NO\": \"111\", "+
				      "\"SERVICE_KEY\": \"111\""+
				" }"+
			 "}";
		try{
			System.out.println("++++++++++++++++++++++++特殊报文xml转json:"+XMLUtil.xml2json(strTestXml1));
			System.out.println("++++++++++++++++++++++++特殊报文json转xml:"+XMLUtil.json2xml(XMLUtil.xml2json(strTestXml1)));
			System.out.println(XMLUtil.getBusiInfoJson(strJSON1)) ;
			
			
			System.out.println(ForMatConvertUtil.addPubInfoByJson(pubJson, "SERVICE_KEY",""));
			System.out.println("" + XMLUtil.xml2json(strXml));
	    	System.out.println(""+XMLUtil.getValueByJson(XMLUtil.getPubInfoJson(pubJson), ""));
	    	System.out.println(ForMatConvertUtil.transformServiceKey("/zjcrmtest/proxy/CRM002"));
		}catch(Exception e){
			e.printStackTrace();
		}
		// Builds a big-endian byte message with DataOutputStream and feeds it to byte2json and
		// byte2Xml.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try{
			dos.writeInt(10190707);
			System.out.println("".getBytes("").length);
			dos.writeBytes("");
			dos.writeInt(16831);
			dos.writeInt(10190707);
			dos.writeInt(16831);
			dos.writeBytes("");
			dos.writeBytes("");
			dos.writeBytes("");
			dos.writeShort(61);
			dos.writeBytes("");
			dos.writeBytes("");
			dos.writeBytes("");
			dos.writeBytes("");
			dos.writeBytes("");
			
			byte[] aa = baos.toByteArray();
			String json = XMLUtil.byte2json(aa);
			System.out.println("-------------" + json);
			String xml = XMLUtil.byte2Xml(aa);
			System.out.println("-------------" + xml);
			dos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
