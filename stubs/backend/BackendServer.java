// Stands in for the app's backend (the common server, every company server, the chat login host and the
// Aliyun OSS / image service): an HTTP server on 127.0.0.1 answering the app's commands from in-memory state
// (Store) seeded from /backend/seed.json. Tests start it on port 0 and point the app at it with the
// system property yq.server (see CommonServer.localServer()).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // The service paths of CommonServer/Servers. A company server is the same paths under /c/{companyId}.
    public static final String APP = "/app/service.do";
    public static final String USER = "/app/user/service.do";
    public static final String NEWS = "/app/news/service.do";
    public static final String NEWS_ACTIVITY = "/app/newsActivity/service.do";
    public static final String GROUP = "/app/group/service.do";
    public static final String AD = "/app/ad/service.do";
    public static final String STATIS = "/app/statis/service.do";
    public static final String COMPANY = "/app/company/service.do";
    public static final String CALL = "/app/call/service.do";
    public static final String NOTICE_VIEW = "/app/noticeView/service.do";
    public static final String FAVORITE = "/app/favorites/service.do";
    public static final String CONTACTS = "/app/userRelation/service.do";
    public static final String STATISTIC = "/app/userBehaviorData/service.do";
    public static final String PARTY = "/app/party/service.do";
    public static final String ORDER = "/app/order/service.do";
    public static final String SHOP = "/app/shop/service.do";
    public static final String MAGAZINE = "/app/magazine/service.do";
    public static final String FEEDBACK = "/app/feedback/service.do";
    public static final String REPORT = "/app/report/service.do";
    public static final String TV = "/tv/service.do";
    public static final String CHAT_LOGIN = "/chat/login.do";

    // Reply codes the app checks (YQNetWork): 0 success, 8 token expired, 9 logged in elsewhere, others show message.
    public static final int OK = 0;
    public static final int FAIL = 5;
    public static final int TOKEN_EXPIRED = 8;
    public static final int LOGIN_BY_OTHER = 9;

    /** One command: returns the reply's resultMap (null for none) or throws refuse(...). */
    public interface Command {
        JsonObject run(Call c);
    }

    /** A refusal: the reply carries this code and message. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static Refused refuse(String message) {
        return new Refused(FAIL, message);
    }

    /** One request as a command sees it. */
    public static class Call {
        public final BackendServer server;
        public final Store store;
        public final JsonObject req;
        public final String msgId;
        /** 0 on the common server, the company's id on a company server (/c/{id}/...). */
        public final long companyId;
        final String token;
        JsonObject user;

        Call(BackendServer server, JsonObject req, String msgId, long companyId, String token) {
            this.server = server;
            this.store = server.store;
            this.req = req;
            this.msgId = msgId;
            this.companyId = companyId;
            this.token = token;
        }

        /** The request field as a string, null when absent or empty. */
        public String str(String name) {
            String s = Store.str(req, name);
            return s == null || s.isEmpty() ? null : s;
        }

        public String need(String name, String message) {
            String s = str(name);
            if (s == null) {
                throw refuse(message);
            }
            return s;
        }

        public long num(String name, long def) {
            String s = str(name);
            return s == null ? def : Long.parseLong(s.trim());
        }

        /** The caller (the token's user); only for commands registered with onUser. */
        public JsonObject user() {
            return user;
        }

        public long userId() {
            return user.get("id").getAsLong();
        }

        /** This server's base URL, e.g. http://127.0.0.1:8099 */
        public String url() {
            return server.url();
        }

        /** An absolute URL for a path this server serves (kept as is when already absolute). */
        public String abs(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? path : url() + "/" + path;
        }
    }

    private static final Pattern COMPANY_PREFIX = Pattern.compile("/c/(\\d+)(/.*)");

    private final int wantedPort;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private HttpServer http;
    /** The areas whose seed files (/backend/{area}.json) are merged into seed.json. */
    private final List<String> areas = new ArrayList<>();
    Store store;

    public BackendServer(int port) {
        this.wantedPort = port;
        AccountCommands.register(this);
        CompanyCommands.register(this);
        NewsCommands.register(this);
        MagazineCommands.register(this);
        NewsSearchCommands.register(this);
        FavoriteCommands.register(this);
        ContactsCommands.register(this);
        WorkPhoneCommands.register(this);
        MeCommands.register(this);
        ChatMoreCommands.register(this);
        ChatCommands.register(this);
        CommentCommands.register(this);
        EventCommands.register(this);
        TipoffCommands.register(this); PartyCommands.register(this); ShopCommands.register(this); LotteryCommands.register(this); OrderCommands.register(this);
        EmotionCommands.register(this); CircleMemberCommands.register(this);
        LocationCommands.register(this);
        store = Store.seeded(areas);
    }

    /** An area's commands call this to have /backend/{area}.json in the state (now and after each reset). */
    public void seed(String area) {
        areas.add(area);
    }

    /** A command that needs no login. */
    public void on(String path, String msgId, Command command) {
        commands.put(path + "#" + msgId, command);
        needsToken.put(path + "#" + msgId, false);
    }

    /** A command the app sends with its YQ-Token: unknown token gives code 8, a token ended by a login elsewhere 9. */
    public void onUser(String path, String msgId, Command command) {
        commands.put(path + "#" + msgId, command);
        needsToken.put(path + "#" + msgId, true);
    }

    public synchronized BackendServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                serve(x);
            }
        });
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Back to the seed: forgets users, tokens, codes and files made since. */
    public void reset() {
        Store fresh = Store.seeded(areas);
        synchronized (this) {
            store = fresh;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** The SMS code last "sent" to this mobile by APP003 (what the user would read on the phone), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (this) {
            return store.smsCodes.get(mobile);
        }
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = readAll(x.getRequestBody());
            if (path.endsWith(".do")) {
                Map<String, String> params = form(x.getRequestURI().getRawQuery());
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                JsonObject reply;
                synchronized (this) {
                    reply = command(path, params.get("text"), x.getRequestHeaders().getFirst("YQ-Token"));
                }
                send(x, reply == null ? 404 : 200, "application/json;charset=utf-8",
                        (reply == null ? obj("code", 404, "message", "no command for " + params.get("text") + " at " + path) : reply)
                                .toString().getBytes(StandardCharsets.UTF_8));
            } else if (commands.containsKey(path + "#GET")) { // a map web service (LocationCommands): query in, its JSON out
                JsonObject req = new JsonObject();
                for (Map.Entry<String, String> e : form(x.getRequestURI().getRawQuery()).entrySet()) {
                    req.addProperty(e.getKey(), e.getValue());
                }
                JsonObject reply;
                synchronized (this) {
                    reply = commands.get(path + "#GET").run(new Call(this, req, "GET", 0, null));
                }
                send(x, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    Oss.serve(store, x, path.substring(1), body);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(x, 500, "text/plain;charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    /** Runs one command; null when there is none for this path and msgId. */
    JsonObject command(String path, String text, String token) {
        long companyId = 0;
        Matcher m = COMPANY_PREFIX.matcher(path);
        if (m.matches()) {
            companyId = Long.parseLong(m.group(1));
            path = m.group(2);
        }
        JsonObject req = text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String msgId = Store.str(req, "msgId");
        String key = path + "#" + msgId;
        Command command = commands.get(key);
        if (command == null) {
            System.err.println("backend stand-in: no command " + msgId + " at " + path);
            return null;
        }
        Call call = new Call(this, req, msgId, companyId, token);
        try {
            if (needsToken.get(key)) {
                call.user = store.userForToken(token);
            }
            JsonObject resultMap = command.run(call);
            return obj("code", OK, "message", "成功", "resultMap", resultMap == null ? new JsonObject() : resultMap);
        } catch (Refused r) {
            return obj("code", r.code, "message", r.getMessage());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            x.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream out = x.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** A JSON object from name, value pairs (values: JsonElement, String, Number, Boolean, Collection, null). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) {
                a.add(json(e));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Starts the stand-in alone: java -cp ... backend.BackendServer [port] (default 8099). */
    public static void main(String[] args) {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099).start();
        System.out.println(server.url());
    }
}
