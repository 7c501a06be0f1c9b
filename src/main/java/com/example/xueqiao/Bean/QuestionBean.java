/*
 * Holds the type to filter a question query by; only a setter exists, so the value goes out and is
 * never read back here.
 */
package com.example.xueqiao.Bean;

/**
 * 常见问题的查询条件
 */
public class QuestionBean {
	private String type;
	public void setType(String type) {
		this.type = type;
	}
}
