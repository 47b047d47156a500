/*
 * Drives the IM bridge calls Lua makes. Each request is built with Lua.json("IM", funName,
 * fields), and answers are read from the "call <handler> <json>" lines Lua records. In the ordered
 * test, one user connects and sends to itself, so each sent message also comes back as received.
 * It then works through history, recall, deletion, blacklist, conversations, quiet hours,
 * notification status, unread counts and disconnection, each step relying on what earlier steps
 * left. The second test checks the codes for unknown ids, how deleteMessages parses its id list,
 * and that calls missing required fields answer nothing and keep their handler.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lua's "IM" calls through LuaBridge.bridgeMethed, over the RongCloud stand-in (a token names its user). */
@RunWith(RobolectricTestRunner.class)
public class IMTest {
    @Before
    public void listen() {
        Lua.listen();
    }

    /**
     * fields is the inside of a JSON object without its braces, such as "\"token\":\"tim-a\"", or
     * empty for none.
     */
    private static String im(String funName, String fields) {
        return Lua.json("IM", funName, fields);
    }

    /** Lua's call with a handler and the JSON the handler got. */
    private static JsonObject ask(String funName, String fields, int handler) throws InterruptedException {
        Lua.bridge(im(funName, fields), handler);
        // Waits for the handler's first call line and parses its JSON; later lines for the same
        // handler are read with nth.
        return data(Lua.await("call " + handler + " "));
    }

    private static JsonObject data(String line) {
        // Splits "call 204 {...}" into at most three parts so spaces inside the JSON stay in the
        // third part.
        return JsonParser.parseString(line.split(" ", 3)[2]).getAsJsonObject();
    }

    /** The lines a handler got so far. */
    private static List<String> got(int handler) {
        return Lua.lines().stream().filter(l -> l.startsWith("call " + handler + " ")).collect(Collectors.toList());
    }

    /** Waits until the handler has got n lines and answers the n-th. */
    private static String nth(int handler, int n) throws InterruptedException {
        // Pumps for up to 20 000 ms, then asserts, so a timeout fails with the lines received so
        // far in its message.
        AppRun.pumpUntil(() -> got(handler).size() >= n, 20_000);
        assertTrue("handler " + handler + " got " + Lua.lines(), got(handler).size() >= n);
        // n counts from 1, so nth(202, 2) is the second message the listener got.
        return got(handler).get(n - 1);
    }

    private static int id(JsonElement message) {
        return message.getAsJsonObject().get("messageId").getAsInt();
    }

