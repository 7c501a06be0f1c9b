/*
 * Carries the text for one order row on the pending, in-progress and delivering pages. It covers
 * buying, sending and carrying orders: buy requirement, buyer and addresses, start and target
 * addresses with distance, goods, deadline and delivery time, amount, and order, payment and
 * business status. The constructor sets only kind. Every other field starts null and is filled
 * through its setter, so a row shows only what its caller sets. All values, including money,
 * distances and times, are held as strings with no parsing or checks.
 */
package com.example.xueqiao.Bean;

/***
 * 
 * <p>Title:BillingAdapterBean.java</p >
 * <p>Description:添加在待确认、处理中、配送中页面</p >
 */
public class BillingAdapterBean {

	private String CreateTime;//显示的加载时间 
	/**
	 * A separate field from BuyAddress, read and written through getByAddress and setByAddress.
	 */
	private String ByAddress;
	/**
	 * Kept apart from AwayFromDistance. Each has its own accessor pair, and neither is computed
	 * from the other.
	 */
	private String SendDistance;
	private String Remarks;
	private String BuyRequirement,BuyAddress,BuyName;//购买要求，购买地址，购买者
	private String ReceiveAddress;//收件地址
	private String SourAddress,TarAddress,AwayFromDistance;//始发地址，目的地址,距离
	private String Transports;//运送物品
	private String EndTime;//截至时间
	private String TarTime;//送达时间
	/**
	 * Stored as text as given; no numeric format is enforced.
	 */
	private String Money;//需支付金额
	/**
	 * Three separate status strings follow: Status for the order, PatStatus for payment and
	 * BusStatus. Setting one leaves the others unchanged.
	 */
	private String Status;//订单状态
	private String kind;
	private String PatStatus;		//订单支付状态
	private String BusStatus;
	
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getBuyRequirement() {
		return BuyRequirement;
	}
	public void setBuyRequirement(String buyRequirement) {
		BuyRequirement = buyRequirement;
	}
	public String getBuyAddress() {
		return BuyAddress;
	}
	public void setBuyAddress(String buyAddress) {
		BuyAddress = buyAddress;
	}
	public String getBuyName() {
		return BuyName;
	}
	public String getBusStatus() {
		return BusStatus;
	}
	public void setBusStatus(String busStatus) {
		BusStatus = busStatus;
	}
	public void setBuyName(String buyName) {
		BuyName = buyName;
	}
	public String getReceiveAddress() {
		return ReceiveAddress;
	}
	public void setReceiveAddress(String receiveAddress) {
		ReceiveAddress = receiveAddress;
	}
	public String getTransports() {
		return Transports;
	}
	public void setTransports(String transports) {
		Transports = transports;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getTarTime() {
		return TarTime;
	}
	public void setTarTime(String tarTime) {
		TarTime = tarTime;
	}
	public String getMoney() {
		return Money;
	}
	public String getPatStatus() {
		return PatStatus;
	}
	public void setPatStatus(String patStatus) {
		PatStatus = patStatus;
	}
	public String getAwayFromDistance() {
		return AwayFromDistance;
	}
	public void setAwayFromDistance(String awayFromDistance) {
		AwayFromDistance = awayFromDistance;
	}
	public void setMoney(String money) {
		Money = money;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getSendDistance() {
		return SendDistance;
	}
	public void setSendDistance(String sendDistance) {
		SendDistance = sendDistance;
	}
	public String getByAddress() {
		return ByAddress;
	}
	public void setByAddress(String byAddress) {
		ByAddress = byAddress;
	}
	public String getSourAddress() {
		return SourAddress;
	}
	public void setSourAddress(String sourAddress) {
		SourAddress = sourAddress;
	}
	public String getTarAddress() {
		return TarAddress;
	}
	public void setTarAddress(String tarAddress) {
		TarAddress = tarAddress;
	}
	/**
	 * kind is the only constructor argument; setKind can change it later.
	 */
	public BillingAdapterBean(String kind) {
		super();
		this.kind = kind;
	}
}
