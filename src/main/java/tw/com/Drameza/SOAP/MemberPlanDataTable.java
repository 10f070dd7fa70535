/*
 * Holds one member plan record as plain mutable fields, each with a getter and a setter, with no
 * checks and no derived values. The shown SAXContentHandler creates a fresh instance at each
 * document start. On each end tag with non-blank trimmed text, it parses that text into one of ten
 * fields: Age, Gender, Height, FtWeight, TgWeight, MemberPlanId, BloodType, MenstrualCycle,
 * StartDate and BloodID. Every other field keeps its Java default through that parse: 0 or 0.0f
 * for numbers, false for gender and an empty string for text.
 */
package tw.com.Drameza.SOAP;

public class MemberPlanDataTable {
	// Members
	private int userId;
	/**
	 * Text fields start as "" rather than null, so their getters return "" until set; setters
	 * store the argument as given, so a null passed in is returned as null.
	 */
	private String healthUserName = "";
	/**
	 * Filled from the MemberPlanId tag through Integer.valueOf, so "12" gives 12, while "12.0"
	 * throws NumberFormatException out of the parse.
	 */
	private int memberPlanId;
	/**
	 * Filled from the Age tag through Integer.valueOf, with the same rule that decimal or
	 * non-numeric text ends the parse with an exception.
	 */
	private int age;
	/**
	 * The handler sets this true only when the trimmed Gender text is exactly "1"; "0", "2" or
	 * "true" all give false, and a missing or blank tag leaves false.
	 */
	private boolean gender;
	/**
	 * Filled from the Height tag through Float.valueOf, so "165.5" gives 165.5f; like every float
	 * here it is stored as given, with no unit or range check.
	 */
	private float height;
	private float targetWeight;
	/**
	 * Holds the raw trimmed text of the StartDate tag, matched case-insensitively, with no date
	 * parsing, so any format passes through; endDate is not set by the shown handler.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Not set by the shown handler, so it stays 0 after a parse; the field, getter and setter
	 * share this spelling, so a rename must change all three.
	 */
	private int dringLimit;
	private int otherLimit;
	private String dietComment = "";
	private int sportCount;
	private int sportOneMin;
	private String sportComment = "";
	/**
	 * The meal time strings from breakfirstST to dinnerET have no format check, and none is set by
	 * the shown handler, so each stays "" after a parse.
	 */
	private String breakfirstST = "";
	private String breakfirstET = "";
	private String lunchST = "";
	private String lunchET = "";
	private String dinnerST = "";
	private String dinnerET = "";
	/**
	 * Targets through targetButtocks are not filled by the shown handler and stay 0.0f; nothing
	 * checks that targetBMI is at most targetBMIMax or targetFat at most targetFatMax.
	 */
	private float targetBMI;
	private float targetBMIMax;
	private float targetFat;
	private float targetFatMax;
	private float targetWaisline;
	private float targetButtocks;
	private String remark = "";
	private int storeId;
	private String storeName = "";
	private int monitorId;
	private String monitorName = "";
	/**
	 * The Ft, Tg and Cur values for weight, body fat, waistline and buttocks are independent
	 * fields, and no setter derives one from another. Only ftWeight and tgWeight come from the
	 * shown handler, through the case-sensitive FtWeight and TgWeight tags.
	 */
	private float ftWeight;
	private float tgWeight;
	private float curWeight;
	private float ftBodyFat;
	private float tgBodyFat;
	private float curBodyFat;
	private float ftWaistline;
	private float tgWaistline;
	private float curWaistline;
	private float ftButtocks;
	private float tgButtocks;
	private float curButtocks;
	/**
	 * Like the meal time strings, these two are not set by the shown handler and stay "".
	 */
	private String forbiddenST="";
	private String forbiddenET="";
	/**
	 * Neither this nor reducingCalorie is set by the shown handler, so both stay 0 after a parse.
	 */
	private int activity;
	private int reducingCalorie;
	/**
	 * Holds the raw BloodType text, matched case-insensitively; it is separate from BloodID, and
	 * the handler sets each from its own tag, so nothing keeps the two consistent.
	 */
	private String bloodType="";
	/**
	 * Holds the raw MenstrualCycle text, matched case-insensitively, with no parsing.
	 */
	private String menstrualCycle="";
    /**
     * Filled from the BloodID tag, matched case-insensitively, through Integer.valueOf; its getter
     * and setter are getBloodID and setBloodID.
     */
    private int BloodID;
	// Getter/Setter
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean getGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getMemberPlanId() {
		return memberPlanId;
	}

