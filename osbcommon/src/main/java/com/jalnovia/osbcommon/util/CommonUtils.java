/*
 * Chains the per-call steps for inbound requests and outbound replies, all sharing one PubInfo
 * that carries the serial number, service key, start time and return code from step to step.
 * getOsbNoAndSerKey fills in the serial number and service key. The request methods run size, XSD,
 * header extraction, authentication and input-parameter checks before transforming the request.
 * The response methods transform the reply, check output parameters and return codes, mask it and
 * log it. Every step throws on failure and the exception propagates, so later steps run only when
 * earlier ones pass.
 */
package com.jalnovia.osbcommon.util;

import com.jalnovia.osbcommon.mask.MaskDealCenter;
import com.jalnovia.osbcommon.retcode.RetCodeCheck;
import com.jalnovia.osbcommon.srvlog.ServiceLogDealCenter;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonUtils {
	private static Log log = LogFactory.getLog(CommonUtils.class);
	
	
	/**
	 * A null or empty serial or key leaves the existing pubInfo value untouched. On any exception
	 * both fields are set to fixed marker strings before the error is rethrown.
	 */
	public static void getOsbNoAndSerKey(PubInfo pubInfo,String osbServiceKey,String opStartTime) throws Exception, RemoteException{
		try{
			//os编码的生成---用于流水日志,并放到pubInfo的osbSerialNo中
			String osbSerialNo = SerialNumberUtil.getNumber("");
			String serviceKey=ForMatConvertUtil.transformServiceKey(osbServiceKey);
			if((osbSerialNo!=null)&&(!"".equals(osbSerialNo))){
				pubInfo.setOsbSerialNo(osbSerialNo);
			}
			if((serviceKey!=null)&&(!"".equals(serviceKey))){
				pubInfo.setServiceKey(serviceKey);
			}
		} catch (Exception ex) {
			pubInfo.setOsbSerialNo("osbSerialNoException");
			pubInfo.setServiceKey("serviceKeyException");
			throw new Exception("流水号或者服务key转换异常:"+ex);
		}
	}
	

	public static String requestDeal(String requestXml,PubInfo pubInfo,String serverIp,String type) throws Exception, RemoteException{
		  // The serial and service key are read from pubInfo on entry, before getPubInfo runs. The
		  // size, XSD and authentication checks therefore get whatever pubInfo held when this
		  // method was called.
		  String serviceKey=pubInfo.getServiceKey();
		  String osbSerialNo=pubInfo.getOsbSerialNo();
		  String reqtransXml=null;

		  CheckServiceSize.checkServiceSize(requestXml, serviceKey, pubInfo);
		  ServiceXsdCheck.checkServiceXsd(requestXml, serviceKey, pubInfo);
		  ForMatConvertUtil.getPubInfo(requestXml, type,serverIp,osbSerialNo, pubInfo);
		  AccessCheck.authentiCheck(pubInfo, serviceKey);

		  // Input-parameter rules run on the original request text, not on the transformed one.
		  CheckParams.checkParams(requestXml, pubInfo, "I");
		  reqtransXml=ForMatConvertUtil.requestTransForm(requestXml,type,pubInfo);
		  
		return reqtransXml;
	}
	
	
	public static String responseDeal(String requestXml,String responseXml,PubInfo pubInfo,String type) throws Exception, RemoteException{
		String serviceKey=pubInfo.getServiceKey();
		String osbSerialNo=pubInfo.getOsbSerialNo();
		String opStartTime=pubInfo.getOpStartTime();
		String resptransXml=null;
		String checkRespXml=null;
		String maskRespXml=null;
	
		// Reply header data is merged into pubInfo before the transform. Output-parameter rules
		// then run on the transformed reply, and the masked text is both logged and returned.
		ForMatConvertUtil.addResponsePubInfoByJson(pubInfo, responseXml, type);
		resptransXml=ForMatConvertUtil.responseTransForm(responseXml,type,pubInfo);
		CheckParams.checkParams(resptransXml, pubInfo, "O");
		checkRespXml=RetCodeCheck.retCodeCheck(resptransXml, pubInfo, serviceKey, type);
		maskRespXml=MaskDealCenter.doMask(pubInfo, checkRespXml, type,serviceKey);

		// The log entry gets the original request together with the masked reply.
		ServiceLogDealCenter.serviceOpLog(osbSerialNo, serviceKey, pubInfo, requestXml, maskRespXml, opStartTime);
		return maskRespXml;
	}
	
	
	public static String requestDealForCrm(String requestXml,PubInfo pubInfo,String serverIp,String type) throws Exception, RemoteException{
		  String serviceKey=pubInfo.getServiceKey();
		  String osbSerialNo=pubInfo.getOsbSerialNo();
		  String reqtransXml=null;
		  
		  CheckServiceSize.checkServiceSize(requestXml, serviceKey, pubInfo);
		  ServiceXsdCheck.checkServiceXsd(requestXml, serviceKey, pubInfo);
		  ForMatConvertUtil.getPubInfo(requestXml, type,serverIp,osbSerialNo, pubInfo);
		  AccessCheck.authentiCheck(pubInfo, serviceKey);
		  CheckParams.checkParams(requestXml, pubInfo, "I");
		  // Same order as requestDeal, but the transform is tansReqXml with an empty third
		  // argument.
		  reqtransXml=ForMatConvertUtil.tansReqXml(requestXml, pubInfo,"");
		  
		return reqtransXml;
	}

	public static String responseDealForCrm(String requestXml,String responseXml,PubInfo pubInfo,String type) throws Exception, RemoteException{
		String serviceKey=pubInfo.getServiceKey();
		String osbSerialNo=pubInfo.getOsbSerialNo();
		String opStartTime=pubInfo.getOpStartTime();
		String resptransXml=null;
		String checkRespXml=null;
		String maskRespXml=null;
	
		// Unlike responseDeal, no addResponsePubInfoByJson step runs before the transform.
		resptransXml=ForMatConvertUtil.tansRespXml(responseXml, pubInfo);
		CheckParams.checkParams(resptransXml, pubInfo, "O");
		checkRespXml=RetCodeCheck.retCodeCheck(resptransXml, pubInfo, serviceKey, type);
		maskRespXml=MaskDealCenter.doMask(pubInfo, checkRespXml, type,serviceKey);
		ServiceLogDealCenter.serviceOpLog(osbSerialNo, serviceKey, pubInfo, requestXml, maskRespXml, opStartTime);
		return maskRespXml;
	}

	
	public static String doException(String requestXml,String errorCode,String errorMes,PubInfo pubInfo,String type) throws Exception, RemoteException{
		String returnXml=null;
		try{
			String serviceKey=pubInfo.getServiceKey();
			String osbSerialNo=pubInfo.getOsbSerialNo();
			String opStartTime=pubInfo.getOpStartTime();
			
			// Builds the error reply from the supplied code and message, writes the exception log
			// and returns the reply. Any failure inside is wrapped with a prefix and rethrown.
			returnXml=RetCodeCheck.osbRetCode(errorCode, errorMes, pubInfo, osbSerialNo, type);
			ServiceLogDealCenter.serviceOpExceptionLog(osbSerialNo, serviceKey, pubInfo, requestXml, returnXml, opStartTime);
			return returnXml;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new Exception("osb异常处理出错:"+ex);
		}
	}

	
	public static String requestDealForOpCode(String requestXml,PubInfo pubInfo,String serverIp,String type) throws Exception, RemoteException{
		String serviceKey=pubInfo.getServiceKey();
		String osbSerialNo=pubInfo.getOsbSerialNo();
		String reqtransXml=null;
		
		CheckServiceSize.checkServiceSize(requestXml, serviceKey, pubInfo);
		ServiceXsdCheck.checkServiceXsd(requestXml, serviceKey, pubInfo);
		// Header extraction uses getPubInfoForOpCode instead of getPubInfo; the rest matches
		// requestDealForCrm.
		ForMatConvertUtil.getPubInfoForOpCode(requestXml, type,serverIp,osbSerialNo, pubInfo);

		AccessCheck.authentiCheck(pubInfo, serviceKey);
		CheckParams.checkParams(requestXml, pubInfo, "I");
		reqtransXml=ForMatConvertUtil.tansReqXml(requestXml, pubInfo,"");
		
		return reqtransXml;
	}
	
	
	public static String requestDealForZD(String requestXml,PubInfo pubInfo,String serverIp,String type) throws Exception, RemoteException{
		  String serviceKey=pubInfo.getServiceKey();
		  String osbSerialNo=pubInfo.getOsbSerialNo();
		  String reqtransXml=null;
		  
		  CheckServiceSize.checkServiceSize(requestXml, serviceKey, pubInfo);
		  ServiceXsdCheck.checkServiceXsd(requestXml, serviceKey, pubInfo);
		  ForMatConvertUtil.getPubInfo(requestXml, type,serverIp,osbSerialNo, pubInfo);
		  AccessCheck.authentiCheck(pubInfo, serviceKey);
		  CheckParams.checkParams(requestXml, pubInfo, "I");
		  // Only the final transform, tansReqXmlForZD, differs from requestDealForCrm.
		  reqtransXml=ForMatConvertUtil.tansReqXmlForZD(requestXml, pubInfo,"");
		return reqtransXml;
	}
}
