/*
 * Item type record whose name can be read but has no setter.
 */
package com.example.xueqiao.Bean;

/**
 * 物品类型
 */
public class TypeBean {
	private String name;
	public String getName() {
		return name;
	}
}
