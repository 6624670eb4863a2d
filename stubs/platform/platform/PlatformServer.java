// STAND-IN for the platform's sign-in server (a service that can't be had here): a plain in-memory
// server at the app's own unchanged URLs, https on 127.0.0.1:443 (the
// build maps api.platform.example to this machine and makes the certificate). It answers the app's
// form POSTs from what it was sent and what it holds; verification codes are made per request and
// logged, since no SMS goes out. Nothing is kept after it stops.
package platform;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {

    /** The settings a run may choose: the game it serves, the game's switches and its notice. */
    public static String gameId;
    public static boolean appBoost, smsRegister, nameRegister;
    public static String clientService, noticeTitle, noticeContent;

    /** The roles reported to /api/roleUpload, as sent. */
    public static final List<Map<String, String>> roles = new ArrayList<>();

    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();
    private static int nextPassportId = 10001;
    private static HttpsServer https;

    private static class Account {
        String passportId, username, password, phone = "", token;
    }

    static {
        reset();
    }

    /** Starts the listener once in this JVM. */
    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/api/", PlatformServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Forgets every account, code and role, and goes back to the default settings. */
    public static synchronized void reset() {
        gameId = "20";
        appBoost = smsRegister = nameRegister = true;
        clientService = noticeTitle = noticeContent = "";
        accounts.clear();
        codes.clear();
        roles.clear();
    }

    /** The last code made for this phone and type, as the SMS would carry it. */
    public static synchronized String code(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> reply;
        synchronized (PlatformServer.class) {
            reply = answer(api, form);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> answer(String api, Map<String, String> p) {
        String phone = p.get("phoneNumber");
        Account account;
        switch (api) {
            case "init":
                if (!gameId.equals(p.get("gameId"))) {
                    return fail("游戏不存在");
                }
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("appBoost", appBoost ? 1 : 0);
                model.put("smsRegister", smsRegister ? 1 : 0);
                model.put("nameRegister", nameRegister ? 1 : 0);
                model.put("clientService", clientService);
                Map<String, Object> init = ok();
                init.put("model", model);
                init.put("noticeTitle", noticeTitle);
                init.put("noticeContent", noticeContent);
                return init;
            case "sendValidateCode":
                if (phone == null || phone.isEmpty()) {
                    return fail("手机号不能为空");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + p.get("type"), code);
                System.out.println("[platform] code for " + phone + " type " + p.get("type") + ": " + code);
                return ok();
            case "registerUserName":
                return register(p.get("username"), p.get("password"), "");
            case "registerPhone":
                if (!takeCode(phone, "0", p.get("validateCode"))) {
                    return fail("验证码错误");
                }
                return register(phone, p.get("password"), phone);
            case "registerLogin":
                account = find(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return fail("用户名或密码错误");
                }
                account.token = UUID.randomUUID().toString();
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("passportId", account.passportId);
                user.put("loginToken", account.token);
                user.put("username", account.username);
                user.put("imgUrl", "");
                user.put("phoneNumber", account.phone);
                Map<String, Object> login = ok();
                login.put("userinfo", user);
                return login;
            case "resetPassword":
                account = find(phone);
                if (account == null || !phone.equals(account.phone) || !takeCode(phone, "1", p.get("validateCode"))) {
                    return fail("验证码错误");
                }
                return setPassword(account, p.get("password"));
            case "modifyPassword":
                account = session(p);
                if (account == null) {
                    return fail("登录已失效");
                }
                if (!account.password.equals(p.get("oldPassword"))) {
                    return fail("旧密码错误");
                }
                return setPassword(account, p.get("newPassword"));
            case "bindPhoneNumber":
                account = session(p);
                if (account == null) {
                    return fail("登录已失效");
                }
                if (find(phone) != null) {
                    return fail("手机号已被绑定");
                }
                if (!takeCode(phone, "2", p.get("validateCode"))) {
                    return fail("验证码错误");
                }
                account.phone = phone;
                return ok();
            case "roleUpload":
                if (session(p) == null) {
                    return fail("登录已失效");
                }
                roles.add(p);
                return ok();
            default:
                return null;
        }
    }

    private static Map<String, Object> register(String username, String password, String phone) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (find(username) != null) {
            return fail("账号已存在");
        }
        Account account = new Account();
        account.passportId = String.valueOf(nextPassportId++);
        account.username = username;
        account.password = password;
        account.phone = phone;
        accounts.add(account);
        return ok();
    }

    private static Map<String, Object> setPassword(Account account, String password) {
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        account.password = password;
        return ok();
    }

    /** An account by username, or by its bound phone. */
    private static Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account account : accounts) {
            if (name.equals(account.username) || name.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose passportId and current login token were sent. */
    private static Account session(Map<String, String> p) {
        for (Account account : accounts) {
            if (account.passportId.equals(p.get("passportId")) && account.token != null
                    && account.token.equals(p.get("loginToken"))) {
                return account;
            }
        }
        return null;
    }

    private static boolean takeCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", 0);
        reply.put("errmsg", "ok");
        return reply;
    }

    private static Map<String, Object> fail(String errmsg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", 2);
        reply.put("errmsg", errmsg);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
