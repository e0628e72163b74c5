/*
 * 示例：代理服务对一次请求的处理 —— 生成流水号和服务key、处理请求报文、处理返回报文。
 * 缓存在真实环境中由其它应用服务装载，这里先放入示例数据；操作日志经异步容器送往日志服务。
 */
import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.util.CommonUtils;
import com.jalnovia.osbcommon.util.PubInfo;

/**
 * Cache entries use keys of "^"-joined ids, so the operator 10001, operator 20001, org 30001 and
 * the service key below must match the ids in the request and the key derived from the proxy path.
 */
public class OsbCommonExample {

	public static void main(String[] args) throws Exception {
		long now = System.currentTimeMillis();
		String serviceKey = "uddi:bea.com:servicebus:proxy:QueryBill";
		CachedFactory.getCache("SEC_SYS_OP_IP_PERMISSIONS").put("10001^127.0.0.1", "1");
		// The value is a validity window of one day either side of now, since 86400000 ms is 24
		// hours.
		CachedFactory.getCache("SEC_SYS_OP_INFO").put("10001^password1^N", (now - 86400000L) + "^" + (now + 86400000L));
		CachedFactory.getCache("SEC_SYS_OP_SERVICE_PERMISSIONS").put("10001^" + serviceKey, "1");
		CachedFactory.getCache("SEC_SYS_OP_SV_PERMISSIONS").put("20001^" + serviceKey, "1");
		CachedFactory.getCache("SEC_SYS_OP_ORG_RELA").put("20001", "ZJ0001");
		CachedFactory.getCache("SEC_SYS_OP_ORG_RELA").put("20001^30001", "1");
		CachedFactory.getCache("SEC_SYS_OP_ORG_INFO").put("30001", "571^5710^57101^ZJ");
		CachedFactory.getCache("SEC_SYS_OP_SYSOP_RELA_INFO").put("10001", "CRM");
		CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO").put("O20001", "2");
		CachedFactory.getCache("SEC_SYS_OP_SYS_CHANNEL_INFO").put("SCRM", "^1^2^");

		PubInfo pubInfo = new PubInfo();
		pubInfo.setOpStartTime(String.valueOf(now));
		// The proxy path "/proxy/QueryBill" turns into "uddi:bea.com:servicebus:proxy:QueryBill",
		// the same service key the permission entries above use.
		CommonUtils.getOsbNoAndSerKey(pubInfo, "/proxy/QueryBill", null);
		System.out.println("流水号: " + pubInfo.getOsbSerialNo() + "  服务key: " + pubInfo.getServiceKey());

		String request = "<?xml version='1.0' encoding='UTF-8'?><REQ_PARAM><PUB_INFO><SYS_OP_ID>10001</SYS_OP_ID>"
				+ "<SYS_PASSWORD>password1</SYS_PASSWORD><OP_ID>20001</OP_ID><OP_ORG_ID>30001</OP_ORG_ID><CLIENT_IP>192.168.0.8</CLIENT_IP>"
				+ "<REQ_SERIAL_NO>REQ0001</REQ_SERIAL_NO></PUB_INFO><BUSI_INFO><BILL_ID>13800000000</BILL_ID></BUSI_INFO></REQ_PARAM>";
		System.out.println("内部请求报文: " + CommonUtils.requestDeal(request, pubInfo, "127.0.0.1", "XML"));

		String response = "<?xml version='1.0' encoding='UTF-8'?><RESP_PARAM><PUB_INFO><RETURN_RESULT>0</RETURN_RESULT>"
				+ "<RETURN_DESC>成功</RETURN_DESC></PUB_INFO><BUSI_INFO><CUST_NAME>张三丰</CUST_NAME><FEE>1280</FEE></BUSI_INFO></RESP_PARAM>";
		// The original request is passed again with the response. Return code 0 is left
		// unconverted. No entity-permission entry is loaded for operator 20001, so CUST_NAME
		// should come back with only its first character kept.
		System.out.println("返回报文: " + CommonUtils.responseDeal(request, response, pubInfo, "XML"));

		// 异步容器每 servicelog.timespace 毫秒把操作日志送往日志服务，等它送出后再退出
		Thread.sleep(3000);
		// exit(0) stops the JVM even if non-daemon threads are still running, so the daemon log
		// worker gets no more time after the sleep.
		System.exit(0);
	}
}
