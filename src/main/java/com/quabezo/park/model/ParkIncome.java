/*
 * Holds one parking order's income record as a plain bean: identifiers, lot and space details,
 * times, amount and status flags, each kept in a private field with a matching getter and setter.
 * Nothing here checks or converts values. Times and the amount stay as strings exactly as set, and
 * the int flags carry whatever codes the caller assigns. Unset int fields read as 0 and unset
 * strings as null, so a caller cannot tell an unset flag from an explicit 0.
 */
package com.quabezo.park.model;

/**
* Description: 订单收入实体
*/
public class ParkIncome {
    private int id;//ID
    private String lotName;//停车场名称
    private int lotId;//停车场id
    private String spacesCodeText;//车位编号
    private String orderNumber;//订单号
	private String timeText;//时长
	/**
	 * Start and end of the order are kept as raw text, separate from the duration text in
	 * timeText, and none of the three is derived from the others here.
	 */
	private String timeFrom;
    private String timeTo;
    /**
     * The amount is a string, so any arithmetic on it needs parsing by the caller.
     */
    private String settleSum;//支出
    private String carNum;//车牌号
    private int spacesId;
    private int spacesLogId;
    /**
     * This flag, centerPayid and timeOut are plain ints whose meaning per value is decided outside
     * this class; the setters accept any number.
     */
    private int isLock;//是否是地锁
    private int statusId;//当前订单状态
    private String spacesIdcodeText;//对应地锁id
    private int lotIdNatureId;//停车场二级分类
    private String tollName;//收费员
    private int centerPayid;//是否中心扣款
    private int timeOut;//是否超时

    /**
     * Every accessor stores or returns the field unchanged, with no validation, copying or
     * conversion.
     */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getLotName() {
        return lotName;
    }
    public void setLotName(String lotName) {
        this.lotName = lotName;
    }
    public String getSpacesCodeText() {
        return spacesCodeText;
    }
    public void setSpacesCodeText(String spacesCodeText) {
        this.spacesCodeText = spacesCodeText;
    }
    public String getOrderNumber() {
        return orderNumber;
    }
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
    public String getTimeText() {
        return timeText;
    }
    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
	public String getTimeFrom() {
		return timeFrom;
	}
	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}
	public String getTimeTo() {
		return timeTo;
	}
	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}
	public String getSettleSum() {
		return settleSum;
	}
	public void setSettleSum(String settleSum) {
		this.settleSum = settleSum;
	}
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public int getLotId() {
		return lotId;
	}
	public void setLotId(int lotId) {
		this.lotId = lotId;
	}
	public int getSpacesId() {
		return spacesId;
	}
	public void setSpacesId(int spacesId) {
		this.spacesId = spacesId;
	}
	public int getSpacesLogId() {
		return spacesLogId;
	}
	public void setSpacesLogId(int spacesLogId) {
		this.spacesLogId = spacesLogId;
	}
	public int getIsLock() {
		return isLock;
	}
	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}
	public String getTollName() {
		return tollName;
	}
	public void setTollName(String tollName) {
		this.tollName = tollName;
	}
	public int getCenterPayid() {
		return centerPayid;
	}
	public void setCenterPayid(int centerPayid) {
		this.centerPayid = centerPayid;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public int getStatusId() {
		return statusId;
	}
	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}
	public String getSpacesIdcodeText() {
		return spacesIdcodeText;
	}
	public void setSpacesIdcodeText(String spacesIdcodeText) {
		this.spacesIdcodeText = spacesIdcodeText;
	}
	public int getLotIdNatureId() {
		return lotIdNatureId;
	}
	public void setLotIdNatureId(int lotIdNatureId) {
		this.lotIdNatureId = lotIdNatureId;
	}
	

	
}
