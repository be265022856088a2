// Stand-in for the Yogrt publisher's server: the HTTP API that com.quadara.yogrt.android.server.YogrtService
// calls (accounts, SMS verification, config and products, orders and payments, posts), on 127.0.0.1.
// Its config, products and first accounts come from stubs/yogrt-server.json; accounts, codes, orders and posts
// live in memory.
// It delivers an SMS code by writing it to its log and keeps it (lastSms), standing in for the phone;
// setOrderState stands in for the payment service's notice about an order.
package com.quadara.yogrt.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class YogrtServerStub implements HttpHandler {
    public static final String DATA_FILE = "stubs/yogrt-server.json";

    // YogrtEventCode
    static final int ACCOUNT_NOT_FOUND = 1101;
    static final int ACCOUNT_ALREADY_EXIST = 1102;
    static final int ACCOUNT_PASSWORD_INVALID = 1103;
    static final int ACCOUNT_AUTHORIZE_FAILED = 1104;
    static final int ACCOUNT_REGISTER_WAITING = 1105;
    static final int ACCOUNT_BIND_GOT_YOGRT = 1107;
    static final int ACCOUNT_BIND_GOT_FACEBOOK = 1108;
    static final int PRODUCT_NOT_EXIT = 10;
    static final int GOOGLE_ORDER_ERROR = 30;
    static final int INVALID_PARAMETER = 1001;

    // order states, as GetOrderDetailRequest reads "statu"
    public static final int ORDER_CREATED = 0;
    public static final int ORDER_CONSUMED = 3;
    public static final int ORDER_NOT_EXIST = 5;

    private static class Account {
        String id, password, token, type, userType, email, countryCode, mobileNumber, socialUid, name, avatar,
                gender, birthDate, authUid;
    }

    private static class Order {
        String id, uid;
        JsonObject product;
        int state;
        long cts;
    }

    private final HttpServer mServer;
    private final JsonObject mConfig;
    private final JsonArray mProducts;
    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, Account> mRegistered = new HashMap<>();
    private final Map<String, String[]> mSmsSent = new HashMap<>();
    private final Map<String, String> mInbox = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final Random mRandom = new Random();
    private long mNextId = 1;

    private YogrtServerStub(int port) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mConfig = data.getAsJsonObject("config");
        mProducts = data.getAsJsonArray("products");
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            mAccounts.add(new Gson().fromJson(account, Account.class));
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
    }

    /** Starts the server on 127.0.0.1:port (the app's manifest names 18088). */
    public static YogrtServerStub start(int port) throws IOException {
        YogrtServerStub server = new YogrtServerStub(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last verification code sent by SMS to this number, as the phone would show it. */
    public synchronized String lastSms(String countryCode, String phoneNumber) {
        return mInbox.get(countryCode + phoneNumber);
    }

    /** The payment service's notice: the order is now in this state. */
    public synchronized void setOrderState(String orderId, int state) {
        mOrders.get(orderId).state = state;
    }

    public synchronized int getOrderState(String orderId) {
        Order order = mOrders.get(orderId);
        return order == null ? ORDER_NOT_EXIST : order.state;
    }

    /** The posts received, each the client's "post" part with the size of its image. */
    public synchronized List<JsonObject> getPosts() {
        return new ArrayList<>(mPosts);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            synchronized (this) {
                if (path.equals("/sdk/post")) {
                    answer = addPost(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JsonObject req = body.length == 0 ? new JsonObject()
                            : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    answer = answer(path, exchange.getRequestHeaders().getFirst("authUid"),
                            exchange.getRequestHeaders().getFirst("uid"), req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(INVALID_PARAMETER);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject answer(String path, String authUid, String uid, JsonObject req) {
        switch (path) {
            case "/sdk/login":
                return login(authUid, req);
            case "/sdk/register":
                return register(req);
            case "/sdk/register/check": {
                Account account = mRegistered.get(str(req, "requestId"));
                return account == null ? error(ACCOUNT_REGISTER_WAITING) : ok(userData(account, false));
            }
            case "/sdk/social/check": {
                Account account = find("socialUid", str(req, "socialUid"));
                if (account == null) {
                    return error(ACCOUNT_NOT_FOUND);
                }
                JsonObject data = new JsonObject();
                data.addProperty("uid", account.id);
                data.addProperty("token", account.token);
                data.addProperty("name", account.name);
                data.addProperty("imgUrl", account.avatar);
                data.addProperty("birthDate", account.birthDate);
                data.addProperty("gender", account.gender);
                return ok(data);
            }
            case "/sdk/account/bind":
                return bind(req);
            case "/sdk/sms/send":
                return sendSms(req);
            case "/sdk/sms/verify": {
                String[] sent = mSmsSent.get(str(req, "referenceCode"));
                JsonObject data = new JsonObject();
                data.addProperty("valid", sent != null && sent[0].equals(str(req, "countryCode"))
                        && sent[1].equals(str(req, "phoneNumber")) && sent[2].equals(str(req, "verificationCode")));
                return ok(data);
            }
            case "/sdk/config":
                return ok(mConfig);
            case "/sdk/products": {
                JsonObject data = new JsonObject();
                data.add("list", mProducts);
                return ok(data);
            }
            case "/sdk/order/create":
                return createOrder(uid, req);
            case "/sdk/order/detail": {
                JsonObject data = new JsonObject();
                data.addProperty("statu", getOrderState(str(req, "orderId")));
                return ok(data);
            }
            case "/sdk/order/google":
                return googlePay(req);
            case "/sdk/pay/transaction": {
                Account account = find("token", str(req, "token"));
                if (account == null) {
                    return error(ACCOUNT_AUTHORIZE_FAILED);
                }
                String transactionId = UUID.randomUUID().toString().replace("-", "");
                JsonObject answer = ok(null);
                answer.addProperty("data", transactionId);
                return answer;
            }
            case "/sdk/pay/history":
                return payHistory(req);
            default:
                return null;
        }
    }

    private JsonObject login(String authUid, JsonObject req) {
        String type = str(req, "type");
        Account account;
        if ("GUEST".equals(type)) {
            if (isEmpty(str(req, "id"))) {
                // a new guest, or the one an older SDK's user (authUid) became
                account = isEmpty(authUid) ? null : find("authUid", authUid);
                if (account == null) {
                    account = newAccount("GUEST", null);
                    account.id = String.valueOf(80000000000L + mNextId++ * 7919 + mRandom.nextInt(7919));
                    account.password = randomText(8);
                    account.name = "Guest";
                    account.authUid = authUid;
                }
                return ok(userData(account, true));
            }
            account = find("id", str(req, "id"));
            if (account == null) {
                return error(ACCOUNT_NOT_FOUND);
            }
            if (!"GUEST".equals(account.type)) {
                return error("FACEBOOK".equals(account.type) ? ACCOUNT_BIND_GOT_FACEBOOK : ACCOUNT_BIND_GOT_YOGRT);
            }
            boolean tokenOk = !isEmpty(str(req, "token")) && str(req, "token").equals(account.token);
            boolean passwordOk = !isEmpty(str(req, "password")) && str(req, "password").equals(account.password);
            return tokenOk || passwordOk ? ok(userData(account, true)) : error(ACCOUNT_PASSWORD_INVALID);
        } else if ("FACEBOOK".equals(type)) {
            // no account for this Facebook user yet: the client registers it
            account = find("socialUid", str(req, "socialUid"));
            return account == null ? error(ACCOUNT_ALREADY_EXIST) : ok(userData(account, false));
        }
        account = findYogrt(req);
        if (account == null) {
            return error(ACCOUNT_NOT_FOUND);
        }
        return account.password.equals(str(req, "password")) ? ok(userData(account, false))
                : error(ACCOUNT_PASSWORD_INVALID);
    }

    private JsonObject register(JsonObject req) {
        String userType = str(req, "userType");
        boolean facebook = "FACEBOOK".equals(userType);
        if (facebook ? find("socialUid", str(req, "socialUid")) != null : findYogrt(req) != null) {
            return error(ACCOUNT_ALREADY_EXIST);
        }
        Account account = newAccount(facebook ? "FACEBOOK" : "YOGRT", userType);
        account.id = String.valueOf(60000000000L + mNextId++ * 7919 + mRandom.nextInt(7919));
        account.email = str(req, "email");
        account.countryCode = str(req, "countryCode");
        account.mobileNumber = str(req, "mobileNumber");
        account.password = str(req, "password");
        account.socialUid = str(req, "socialUid");
        account.name = str(req, "name");
        account.avatar = str(req, "urlImage");
        account.gender = isEmpty(str(req, "gender")) ? "ALL" : str(req, "gender");
        account.birthDate = str(req, "birthDate");
        if (facebook) {
            // made at once: the client reads the account from this answer
            return ok(userData(account, false));
        }
        mRegistered.put(str(req, "requestId"), account);
        return ok(null);
    }

    private JsonObject bind(JsonObject req) {
        Account guest = find("id", str(req, "id"));
        if (guest == null) {
            return error(ACCOUNT_NOT_FOUND);
        }
        if (!"GUEST".equals(guest.type)) {
            return error("FACEBOOK".equals(guest.type) ? ACCOUNT_BIND_GOT_FACEBOOK : ACCOUNT_BIND_GOT_YOGRT);
        }
        boolean facebook = "FACEBOOK".equals(str(req, "type"));
        // a Facebook binding proves itself with the Facebook token: the client sends no guest token with it
        if (!facebook && !guest.token.equals(str(req, "token"))) {
            return error(ACCOUNT_AUTHORIZE_FAILED);
        }
        if (facebook ? find("socialUid", str(req, "socialUid")) != null : findYogrt(req) != null) {
            return error(ACCOUNT_ALREADY_EXIST);
        }
        guest.type = facebook ? "FACEBOOK" : "YOGRT";
        guest.userType = facebook ? "FACEBOOK" : str(req, "userType");
        guest.socialUid = str(req, "socialUid");
        guest.email = str(req, "email");
        guest.countryCode = str(req, "countryCode");
        guest.mobileNumber = str(req, "mobileNumber");
        if (!facebook) {
            guest.password = str(req, "password");
        }
        return ok(new JsonObject());
    }

    private JsonObject sendSms(JsonObject req) {
        String countryCode = str(req, "countryCode");
        String phoneNumber = str(req, "phoneNumber");
        if ("REGISTER".equals(str(req, "target")) && findYogrt("MOBILE", null, countryCode, phoneNumber) != null) {
            return error(ACCOUNT_ALREADY_EXIST);
        }
        String referenceCode = UUID.randomUUID().toString();
        String code = String.valueOf(1000 + mRandom.nextInt(9000));
        mSmsSent.put(referenceCode, new String[]{countryCode, phoneNumber, code});
        mInbox.put(countryCode + phoneNumber, code);
        System.out.println("YogrtServerStub SMS to " + countryCode + " " + phoneNumber + ": your Yogrt code is " + code);
        JsonObject data = new JsonObject();
        data.addProperty("referenceCode", referenceCode);
        return ok(data);
    }

    private JsonObject createOrder(String uid, JsonObject req) {
        JsonObject product = null;
        for (JsonElement p : mProducts) {
            if (p.getAsJsonObject().get("id").getAsString().equals(str(req, "id"))) {
                product = p.getAsJsonObject();
            }
        }
        if (product == null) {
            return error(PRODUCT_NOT_EXIT);
        }
        Order order = new Order();
        order.id = "YO" + System.currentTimeMillis() + mNextId++;
        order.uid = uid;
        order.product = product;
        order.state = ORDER_CREATED;
        order.cts = System.currentTimeMillis();
        mOrders.put(order.id, order);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        return ok(data);
    }

    private JsonObject googlePay(JsonObject req) {
        Order order = mOrders.get(str(req, "orderId"));
        String sku = null;
        try {
            sku = str(new JsonParser().parse(str(req, "purchaseInfo")).getAsJsonObject(), "productId");
        } catch (RuntimeException ignored) {
        }
        if (order == null || sku == null || !sku.equals(str(order.product, "googleID"))) {
            return error(GOOGLE_ORDER_ERROR);
        }
        order.state = ORDER_CONSUMED;
        return ok(new JsonObject());
    }

    private JsonObject payHistory(JsonObject req) {
        Account account = find("token", str(req, "token"));
        if (account == null) {
            return error(ACCOUNT_AUTHORIZE_FAILED);
        }
        JsonArray list = new JsonArray();
        for (Order order : mOrders.values()) {
            if (account.id.equals(order.uid)) {
                JsonObject history = new JsonObject();
                history.addProperty("_id", order.id);
                history.addProperty("name", str(order.product, "name"));
                history.addProperty("price", order.product.get("price").getAsInt());
                history.addProperty("status", String.valueOf(order.state));
                history.addProperty("type", str(order.product, "type"));
                history.addProperty("cts", order.cts);
                list.add(history);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    // multipart: the "post" part is the client's JSON, "image" the picture
    private JsonObject addPost(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject post = null;
        int imageSize = 0;
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"post\"")) {
                post = new JsonParser().parse(new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (headers.contains("name=\"image\"")) {
                imageSize = content.length();
            }
        }
        if (post == null) {
            return error(INVALID_PARAMETER);
        }
        post.addProperty("imageSize", imageSize);
        post.addProperty("id", mNextId++);
        post.addProperty("created_time", System.currentTimeMillis());
        mPosts.add(post);
        JsonObject data = new JsonObject();
        data.add("id", post.get("id"));
        data.add("created_time", post.get("created_time"));
        return ok(data);
    }

    private Account newAccount(String type, String userType) {
        Account account = new Account();
        account.type = type;
        account.userType = userType;
        account.token = UUID.randomUUID().toString().replace("-", "");
        mAccounts.add(account);
        return account;
    }

    private JsonObject userData(Account account, boolean withPassword) {
        JsonObject data = new JsonObject();
        data.addProperty("id", account.id);
        data.addProperty("token", account.token);
        data.addProperty("name", account.name);
        data.addProperty("avatar", account.avatar);
        if (withPassword) {
            data.addProperty("password", account.password);
        }
        return data;
    }

    private Account find(String field, String value) {
        try {
            for (Account account : mAccounts) {
                if (!isEmpty(value) && value.equals(Account.class.getDeclaredField(field).get(account))) {
                    return account;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field);
        }
        return null;
    }

    // an email or mobile account (not a guest's, nor a Facebook user's)
    private Account findYogrt(JsonObject req) {
        return findYogrt(str(req, "userType"), str(req, "email"), str(req, "countryCode"), str(req, "mobileNumber"));
    }

    private Account findYogrt(String userType, String email, String countryCode, String mobileNumber) {
        for (Account account : mAccounts) {
            boolean mobile = "MOBILE".equals(userType);
            if ("YOGRT".equals(account.type) && (mobile ? !isEmpty(mobileNumber) && mobileNumber.equals(account.mobileNumber)
                    && countryCode != null && countryCode.equals(account.countryCode)
                    : !isEmpty(email) && email.equals(account.email))) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "OK");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", "error " + code);
        return answer;
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
