/*
 * Holds one ad's fields as mutable String properties, each with a plain getter and setter and no
 * validation or conversion. Every field reads null until its setter runs. Values such as H, W,
 * CPM, CPC and CPA stay text, so any numeric use needs parsing by whoever reads them.
 */
package com.appnexus.oas.mobilesdk.model;

public class AdJsonModel 
{
	private String CampKey;
	private String CreId;
	private String Alt;
	private String H;
	private String W;
	private String AdvId;
	private String IO;
	/**
	 * Stored exactly as given; nothing checks that the text is a number.
	 */
	private String CPM;
	private String eCPM;
	private String CPC;
	private String BTSeg;
	/**
	 * ImpUrl and ClkUrl are kept as raw strings and are not checked or encoded as URLs.
	 */
	private String ImpUrl;
	private String ClkUrl;
	private String AdType;
	private String Pos;
	private String AccCampId;
	private String ExclCamp;
	private String CPA;
	private String FileUrl;
	private String Text;
	private String TargW;
	private String ExtraTx;
	private String ExtraHT;
	private String Ref;
	
	public String getCampKey() {
		return CampKey;
	}
	/**
	 * Like every setter here, this stores the value as passed, including null or an empty string,
	 * without trimming.
	 */
	public void setCampKey(String campKey) {
		CampKey = campKey;
	}
	public String getCreId() {
		return CreId;
	}
	public void setCreId(String creId) {
		CreId = creId;
	}
	public String getAlt() {
		return Alt;
	}
	public void setAlt(String alt) {
		Alt = alt;
	}
	public String getH() {
		return H;
	}
	public void setH(String h) {
		H = h;
	}
	public String getW() {
		return W;
	}
	public void setW(String w) {
		W = w;
	}
	public String getAdvId() {
		return AdvId;
	}
	public void setAdvId(String advId) {
		AdvId = advId;
	}
	public String getIO() {
		return IO;
	}
	public void setIO(String iO) {
		IO = iO;
	}
	public String getCPM() {
		return CPM;
	}
	public void setCPM(String cPM) {
		CPM = cPM;
	}
	/**
	 * These accessors are geteCPM and seteCPM and keep the field's lowercase first letter, unlike
	 * the others. Code that looks the property up by name must use this spelling.
	 */
	public String geteCPM() {
		return eCPM;
	}
	public void seteCPM(String eCPM) {
		this.eCPM = eCPM;
	}
	public String getCPC() {
		return CPC;
	}
	public void setCPC(String cPC) {
		CPC = cPC;
	}
	public String getBTSeg() {
		return BTSeg;
	}
	public void setBTSeg(String bTSeg) {
		BTSeg = bTSeg;
	}
	public String getImpUrl() {
		return ImpUrl;
	}
	public void setImpUrl(String impUrl) {
		ImpUrl = impUrl;
	}
	public String getClkUrl() {
		return ClkUrl;
	}
	public void setClkUrl(String clkUrl) {
		ClkUrl = clkUrl;
	}
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String adType) {
		AdType = adType;
	}
	public String getPos() {
		return Pos;
	}
	public void setPos(String pos) {
		Pos = pos;
	}
	public String getAccCampId() {
		return AccCampId;
	}
	public void setAccCampId(String accCampId) {
		AccCampId = accCampId;
	}
	public String getExclCamp() {
		return ExclCamp;
	}
	public void setExclCamp(String exclCamp) {
		ExclCamp = exclCamp;
	}
	public String getCPA() {
		return CPA;
	}
	public void setCPA(String cPA) {
		CPA = cPA;
	}
	public String getFileUrl() {
		return FileUrl;
	}
	public void setFileUrl(String fileUrl) {
		FileUrl = fileUrl;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getTargW() {
		return TargW;
	}
	public void setTargW(String targW) {
		TargW = targW;
	}
	public String getExtraTx() {
		return ExtraTx;
	}
	public void setExtraTx(String extraTx) {
		ExtraTx = extraTx;
	}
	public String getExtraHT() {
		return ExtraHT;
	}
	public void setExtraHT(String extraHT) {
		ExtraHT = extraHT;
	}
	public String getRef() {
		return Ref;
	}
	public void setRef(String ref) {
		Ref = ref;
	}
	
	
}
