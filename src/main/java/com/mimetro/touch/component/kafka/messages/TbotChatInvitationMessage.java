/*
 * Mutable holder for a chat room invitation, made of plain fields, getters, and setters that each
 * return this so calls can be chained, for example new
 * TbotChatInvitationMessage().setChatRoomJid(...).setTbotJid(...). toString is the only method
 * with logic of its own.
 */
package com.mimetro.touch.component.kafka.messages;

/**
 * Message inviting a chat bot to a chat room.
 * 
 * Example:
 * <code>
 * {
 *  "chatRoomJid": "room-1@conference.chat.example",
 *  "tbotJid": "bot-1@chat.example",
 *  "tbotPassword": "PASSWORD",
 *  "csBotName": "chatBot",
 *  "clientJid": "room-1@conference.chat.example",
 *  "clientId": "client-1",
 *  "tenantId": "tenant-1",
 *  "rosterJid": "bot-1@chat.example",
 *  "app": "android",
 *  "userMeta": "A"
 * }
 * </code>
 */
public class TbotChatInvitationMessage {

  /**
   * Field names match the keys in the JSON example above; on a new instance every String field is
   * null until it is set.
   */
  private String chatRoomJid;
  private String tbotJid;
  private String tbotPassword;
  private String csBotName;
  private String clientJid;
  private String clientId;
  private String tenantId;
  private String rosterJid;
  private String app;
  private String userMeta;
  /**
   * obtainHistory starts false and historyLimit starts at 0 when no setter is called.
   */
  private boolean obtainHistory = false;
  private int historyLimit;
  private String startMessageFlow;

  /**
   * Leaves every field at its default, so an instance is built up through the chained setters.
   */
  public TbotChatInvitationMessage() {
  }

  public String getChatRoomJid() {
    return chatRoomJid;
  }

  public TbotChatInvitationMessage setChatRoomJid(String chatRoomJid) {
    this.chatRoomJid = chatRoomJid;
    return this;
  }

  public String getTbotJid() {
    return tbotJid;
  }

  public TbotChatInvitationMessage setTbotJid(String tbotJid) {
    this.tbotJid = tbotJid;
    return this;
  }

  public String getTbotPassword() {
    return tbotPassword;
  }

  /**
   * The value is stored and returned by getTbotPassword unchanged; only toString replaces it with
   * a fixed mask.
   */
  public TbotChatInvitationMessage setTbotPassword(String tbotPassword) {
    this.tbotPassword = tbotPassword;
    return this;
  }

  public String getCsBotName() {
    return csBotName;
  }

  public TbotChatInvitationMessage setCsBotName(String csBotName) {
    this.csBotName = csBotName;
    return this;
  }

  public String getClientJid() {
    return clientJid;
  }

  public TbotChatInvitationMessage setClientJid(String clientJid) {
    this.clientJid = clientJid;
    return this;
  }

  public String getClientId() {
    return clientId;
  }

  public TbotChatInvitationMessage setClientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  public String getTenantId() {
    return tenantId;
  }

  public TbotChatInvitationMessage setTenantId(String tenantId) {
    this.tenantId = tenantId;
    return this;
  }

  public String getRosterJid() {
    return rosterJid;
  }

  public TbotChatInvitationMessage setRosterJid(String rosterJid) {
    this.rosterJid = rosterJid;
    return this;
  }

  public String getApp() {
    return app;
  }

  public TbotChatInvitationMessage setApp(String app) {
    this.app = app;
    return this;
  }

  public String getUserMeta() {
    return userMeta;
  }

  public TbotChatInvitationMessage setUserMeta(String userMeta) {
    this.userMeta = userMeta;
    return this;
  }

  public boolean getObtainHistory() {
    return obtainHistory;
  }

  public TbotChatInvitationMessage setObtainHistory(boolean obtainHistory) {
    this.obtainHistory = obtainHistory;
    return this;
  }

  public int getHistoryLimit() {
    return historyLimit;
  }

  /**
   * Accepts any int, including zero or a negative value; the class does not check the range.
   */
  public TbotChatInvitationMessage setHistoryLimit(int historyLimit) {
    this.historyLimit = historyLimit;
    return this;
  }

  public String getStartMessageFlow() {
    return startMessageFlow;
  }

  /**
   * startMessageFlow has no default and stays null until it is set.
   */
  public TbotChatInvitationMessage setStartMessageFlow(String startMessageFlow) {
    this.startMessageFlow = startMessageFlow;
    return this;
  }

  @Override
  public String toString() {
    // Writes a fixed mask instead of tbotPassword, so logging an instance does not print the
    // password; startMessageFlow does not appear in the output.
    return "TbotChatInvitationMessage{" +
        "chatRoomJid='" + chatRoomJid + '\'' +
        ", tbotJid='" + tbotJid + '\'' +
        ", tbotPassword='****'" +
        ", csBotName='" + csBotName + '\'' +
        ", clientJid='" + clientJid + '\'' +
        ", clientId='" + clientId + '\'' +
        ", tenantId='" + tenantId + '\'' +
        ", rosterJid='" + rosterJid + '\'' +
        ", app='" + app + '\'' +
        ", userMeta='" + userMeta + '\'' +
        ", obtainHistory=" + obtainHistory +
        ", historyLimit=" + historyLimit +
        '}';
  }
}