	public void setMemberPlanId(int memberPlanId) {
		this.memberPlanId = memberPlanId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getHealthUserName() {
		return healthUserName;
	}

	public void setHealthUserName(String healthUserName) {
		this.healthUserName = healthUserName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getDringLimit() {
		return dringLimit;
	}

	public void setDringLimit(int dringLimit) {
		this.dringLimit = dringLimit;
	}

	public int getOtherLimit() {
		return otherLimit;
	}

	public void setOtherLimit(int otherLimit) {
		this.otherLimit = otherLimit;
	}

	public String getDietComment() {
		return dietComment;
	}

	public void setDietComment(String dietComment) {
		this.dietComment = dietComment;
	}

	public int getSportCount() {
		return sportCount;
	}

	public void setSportCount(int sportCount) {
		this.sportCount = sportCount;
	}

	public int getSportOneMin() {
		return sportOneMin;
	}

	public void setSportOneMin(int sportOneMin) {
		this.sportOneMin = sportOneMin;
	}

	public String getSportComment() {
		return sportComment;
	}

	public void setSportComment(String sportComment) {
		this.sportComment = sportComment;
	}

	public String getBreakfirstST() {
		return breakfirstST;
	}

	public void setBreakfirstST(String breakfirstST) {
		this.breakfirstST = breakfirstST;
	}

	public String getBreakfirstET() {
		return breakfirstET;
	}

	public void setBreakfirstET(String breakfirstET) {
		this.breakfirstET = breakfirstET;
	}

	public String getLunchST() {
		return lunchST;
	}

	public void setLunchST(String lunchST) {
		this.lunchST = lunchST;
	}

	public String getLunchET() {
		return lunchET;
	}

	public void setLunchET(String lunchET) {
		this.lunchET = lunchET;
	}

	public String getDinnerST() {
		return dinnerST;
	}

	public void setDinnerST(String dinnerST) {
		this.dinnerST = dinnerST;
	}

	public String getDinnerET() {
		return dinnerET;
	}

	public void setDinnerET(String dinnerET) {
		this.dinnerET = dinnerET;
	}

	public float getTargetWeight() {
		return targetWeight;
	}

	public void setTargetWeight(float targetWeight) {
		this.targetWeight = targetWeight;
	}

	public float getTargetBMI() {
		return targetBMI;
	}

	public void setTargetBMI(float targetBMI) {
		this.targetBMI = targetBMI;
	}

	public float getTargetBMIMax() {
		return targetBMIMax;
	}

	public void setTargetBMIMax(float targetBMIMax) {
		this.targetBMIMax = targetBMIMax;
	}

	public float getTargetFat() {
		return targetFat;
	}

	public void setTargetFat(float targetFat) {
		this.targetFat = targetFat;
	}

	public float getTargetFatMax() {
		return targetFatMax;
	}

	public void setTargetFatMax(float targetFatMax) {
		this.targetFatMax = targetFatMax;
	}

	public float getTargetWaisline() {
		return targetWaisline;
	}

	public void setTargetWaisline(float targetWaisline) {
		this.targetWaisline = targetWaisline;
	}

	public float getTargetButtocks() {
		return targetButtocks;
	}

	public void setTargetButtocks(float targetButtocks) {
		this.targetButtocks = targetButtocks;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(int monitorId) {
		this.monitorId = monitorId;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public float getFtWeight() {
		return ftWeight;
	}

	public void setFtWeight(float ftWeight) {
		this.ftWeight = ftWeight;
	}

	public float getTgWeight() {
		return tgWeight;
	}

	public void setTgWeight(float tgWeight) {
		this.tgWeight = tgWeight;
	}

	public float getCurWeight() {
		return curWeight;
	}

	public void setCurWeight(float curWeight) {
		this.curWeight = curWeight;
	}

	public float getFtBodyFat() {
		return ftBodyFat;
	}

	public void setFtBodyFat(float ftBodyFat) {
		this.ftBodyFat = ftBodyFat;
	}

	public float getTgBodyFat() {
		return tgBodyFat;
	}

	public void setTgBodyFat(float tgBodyFat) {
		this.tgBodyFat = tgBodyFat;
	}

	public float getCurBodyFat() {
		return curBodyFat;
	}

	public void setCurBodyFat(float curBodyFat) {
		this.curBodyFat = curBodyFat;
	}

	public float getFtWaistline() {
		return ftWaistline;
	}

	public void setFtWaistline(float ftWaistline) {
		this.ftWaistline = ftWaistline;
	}

	public float getTgWaistline() {
		return tgWaistline;
	}

	public void setTgWaistline(float tgWaistline) {
		this.tgWaistline = tgWaistline;
	}

	public float getCurWaistline() {
		return curWaistline;
	}

	public void setCurWaistline(float curWaistline) {
		this.curWaistline = curWaistline;
	}

	public float getFtButtocks() {
		return ftButtocks;
	}

	public void setFtButtocks(float ftButtocks) {
		this.ftButtocks = ftButtocks;
	}

	public float getTgButtocks() {
		return tgButtocks;
	}

	public void setTgButtocks(float tgButtocks) {
		this.tgButtocks = tgButtocks;
	}

	public float getCurButtocks() {
		return curButtocks;
	}

	public void setCurButtocks(float curButtocks) {
		this.curButtocks = curButtocks;
	}

	public String getForbiddenST() {
		return forbiddenST;
	}

	public void setForbiddenST(String forbiddenST) {
		this.forbiddenST = forbiddenST;
	}

	public String getForbiddenET() {
		return forbiddenET;
	}

	public void setForbiddenET(String forbiddenET) {
		this.forbiddenET = forbiddenET;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public int getReducingCalorie() {
		return reducingCalorie;
	}

	public void setReducingCalorie(int reducingCalorie) {
		this.reducingCalorie = reducingCalorie;
	}
	
	public void setBloodType(String type)
	{
		this.bloodType=type;
	}
	
	public String getBloodType()
	{
		return this.bloodType;
	}

	public void setMenstrualCycle(String mc)
	{
		this.menstrualCycle=mc;	
	}
	
	public String getMenstrualCycle()
	{
		return this.menstrualCycle;
	}
	
	public void setBloodID(int type)
	{
		this.BloodID=type;
	}
	
	public int getBloodID()
	{
		return this.BloodID;
	}
}
