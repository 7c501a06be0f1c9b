/*
 * Gson parses a server reply into this class; callers branch on getCode and read getDesc.
 */
package BaseBean;

/**
 * 服务器返回的结果：code为"OK"或"FAIL"，desc为提示信息(或订单编号、JSON字符串)
 */
public class ErrorBean {
	private String code;
	private String desc;
	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
}