    @Test
    public void imCallsInOrder() throws Exception {
        Lua.bridge(im("setIMKey", "\"key\":\"tim-key\""));
        // Connect answers with the user's id, here tim-a, and its handler is released after that
        // one answer.
        assertEquals("tim-a", ask("connect", "\"token\":\"tim-a\"", 201).get("data").getAsString());
        Lua.await("release 201");
        // Handlers 202 and 203 stay registered: 202 gets each received message, and 203 each
        // change in the connection.
        Lua.bridge(im("registListener", ""), 202);
        Lua.bridge(im("connectionStatusListener", ""), 203);

        String toSelf = "\"conversationType\":\"PRIVATE\",\"targetId\":\"tim-a\"";
        // Sending answers code 200 with data.result as the message id, used later for getMessage,
        // recall and delete, plus a uid.
        JsonObject sent = ask("sendIMMsg", toSelf + ",\"messageType\":\"RC:TxtMsg\","
                + "\"content\":{\"content\":\"hello\",\"extra\":\"x1\"}", 204);
        assertEquals(200, sent.get("code").getAsInt());
        int textId = sent.getAsJsonObject("data").get("result").getAsInt();
        assertTrue(sent.getAsJsonObject("data").has("uid"));
        String textIn = nth(202, 1);
        // The received text must not carry baseExtra. Its extra comes back as x1 at the top level,
        // and its content keeps the text.
        assertFalse(textIn, textIn.contains("baseExtra"));
        JsonObject textBack = data(textIn).getAsJsonObject("data");
        assertEquals("RECEIVE", textBack.get("messageDirection").getAsString());
        assertEquals("x1", textBack.get("extra").getAsString());
        assertEquals("hello", textBack.getAsJsonObject("content").get("content").getAsString());

        ask("sendIMMsg", toSelf + ",\"messageType\":\"victory:inviteJoinGroup\",\"content\":"
                + "{\"content\":\"join us\",\"invite_id\":\"9\",\"group_info\":\"g1\",\"extra\":\"m1\"}", 205);
        String customIn = nth(202, 2);
        // For the custom invitation type neither Mextra nor baseExtra may appear, and extra m1
        // shows up both on the message and inside content.
        assertFalse(customIn, customIn.contains("Mextra") || customIn.contains("baseExtra"));
        JsonObject customBack = data(customIn).getAsJsonObject("data");
        assertEquals("victory:inviteJoinGroup", customBack.get("objectName").getAsString());
        assertEquals("m1", customBack.get("extra").getAsString());
        assertEquals("m1", customBack.getAsJsonObject("content").get("extra").getAsString());
        assertEquals("9", customBack.getAsJsonObject("content").get("invite_id").getAsString());
        int textInId = id(data(textIn).get("data"));

        // history: the two sent and the two received, newest first
        JsonObject history = ask("getIMHistory", toSelf + ",\"lastMessageId\":0", 206);
        // Index 0 is the received invitation, the last message to arrive.
        assertEquals(4, history.getAsJsonArray("data").size());
        assertEquals(customBack.get("messageId"), history.getAsJsonArray("data").get(0).getAsJsonObject().get("messageId"));
        // the server's history holds the same four, the sent text among them
        JsonObject remote = ask("getRemoteHistoryMessages", toSelf + ",\"lastMessageId\":0", 231);
        assertEquals(history.get("data"), remote.get("data"));
        assertEquals("x1", ask("getMessage", "\"Msgid\":" + textId, 207).getAsJsonObject("data").get("extra").getAsString());
        // A recall answers a message whose objectName is RC:RcNtf.
        JsonObject recalled = ask("recallMessage", "\"Msguid\":" + textId, 208).getAsJsonObject("data");
        assertEquals("RC:RcNtf", recalled.get("objectName").getAsString());
        // messageIds is one comma-separated string. The answer lists the deleted ids in the order
        // given, and two of the four messages remain in history.
        JsonObject deleted = ask("deleteMessages", "\"messageIds\":\"" + textId + "," + textInId + "\"", 209);
        assertEquals("[" + textId + "," + textInId + "]", deleted.get("data").toString());
        assertEquals(2, ask("getIMHistory", toSelf + ",\"lastMessageId\":0", 210).getAsJsonArray("data").size());

        // Blacklist round trip: add answers the user id, status reports true and the list holds
        // that user; after removal the list is empty.
        assertEquals("tim-b", ask("addToBlacklist", "\"userId\":\"tim-b\"", 211).get("data").getAsString());
        assertTrue(ask("getBlacklistStatus", "\"userId\":\"tim-b\"", 212).get("data").getAsBoolean());
        assertEquals("[\"tim-b\"]", ask("getBlacklist", "", 213).get("data").toString());
        assertEquals(200, ask("removeFromBlacklist", "\"userId\":\"tim-b\"", 214).get("code").getAsInt());
        assertEquals("[]", ask("getBlacklist", "", 215).get("data").toString());

        // timeStamp 0 lists the single conversation, the one with tim-a, and the system
        // conversation list is empty.
        JsonObject conversations = ask("getConversationList", "\"timeStamp\":0", 216);
        assertEquals(1, conversations.getAsJsonArray("data").size());
        assertEquals("tim-a", conversations.getAsJsonArray("data").get(0).getAsJsonObject().get("targetId").getAsString());
        assertEquals("[]", ask("getSystemConversationList", "", 217).get("data").toString());

        // Quiet hours read back as they were set; after removal spanMinutes reads 0.
        ask("setNotificationQuietHours", "\"startTime\":\"22:30:00\",\"spanMinutes\":90", 218);
        JsonObject quiet = ask("getNotificationQuietHours", "", 219).getAsJsonObject("data");
        assertEquals("22:30:00", quiet.get("startTime").getAsString());
        assertEquals(90, quiet.get("spanMinutes").getAsInt());
        ask("removeNotificationQuietHours", "", 220);
        assertEquals(0, ask("getNotificationQuietHours", "", 221).getAsJsonObject("data").get("spanMinutes").getAsInt());

        assertTrue(ask("setConversationNotificationStatus", toSelf + ",\"isNotDisturb\":true", 222).get("data").getAsBoolean());
        assertTrue(ask("getConversationNotificationStatus", toSelf, 223).get("data").getAsBoolean());
        assertTrue(ask("setConversationToTop", toSelf + ",\"isTop\":true", 224).get("data").getAsBoolean());

        // the received invitation is unread until the read receipt
        assertEquals(1, ask("getTotalUnreadCount", "", 225).get("data").getAsInt());
        // The receipt is sent without a handler. Afterwards the unread count is 0, and the entry
        // at index 1 of the history shows sentStatus READ.
        Lua.bridge(im("sendReadReceipt", toSelf + ",\"timeStamp\":4102444800000"));
        assertEquals(0, ask("getTotalUnreadCount", "", 226).get("data").getAsInt());
        JsonObject afterReceipt = ask("getIMHistory", toSelf + ",\"lastMessageId\":0", 227);
        assertEquals("READ", afterReceipt.getAsJsonArray("data").get(1).getAsJsonObject().get("sentStatus").getAsString());

        Lua.bridge(im("disconnect", ""));
        // Disconnecting gives listener 203 "false" as its first line. Calls made while
        // disconnected then answer code 30001.
        assertEquals("call 203 false", nth(203, 1));
        assertEquals(30001, ask("getTotalUnreadCount", "", 228).get("code").getAsInt());
        assertEquals("tim-a", ask("connect", "\"token\":\"tim-a\"", 229).get("data").getAsString());
        Lua.bridge(im("logout", ""));
        // After the reconnect, 203's second line is skipped; its third line, from logout, is false
        // again.
        assertEquals("call 203 false", nth(203, 3));
        assertEquals(30001, ask("getTotalUnreadCount", "", 230).get("code").getAsInt());
    }

