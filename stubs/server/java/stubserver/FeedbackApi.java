/*
 * Part of the replacement server (see ReplacementServer): customer service. Each user's topics live in
 * the account's state; a message the user commits opens a topic or adds to one, and the service answers
 * it at once with an acknowledgement that names the message. Hot topics come from data/hot_topics.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.ReplacementServer.expired;
import static stubserver.ReplacementServer.ok;
import static stubserver.ReplacementServer.reply;

public class FeedbackApi implements ReplacementServer.Api {

    @Override
    public void register(ReplacementServer s) {
        JSONArray hotTopics = s.data("hot_topics").getJSONArray("hotTopics");
        s.route("/feedback/hotTopics", r -> ok(hotTopics));
        s.route("/feedback/commit", r -> {
            ReplacementServer.Account user = s.userOf(r.get("token"));
            if (user == null) {
                return expired();
            }
            JSONObject message = r.body.getJSONObject("response");
            JSONObject topic = topics(user).getJSONObject(r.get("topicId"));
            if (topic == null) {
                topic = new JSONObject(true).fluentPut("topicId", Long.toHexString(s.random.nextLong() & Long.MAX_VALUE))
                        .fluentPut("isClosed", false).fluentPut("responses", new JSONArray());
                topics(user).put(topic.getString("topicId"), topic);
            }
            boolean voice = "voice".equals(message.getString("responseType"));
            add(s, topic, "user", message.getString("responseType"), message.getString("content"),
                    message.getString("recordingTime"));
            add(s, topic, "customerService", "text", "已收到您的" + (voice ? "语音消息（" + message.getString("recordingTime")
                    + "）" : "消息「" + message.getString("content") + "」") + "，客服会尽快为您解答。", "0");
            return ok(new JSONObject().fluentPut("topicId", topic.getString("topicId")));
        });
        s.route("/feedback/detailList", r -> {
            ReplacementServer.Account user = s.userOf(r.get("token"));
            if (user == null) {
                return expired();
            }
            JSONObject topic = topics(user).getJSONObject(r.get("topicId"));
            if (topic == null) {
                return reply("002", "问题不存在");
            }
            for (Object o : topic.getJSONArray("responses")) {
                ((JSONObject) o).put("isReaded", "true");
            }
            return ok(new JSONObject().fluentPut("responses", topic.getJSONArray("responses"))
                    .fluentPut("isClosed", topic.getBooleanValue("isClosed")));
        });
        s.route("/feedback/comment", r -> {
            ReplacementServer.Account user = s.userOf(r.get("token"));
            JSONObject topic = user == null ? null : topics(user).getJSONObject(r.get("topicId"));
            if (topic == null) {
                return reply("002", "问题不存在");
            }
            topic.put("comment", r.get("comment"));
            return reply("000", "感谢您的评价");
        });
        s.route("/feedback/topicList", r -> {
            ReplacementServer.Account user = s.userOf(r.get("token"));
            if (user == null) {
                return expired();
            }
            JSONArray list = new JSONArray();
            for (Object o : topics(user).values()) {
                JSONArray responses = ((JSONObject) o).getJSONArray("responses");
                JSONObject latest = (JSONObject) responses.getJSONObject(responses.size() - 1).clone();
                latest.put("responseId", latest.remove("_id"));
                latest.put("isResponded", String.valueOf("customerService".equals(latest.remove("responseSource"))));
                list.add(new JSONObject(true).fluentPut("topicId", ((JSONObject) o).getString("topicId"))
                        .fluentPut("latestResponse", latest));
            }
            return ok(list);
        });
        s.route("/feedback/delete", r -> {
            ReplacementServer.Account user = s.user(r);
            if (user == null) {
                return expired();
            }
            if (topics(user).remove(r.get("topicId")) == null) {
                return reply("002", "问题不存在");
            }
            return reply("000", "删除成功");
        });
        // The notice over the customer-service pages: shown while an answer waits unread.
        s.route("/marquee/service", r -> {
            ReplacementServer.Account user = s.user(r);
            if (user == null) {
                return expired();
            }
            String content = "";
            for (Object o : topics(user).values()) {
                for (Object m : ((JSONObject) o).getJSONArray("responses")) {
                    if ("false".equals(((JSONObject) m).getString("isReaded"))) {
                        content = "您有新的客服回复，请查看我的问题";
                    }
                }
            }
            return ok(new JSONObject().fluentPut("content", content));
        });
    }

    /** The service staff closes a topic, which asks the user for a rating (their console is no part of the app). */
    public static void close(ReplacementServer.Account user, String topicId) {
        topics(user).getJSONObject(topicId).put("isClosed", true);
    }

    /** The user's topics by topicId, in the order they were opened. */
    public static JSONObject topics(ReplacementServer.Account user) {
        synchronized (user.state) {
            JSONObject topics = user.state.getJSONObject("topics");
            if (topics == null) {
                topics = new JSONObject(true);
                user.state.put("topics", topics);
            }
            return topics;
        }
    }

    private static void add(ReplacementServer s, JSONObject topic, String source, String type, String content,
                            String recordingTime) {
        topic.getJSONArray("responses").add(new JSONObject(true)
                .fluentPut("_id", Long.toHexString(s.random.nextLong() & Long.MAX_VALUE))
                .fluentPut("responseType", type).fluentPut("responseSource", source).fluentPut("content", content)
                .fluentPut("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .fluentPut("recordingTime", recordingTime).fluentPut("isReaded", String.valueOf("user".equals(source))));
    }
}
