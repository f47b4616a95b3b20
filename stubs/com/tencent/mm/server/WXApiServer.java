// Stand-in for the WeChat web API server (a sign-in service, not rebuilt here). It serves the four
// calls the app makes, on 127.0.0.1, from its own state: one signed-in account given at start,
// codes that each give tokens once, and access tokens that expire after the lifetime given at
// start. Point the app at it with the system property wx.api.url=http://127.0.0.1:PORT.
// Run on its own: WXApiServer PORT ACCOUNT_JSON [TOKEN_LIFETIME_SECONDS], where the account is
// {"nickname":..,"sex":..,"province":..,"city":..,"country":..,"headimgurl":..}.
package com.tencent.mm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WXApiServer {
    private static final long DEFAULT_TOKEN_LIFETIME_SECONDS = 7200;
    private static final String SCOPE = "snsapi_userinfo";

    private final HttpServer mServer;
    private final JSONObject mAccount;
    private final String mOpenId = "o" + UUID.randomUUID().toString().replace("-", "");
    private final long mTokenLifetimeMillis;
    private final Set<String> mUsedCodes = new HashSet<>();
    private final Set<String> mRefreshTokens = new HashSet<>();
    private final Map<String, Long> mAccessTokenExpiry = new HashMap<>();

    public WXApiServer(int port, JSONObject account, long tokenLifetimeMillis) throws IOException {
        mAccount = account;
        mTokenLifetimeMillis = tokenLifetimeMillis;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/sns/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JSONObject status(int errcode, String errmsg) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
    }

    private boolean isLive(String accessToken, String openId) {
        Long expiry = mAccessTokenExpiry.get(accessToken);
        return expiry != null && expiry > System.currentTimeMillis() && mOpenId.equals(openId);
    }

    private JSONObject newTokens(String refreshToken) throws JSONException {
        String accessToken = UUID.randomUUID().toString();
        mAccessTokenExpiry.put(accessToken, System.currentTimeMillis() + mTokenLifetimeMillis);
        mRefreshTokens.add(refreshToken);
        return new JSONObject()
                .put("access_token", accessToken)
                .put("expires_in", mTokenLifetimeMillis / 1000)
                .put("refresh_token", refreshToken)
                .put("openid", mOpenId)
                .put("scope", SCOPE);
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/sns/oauth2/access_token": {
                String code = params.get("code");
                // The appid and secret parameters are never read, so any value or none passes,
                // unlike WeChat's access_token call, which rejects a wrong appid or secret; only
                // grant_type and a code not used before are checked, and a code has no age limit
                // here.
                if (!"authorization_code".equals(params.get("grant_type")) || code == null || code.isEmpty()
                        || !mUsedCodes.add(code)) {
                    return status(40029, "invalid code");
                }
                return newTokens(UUID.randomUUID().toString());
            }
            case "/sns/auth":
                if (isLive(params.get("access_token"), params.get("openid"))) {
                    return status(0, "ok");
                }
                return status(42001, "access_token expired or invalid");
            case "/sns/oauth2/refresh_token": {
                String refreshToken = params.get("refresh_token");
                // A refresh token is checked only against those issued in this run and never
                // expires, unlike WeChat, where refresh tokens do expire; appid is not read.
                if (!"refresh_token".equals(params.get("grant_type")) || !mRefreshTokens.contains(refreshToken)) {
                    return status(40030, "invalid refresh_token");
                }
                return newTokens(refreshToken);
            }
            case "/sns/userinfo":
                if (!isLive(params.get("access_token"), params.get("openid"))) {
                    return status(42001, "access_token expired or invalid");
                }
                return new JSONObject(mAccount.toString()).put("openid", mOpenId);
            default:
                return status(-1, "unknown api " + path);
        }
    }

    public static void main(String[] args) throws IOException, JSONException {
        long lifetimeSeconds = args.length > 2 ? Long.parseLong(args[2]) : DEFAULT_TOKEN_LIFETIME_SECONDS;
        WXApiServer server = new WXApiServer(Integer.parseInt(args[0]), new JSONObject(args[1]), lifetimeSeconds * 1000);
        System.out.println("WeChat API stand-in on http://127.0.0.1:" + server.getPort());
    }
}