    @Test
    public void deleteIdsAndErrorAnswers() throws Exception {
        Lua.bridge(im("setIMKey", "\"key\":\"tim-key\""));
        ask("connect", "\"token\":\"tim-e\"", 240);
        String toSelf = "\"conversationType\":\"PRIVATE\",\"targetId\":\"tim-e\"";
        int a = ask("sendIMMsg", toSelf + ",\"messageType\":\"RC:TxtMsg\",\"content\":{\"content\":\"a\"}", 241)
                .getAsJsonObject("data").get("result").getAsInt();

        // unknown ids are errors, and a list with one unknown id deletes nothing
        assertEquals(34001, ask("getMessage", "\"Msgid\":987654", 242).get("code").getAsInt());
        // One unknown id fails the whole delete, so message a can still be fetched.
        assertEquals(34001, ask("deleteMessages", "\"messageIds\":\"" + a + ",987654\"", 243).get("code").getAsInt());
        assertEquals(200, ask("getMessage", "\"Msgid\":" + a, 244).get("code").getAsInt());
        assertEquals(34001, ask("recallMessage", "\"Msguid\":987654", 245).get("code").getAsInt());
        assertEquals(34002, ask("setConversationToTop",
                "\"conversationType\":\"PRIVATE\",\"targetId\":\"nobody\",\"isTop\":true", 246).get("code").getAsInt());

        // ids that don't parse, empty slots and -1 are skipped; the rest are deleted and answered
        assertEquals("[" + a + "]", ask("deleteMessages", "\"messageIds\":\"x," + a + ",,-1\"", 247).get("data").toString());
        assertEquals(34001, ask("getMessage", "\"Msgid\":" + a, 248).get("code").getAsInt());
        // nothing left to delete: a parameter error; no ids at all: no answer
        assertEquals(33003, ask("deleteMessages", "\"messageIds\":\"x,y\"", 249).get("code").getAsInt());
        Lua.bridge(im("deleteMessages", ""), 250);

        // no token, or a conversation list without timeStamp: nothing answered, the handler kept
        Lua.bridge(im("connect", ""), 251);
        Lua.bridge(im("getConversationList", ""), 252);
        // Waiting on this answered call gives the three silent calls time to be handled before
        // they are checked.
        ask("getTotalUnreadCount", "", 253);
        for (int silent : new int[] {250, 251, 252}) {
            // Neither a call line nor a release appears for 250, 251 or 252.
            assertTrue(got(silent).isEmpty());
            assertFalse(Lua.lines().contains("release " + silent));
        }
    }
}
