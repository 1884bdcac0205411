// Stands in for the app's backend: the state of the stand-in server (BackendServer), held in memory.
// Lists of JSON records (users, companies, departments, circles, adverts, versions, ...) seeded from
// /backend/seed.json, plus what the server makes at run time: tokens, SMS codes, offline messages, files.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {
    /** The record lists by name ("users", "companies", ...). */
    final JsonObject data;
    /** Live tokens: token to user id, and the device each was issued to. */
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> tokenDevices = new HashMap<>();
    /** Tokens ended by a login of the same user on another device (code 9). */
    final Set<String> replacedTokens = new HashSet<>();
    /** The last SMS code sent to each mobile. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Messages waiting for GET_OFFLINEMSG, per "userId@companyId". */
    final Map<String, JsonArray> offline = new HashMap<>();
    /** Stored files by path ("bucket/key" for OSS objects), with their content types. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject seed) {
        data = seed;
        for (JsonObject u : list("users")) {
            if (u.has("usertoken")) {
                tokens.put(str(u, "usertoken"), u.get("id").getAsLong());
            }
        }
        for (JsonObject img : list("images")) {
            putFile(str(img, "path"), png(img.get("width").getAsInt(), img.get("height").getAsInt(), str(img, "color")), "image/png");
        }
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
                putFile(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8), null);
            }
        }
    }

    /** seed.json, with each area's /backend/{name}.json merged in (their lists appended, other keys set). */
    static Store seeded(List<String> areas) {
        JsonObject seed = read("seed");
        for (String area : areas) {
            for (Map.Entry<String, JsonElement> e : read(area).entrySet()) {
                if (e.getValue().isJsonArray() && seed.has(e.getKey())) {
                    seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else if (e.getValue().isJsonObject() && seed.has(e.getKey())) { // "files": entries added
                    for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                        seed.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue());
                    }
                } else {
                    seed.add(e.getKey(), e.getValue());
                }
            }
        }
        return new Store(seed);
    }

    private static JsonObject read(String name) {
        InputStream in = Store.class.getResourceAsStream("/backend/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("/backend/" + name + ".json is not on the classpath");
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- records

    /** The records of one list (the list itself: adding to it stores). */
    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> list(String name) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : array(name)) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** Records whose field, as a string, equals value. */
    public List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (String.valueOf(value).equals(str(o, field))) {
                found.add(o);
            }
        }
        return found;
    }

    public JsonObject find(String name, String field, Object value) {
        List<JsonObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byId(String name, long id) {
        return find(name, "id", id);
    }

    /** Adds a record; gives it the next free id when it has none. */
    public JsonObject add(String name, JsonObject o) {
        if (!o.has("id")) {
            long max = 0;
            for (JsonObject e : list(name)) {
                max = Math.max(max, e.get("id").getAsLong());
            }
            o.addProperty("id", max + 1);
        }
        array(name).add(o);
        return o;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long num(JsonObject o, String field) {
        String s = str(o, field);
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    }

    public static boolean bool(JsonObject o, String field) {
        return Boolean.parseBoolean(str(o, field));
    }

    // ---------------------------------------------------------------- sessions and codes

    /** Issues a token for a login; the user's tokens from other devices end (their next call gets code 9). */
    public synchronized String login(JsonObject user, String device) {
        long id = user.get("id").getAsLong();
        for (Iterator<Map.Entry<String, Long>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() == id && !String.valueOf(device).equals(String.valueOf(tokenDevices.get(e.getKey())))) {
                replacedTokens.add(e.getKey());
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        tokenDevices.put(token, device);
        return token;
    }

    JsonObject userForToken(String token) {
        if (token != null && replacedTokens.contains(token)) {
            throw new BackendServer.Refused(BackendServer.LOGIN_BY_OTHER, "您的账号已在其他设备登录");
        }
        Long id = token == null ? null : tokens.get(token);
        JsonObject user = id == null ? null : byId("users", id);
        if (user == null) {
            throw new BackendServer.Refused(BackendServer.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return user;
    }

    /** "Sends" a new 6-digit SMS code to a mobile. */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** Refuses unless captcha is the code last sent to mobile; consume drops it after use. */
    public synchronized void checkSmsCode(String mobile, String captcha, boolean consume) {
        if (captcha == null || !captcha.equals(smsCodes.get(mobile))) {
            throw BackendServer.refuse("验证码错误");
        }
        if (consume) {
            smsCodes.remove(mobile);
        }
    }

    /** The messages waiting for a user on one server (companyId 0 = the common server). */
    public synchronized JsonArray offline(long userId, long companyId) {
        String key = userId + "@" + companyId;
        if (!offline.containsKey(key)) {
            offline.put(key, new JsonArray());
        }
        return offline.get(key);
    }

    // ---------------------------------------------------------------- files

    public synchronized void putFile(String path, byte[] bytes, String type) {
        files.put(path, bytes);
        fileTypes.put(path, type);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** A plain one-colour PNG, for the images the seed hands out. */
    static byte[] png(int width, int height, String color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color == null ? "#cccccc" : color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
