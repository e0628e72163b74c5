/*
 * Exercises the CommonUtils request and response pipeline end to end, against caches filled by
 * TestCaches plus entries added per test. Tests build a PubInfo for a proxy path, run requestDeal
 * or a variant to get the outgoing message, then responseDeal or doException on the way back. They
 * compare whole message strings, so any change to element order or headers shows up here. Refusal
 * tests rely on requestDeal throwing while leaving the refusal code in PubInfo.
 */
package com.jalnovia.osbcommon.util;

import static com.jalnovia.osbcommon.util.TestCaches.SERVER_IP;
import static com.jalnovia.osbcommon.util.TestCaches.SERVICE_KEY;
import static com.jalnovia.osbcommon.util.TestCaches.newPubInfo;
import static com.jalnovia.osbcommon.util.TestCaches.put;
import static com.jalnovia.osbcommon.util.TestCaches.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.osbcommon.cache.CacheBean;
import com.jalnovia.osbcommon.cache.CachedFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilsTest {

	static final String HEADER = "<?xml version='1.0' encoding='UTF-8'?>";

	static final String BUSI = "<BILL_ID>13800000000</BILL_ID><OP_TYPE>01</OP_TYPE>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void fillCaches() {
		TestCaches.fill();
		// Maps return code E1 of SERVICE_KEY to 11223344 with its own description, which the
		// responseDeal test expects.
		put("SEC_SYS_OP_RETCODE_INFO", SERVICE_KEY + "^E1", "11223344^映射描述");
		// This entity-permission entry lets operator O2 see CUST_NAME unmasked later in
		// responseDealRetCodeAndMaskRules.
		put("SEC_SYS_OP_ENTITY_PERMISSIONS", "O2^50002800", "1");
	}

	static String response(String code) {
		return HEADER + "<RESP_PARAM><PUB_INFO><RETURN_RESULT>" + code + "</RETURN_RESULT><RETURN_DESC>内部描述</RETURN_DESC></PUB_INFO>"
				+ "<BUSI_INFO><CUST_NAME>张三丰</CUST_NAME></BUSI_INFO></RESP_PARAM>";
	}

	/**
	 * responseDeal is expected to add OSB_SERIAL_NO and the request's REQ_SERIAL_NO R1 after
	 * RETURN_DESC, in that order.
	 */
	static String expectedResponse(PubInfo p, String code, String desc, String name) {
		return HEADER + "<RESP_PARAM><PUB_INFO><RETURN_RESULT>" + code + "</RETURN_RESULT><RETURN_DESC>" + desc + "</RETURN_DESC><OSB_SERIAL_NO>"
				+ p.getOsbSerialNo() + "</OSB_SERIAL_NO><REQ_SERIAL_NO>R1</REQ_SERIAL_NO></PUB_INFO><BUSI_INFO><CUST_NAME>" + name
				+ "</CUST_NAME></BUSI_INFO></RESP_PARAM>";
	}

	/**
	 * fail throws AssertionError, which is not an Exception, so a request that is accepted is not
	 * swallowed by the catch.
	 */
	static void assertRefused(String requestXml, PubInfo p, String code) {
		try {
			CommonUtils.requestDeal(requestXml, p, SERVER_IP, "XML");
			fail("请求应被拒绝");
		} catch (Exception e) {
			assertEquals(code, p.getReturnResult());
		}
	}

	@Test
	public void serialNumberAndServiceKey() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		// The serial number is SERVER_UNKNOWN^ followed by 20 digits here, and it differs on each
		// call.
		assertTrue(p.getOsbSerialNo(), p.getOsbSerialNo().matches("SERVER_UNKNOWN\\^\\d{20}"));
		assertEquals("uddi:bea.com:servicebus:proxy:QRY", p.getServiceKey());
		// Slashes become colons, and a path with no leading slash gives no empty segment: "a/b"
		// becomes "uddi:bea.com:servicebus:a:b".
		assertEquals("uddi:bea.com:servicebus:a:b", newPubInfo("a/b").getServiceKey());
		assertNotEquals(p.getOsbSerialNo(), newPubInfo("/proxy/QRY").getOsbSerialNo());
	}

	@Test
	public void requestDealConvertsToInternalRequest() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		String out = CommonUtils.requestDeal(request("S1", "pwd", "O1", BUSI), p, SERVER_IP, "XML");
		// The internal request drops the system operator id, password and client IP. It adds the
		// operator's code, org, region codes and channels from the caches, and puts the bus serial
		// number before REQ_SERIAL_NO; BUSI_INFO is copied unchanged.
		assertEquals(HEADER + "<REQ_PARAM><PUB_INFO><OP_ID>O1</OP_ID><OP_CODE>OPCODE1</OP_CODE><OP_ORG_ID>G1</OP_ORG_ID>"
				+ "<OP_REGION_CODE>571</OP_REGION_CODE><OP_COUNTY_CODE>5710</OP_COUNTY_CODE><OP_DISTRICT_CODE>57101</OP_DISTRICT_CODE>"
				+ "<OP_PROVINCE_CODE>ZJ</OP_PROVINCE_CODE><CHANNEL_SYSTEM>CH1</CHANNEL_SYSTEM><ACT_CHANNEL_SYSTEM>AC1</ACT_CHANNEL_SYSTEM>"
				+ "<OSB_SERIAL_NO>" + p.getOsbSerialNo() + "</OSB_SERIAL_NO><REQ_SERIAL_NO>R1</REQ_SERIAL_NO></PUB_INFO><BUSI_INFO>" + BUSI
				+ "</BUSI_INFO></REQ_PARAM>", out);
		assertEquals("13800000000", p.getBillId());
		// The password must not appear in PubInfo's text form.
		assertFalse(p.toString(), p.toString().contains("pwd"));
	}

	@Test
	public void responseDealMapsCodeMasksAndLogs() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		String requestXml = request("S1", "pwd", "O1", BUSI);
		CommonUtils.requestDeal(requestXml, p, SERVER_IP, "XML");
		String out = CommonUtils.responseDeal(requestXml, response("E1"), p, "XML");
		// E1 is replaced by the mapped code and description, and the customer name is masked to
		// its first character.
		assertEquals(expectedResponse(p, "11223344", "映射描述", "张~~"), out);
		assertEquals("11223344", p.getReturnResult());
		// The log bean is stored in OSB_SERVICE_OP_LOG under the bus serial number.
		assertTrue(CachedFactory.getCache("OSB_SERVICE_OP_LOG").get(p.getOsbSerialNo()) instanceof CacheBean);
	}

	@Test
	public void responseDealRetCodeAndMaskRules() throws Exception {
		String requestXml = request("S1", "pwd", "O1", BUSI);
		PubInfo p = newPubInfo("/proxy/QRY");
		CommonUtils.requestDeal(requestXml, p, SERVER_IP, "XML");
		// 未配置的失败返回码统一为21600013，描述不变
		assertEquals(expectedResponse(p, "21600013", "内部描述", "张~~"), CommonUtils.responseDeal(requestXml, response("E9"), p, "XML"));
		// 成功返回码不转换
		assertEquals(expectedResponse(p, "0000", "内部描述", "张~~"), CommonUtils.responseDeal(requestXml, response("0000"), p, "XML"));
		// 有脱敏处理系统权限的操作员看到明文
		p.setOpId("O2");
		// 0 is a success code too, so it is left unconverted.
		assertEquals(expectedResponse(p, "0", "内部描述", "张三丰"), CommonUtils.responseDeal(requestXml, response("0"), p, "XML"));
	}

	@Test
	public void crmRequestAndResponse() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		String requestXml = request("S1", "pwd", "O1", BUSI);
		// The time is truncated to whole seconds because TRANSACTIONTIME has second precision.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String crm = CommonUtils.requestDealForCrm(requestXml, p, SERVER_IP, "XML");
		long sent = new SimpleDateFormat("yyyyMMddHHmmss").parse(XMLUtil.getText(crm, "TRANSACTIONTIME")).getTime();
		assertTrue(crm, sent >= before && sent <= System.currentTimeMillis());
		assertTrue(crm, crm.startsWith(HEADER + "<AICRMSERVICE><PUBINFO><TRANSACTIONID>R1</TRANSACTIONID><OSBSERIALNO>" + p.getOsbSerialNo()));
		assertTrue(crm, crm.contains("<INTERFACEID>100000000001</INTERFACEID><INTERFACETYPE>CH1</INTERFACETYPE><ACTCHNLTYPE>AC1</ACTCHNLTYPE>"
				+ "<CLIENTIP>127.0.0.1</CLIENTIP><SYSOPID>S1</SYSOPID><SYSPWD>pwd</SYSPWD><OPID>O1</OPID><ORGID>G1</ORGID><OPCODE>OPCODE1</OPCODE>"
				+ "<REGIONCODE>571</REGIONCODE><COUNTYCODE>5710</COUNTYCODE><PROVINCECODE>ZJ</PROVINCECODE></PUBINFO>"
				+ "<REQUEST><BUSIPARAMS>" + BUSI + "</BUSIPARAMS></REQUEST></AICRMSERVICE>"));

		String crmResponse = HEADER + "<AICRMSERVICE><RESPONSE><ERRORINFO><CODE>0000</CODE><MESSAGE>成功</MESSAGE><BUSISERIALNO>B1</BUSISERIALNO>"
				+ "</ERRORINFO><RETINFO><CUST_NAME>李四</CUST_NAME><FEE>5</FEE></RETINFO></RESPONSE></AICRMSERVICE>";
		// ERRORINFO CODE and MESSAGE become RETURN_RESULT and RETURN_DESC, and BUSISERIALNO
		// becomes BUSI_SERIAL_NO. RETINFO becomes BUSI_INFO with masking applied, so 李四 turns into
		// 李~.
		assertEquals(HEADER + "<RESP_PARAM><PUB_INFO><RETURN_RESULT>0000</RETURN_RESULT><RETURN_DESC>成功</RETURN_DESC><BUSI_SERIAL_NO>B1</BUSI_SERIAL_NO>"
				+ "<OSB_SERIAL_NO>" + p.getOsbSerialNo() + "</OSB_SERIAL_NO><REQ_SERIAL_NO>R1</REQ_SERIAL_NO></PUB_INFO>"
				+ "<BUSI_INFO><CUST_NAME>李~</CUST_NAME><FEE>5</FEE></BUSI_INFO></RESP_PARAM>",
				CommonUtils.responseDealForCrm(requestXml, crmResponse, p, "XML"));
		assertEquals("B1", p.getBusiSerialNo());
	}

	@Test
	public void opCodeRequestTakesSystemsFirstChannel() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		// OP_ID equals the system operator S1, so the channel AC2 and op code SYSCODE1 come from
		// the system operator's entries.
		String crm = CommonUtils.requestDealForOpCode(request("S1", "pwd", "S1", BUSI), p, SERVER_IP, "XML");
		assertEquals("AC2", p.getActChannelSystem());
		assertTrue(crm, crm.contains("<ACTCHNLTYPE>AC2</ACTCHNLTYPE>") && crm.contains("<OPCODE>SYSCODE1</OPCODE>"));
		// 操作员不是系统工号时没有渠道
		p = newPubInfo("/proxy/QRY");
		// The entry is changed only for this call and restored in finally because the caches are
		// shared by other tests. Changing it must not affect the result asserted below.
		TestCaches.put("SEC_SYS_OP_SYS_CHANNEL_INFO", "OO1", "AC9");
		try {
			CommonUtils.requestDealForOpCode(request("S1", "pwd", "O1", BUSI), p, SERVER_IP, "XML");
		} finally {
			TestCaches.put("SEC_SYS_OP_SYS_CHANNEL_INFO", "OO1", "AC1");
		}
		assertEquals("0", p.getActChannelSystem());
	}

	@Test
	public void zdRequestKeepsCallersPubInfo() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		String requestXml = request("S1", "pwd", "O1", BUSI);
		String zd = CommonUtils.requestDealForZD(requestXml, p, SERVER_IP, "XML");
		// The caller's PUB_INFO fields stay in their order; the serial number, channels, op code
		// and region codes are appended after them.
		assertEquals(HEADER + "<REQ_PARAM><PUB_INFO><SYS_OP_ID>S1</SYS_OP_ID><SYS_PASSWORD>pwd</SYS_PASSWORD><OP_ID>O1</OP_ID><OP_ORG_ID>G1</OP_ORG_ID>"
				+ "<CLIENT_IP>127.0.0.1</CLIENT_IP><REQ_SERIAL_NO>R1</REQ_SERIAL_NO><OSB_SERIAL_NO>" + p.getOsbSerialNo() + "</OSB_SERIAL_NO>"
				+ "<CHANNEL_SYSTEM>CH1</CHANNEL_SYSTEM><ACT_CHANNEL_SYSTEM>AC1</ACT_CHANNEL_SYSTEM><OP_CODE>OPCODE1</OP_CODE>"
				+ "<OP_REGION_CODE>571</OP_REGION_CODE><OP_COUNTY_CODE>5710</OP_COUNTY_CODE><OP_PROVINCE_CODE>ZJ</OP_PROVINCE_CODE></PUB_INFO>"
				+ "<BUSI_INFO>" + BUSI + "</BUSI_INFO></REQ_PARAM>", zd);

		String zdResponse = response("0");
		// The expected text has the response's PUB_INFO and BUSI_INFO, renamed PUBINFO and
		// BUSIINFO, wrapped in CDATA as RETURN_DATA at the end of the request's BUSI_INFO.
		String withReturn = requestXml.replace("</BUSI_INFO>", "<RETURN_DATA><![CDATA[<PUBINFO><RETURN_RESULT>0</RETURN_RESULT><RETURN_DESC>内部描述"
				+ "</RETURN_DESC></PUBINFO><BUSIINFO><CUST_NAME>张三丰</CUST_NAME></BUSIINFO>]]></RETURN_DATA></BUSI_INFO>");
		assertEquals(withReturn, ForMatConvertUtil.handleRequestXmlForZD(requestXml, zdResponse));
		String crm = ForMatConvertUtil.tansReqXmllForCrmZD(requestXml, p, zdResponse);
		assertTrue(crm, crm.contains("<BUSIPARAMS>" + BUSI + "<RETURN_DATA><![CDATA[<PUBINFO>"));
	}

	@Test
	public void doExceptionBuildsErrorReply() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		// Besides building the error reply, doException logs the call to OSB_SERVICE_OP_LOG.
		String reply = CommonUtils.doException("<REQ/>", "11000003", "密码错误", p, "XML");
		assertEquals(HEADER + "<RESP_PARAM><PUB_INFO><RETURN_RESULT>11000003</RETURN_RESULT><RETURN_DESC>密码错误</RETURN_DESC><OSB_SERIAL_NO>"
				+ p.getOsbSerialNo() + "</OSB_SERIAL_NO></PUB_INFO><BUSI_INFO></BUSI_INFO></RESP_PARAM>", reply);
		assertTrue(CachedFactory.getCache("OSB_SERVICE_OP_LOG").get(p.getOsbSerialNo()) instanceof CacheBean);

		reply = CommonUtils.doException("<REQ/>", null, "", p, "XML");
		assertTrue(reply, reply.contains("<RETURN_RESULT>29900000</RETURN_RESULT><RETURN_DESC>服务总线其他错误，请联系系统维护人员!</RETURN_DESC>"));
		assertEquals("29900000", p.getReturnResult());

		// With type JSON the reply is JSON, so the code is read back through the JSON helpers.
		reply = CommonUtils.doException("<REQ/>", "E2", "错误", p, "JSON");
		assertEquals("E2", XMLUtil.getValueByJson(XMLUtil.getPubInfoJson(reply), "RETURN_RESULT"));
	}

	@Test
	public void authenticationAndPubInfoRefusals() throws Exception {
		PubInfo p = newPubInfo("/proxy/QRY");
		// Refusal cases: a wrong password gives 11000003, an unknown operator O7 gives 11000005,
		// and a service with no permission gives 11000004.
		assertRefused(request("S1", "wrong", "O1", BUSI), p, "11000003");
		assertRefused(request("S1", "pwd", "O7", BUSI), newPubInfo("/proxy/QRY"), "11000005");
		assertRefused(request("S1", "pwd", "O1", BUSI), newPubInfo("/proxy/OTHER"), "11000004");
		// 系统工号有服务权限、操作员没有时拒绝
		p = newPubInfo("/proxy/OPSV");
		put("SEC_SYS_OP_SERVICE_PERMISSIONS", "S1^" + p.getServiceKey(), "1");
		// The system operator holds the service permission but O1 does not, which gives 11000008.
		assertRefused(request("S1", "pwd", "O1", BUSI), p, "11000008");
	}

	@Test
	public void sizeLimitRefusesLargeRequest() throws Exception {
		PubInfo p = newPubInfo("/proxy/SIZE");
		put("SEC_SYS_OP_SERVICE_SIZE_CONTROL", p.getServiceKey(), "100");
		// The whole request is longer than the limit of 100 set for this service key, so it is
		// refused with 11100065.
		assertRefused(request("S1", "pwd", "O1", BUSI), p, "11100065");
	}

	@Test
	public void xsdCheckAcceptsValidAndRefusesInvalidRequest() throws Exception {
		File xsd = tmp.newFile("qry.xsd");
		// The schema requires BILL_ID to be an xs:long and skips PUB_INFO content, so BILL_ID abc
		// fails while the numeric one passes.
		Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='REQ_PARAM'><xs:complexType><xs:sequence>"
				+ "<xs:element name='PUB_INFO'><xs:complexType><xs:sequence><xs:any processContents='skip' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name='BUSI_INFO'><xs:complexType><xs:sequence><xs:element name='BILL_ID' type='xs:long'/><xs:element name='OP_TYPE' type='xs:string'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
		PubInfo p = newPubInfo("/proxy/XSD");
		// The XSD path is cached under the service key. Both permissions are granted so that only
		// the XSD check decides the outcome.
		put("SEC_SYS_OP_SERVICE_XSD", p.getServiceKey(), xsd.getAbsolutePath());
		put("SEC_SYS_OP_SERVICE_PERMISSIONS", "S1^" + p.getServiceKey(), "1");
		put("SEC_SYS_OP_SV_PERMISSIONS", "O1^" + p.getServiceKey(), "1");
		CommonUtils.requestDeal(request("S1", "pwd", "O1", BUSI), p, SERVER_IP, "XML");
		try {
			CommonUtils.requestDeal(request("S1", "pwd", "O1", "<BILL_ID>abc</BILL_ID><OP_TYPE>01</OP_TYPE>"), p, SERVER_IP, "XML");
			fail("不符合XSD的请求应被拒绝");
		} catch (Exception e) {
			assertEquals("请求报文不符合接口定义规范!", p.getReturnDesc());
		}
	}

	@Test
	public void checkParamsRules() throws Exception {
		PubInfo p = new PubInfo();
		p.setChannelSystem("CH1");
		p.setActChannelSystem("AC1");
		p.setServiceKey("RULES");
		// Under this rule set, a request with OP_TYPE 01 and no PWD passes. A request with PWD
		// present, OP_TYPE 02, or no OP_TYPE is refused with 11100002, as the loop below asserts.
		put("SEC_SYS_OP_SYSOP_PARAMS", "CH1^AC1^RULES^I", "1^1^PWD,2^01^OP_TYPE");
		assertTrue(CheckParams.checkParams(request("S1", "pwd", "O1", BUSI), p, "I"));
		String[] refused = { BUSI + "<PWD>1</PWD>", "<OP_TYPE>02</OP_TYPE>", "<BILL_ID>1</BILL_ID>" };
		for (int i = 0; i < refused.length; i++) {
			// Clearing the code makes each case assert its own refusal code, not the previous one.
			p.setReturnResult(null);
			try {
				CheckParams.checkParams(request("S1", "pwd", "O1", refused[i]), p, "I");
				fail(refused[i]);
			} catch (Exception e) {
				assertEquals("11100002", p.getReturnResult());
			}
		}
	}
}
