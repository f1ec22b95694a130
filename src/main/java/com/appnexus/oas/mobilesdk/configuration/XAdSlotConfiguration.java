/*
 * Holds the settings for one ad slot as plain fields behind getters and setters, with no checks on
 * the values stored. The mediation switch is held twice: as a boolean, and as an int that stays -1
 * until setMediationEnabled is called and then becomes 1 or 0. Callers can therefore tell a slot
 * that was never configured from one that was explicitly turned off. Some values that belong
 * together, such as the skip offset with its type and the banner width with its height, are set
 * only in pairs. Custom mediation keywords are added to a list that the getter hands back
 * directly.
 */
package com.appnexus.oas.mobilesdk.configuration;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.util.ArrayList;

public class XAdSlotConfiguration
{
	public enum LABEL_POSITION {TOP_RIGHT, TOP_LEFT, TOP_CENTER, BOTTOM_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER};
	public enum MEDIATION_GENDER {MALE, FEMALE, UNKNOWN};
	public enum SKIP_OFFSET_TYPE {ABSOLUTE, RELATIVE};
	
	/**
	 * Three states: -1 means never set, 1 means enabled and 0 means disabled; it is changed only
	 * through setMediationEnabled.
	 */
	protected int mediationEnabledVal = -1;
	
	private boolean isMediationEnabled;
	private boolean isRTB;
	private boolean maintainAspectRatio = true;
	private boolean dismissVideoAdOnClick;
	private boolean canShowCompanionAds = true;
	private boolean isScalable = true;
	private boolean openInExternalBrowser = true;
	private boolean isCoppa = false;
	
	/**
	 * Stays null until setGenderForMediation is called.
	 */
	private MEDIATION_GENDER mediationGender;
	
	private String mediationPlacementId;
	private String mediationAge;
	
	private Drawable backgroundImage;
	private LABEL_POSITION countdownLabelPosition = LABEL_POSITION.TOP_RIGHT;
	
	private double bannerRefreshInterval = 0.0;
	
	private SKIP_OFFSET_TYPE skipOffsetType = SKIP_OFFSET_TYPE.ABSOLUTE;
	
	/**
	 * This value is kept until setSkipOffset replaces the offset and its type together.
	 */
	private int skipOffset = -9999;
	private int mediatedBannerWidth;
	private int mediatedBannerHeight;
	
	/**
	 * Created up front so addCustomKeywordsForMediation never meets a null list; adding the same
	 * key twice stores two separate pairs.
	 */
	private ArrayList<Pair<String, String>> mediatedCustomKeywords = new ArrayList<Pair<String, String>>();
	
	/**
	 * mediationEnabledVal is left at -1 here, so a fresh slot reads as unset even though
	 * isMediationEnabled returns false.
	 */
	public XAdSlotConfiguration()
	{
		isMediationEnabled = false;
	}

	public boolean isMediationEnabled() 
	{
		return isMediationEnabled;
	}

	/**
	 * Updates both forms of the flag together, so true gives true and 1. The Boolean is unboxed,
	 * so passing null throws a NullPointerException.
	 */
	public void setMediationEnabled(Boolean isMediationEnabled) 
	{
		this.isMediationEnabled = isMediationEnabled;
		mediationEnabledVal = isMediationEnabled ? 1 : 0;
	}

	public boolean isRTB() {
		return isRTB;
	}

	public void setRTB(boolean isRTB) {
		this.isRTB = isRTB;
	}
	
	public boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	public void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}
	
	public boolean shouldDismissVideoAdOnClick() 
	{
		return dismissVideoAdOnClick;
	}

	public void setDismissVideoAdOnClick(boolean dismissVideoAdOnClick) {
		this.dismissVideoAdOnClick = dismissVideoAdOnClick;
	}

	public boolean canShowCompanionAds() {
		return canShowCompanionAds;
	}

	public void setCanShowCompanionAds(boolean canShowCompanionAds) {
		this.canShowCompanionAds = canShowCompanionAds;
	}

	public LABEL_POSITION getCountdownLabelPosition() {
		return countdownLabelPosition;
	}

	public void setCountdownLabelPosition(LABEL_POSITION position) {
		this.countdownLabelPosition = position;
	}

	public MEDIATION_GENDER getGenderForMediation() {
		return mediationGender;
	}

	public void setGenderForMediation(MEDIATION_GENDER mediationGender) {
		this.mediationGender = mediationGender;
	}

	public Drawable getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Drawable backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getMediationPlacementId() {
		return mediationPlacementId;
	}

	public void setMediationPlacementId(String placementId) 
	{
		this.mediationPlacementId = placementId;
	}

	public boolean isScalable() {
		return isScalable;
	}

	public void setScalable(boolean isScalable) {
		this.isScalable = isScalable;
	}

	public boolean isOpenInExternalBrowser() 
	{
		return openInExternalBrowser;
	}

	public void setOpenInExternalBrowser(boolean open) 
	{
		this.openInExternalBrowser = open;
	}

	public double getBannerRefreshInterval() {
		return bannerRefreshInterval;
	}

	public void setBannerRefreshInterval(double interval) {
		this.bannerRefreshInterval = interval;
	}

	public String getAgeForMediation() {
		return mediationAge;
	}
	
	public void setAgeForMediation(String age) {
		this.mediationAge = age;
	}

	public int getSkipOffset() {
		return skipOffset;
	}
	
	public SKIP_OFFSET_TYPE getSkipOffsetType() {
		return skipOffsetType;
	}

	/**
	 * The offset and its type are always replaced as a pair, for example setSkipOffset(5,
	 * SKIP_OFFSET_TYPE.RELATIVE).
	 */
	public void setSkipOffset(int skipOffset, SKIP_OFFSET_TYPE type) {
		this.skipOffset = skipOffset;
		this.skipOffsetType = type;
	}

	public int getMediatedBannerWidth() {
		return mediatedBannerWidth;
	}

	public int getMediatedBannerHeight() {
		return mediatedBannerHeight;
	}
	
	/**
	 * Both values stay 0 until this is called.
	 */
	public void setMediatedBannerSize(int width, int height){
		this.mediatedBannerWidth = width;
		this.mediatedBannerHeight = height;
	}
	
	public void addCustomKeywordsForMediation(String key, String value){
		mediatedCustomKeywords.add(new Pair<String, String>(key, value));
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change this configuration.
	 */
	public ArrayList<Pair<String, String>> getMediatedCustomKeywords(){
		return mediatedCustomKeywords;
	}

	/**
	 * Returns -1, 0 or 1; unlike isMediationEnabled, it shows whether the flag was ever set.
	 */
	public int getMediationEnabledValue(){
		return mediationEnabledVal;
	}
	
	public boolean getCOPPA(){
		return isCoppa;
	}
	
	public void setCOPPA(boolean isCoppa){
		this.isCoppa = isCoppa;
	}
}
