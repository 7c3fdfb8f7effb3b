/*
 * Wraps a CustomData store as typed settings for one PIN collection. Each property is read and
 * written under its own int key, with booleans defaulting to false, text to an empty string and
 * dates kept as epoch milliseconds. The constructor stamps the collection UID into the store, the
 * setters change only the options, and save hands them to the store in one step. Asset actions are
 * kept as a list pack and read back sorted and deduplicated.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.prefs.CustomData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class PINCollectionSettings {
	
	/**
	 * Each key is packed by JPack.buildKey from a four-character tag. The tags must stay
	 * unchanged, since stored settings are found only under the keys they produce.
	 */
	private static final int KEY_COLLECTION_UID = JPack.buildKey("CoUI");
	private static final int KEY_USER_UID = JPack.buildKey("GuUI");
	private static final int KEY_NAME_PIN_COLLECTION = JPack.buildKey("GuPN");
	private static final int KEY_CAN_PREVIEW = JPack.buildKey("GuCP");
	private static final int KEY_CAN_OPEN_INFO_WINDOW = JPack.buildKey("GCIW");
	private static final int KEY_CAN_DOWNLOAD = JPack.buildKey("GuCD");
	private static final int KEY_CAN_PRINT = JPack.buildKey("GCPR");
	private static final int KEY_ASSET_ACTION_LIST = JPack.buildKey("GAAL");
	private static final int KEY_PASSWORD_REQUIRED = JPack.buildKey("GuEP");
	private static final int KEY_PASSWORD = JPack.buildKey("GuRP");
	private static final int KEY_FROM = JPack.buildKey("GuFR");
	private static final int KEY_TO = JPack.buildKey("GuTO");
	private static final int KEY_CC = JPack.buildKey("GuCC");
	private static final int KEY_BCC = JPack.buildKey("GuBC");
	private static final int KEY_SUBJECT = JPack.buildKey("GuSJ");
	private static final int KEY_MAIL_TEXT = JPack.buildKey("GuMT");
	private static final int KEY_EXPIRATION_DATE = JPack.buildKey("GuED");
	private static final int KEY_EMBARGO_DATE = JPack.buildKey("GuEM");
	
	/**
	 * Backing store shared with the caller; every getter and setter reads or writes it directly,
	 * with no local copy.
	 */
	private CustomData customData;
	
	/**
	 * Writes collectionID at once, replacing any UID already stored in customData, so the settings
	 * always name the collection they were built for.
	 */
	public PINCollectionSettings(CustomData customData, String collectionID) {
		this.customData = customData;
		customData.setOption(KEY_COLLECTION_UID, collectionID);
	}
	
	public String getCollectionUID() {
		return customData.getOption(KEY_COLLECTION_UID, (String) null);
	}
	
	public String getUserUID() {
		return customData.getOption(KEY_USER_UID, (String) null);
	}
	
	public void setUserUID(String userUID) {
		customData.setOption(KEY_USER_UID, userUID);
	}
	
	public String getPINCollectionName() {
		// Falls back to the collection UID when no name was set, so a new collection shows its UID
		// as its name.
		return customData.getOption(KEY_NAME_PIN_COLLECTION, getCollectionUID());
	}
	
	public void setPINCollectionName(String pinCollectionName) {
		customData.setOption(KEY_NAME_PIN_COLLECTION, pinCollectionName);
	}
	
	public void setCanPreview(boolean canPreview) {
		customData.setOption(KEY_CAN_PREVIEW, canPreview);
	}
	
	public boolean getCanPreview() {
		return customData.getOption(KEY_CAN_PREVIEW, false);
	}
	
	public void setCanOpenInfoWindow(boolean canOpenInfoWindow) {
		customData.setOption(KEY_CAN_OPEN_INFO_WINDOW, canOpenInfoWindow);
	}
	
	public boolean getCanOpenInfoWindow() {
		return customData.getOption(KEY_CAN_OPEN_INFO_WINDOW, false);
	}
	
	public void setCanDownload(boolean canDownload) {
		customData.setOption(KEY_CAN_DOWNLOAD, canDownload);
	}
	
	public boolean getCanDownload() {
		return customData.getOption(KEY_CAN_DOWNLOAD, false);
	}
	
	public void setCanPrint(boolean canPrint) {
		customData.setOption(KEY_CAN_PRINT, canPrint);
	}
	
	public boolean getCanPrint() {
		return customData.getOption(KEY_CAN_PRINT, false);
	}
	
	public List<String> getAllowedAssetActions() {
		// The TreeSet sorts the names and drops duplicates: a stored list of "print", "download",
		// "print" comes back as "download", "print".
		SortedSet<String> sortedNames = new TreeSet<String>();
		// With nothing stored, an empty list pack is used and the result is an empty list.
		JPack listOfActions = customData.getOption(KEY_ASSET_ACTION_LIST, JPack.newListPack());
		int count = listOfActions.countItems();
		for (int i = 0; i < count; i++) {
			sortedNames.add(listOfActions.getStringAt(i));
		}
		return new ArrayList<String>(sortedNames);
	}
	
	public void setAllowedAssetActions(List<String> actionList) {
		// Keeps the caller's order and any duplicates in storage; only the getter sorts. A null
		// list throws NullPointerException in the loop.
		JPack listPack = JPack.newListPack();
		for (String action : actionList) {
			listPack.putStringAt(action);
		}
		customData.setOption(KEY_ASSET_ACTION_LIST, listPack);
	}
	
	public void setPasswordRequired(boolean needsPassword) {
		customData.setOption(KEY_PASSWORD_REQUIRED, needsPassword);
	}
	
	public boolean isRequirePassword() {
		return customData.getOption(KEY_PASSWORD_REQUIRED, false);
	}
	
	public void setPassword(String password) {
		customData.setOption(KEY_PASSWORD, password);
	}
	
	public String getPassword() {
		return customData.getOption(KEY_PASSWORD, "");
	}
	
	public void setFrom(String from) {
		customData.setOption(KEY_FROM, from);
	}
	
	public String getFrom() {
		return customData.getOption(KEY_FROM, "");
	}
	
	public void setTo(String to) {
		customData.setOption(KEY_TO, to);
	}
	
	public String getTo() {
		return customData.getOption(KEY_TO, "");
	}
	
	public void setCc(String cc) {
		customData.setOption(KEY_CC, cc);
	}
	
	public String getCc() {
		return customData.getOption(KEY_CC, "");
	}
	
	public void setBcc(String bcc) {
		customData.setOption(KEY_BCC, bcc);
	}
	
	public String getBcc() {
		return customData.getOption(KEY_BCC, "");
	}
	
	public void setSubject(String subject) {
		customData.setOption(KEY_SUBJECT, subject);
	}
	
	public String getSubject() {
		return customData.getOption(KEY_SUBJECT, "");
	}
	
	public void setMailText(String mailText) {
		customData.setOption(KEY_MAIL_TEXT, mailText);
	}
	
	public String getMailText() {
		return customData.getOption(KEY_MAIL_TEXT, "");
	}
	
	public void setEmbargoDate(Date embargoDate) {
		// Stored as milliseconds since the epoch; a null date throws NullPointerException here.
		customData.setOption(KEY_EMBARGO_DATE, embargoDate.getTime());
	}
	
	public void setExpirationDate(Date expirationDate) {
		customData.setOption(KEY_EXPIRATION_DATE, expirationDate.getTime());
	}
	
	public Date getExpirationDate() {
		// With no stored value, expiration defaults to the moment of the call, so each call can
		// return a later time.
		return new Date(customData.getOption(KEY_EXPIRATION_DATE, System.currentTimeMillis()));
	}
	
	public Date getEmbargoDate() {
		// The default embargo lies just before the call, so an unset embargo is already in the
		// past.
		return new Date(customData.getOption(KEY_EMBARGO_DATE, System.currentTimeMillis() - 60000)); // minus 1 minute
	}
	
	/**
	 * The setters never call this, so changes are handed to customData.save only when the caller
	 * invokes it.
	 */
	public void save() {
		customData.save();
	}
}
