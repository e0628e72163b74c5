/*
 * Tests the request utilities against shared static caches that fillCaches loads once before any
 * test. Some tests add more entries with put, and those entries stay in the caches for the rest of
 * the run. The cases cover CheckParams keep and remove lists, the worked example that
 * CheckParams.main prints, reading PUB_INFO from JSON requests and responses into PubInfo,
 * conversion between XML and JSON, and decoding a fixed-width binary message.
 */
package com.jalnovia.osbcommon.util;

import static com.jalnovia.osbcommon.util.TestCaches.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertTest {

	/**
	 * %s is the OP_ID while SYS_OP_ID stays S1, so passing O1 gives an operator that has its own
	 * channel entry, and passing S1 makes the operator the system account itself.
	 */
	static final String JSON_REQUEST = "{\"REQ_PARAM\":{\"PUB_INFO\":{\"SYS_OP_ID\":\"S1\",\"SYS_PASSWORD\":\"pwd\",\"OP_ID\":\"%s\",\"OP_ORG_ID\":\"G1\","
			+ "\"CLIENT_IP\":\"127.0.0.1\"},\"BUSI_INFO\":{\"BILL_ID\":\"13800000000\"}}}";

	@BeforeClass
	public static void fillCaches() {
		TestCaches.fill();
	}

	/**
	 * CH1 and AC1 fill the first two parts of the SEC_SYS_OP_CHANNEl_SV_PARAMS keys below, and
	 * serviceKey fills the third.
	 */
	static PubInfo channelPubInfo(String serviceKey) {
		PubInfo p = new PubInfo();
		p.setChannelSystem("CH1");
		p.setActChannelSystem("AC1");
		p.setServiceKey(serviceKey);
		return p;
	}

	@Test
	public void controlParamsKeepsOrRemovesListedLeaves() throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><REQ_PARAM><PUB_INFO><OP_ID>O1</OP_ID></PUB_INFO><BUSI_INFO><BILL_ID>1</BILL_ID>"
				+ "<A><B>b</B><C>c</C></A><D>d</D></BUSI_INFO></REQ_PARAM>";
		// Keys read channel^actChannel^serviceKey^direction^list. The value lists entries split by
		// commas, with ';' separating levels below BUSI_INFO, and spaces around an entry are
		// tolerated. List 1 keeps only the named leaves and list 2 removes them.
		put("SEC_SYS_OP_CHANNEl_SV_PARAMS", "CH1^AC1^KEEP^I^1", "BILL_ID, A;B");
		put("SEC_SYS_OP_CHANNEl_SV_PARAMS", "CH1^AC1^REMOVE^O^2", "A;B,A;C");
		String kept = CheckParams.controlParams(xml, channelPubInfo("KEEP"), "i ");
		assertTrue(kept, kept.startsWith("<?xml version='1.0' encoding='UTF-8'?>")
				&& kept.contains("<BUSI_INFO><BILL_ID>1</BILL_ID><A><B>b</B></A></BUSI_INFO>") && kept.contains("<OP_ID>O1</OP_ID>"));
		String removed = CheckParams.controlParams(xml, channelPubInfo("REMOVE"), "O");
		// Removing A;B and A;C empties A, and the expected output drops A along with them while
		// BILL_ID and D remain.
		assertTrue(removed, removed.contains("<BUSI_INFO><BILL_ID>1</BILL_ID><D>d</D></BUSI_INFO>"));
		// With no entry for the service key, the message must come back identical, prolog
		// included.
		assertEquals(xml, CheckParams.controlParams(xml, channelPubInfo("NONE"), "O"));
		// 保留字段只有空白时按丢弃字段处理
		put("SEC_SYS_OP_CHANNEl_SV_PARAMS", "CH1^AC1^BLANK^O^1", "  ");
		put("SEC_SYS_OP_CHANNEl_SV_PARAMS", "CH1^AC1^BLANK^O^2", "D");
		removed = CheckParams.controlParams(xml, channelPubInfo("BLANK"), "O");
		// Only D is removed and A keeps both B and C, so the blank keep list filtered nothing.
		assertTrue(removed, removed.contains("<BUSI_INFO><BILL_ID>1</BILL_ID><A><B>b</B><C>c</C></A></BUSI_INFO>"));
	}

	@Test
	public void checkParamsMainRunsWorkedExample() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is captured as UTF-8, and the original stream is restored in finally so later
		// tests still print to the console even when main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CheckParams.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String result = out.toString("UTF-8");
		// Only text from the last <AICRMSERVICE> onward is checked, and anything printed before it
		// is ignored.
		result = result.substring(result.lastIndexOf("<AICRMSERVICE>"));
		assertFalse(result, result.contains("<B2>") || result.contains("<B1>") || result.contains("<B11>") || result.contains("<B112>"));
		assertTrue(result, result.contains("<B111>") && result.contains("<B113>") && result.contains("<C555>"));
	}

	@Test
	public void jsonRequestPubInfo() throws Exception {
		PubInfo p = new PubInfo();
		ForMatConvertUtil.getPubInfo(String.format(JSON_REQUEST, "O1"), "JSON", "10.0.0.1", "N1", p);
		assertEquals("OPCODE1|571|ZJ|CH1|AC1|127.0.0.1|N1", p.getOpCode() + "|" + p.getOpRegionCode() + "|" + p.getOpProvinceCode() + "|"
				+ p.getChannelSystem() + "|" + p.getActChannelSystem() + "|" + p.getClientIp() + "|" + p.getOsbSerialNo());

		p = new PubInfo();
		// With S1 as the operator, the expected AC2 is the first channel listed for SCH1 in
		// SEC_SYS_OP_SYS_CHANNEL_INFO.
		ForMatConvertUtil.getPubInfoForOpCode(String.format(JSON_REQUEST, "S1"), "JSON", "10.0.0.1", "N2", p);
		assertEquals("AC2", p.getActChannelSystem());

		// JSON 报文找不到操作员渠道时拒绝
		p = new PubInfo();
		try {
			ForMatConvertUtil.getPubInfo(String.format(JSON_REQUEST, "S1"), "JSON", "10.0.0.1", "N3", p);
			fail();
		} catch (Exception e) {
			// The return code is read from the PubInfo after the throw, so getPubInfo must set it
			// before throwing.
			assertEquals("11000009", p.getReturnResult());
		}
	}

	@Test
	public void jsonResponsePubInfo() throws Exception {
		PubInfo p = new PubInfo();
		// Fields are read from PUB_INFO under RESP_PARAM, and the empty BUSI_INFO does not stop
		// parsing.
		ForMatConvertUtil.addResponsePubInfoByJson(p, "{\"RESP_PARAM\":{\"PUB_INFO\":{\"RETURN_RESULT\":\"0\",\"RETURN_DESC\":\"成功\","
				+ "\"BUSI_SERIAL_NO\":\"B9\"},\"BUSI_INFO\":{}}}", "JSON");
		assertEquals("0|成功|B9", p.getReturnResult() + "|" + p.getReturnDesc() + "|" + p.getBusiSerialNo());
	}

	@Test
	public void jsonXmlConversions() throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><REQ_PARAM><PUB_INFO><SYS_OP_ID>S1</SYS_OP_ID></PUB_INFO>"
				+ "<BUSI_INFO><BILL_ID>13800000000</BILL_ID></BUSI_INFO></REQ_PARAM>";
		// The JSON keeps the REQ_PARAM, PUB_INFO and BUSI_INFO nesting, which getPubInfoJson and
		// getBusiInfoJson rely on to pick out each section.
		String json = XMLUtil.xml2json(xml);
		assertEquals("S1", XMLUtil.getValueByJson(XMLUtil.getPubInfoJson(json), "SYS_OP_ID"));
		assertEquals("13800000000", XMLUtil.getValueByJson(XMLUtil.getBusiInfoJson(json), "BILL_ID"));
		// Only containment is checked, so the round trip may change the prolog or anything outside
		// these fragments.
		String back = XMLUtil.json2xml(json);
		assertTrue(back, back.contains("<REQ_PARAM>") && back.contains("<PUB_INFO><SYS_OP_ID>S1</SYS_OP_ID></PUB_INFO>")
				&& back.contains("<BUSI_INFO><BILL_ID>13800000000</BILL_ID></BUSI_INFO>"));

		// addPubInfoByJson returns a new JSON string with SERVICE_KEY added under PUB_INFO, and
		// the value is read back through the same helpers.
		String withKey = ForMatConvertUtil.addPubInfoByJson(json, "SERVICE_KEY", "K1");
		assertEquals("K1", XMLUtil.getValueByJson(XMLUtil.getPubInfoJson(withKey), "SERVICE_KEY"));
		try {
			// A top-level key OTHER in place of REQ_PARAM must be rejected with exactly this
			// message.
			XMLUtil.json2xml("{\"OTHER\":{}}");
			fail();
		} catch (Exception e) {
			assertEquals("请求报文不符合报文规范！", e.getMessage());
		}
	}

	@Test
	public void byteMessages() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// DataOutputStream writes each int as 4 big-endian bytes and each text field is
		// space-padded to a fixed width, so the header is 4+40+4+4+5+15+17+40+40 = 169 bytes and
		// everything after it is the body.
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(10190707);
		out.write(String.format("%-40s", "secret").getBytes("US-ASCII"));
		out.writeInt(16831);
		out.writeInt(1000);
		out.write(String.format("%-5s%-15s%-17s%-40s%-40s", "571", "127.0.0.1", "22:22:22:22:22:22", "OSB1", "REQ1").getBytes("US-ASCII"));
		out.write("BODY-TEXT".getBytes("US-ASCII"));

		// The decoder is expected to turn the ints back into decimal text and trim the padding, so
		// "secret" compares without trailing spaces.
		JSONObject pub = XMLUtil.getPubInfoJson(XMLUtil.byte2json(bytes.toByteArray()));
		assertEquals("10190707|secret|16831|1000|571|127.0.0.1|22:22:22:22:22:22|OSB1|REQ1", pub.getString("sysOpId") + "|"
				+ pub.getString("sysOpPassword") + "|" + pub.getString("opId") + "|" + pub.getString("opOrgId") + "|" + pub.getString("opRegionCode")
				+ "|" + pub.getString("clientIp") + "|" + pub.getString("macAddress") + "|" + pub.getString("osbSerialNo") + "|"
				+ pub.getString("reqSerialNo"));
		String xml = XMLUtil.byte2Xml(bytes.toByteArray());
		// byte2Xml is expected to put the body text directly into BUSI_INFO and to write the
		// header fields as elements with the same camel-case names as the JSON keys.
		assertTrue(xml, xml.contains("<REQ_PARAM>") && xml.contains("<BUSI_INFO>BODY-TEXT</BUSI_INFO>") && xml.contains("<sysOpId>10190707</sysOpId>"));
	}
}
