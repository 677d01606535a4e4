// Stand-in for the game platform's server, which is not part of this SDK: login verification and pay
// orders, as the SDK calls them. One file on the JDK's HTTP server, run as
//   java stubs/server/PlatformServer.java [settings file]
// (default src/main/resources/pritatix_config.properties); the tests start it in-process. It listens on the
// port of loginUrl and answers loginUrl + loginVerifyUrl and payUrl + payOrderUrl of the settings.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    private static final Pattern JSON_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer mServer;
    private final Map<String, String> mUserIds = new HashMap<String, String>(); //360帐号 -> 用户编号
    private final Map<String, String> mTokens = new HashMap<String, String>(); //平台token -> 360帐号
    private int mOrderCount = 0;

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/resources/pritatix_config.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        start(settings);
        System.out.println("PlatformServer listening on " + settings.getProperty("loginUrl"));
    }

    public static PlatformServer start(Properties settings) throws IOException {
        return new PlatformServer(settings);
    }

    private PlatformServer(Properties settings) throws IOException {
        int port = URI.create(settings.getProperty("loginUrl")).getPort();
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(settings.getProperty("loginVerifyUrl"), new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, loginVerify(parseForm(readBody(exchange))));
            }
        });
        String payOrderUrl = settings.getProperty("payOrderUrl", "/terrace/notify_back!payRecord.action");
        mServer.createContext(payOrderUrl, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, payOrder(parseForm(readBody(exchange)).get("params")));
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** access_token: the 360 account's login; token: a platform token to renew (switch account). */
    private synchronized String loginVerify(Map<String, String> form) {
        if (isEmpty(form.get("channelNo")) || isEmpty(form.get("game"))) {
            return error("2", "缺少channelNo或game");
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String accessToken = form.get("access_token");
        if (!isEmpty(accessToken)) {
            //360的access_token为“帐号.序号”
            int dot = accessToken.lastIndexOf('.');
            if (dot <= 0) {
                return error("2", "access_token无效");
            }
            String account = accessToken.substring(0, dot);
            String userId = mUserIds.get(account);
            if (userId == null) {
                userId = String.valueOf(100001 + mUserIds.size());
                mUserIds.put(account, userId);
            }
            String msg = json("id", userId, "name", account);
            return success("1", json("token", newToken(account), "timestamp", timestamp, "msg", msg));
        }
        String account = mTokens.get(form.get("token"));
        if (account == null) {
            return error("2", isEmpty(form.get("token")) ? "缺少access_token或token" : "token无效");
        }
        return success("1", json("token", newToken(account), "timestamp", timestamp, "username", account));
    }

    private synchronized String payOrder(String params) {
        Map<String, String> order = new HashMap<String, String>();
        if (params != null) {
            Matcher m = JSON_PAIR.matcher(params);
            while (m.find()) {
                order.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
            }
        }
        String sign = md5(order.get("channelNo") + "#" + order.get("game") + "#" + order.get("gameOrderNo") + "#"
                + order.get("amount") + "#pritatix");
        if (!sign.equals(order.get("sign"))) {
            return error("3", "签名错误");
        }
        int amount;
        try {
            amount = Integer.parseInt(order.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return error("4", "充值金额错误");
        }
        String pritatixNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++mOrderCount);
        return success(null, json("pritatixNo", pritatixNo));
    }

    private String newToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account);
        return token;
    }

    private static String success(String type, String message) {
        return type == null ? json("status", "success", "message", message)
                : json("status", "success", "type", type, "message", message);
    }

    private static String error(String type, String message) {
        return json("status", "error", "type", type, "message", message);
    }

    /** A flat JSON object of string values. */
    private static String json(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
        }
        return sb.append("}").toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        return body.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
