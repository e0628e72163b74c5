/*
 * Validates and filters the BUSI_INFO part of a service message against per-channel rules held in
 * two caches. Both caches are keyed by channel system, channel attribute, service key and
 * direction joined with "^". checkParams enforces presence, absence or exact-value rules on named
 * tags, and throws after writing a failure code into pubInfo. controlParams parses the message
 * with XOM and prunes it using a keep list or, failing that, a remove list. cleanHierarchyNodes
 * builds semicolon-joined paths of local names below BUSI_INFO and acts only on leaf elements.
 * removeSingleNode then also drops any ancestor left without child elements, up to BUSI_INFO.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckParams {
	
	/**
	 * 定义日志对象
	 */
	private static Log log = LogFactory.getLog(CheckParams.class);
	
	//保留字段的标志
	public static int KEEP_PARAMS_TYPE = 1; 

	//丢弃字段的标志
	public static int REMOVE_PARAMS_TYPE = 2; 

	//不处理字段的标志
	public static int IGNORE_PARAMS_TYPE = 0; 
	
	/**
	 * 参数校验类入口方法
	 * @param xml
	 * @param pubInfo
	 * @param type
	 * @return
	 * @throws Exception
	 * @throws RemoteException
	 */
	public static boolean checkParams(String xml, PubInfo pubInfo, String type) throws Exception, RemoteException {
		try {
			if ((pubInfo.getActChannelSystem() == null)||("".equals(pubInfo.getActChannelSystem()))) {
				return true;
			}
			
			if ((pubInfo.getChannelSystem() == null)||("".equals(pubInfo.getChannelSystem()))) {
				return true;	
			}
			String sysId=pubInfo.getChannelSystem();
			String channelType=pubInfo.getActChannelSystem();
			String serviceKey=pubInfo.getServiceKey();
			ICache myCache=CachedFactory.getCache("SEC_SYS_OP_SYSOP_PARAMS");
			// Rules are looked up by channel system ^ channel attribute ^ service key ^ type.
			// Unlike in controlParams, type is used as given, without upper-casing or trimming.
			String value=(String)myCache.get(sysId+"^"+channelType+"^"+serviceKey+"^"+type);
			
			if(StringUtils.isNotBlank(value)){
				// The value is a comma list of rules, each written as mode^arg^tagName. An entry
				// that does not split into exactly three parts is skipped.
				String[] values = value.split(",");
				if(values!=null&&values.length>0){
					for(int i=0;i<values.length;i++)
					{
						if(StringUtils.isNotBlank(values[i])){
							String[] authorValues = values[i].split("\\^");
							if(authorValues!=null&&authorValues.length==3){
								String node = authorValues[2];
								// Presence is a plain substring search for the opening tag text,
								// so tag name ORDER_ID is searched as "<ORDER_ID>" anywhere in the
								// message. The name is not trimmed here, but it is trimmed for
								// getText.
								node="<"+node+">";

								if("1".equals(authorValues[0]))
								{
									// In mode 1, arg 1 forbids the tag, so rule 1^1^ORDER_ID
									// rejects any message containing <ORDER_ID>. Arg 2 requires
									// the tag, and any other arg makes the rule do nothing.
									if("1".equals(authorValues[1])){
										if(xml.indexOf(node)>-1){
											pubInfo.setReturnResult("11100002");
											pubInfo.setReturnDesc("当前报文的参数报文不合法！");
											throw new Exception("当前报文的参数报文不合法！");
										} 
									}else if("2".equals(authorValues[1])){
										if(xml.indexOf(node)<0){
											pubInfo.setReturnResult("11100002");
											pubInfo.setReturnDesc("当前报文的参数报文不合法！");
											throw new Exception("当前报文的参数报文不合法！");
										} 
									}
								}else if("2".equals(authorValues[0])){
									// Mode 2 requires both the tag and an exact value. For rule
									// 2^A^MODE the message must contain <MODE>, and
									// XMLUtil.getText must return exactly A for MODE. A missing
									// tag fails as well.
									String authorValue = authorValues[1];
									
									// indexOf gives -1 when the tag is absent, so temp is 0 then
									// and positive otherwise.
									int temp = xml.indexOf(node)+1;
									if(temp>0){
										String tempValue = XMLUtil.getText(xml,authorValues[2].trim());
										if(!tempValue.equals(authorValue)){
											pubInfo.setReturnResult("11100002");
											pubInfo.setReturnDesc("当前报文的参数报文不合法！");
											throw new Exception("当前报文的参数报文不合法！");
										}
									}else{
										pubInfo.setReturnResult("11100002");
										pubInfo.setReturnDesc("当前报文的参数报文不合法！");
										throw new Exception("当前报文的参数报文不合法！");
									}
								}
							}	
						}
					}	
					return true;
				}
				
				
			}
			// Every path that does not throw returns true, so a caller learns of a broken rule
			// only through the exception.
			return true;
		} catch(Exception e){
			log.error(e.getMessage(), e);
			// Rule failures thrown above are caught here too, and their 11100002 code is kept. Any
			// other error, such as a cache or getText failure, is reported as 21600018. Either way
			// the exception is rethrown with a prefix.
			if (!"11100002".equals(pubInfo.getReturnResult())) {
				pubInfo.setReturnResult("21600018");
				pubInfo.setReturnDesc("服务总线系统错误[出入参数权限校验异常]，请联系系统维护人员!");
			}
			throw new Exception("出入参数权限校验异常:"+e.getMessage());
		}
		
	}
	
	/**
	 * 参数控制方法
	 * @param xml
	 * @param pubInfo
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static String controlParams(String xml,PubInfo pubInfo,String type) throws Exception{
    	try {
    		String resultXML = "";
    		if (pubInfo == null) { //如果公共报文节点为空则返回
    			return xml;
    		}
    		if (pubInfo.getChannelSystem() == null || "".equals(pubInfo.getChannelSystem())) {//如果渠道编码为空则返回
    			return xml;
    		}
    		if (pubInfo.getActChannelSystem() == null || "".equals(pubInfo.getActChannelSystem())) {//如果渠道属性为空则返回
    			return xml;
    		}
    		if (pubInfo.getServiceKey() == null || "".equals(pubInfo.getServiceKey())) {//如果服务KEY为空则返回
    			return xml;
    		}
    		// Type is compared after upper-casing and trimming, so " i " counts as I. The
    		// normalized form is also what goes into the cache keys.
    		if ((type == null)||(("I".equals(type.toUpperCase().trim()) == false)&&("O".equals(type.toUpperCase().trim()) == false)
					   )) {//出入参类型不正确则返回
    			return xml;
    		}
    		
    		// A parse failure from XOM falls into the catch below and is reported as code
    		// 21600030.
    		Document doc = new Builder().build(new StringReader(xml.trim()));
			Element root = doc.getRootElement();
			// Only the first BUSI_INFO child of the root is filtered. A message without one is
			// returned untouched, before any cache lookup.
			Elements childs = root.getChildElements("BUSI_INFO");
			Element busi_info_element = null;
			if (childs != null && childs.size() > 0) {
				busi_info_element = childs.get(0);
			}
			if (busi_info_element == null) {
				return xml;
			}
    		
    		// Keys end in ^1 for the keep list and ^2 for the remove list, e.g. CH^ATTR^KEY^O^1.
    		String keepParamsKey = new StringBuffer("").append(pubInfo.getChannelSystem()).append(
			"^").append(pubInfo.getActChannelSystem()).append("^").append(
			pubInfo.getServiceKey()).append("^").append(type.toUpperCase().trim()).append("^1").toString();
    		
    		String keepParams = null;
    		
    		String removeParams = null;
    		
    		ICache myCache=CachedFactory.getCache("SEC_SYS_OP_CHANNEl_SV_PARAMS");
    		
    		//取保留字段结果
            keepParams = (String)myCache.get(keepParamsKey); 
            // The remove list is fetched only when the keep list is null or blank, so when both
            // are configured the remove list is ignored.
            if (keepParams == null || "".equals(keepParams.trim())) {
                    //取丢弃字段
            	   String removeParamsKey = new StringBuffer("").append(pubInfo.getChannelSystem()).append(
           			"^").append(pubInfo.getActChannelSystem()).append("^").append(
           			pubInfo.getServiceKey()).append("^").append(type.toUpperCase().trim()).append("^2").toString();
                   removeParams = (String)myCache.get(removeParamsKey);
            }
            
            int flag = IGNORE_PARAMS_TYPE;
            String[] params = null;
            // The keep list wins whenever it is non-blank.
            if (keepParams != null && !"".equals(keepParams.trim())) {
            	flag = KEEP_PARAMS_TYPE;
            	// Spaces are stripped before splitting, so "A1;B1, B2" yields the paths A1;B1 and
            	// B2, which are semicolon-joined local names below BUSI_INFO.
            	params = keepParams.replaceAll(" ", "").split(",");
            } else if (removeParams != null && !"".equals(removeParams.trim())) {
            	flag = REMOVE_PARAMS_TYPE;
            	params = removeParams.replaceAll(" ", "").split(",");
            }
            
    		if (flag != KEEP_PARAMS_TYPE && flag != REMOVE_PARAMS_TYPE) {
    			resultXML = xml;
    		} else {
    			// Only the map keys matter; the "0" values are never read. If splitting leaves no
    			// entries, the document is reserialized without pruning.
    			if (params != null && params.length > 0 ) {
    				Map paramsMap = new HashMap();
    				for (String param : params){
    					paramsMap.put(param, "0");
    				}
    				cleanHierarchyNodes(busi_info_element, paramsMap, flag, null);
    			}
    			
    			resultXML = doc.toXML();
    		}
    		//修改XML头部信息  
    		resultXML = resultXML.replace("<?xml version=\"1.0\"?>", "<?xml version='1.0' encoding='UTF-8'?>"); 
    		return resultXML;
    	} catch (Exception me) {
    		log.error(me.getMessage(), me);
    		// Unlike checkParams, every failure here overwrites the return code with 21600030.
    		pubInfo.setReturnResult("21600030");
    		pubInfo.setReturnDesc("服务总线系统错误[出入参数权限控制异常]，请联系系统维护人员!");
    		throw new Exception("出入参数权限控制异常:"+me.getMessage());
    	} 
    }
	
	
	/**
	 * 递归删除XML结点
	 * @param element 开始XML元素
	 * @param paramsMap 删除或保留的XML元素Map
	 * @param type 保留或则删除
	 * @param hierarchyElementName 开始结点标签层级关系
	 * @throws Exception
	 */
	public static void cleanHierarchyNodes(Element element,Map paramsMap,int type,String hierarchyElementName) throws Exception{
		
		
		if (element == null || paramsMap == null) {
			return ;
		}
		
		// Recursion passes through elements that have child elements and acts only on leaves. A
		// leaf is any element with no child elements, even if it holds text.
		Elements elementChilds = element.getChildElements();
		
		//通过结点层级判断当前节点是否为叶子节点
		if (elementChilds != null && elementChilds.size() > 0) {
		    //将子节点循环出来，按照各自节点递归查找
			for (int i = 0; i < elementChilds.size(); i++) {
				Element e = elementChilds.get(i);
				// The path grows by one local name per level, so B11 under A1 and C1 gets
				// A1;C1;B11. Repeated siblings with the same name share one path and are treated
				// alike.
				String hierarchyName = hierarchyElementName;
				if (hierarchyElementName == null || "".equals(hierarchyElementName)) {
					hierarchyName = e.getLocalName();
				} else {
						hierarchyName = hierarchyName + ";" + e.getLocalName();
					} 
				cleanHierarchyNodes(e,paramsMap,type,hierarchyName);
			}
		} else if (hierarchyElementName != null) {
				// A start element without child elements has no path and is left as it is.
				if (type == KEEP_PARAMS_TYPE) {//保留字段
					// In keep mode a leaf survives only if its full path is listed. Listing an
					// inner path such as A1 keeps nothing by itself: with the keys A1 and A1;B1, a
					// leaf at A1;C1;B111 is still removed.
					if (!paramsMap.containsKey(hierarchyElementName)) {
						//递归删除没有在保留字段配置中的节点
						removeSingleNode((Element)element.getParent(), element);
					} 
				} else {  //丢弃字段
					// Any type other than KEEP_PARAMS_TYPE lands here, IGNORE_PARAMS_TYPE
					// included, so a leaf is removed only if its path is listed.
					if (paramsMap.containsKey(hierarchyElementName)) {
						//递归删除在丢弃字段配置中的节点
						removeSingleNode((Element)element.getParent(), element);
					}
				} 
			} 
		} 
	
	/**
	 * 递归删除单个结点
	 * @param elementParent 父结点
	 * @param elementSelf 删除的结点
	 * @throws Exception
	 */
	public static void removeSingleNode(Element elementParent,Element elementSelf) throws Exception{
		if (elementParent != null && elementSelf != null) {//删除一个结点
			elementParent.removeChild(elementSelf);
		}
		// Cleanup walks upward: a parent left with no child elements is removed in turn, and text
		// it holds does not count. The walk stops at an element named BUSI_INFO, so that section
		// itself stays.
		if (!"BUSI_INFO".equals(elementParent.getLocalName())) {//如果是BUSI_INFO结点则不递归删除
			Elements childElements =  elementParent.getChildElements();//看父结点时候还有子结点
			if (childElements == null || childElements.size() == 0) {//如果父结点不存在子结点则递归删除父结点
				removeSingleNode((Element)elementParent.getParent(),elementParent);//递归删除父结点，如果父结点在往上走没有子结点则还删除
	        }
		}
	}
	
	/**
	 * Runs cleanHierarchyNodes in remove mode on a sample message and prints the message before
	 * and after. For example, both B112 blocks under the first C1 lose all their leaves and are
	 * removed with them, while the unlisted B111 leaves stay.
	 */
	public static void main(String[] args) throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><AICRMSERVICE><PUB_INFO><OSBSERIALNO>osb-cs01-srv1^13979260270000000001</OSBSERIALNO></PUB_INFO><BUSI_INFO><A1><B1>b1</B1><C1><B11>b11</B11><B11>b11</B11><B111>b11</B111><B111>b11</B111><B112><B1111>b1111</B1111><B1111>b1111</B1111><C1111>c1111</C1111></B112><B112><B1111>b1111</B1111><B1111>b1111</B1111></B112></C1><C1><B11>b11</B11><B111>b11</B111><B113><B1111>b1111</B1111><B1111>b1111</B1111><C1111>c1111</C1111></B113><B113><B1111>b1111</B1111><B1111>b1111</B1111></B113></C1></A1><B2>b2</B2><B2>b2</B2><B3><C3>c3</C3></B3><B3><C3>c3</C3></B3><B4>b4</B4><B4>b4</B4><B5><B55>b55</B55><B55><C555>c55</C555></B55><B55><C55>c55</C55></B55></B5></BUSI_INFO></AICRMSERVICE>";
		System.out.println(xml);
		Document doc = new Builder().build(new StringReader(xml.trim()));
		Element root = doc.getRootElement();
		Element busi_info_element = root.getChildElements("BUSI_INFO").get(0);
		Map keepMaps = new HashMap();
		keepMaps.put("A1;B1","0");
		keepMaps.put("A1","0");
		keepMaps.put("A1;C1;B11","0");
		keepMaps.put("B2","0");
		keepMaps.put("A1;C1;B112;B1111","0");
		keepMaps.put("A1;C1;B112;C1111","0");
		keepMaps.put("B5;B55;C55","0");
		keepMaps.put("B5;B55","0");
		keepMaps.put("B5;B55;C5","0");
		cleanHierarchyNodes(busi_info_element,keepMaps,CheckParams.REMOVE_PARAMS_TYPE,null);//执行删除
		String resultXML = doc.toXML();
		//修改XML头部信息  
		resultXML = resultXML.replace("<?xml version=\"1.0\"?>", "<?xml version='1.0' encoding='UTF-8'?>");
		System.out.println("\n"+resultXML);//输出结果
		
	}

}
