/*
 * Validates XML messages against an XSD chosen per service key, and keeps compiled Schema objects
 * in a process-wide map keyed by XSD location. checkServiceXsd looks up the XSD location in the
 * service-XSD cache and adds a schemaLocation to the REQ_PARAM tag through replaceXML. It then
 * validates with a cached or newly compiled schema; on failure it writes an error description into
 * the caller's PubInfo and throws. init preloads schemas for every non-blank key in the same
 * cache.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceXsdCheck {
	private static Log log = LogFactory.getLog(ServiceXsdCheck.class);
	private static Boolean IS_INIT = false;
	/**
	 * Keyed by the XSD location string read from the cache, and shared by all threads; a
	 * recompiled schema replaces the earlier entry for the same location.
	 */
	private static Map<String,Schema> SCHEMA_MAP = new ConcurrentHashMap<String,Schema>();
	/**
	 * One-time preload using double-checked locking on IS_INIT. An XSD that fails to compile is
	 * logged by location and skipped, so the map may hold fewer entries than the cache. A failure
	 * reading the cache is rethrown with only its message, and IS_INIT stays false so a later call
	 * tries again.
	 */
	private static void init() throws Exception{
		if(IS_INIT.equals(false)){
			synchronized(IS_INIT){
				if(IS_INIT.equals(false)){
					try{
						ICache myCache = CachedFactory.getCache(Constants.CacheType.CACHE_NAME_SEC_SERVICE_XSD);
							List<String> xsdList = new ArrayList<String>();
							Iterator it = myCache.keySet().iterator() ;
								while (it.hasNext())
								{
										String key = (String)it.next();
										if(StringUtils.isNotBlank(key)){
										   
										   String xsdUrl = (String)myCache.get(key);
										   xsdList.add(xsdUrl);
										}
							    }
								if(xsdList != null && xsdList.size() > 0){
									SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");  
									for(int i=0;i<xsdList.size();i++){
										try{
											Source schemas = new StreamSource(xsdList.get(i)); 
											Schema schema = factory.newSchema(schemas); 
											SCHEMA_MAP.put(xsdList.get(i), schema);
										}catch(Exception e){
											log.error(xsdList.get(i)+"");
										}
									}
								}
							
					}catch(Exception e){
						log.error("", e);
						throw new Exception(e.getMessage());
					}
					// Set only after the whole loop, so a cache failure leaves the preload open
					// for a retry.
					IS_INIT = true ;
				}
			}
		}
	}
	/**
	 * Returns true both when no XSD is configured for serviceKey (blank lookup) and when
	 * validation passes; it never returns false. An invalid message, or an XSD that cannot be
	 * compiled, makes it blank the result and set the error description on pubInfo, then throw
	 * with the underlying message.
	 */
	public static boolean checkServiceXsd(String xml,String serviceKey,PubInfo pubInfo) throws Exception,RemoteException{
		
		ICache myCache = CachedFactory.getCache(Constants.CacheType.CACHE_NAME_SEC_SERVICE_XSD);
		String xsdUrl = (String)myCache.get(serviceKey);
		if(StringUtils.isBlank(xsdUrl))
			return true;
		
		xml = replaceXML(xml,xsdUrl);
		xml = xml.trim();
		Schema schema = SCHEMA_MAP.get(xsdUrl);
		// First use of this XSD: compile it, cache it, then validate. Compile errors and
		// validation errors land in the same catch and are both reported as a message that breaks
		// the interface definition.
		if(schema == null){
			try{
				SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");  
				Source schemas = new StreamSource(xsdUrl); 
				schema = factory.newSchema(schemas);
				SCHEMA_MAP.put(xsdUrl, schema);
				Validator validator = schema.newValidator(); 
				// An empty ACCESS_EXTERNAL_DTD allows no protocol, so the validator will not fetch
				// external DTDs named by the message.
				validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				validator.validate(new StreamSource(new StringReader(xml)));
				if(log.isErrorEnabled()){log.error("报文校验完成...........");}
			}catch(Exception e){
				if(log.isErrorEnabled())log.error(e.getMessage());	
				pubInfo.setReturnResult("");
				pubInfo.setReturnDesc("请求报文不符合接口定义规范!");
				throw new Exception(e.getMessage());
			}
		}else{
			try{
				Validator validator = schema.newValidator(); 
				validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				validator.validate(new StreamSource(new StringReader(xml)));
				if(log.isErrorEnabled()){log.error("报文校验完成...........");}
			}catch(Exception e){
				// cached schema failed: reload it once and validate again
				try{
					// A message that is truly invalid is validated twice here, and the map still
					// ends up holding the freshly compiled schema before the exception is thrown.
					SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");  
					Source schemas = new StreamSource(xsdUrl); 
					schema = factory.newSchema(schemas); 
					SCHEMA_MAP.put(xsdUrl, schema);
					Validator validator = schema.newValidator(); 
					validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					validator.validate(new StreamSource(new StringReader(xml)));
					if(log.isErrorEnabled()){log.error("报文校验完成...........");}
				}catch(Exception ee){	
					if(log.isErrorEnabled())log.error(ee.getMessage());	
					pubInfo.setReturnResult("");
					pubInfo.setReturnDesc("请求报文不符合接口定义规范!");
					throw new Exception(ee.getMessage());
				}
				
			}
		}
		
		return true;
	}
	/**
	 * Keeps only the file name after the last '/', e.g. "a/b/Order.xsd" gives "Order.xsd"; with no
	 * '/', lastIndexOf gives -1 and the whole string is used. Only bare "<REQ_PARAM>" tags are
	 * rewritten, every occurrence; a tag that already has attributes is left unchanged.
	 */
	public static String replaceXML(String xml,String xsd)throws Exception{
		String xsdName = xsd.substring(xsd.lastIndexOf("/")+1);
		xml = xml.replaceAll("<REQ_PARAM>", "<REQ_PARAM xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"DbFieldsSchema "+xsdName+"\">");
		return xml;
		
	}
	
}
