// Stand-in for the SDK's account server (a sign-in service, not rebuilt): a small in-memory HTTP
// server on 127.0.0.1, at the port of the manifest's xy_server_url. GET with query parameters, JSON
// answers, "ret" 0 for success. It prints what it is asked, and the SMS codes it "sends".
package com.zalvitro.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {

    /** Started with real-name required: an unverified account is an anti-addiction one, kept out. */
    public static volatile boolean s_realNameRequired = false;
    public static final List<String> reports = new ArrayList<>();

    private static class Account {
        String userId;
        String password;
        boolean phone;
        int idAuthStatus;
        int age;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    private static HttpServer s_server;
    private static int s_orders = 0;

    public static synchronized void start(int port) throws IOException {
        if (s_server != null) {
            return;
        }
        s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s_server.createContext("/", AccountServer::handle);
        s_server.start();
        System.out.println("account server: http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        System.out.println("account server: " + path + " " + query);
        Map<String, Object> answer;
        synchronized (AccountServer.class) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> answer(String request, Map<String, String> q) {
        String name = q.getOrDefault("name", "");
        Account account = accounts.get(name);
        switch (request) {
            case "login":
                if (account == null) {
                    return ret(-1, "帐号不存在");
                }
                if (!account.password.equals(q.get("password"))) {
                    return ret(-2, "密码错误");
                }
                boolean verified = account.idAuthStatus == 1;
                Map<String, Object> login = ret(0, "");
                Map<String, Object> data = data(login);
                data.put("userId", account.userId);
                data.put("sessionId", UUID.randomUUID().toString());
                data.put("isBindphone", account.phone ? 1 : 0);
                data.put("loginAuth", verified ? 0 : 1);
                data.put("fcmTips", "");
                data.put("isFcm", verified ? (account.age < 18 ? 1 : 0) : (s_realNameRequired ? 1 : 0));
                data.put("isForbidLogin", !verified && s_realNameRequired ? 1 : 0);
                data.put("idAuthStatus", account.idAuthStatus);
                data.put("age", account.age);
                data.put("loginTime", System.currentTimeMillis() / 1000);
                data.put("pAuth", 1);
                return login;
            case "register":
                if (account != null) {
                    return ret(1, "帐号已存在");
                }
                String code = q.getOrDefault("code", "");
                if (!code.isEmpty() && !code.equals(codes.remove(name))) {
                    return ret(2, "验证码错误");
                }
                account = new Account();
                account.userId = String.valueOf(100000 + accounts.size());
                account.password = q.getOrDefault("password", "");
                account.phone = !code.isEmpty();
                accounts.put(name, account);
                return ret(0, "");
            case "code":
                String sms = String.valueOf(100000 + random.nextInt(900000));
                codes.put(q.getOrDefault("phone", ""), sms);
                System.out.println("account server: SMS code for " + q.get("phone") + ": " + sms);
                return ret(0, "");
            case "modify":
                if (account == null) {
                    return ret(-1, "帐号不存在");
                }
                String modifyCode = q.getOrDefault("code", "");
                if (modifyCode.isEmpty() && !account.password.equals(q.get("password"))) {
                    return ret(-2, "原密码错误");
                }
                if (!modifyCode.isEmpty() && !modifyCode.equals(codes.remove(name))) {
                    return ret(2, "验证码错误");
                }
                account.password = q.getOrDefault("newpassword", "");
                return ret(0, "");
            case "report":
                reports.add(q.get("userId") + " " + q.get("serverId") + " " + q.get("roleId") + " " + q.get("roleName") + " " + q.get("roleLevel") + " " + q.get("online"));
                return ret(0, "");
            case "auth":
                account = byUserId(q.get("userId"));
                if (account == null) {
                    return ret(-1, "用户不存在");
                }
                int age = ageOf(q.getOrDefault("idCard", ""));
                if (q.getOrDefault("realName", "").isEmpty() || age < 0) {
                    return ret(1, "姓名或身份证号码不正确");
                }
                account.idAuthStatus = 1;
                account.age = age;
                Map<String, Object> auth = ret(0, "");
                data(auth).put("idAuthStatus", 1);
                data(auth).put("isFcm", age < 18 ? 1 : 0);
                data(auth).put("age", age);
                return auth;
            case "paycheck":
                account = byUserId(q.get("userId"));
                if (account == null) {
                    return ret(-1, "用户不存在");
                }
                if (account.idAuthStatus == 1 && account.age < 18 && Double.parseDouble(q.getOrDefault("money", "0")) > 50) {
                    return ret(1, "未成年人单笔充值不得超过50元");
                }
                return ret(0, "");
            case "order":
                if (byUserId(q.get("userId")) == null) {
                    return ret(-1, "用户不存在");
                }
                Map<String, Object> order = ret(0, "");
                data(order).put("orderId", "XY" + (++s_orders));
                data(order).put("token", UUID.randomUUID().toString());
                return order;
            default:
                return ret(404, "unknown request " + request);
        }
    }

    /** Age in whole years from the birth date (digits 7 to 14) of an 18-character id number, or -1. */
    static int ageOf(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Account byUserId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> ret(int ret, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        return (Map<String, Object>) answer.computeIfAbsent("data", k -> new LinkedHashMap<String, Object>());
    }

    /** The code last sent to this phone (what the SMS would carry), or null. */
    public static synchronized String codeFor(String phone) {
        return codes.get(phone);
    }
}
