/*
 * Runs a bot that connects to XMPP with settings from a per-environment properties file. It asks
 * an HTTP API for a room tied to its login JID and joins that room under its client id. The join
 * handler then sends a fixed message repeatedly until stop sets the volatile flag, and afterwards
 * prints the totals. The message handler prints room messages from every nickname except the bot's
 * own. start must run before stop, because stop disconnects the client that start creates.
 */
package com.galronor;

import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.utils.ThreadUtils;
import com.google.common.io.Resources;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Request;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class BotClient {

  /**
   * Path appended to the API base URL; setApiUrl removes a trailing slash so the two parts join
   * with exactly one slash.
   */
  private static final String MUC_ENDPOINT = "v5/chats/rooms";

  private static final String MESSAGE = ":idle-time 1";

  private String apiUrl;
  private String tenantId;
  private String clientId;
  private String xmppEnv;
  private long delay;

  /**
   * Volatile so that a write made by the thread calling stop is seen by the sending loop inside
   * the join callback.
   */
  private volatile boolean isStopped;

  private XmppClient xmppClient;

  public BotClient(String apiUrl, String tenantId, String clientId, String xmppEnv, long delay) {
    this.setApiUrl(apiUrl);
    this.tenantId = tenantId;
    this.clientId = clientId;
    this.xmppEnv = xmppEnv;
    this.delay = delay;
  }

  public void start() throws Exception {
    System.out.println("Connecting to XMPP");
    xmppClient = connect(xmppEnv);
    // Handlers are added after connect returns but before joinRoom, so the join event and room
    // messages still reach them.
    xmppClient.addMucYouJoinedHandler(new YouJoinedHandler());
    xmppClient.addMucMessageReceivedHandler(new MucMessageRecievedHandler());
    JID clientJid = xmppClient.getLoginJid();
    System.out.println("Connected to xmpp as " + clientJid);
    System.out.println("Requesting MUC room");
    // The full login JID, resource included, is sent as a query parameter.
    BareJID room = requestMucRoom(clientJid.toString());
    System.out.println("Room is " + room);
    xmppClient.joinRoom(room.getLocalpart(), room.getDomain(), clientId);
  }

  public void stop() {
    this.isStopped = true;
    xmppClient.disconnect();
  }

  private void setApiUrl(String apiUrl) {
    // Example: a base ending in "api/" becomes one ending in "api". Only one trailing slash is
    // removed.
    this.apiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
  }

  private XmppClient connect(String env) throws Exception {
    Properties xmppProps = new Properties();
    // Loads config/xmpp-client-<env>.properties from the classpath; getResource throws if that
    // file is absent.
    xmppProps.load(new ByteArrayInputStream(Resources.toByteArray(Resources.getResource(String.format("config/xmpp-client-%s.properties", env)))));

    String xmppDomain = xmppProps.getProperty("xmpp.domain");
    String xmppHost = xmppProps.getProperty("xmpp.host");
    String xmppPort = xmppProps.getProperty("xmpp.port");
    // parseInt throws if xmpp.reconnect.interval or xmpp.port is missing or not numeric.
    int reconnectInterval = Integer.parseInt(xmppProps.getProperty("xmpp.reconnect.interval"));

    XmppClient client = new XmppClient(xmppHost, Integer.parseInt(xmppPort), xmppDomain, reconnectInterval);
    client.connect();

    return client;
  }

  private BareJID requestMucRoom(String clientJid) {
    String requestUrl = String.format("%s/%s?tenantId=%s&clientJid=%s&clientId=%s",
        apiUrl, MUC_ENDPOINT, tenantId, clientJid, clientId);
    try {
      HttpResponse response = Request.Get(requestUrl).execute().returnResponse();
      // Any status other than 200 becomes a BotClientException, and so does an IOException from
      // the request or from reading the body.
      if (response.getStatusLine().getStatusCode() != 200) {
        throw new BotClientException("Unable to request MUC room. Status code " + response.getStatusLine().getStatusCode());
      }

      String jsonResponse = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))
          .lines()
          .collect(Collectors.joining("\n"));

      JsonParser parser = new JsonParser();
      JsonElement responseJson = parser.parse(jsonResponse);
      // The body must be a JSON object with a string field "chatroomJid", whose value is parsed as
      // the room's bare JID.
      String roomJid = responseJson.getAsJsonObject()
          .get("chatroomJid")
          .getAsString();

      return BareJID.bareJIDInstance(roomJid);
    } catch (IOException e) {
      throw new BotClientException("Failed to request MUC room", e);
    }
  }

  private class YouJoinedHandler implements MucModule.YouJoinedHandler {

    @Override
    public void onYouJoined(SessionObject sessionObject, Room room, String asNickname) {
      System.out.println("Client " + clientId + " joined into room " + room.getRoomJid());


      long messages = 0;
      long start = System.currentTimeMillis();
      // Loops until stop sets isStopped. A failed send is printed and the loop keeps going. With a
      // delay of 0 or less there is no pause between sends.
      while (!BotClient.this.isStopped) {
        try {
          System.out.println("Sending message " + MESSAGE);
          xmppClient.sendRoomMessage(room.getRoomJid(), MESSAGE);
          messages++;
          if (BotClient.this.delay > 0) {
            ThreadUtils.sleepSafe(BotClient.this.delay);
          }
        } catch (Exception e) {
          System.err.println("Failed to send message");
          e.printStackTrace();
        }
      }
      long end = System.currentTimeMillis();
      System.out.println("Total messages: " + messages);
      // Messages per millisecond times 1000; e.g. 500 messages over 2000 ms prints 250.0.
      System.out.println("Msgs/sec: " + (double)messages/(end - start) * 1000.0);
    }
  }

  private class MucMessageRecievedHandler implements MucModule.MucMessageReceivedHandler {
    @Override
    public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp) {
      try {
        // clientId is the nickname this bot joined with, so its own sends are not printed.
        if (!nickname.equals(clientId)) {
          System.out.printf("%s: %s\n", nickname, message.getAsString());
        }
      }
      catch (XMLException e) {
        System.err.println("XML Error");
        e.printStackTrace();
      }
    }
  }

}
