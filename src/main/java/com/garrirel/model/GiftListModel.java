/*
 * Bean for one coupon entry: identifiers, status and category text, creator and updater names,
 * face value, price, stock, usage condition, description, cover and share texts. It has only
 * getters and setters and no constructor, so unset int fields read as 0 and String fields as null.
 */
package com.garrirel.model;

public class GiftListModel {

	/**
	 * The only int identifier; objId, couponCode and channelCode are strings.
	 */
	private int couponId ;
	
	/**
	 * A share flag kept as an int rather than a boolean, so callers compare it against numbers.
	 */
	private int allowShare;
	
	/**
	 * Free text; the bean does not restrict status to any fixed set of values.
	 */
	private String status;
	
	private String couponCode;
	
	private String circulation;
	
	private String objId;
	
	private String category;
	
	private String createName;
	
	private String couponName;
	
	private String createType;
	
	/**
	 * denomination and payAmount are ints, so an amount with a fraction cannot be held here unless
	 * the caller scales it.
	 */
	private int denomination;
	
	private int payAmount;
	
	private String useCondition;
	
	private String couponDesc;
	
	/**
	 * This is only a stored count; nothing here checks it against zero or negative values.
	 */
	private int stock;
	
	private String channelCode;
	
	private String updateName;
	
	/**
	 * couponCover, shareTitle and shareDesc are plain strings, in whatever format the code that
	 * fills them uses.
	 */
	private String couponCover;
	
	private String shareTitle;
	
	private String shareDesc;
	
	private String updateType;

	/**
	 * The accessors come in a different order from the fields, but each getter and setter pair
	 * still maps one-to-one to its own field.
	 */
	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCreateType() {
		return createType;
	}

	public void setCreateType(String createType) {
		this.createType = createType;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public int getAllowShare() {
		return allowShare;
	}

	public void setAllowShare(int allowShare) {
		this.allowShare = allowShare;
	}

	public int getDenomination() {
		return denomination;
	}

	public void setDenomination(int denomination) {
		this.denomination = denomination;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public String getUseCondition() {
		return useCondition;
	}

	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	public String getCouponCover() {
		return couponCover;
	}

	public void setCouponCover(String couponCover) {
		this.couponCover = couponCover;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getCirculation() {
		return circulation;
	}

	public void setCirculation(String circulation) {
		this.circulation = circulation;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
}
