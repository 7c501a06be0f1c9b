/*
 * Base class whose begin and end fields let subclass request objects carry an optional list range.
 */
package BaseBean;

/**
 * 列表请求的分页范围。未设置时为null，Gson不会把它写进请求。
 */
public class BaseBean {
	private Integer begin;
	private Integer end;
	public void setBegin(int begin) {
		this.begin = begin;
	}
	public void setEnd(int end) {
		this.end = end;
	}
}
