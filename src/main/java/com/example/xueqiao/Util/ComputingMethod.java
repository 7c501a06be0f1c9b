/*
 * Prices an order from pricing parameters that the constructor parses once from a String map.
 * ExpressFormula adds the distance and night surcharges to the base price, and GuaranteeCost
 * applies the rate to the declared value. BigDecimal keeps decimal yuan amounts exact.
 */
package com.example.xueqiao.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 计费：参数来自服务器(AndroidGetGlobal)，金额以元为单位，距离以米为单位
 */
public class ComputingMethod {
	private BigDecimal basePrice;		//起步价
	private int baseDistance;			//起步价包含的距离
	private BigDecimal kmPrice;			//超出部分每公里(不足一公里按一公里)的价格
	private int nightStart, nightEnd;	//夜间时段：hour >= nightStart 或 hour < nightEnd
	private BigDecimal nightPrice;		//夜间加价
	private BigDecimal guaranteeRate;	//保价费率

	/**
	 * Every key must be present and numeric: a missing key yields null, and both new BigDecimal
	 * and Integer.parseInt throw on null or non-numeric text.
	 */
	public ComputingMethod(Map<String, String> map) {
		basePrice = new BigDecimal(map.get("basePrice"));
		baseDistance = Integer.parseInt(map.get("baseDistance"));
		kmPrice = new BigDecimal(map.get("kmPrice"));
		nightStart = Integer.parseInt(map.get("nightStart"));
		nightEnd = Integer.parseInt(map.get("nightEnd"));
		nightPrice = new BigDecimal(map.get("nightPrice"));
		guaranteeRate = new BigDecimal(map.get("guaranteeRate"));
	}

	/**
	 * 快递费用：hour为取货的小时，distance为距离(米)
	 */
	public String ExpressFormula(int hour, int distance) {
		BigDecimal cost = basePrice;
		if (distance > baseDistance) {
			// Adding 999 before the integer division rounds any started kilometre up: with
			// baseDistance 3000, 3001 m and 4000 m both give 1 km, and 4001 m gives 2.
			int km = (distance - baseDistance + 999) / 1000;
			cost = cost.add(kmPrice.multiply(new BigDecimal(km)));
		}
		// The night window wraps past midnight: with nightStart 22 and nightEnd 6, hours 22, 23
		// and 0–5 pay nightPrice and hour 6 does not.
		if (hour >= nightStart || hour < nightEnd) {
			cost = cost.add(nightPrice);
		}
		return cost.toPlainString();
	}

	/**
	 * 保价费用：物品价值*费率，保留两位小数
	 */
	public String GuaranteeCost(int price) {
		// Example: price 500 at rate 0.005 gives 2.500, which becomes "2.50"; scale 2 keeps
		// trailing zeros in the returned text.
		return new BigDecimal(price).multiply(guaranteeRate)
				.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
