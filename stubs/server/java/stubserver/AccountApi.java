/*
 * Part of the replacement server (see ReplacementServer): logins by phone and SMS code or by e-mail and
 * password, registration, password changes and the user's figures.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.ReplacementServer.expired;
import static stubserver.ReplacementServer.hmacSha1Hex;
import static stubserver.ReplacementServer.ok;
import static stubserver.ReplacementServer.reply;

public class AccountApi implements ReplacementServer.Api {
    /** The maintenance page's URL while the service is down for maintenance, else null. */
    public static volatile String maintenanceUrl;

    /** Nonces handed out, by the sessionId that came with them. */
    private final Map<String, String> nonces = new ConcurrentHashMap<>();

    @Override
    public void register(ReplacementServer s) {
        s.routePrefix("/getCaptcha/", r -> {
            JSONObject reply = new JSONObject();
            if (maintenanceUrl != null) {
                reply.put("status", "111");
                reply.put("msg", maintenanceUrl);
                return reply;
            }
            String phone = r.path.substring("/getCaptcha/".length());
            if (!phone.matches("\\d{11}")) {
                reply.put("status", "001");
                reply.put("msg", "手机号码错误");
                return reply;
            }
            s.sendCode(phone, "SMS");
            reply.put("status", "000");
            reply.put("msg", "验证码已发送");
            return reply;
        });
        s.route("/login", r -> {
            String phone = r.get("userPhone");
            JSONObject reply = new JSONObject();
            if (maintenanceUrl != null) {
                reply.put("status", "111");
                reply.put("returnCode", "000");
                reply.put("msg", maintenanceUrl);
            } else if (phone == null || !s.useCode(phone, r.get("captcha"))) {
                reply.put("status", "001");
                reply.put("returnCode", "001");
                reply.put("msg", "验证码错误，请重新获取");
            } else {
                s.account(phone);
                reply.put("status", "000");
                reply.put("returnCode", "000");
                reply.put("msg", "登录成功");
                reply.put("token", s.newSession(phone));
                reply.put("sessionID", s.newSession(phone));
            }
            return reply;
        });
        s.route("/openRegistry/nonce", r -> {
            JSONObject reply = new JSONObject();
            String sessionId = s.newSession(null);
            String nonce = Long.toHexString(s.random.nextLong());
            nonces.put(sessionId, nonce);
            reply.put("nonce", nonce);
            reply.put("sessionId", sessionId);
            return reply;
        });
        s.route("/openRegistry/login", r -> {
            ReplacementServer.Account account = s.accounts.get(String.valueOf(r.get("email")));
            if (!signed(account, r.get("sessionId"), r.get("password"))) {
                return reply("002", "用户名或密码错误");
            }
            s.bindSession(r.get("sessionId"), account.name);
            JSONObject reply = reply("000", "登录成功");
            reply.put("sessionId", r.get("sessionId"));
            reply.put("token", s.newSession(account.name));
            return reply;
        });
        s.route("/openRegistry/signUpCaptcha", r -> {
            String email = r.get("email");
            if (email == null || !email.contains("@")) {
                return reply("002", "邮箱格式不正确");
            }
            if (s.accounts.containsKey(email)) {
                return reply("003", "该邮箱已注册");
            }
            s.sendCode(email, "mail");
            return reply("000", "验证码已发送到您的邮箱");
        });
        s.route("/openRegistry/register", r -> {
            String email = r.get("email");
            if (s.accounts.containsKey(email)) {
                return reply("003", "该邮箱已注册");
            }
            if (!s.useCode(email, r.get("captcha"))) {
                return reply("002", "验证码错误");
            }
            s.account(email).passwordHash = r.get("password");
            return reply("000", "注册成功");
        });
        s.route("/openRegistry/captcha", r -> {
            String email = r.get("email");
            if (email == null || !s.accounts.containsKey(email)) {
                return reply("002", "该邮箱未注册");
            }
            s.sendCode(email, "mail");
            return reply("000", "验证码已发送到您的邮箱");
        });
        s.route("/openRegistry/resetPassword", r -> {
            String email = r.get("email");
            if (!s.accounts.containsKey(email) || !s.useCode(email, r.get("captcha"))) {
                return reply("002", "验证码错误");
            }
            s.accounts.get(email).passwordHash = r.get("password");
            return reply("000", "密码已重置");
        });
        s.route("/openRegistry/modifyPassword", r -> {
            ReplacementServer.Account account = s.accounts.get(String.valueOf(r.get("email")));
            if (!signed(account, r.get("sessionId"), r.get("password"))) {
                return reply("002", "原密码错误");
            }
            account.passwordHash = r.get("newPassword");
            return reply("000", "密码修改成功");
        });
        s.route("/user/info", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            JSONObject data = new JSONObject();
            data.put("lottery", a.chances);
            data.put("luckyBeans", a.beans);
            float available = a.trafficTotal - a.trafficUsed;
            data.put("sumAvailable", String.valueOf(available));
            data.put("sumTotal", String.valueOf(a.trafficTotal));
            a.thisMonth();
            data.put("usedInThisMonth", a.chancesUsed);
            data.put("earnedInThisMonth", a.chancesEarned);
            data.put("localAvailable", String.valueOf(available));
            data.put("nationAvailable", String.valueOf(a.trafficNation));
            data.put("provincialAvailable", String.valueOf(a.trafficProvincial));
            data.put("idleAvailable", String.valueOf(a.trafficIdle));
            data.put("credit", String.valueOf(a.credit));
            data.put("planInfo", a.plan);
            data.put("msgAvailable", a.msgAvailable);
            data.put("callAvailable", a.callAvailable);
            return ok(data);
        });
    }

    /** True when password is the HMAC of the account's password hash under the session's nonce; spends the nonce. */
    private boolean signed(ReplacementServer.Account account, String sessionId, String password) {
        String nonce = sessionId == null ? null : nonces.remove(sessionId);
        return account != null && nonce != null && !account.passwordHash.isEmpty()
                && hmacSha1Hex(nonce, account.passwordHash).equals(password);
    }
}
