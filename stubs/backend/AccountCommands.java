// Stands in for the app's backend: start-up and account commands (splash, phone entry, register, logins, settings) and the
// other calls the start-up path makes (version check, web-chat state, work-phone minutes, offline messages).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static backend.BackendServer.AD;
import static backend.BackendServer.APP;
import static backend.BackendServer.CALL;
import static backend.BackendServer.CHAT_LOGIN;
import static backend.BackendServer.COMPANY;
import static backend.BackendServer.GROUP;
import static backend.BackendServer.NOTICE_VIEW;
import static backend.BackendServer.STATISTIC;
import static backend.BackendServer.USER;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class AccountCommands {

    static void register(BackendServer s) {
        // splash advert: the adverts of the server asked (the common one, or a company's).
        s.on(AD, "APP108", c -> {
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : c.store.where("adverts", "companyId", c.companyId)) {
                ads.add(obj("image", str(ad, "image"), "website", c.abs(str(ad, "website")),
                        "showtime", num(ad, "showtime"), "isskip", Store.bool(ad, "isskip")));
            }
            return obj("ads", ads);
        });

        // phone entry: 1 new number, 2 registered.
        s.on(USER, "APP127", c -> obj("status", user(c, c.need("mobile", "请输入手机号")) == null ? 1 : 2));

        // SMS code: type 1 registration and 3 new login phone (number must be new), 2 login / forgotten password
        // (number must be known), 4 resend with oldType.
        s.on(APP, "APP003", c -> {
            String mobile = c.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) {
                throw refuse("请输入正确的手机号");
            }
            String type = "4".equals(c.str("type")) ? c.str("oldType") : c.str("type");
            boolean known = user(c, mobile) != null;
            if (("1".equals(type) || "3".equals(type)) && known) {
                throw refuse("该手机号已注册");
            }
            if ("2".equals(type) && !known) {
                throw refuse("该手机号未注册");
            }
            c.store.sendSmsCode(mobile);
            return null;
        });

        s.on(APP, "APP004", c -> {
            c.store.checkSmsCode(c.need("mobile", "请输入手机号"), c.str("captcha"), false);
            return null;
        });

        // registration: creates the user; replies the companies whose staff list holds this number.
        s.on(USER, "APP123", c -> {
            String mobile = c.need("mobile", "请输入手机号");
            c.store.checkSmsCode(mobile, c.str("captcha"), false);
            if (user(c, mobile) != null) {
                throw refuse("该手机号已注册");
            }
            JsonObject u = c.store.add("users", obj("mobile", mobile, "password", c.need("password", "请输入密码"),
                    "nick", mobile, "txpic", "", "companyId", 0, "companies", new JsonArray(), "adminId", 1, "maxlimit", 20,
                    "isenabled", true, "registerdate", now()));
            for (JsonObject circle : c.store.list("circles")) { // everyone has the reminder and helper circles
                if (num(circle, "type") == 6 || num(circle, "type") == 7) {
                    circle.getAsJsonArray("members").add(obj("userId", u.get("id"), "joindate", now(), "istop", false));
                }
            }
            c.store.checkSmsCode(mobile, c.str("captcha"), true);
            List<JsonObject> companies = new ArrayList<>();
            for (JsonObject company : c.store.list("companies")) {
                JsonObject staff = staff(company, mobile, null);
                if (staff != null) {
                    companies.add(obj("id", company.get("id"), "name", str(company, "name"), "usertype", 1, "email", str(staff, "email")));
                }
            }
            return obj("companyList", companies);
        });

        // new login phone: the code sent to the new number, which must still be free.
        s.onUser(USER, "APP159", c -> {
            String mobile = c.need("newMobile", "请输入手机号");
            c.store.checkSmsCode(mobile, c.str("captcha"), false);
            if (user(c, mobile) != null) {
                throw refuse("该手机号已注册");
            }
            c.store.checkSmsCode(mobile, c.str("captcha"), true);
            c.user().addProperty("mobile", mobile);
            return null;
        });

        // change password: the old one (MD5.md5crypt) must match.
        s.onUser(USER, "APP143", c -> {
            if (!str(c.user(), "password").equals(c.str("oldPassword"))) {
                throw refuse("原密码错误");
            }
            c.user().addProperty("password", c.need("password", "请输入密码"));
            return null;
        });

        // Company mailbox check (RegisterActivity, as the address is typed): which company's staff list has it.
        s.on(APP, "APP001", c -> {
            for (JsonObject company : c.store.list("companies")) {
                if (staff(company, null, c.need("mail", "邮箱不能为空")) != null) {
                    return null;
                }
            }
            throw refuse("该邮箱不是企业邮箱");
        });

        // Company mailbox and its password (Base64), before registering by e-mail or, for staff, changing the login phone.
        s.on(APP, "APP002", c -> {
            mailCompany(c);
            return null;
        });

        // password login (password = MD5.md5crypt of what the user typed).
        s.on(USER, "APP129", c -> {
            JsonObject u = user(c, c.need("mobile", "请输入手机号"));
            if (u == null) {
                throw refuse("该手机号未注册");
            }
            if (!str(u, "password").equals(c.str("password"))) {
                throw refuse("密码错误");
            }
            return login(c, u);
        });

        // SMS-code login.
        s.on(USER, "APP142", c -> {
            String mobile = c.need("mobile", "请输入手机号");
            c.store.checkSmsCode(mobile, c.str("captcha"), false);
            JsonObject u = user(c, mobile);
            if (u == null) {
                throw refuse("该手机号未注册");
            }
            c.store.checkSmsCode(mobile, c.str("captcha"), true);
            return login(c, u);
        });

        // company e-mail login (mailPassword = Base64 of the mailbox password); mobile + password also works.
        s.on(USER, "APP006", c -> {
            if (c.str("mail") == null) {
                JsonObject u = user(c, c.need("mobile", "请输入手机号"));
                if (u == null || !str(u, "password").equals(c.str("password"))) {
                    throw refuse("账号或密码错误");
                }
                return login(c, u);
            }
            JsonObject company = mailCompany(c);
            JsonObject staff = staff(company, null, c.str("mail"));
            JsonObject u = user(c, str(staff, "mobile"));
            if (u == null) {
                u = c.store.find("users", "email", str(staff, "email"));
            }
            if (u == null) {
                throw refuse("该邮箱尚未绑定悠趣账号");
            }
            bind(u, company, staff);
            return login(c, u);
        });

        // company e-mail check: which company this mailbox belongs to.
        s.on(USER, "APP128", c -> obj("companyId", String.valueOf(mailCompany(c).get("id"))));

        // company verification: binds the user of this mobile to the company whose staff list has the mobile or e-mail.
        s.on(COMPANY, "APP117", c -> {
            JsonObject company = c.store.byId("companies", c.num("companyId", 0));
            if (company == null) {
                throw refuse("企业不存在");
            }
            String mobile = c.need("mobile", "请输入手机号");
            JsonObject staff = staff(company, mobile, c.str("email"));
            if (staff == null) {
                throw refuse("企业信息验证失败");
            }
            JsonObject u = user(c, mobile);
            if (u == null) {
                throw refuse("该手机号未注册");
            }
            bind(u, company, staff);
            return null;
        });

        // forgotten password.
        s.on(APP, "APP005", c -> {
            String mobile = c.need("mobile", "请输入手机号");
            c.store.checkSmsCode(mobile, c.str("captcha"), false);
            JsonObject u = user(c, mobile);
            if (u == null) {
                throw refuse("该手机号未注册");
            }
            u.addProperty("password", c.need("password", "请输入密码"));
            c.store.checkSmsCode(mobile, c.str("captcha"), true);
            return null;
        });

        // My circles: objList, plus the reminder (type 6) and helper (type 7) circles apart.
        s.onUser(GROUP, "APP078", c -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject remind = null;
            JsonObject helper = null;
            long companyId = num(c.user(), "companyId");
            for (JsonObject circle : c.store.list("circles")) {
                JsonObject member = member(circle, c.userId());
                long circleCompany = num(circle, "companyId");
                if (member == null || (circleCompany != 0 && circleCompany != companyId)) {
                    continue;
                }
                JsonObject info = groupInfo(c.store, circle, member);
                if (num(circle, "type") == 6) {
                    remind = info;
                } else if (num(circle, "type") == 7) {
                    helper = info;
                } else {
                    list.add(info);
                }
            }
            return obj("objList", list, "remindGroup", remind, "fileHelperGroup", helper);
        });

        // logout: the token ends (a later call with it gets code 8).
        s.onUser(APP, "APP103", c -> {
            c.store.tokens.remove(c.token);
            c.store.tokenDevices.remove(c.token);
            return null;
        });

        // usage statistics: each upload is kept as sent (one record per type and upload).
        s.onUser(STATISTIC, "USER_BEHAVIOR_COLLECTION", c -> {
            for (JsonElement e : c.req.getAsJsonArray("data")) {
                JsonObject stat = e.getAsJsonObject();
                c.store.add("behaviorData", obj("userId", c.userId(), "type", stat.get("type"),
                        "dataList", stat.get("dataList"), "date", now()));
            }
            return null;
        });

        // Baidu push channel of the user (pushType 3).
        s.onUser(USER, "SET_USER_CHANNELID", c -> {
            c.user().addProperty("channelId", c.need("channelId", "channelId为空"));
            return null;
        });

        // Getui client id of the user (PushHelper.updateCid at each start with a saved login).
        s.onUser(USER, "SET_USER_CID", c -> {
            c.user().addProperty("registrationId", c.need("registrationId", "registrationId为空"));
            return null;
        });

        // Getui state of a client id (ChatActivity's diagnostics): Online while a logged-in user holds it.
        s.onUser(APP, "APP105", c -> {
            String cid = c.need("registrationId", "registrationId为空");
            boolean online = false;
            for (JsonObject u : c.store.where("users", "registrationId", cid)) {
                online |= c.store.tokens.containsValue(num(u, "id"));
            }
            return obj("status", online ? "Online" : "Offline");
        });

        // A pushed notice (NoticeUtil): the server's time, to show it only before its endDate; then the user viewed it.
        s.on(NOTICE_VIEW, "APP114", c -> obj("sysDateTime", now()));
        s.onUser(NOTICE_VIEW, "APP113", c -> {
            c.store.add("noticeViews", obj("userId", c.userId(), "noticeId", c.need("noticeId", "通告为空"), "date", now()));
            return null;
        });

        // version check: code 0 (with versionInfo) only when a newer version than lastCode exists.
        s.on(APP, "APP014", c -> {
            JsonObject newest = null;
            for (JsonObject v : c.store.list("versions")) {
                if (newest == null || num(v, "lastcode") > num(newest, "lastcode")) {
                    newest = v;
                }
            }
            if (newest == null || num(newest, "lastcode") <= c.num("lastCode", 0)) {
                throw refuse("当前已是最新版本");
            }
            JsonObject info = newest.deepCopy();
            byte[] apk = c.store.file(str(newest, "downloadaddr"));
            if (apk != null) {
                info.addProperty("md5", new BigInteger(1, Oss.md5(apk)).toString(16));
                info.addProperty("length", String.format("%.2f", apk.length / 1048576.0));
            }
            info.addProperty("downloadaddr", c.abs(str(newest, "downloadaddr")));
            return obj("versionInfo", info);
        });

        // Web chat: is this user logged in on the web (statu 1)?
        s.on(CHAT_LOGIN, "CAHT002", c -> {
            JsonObject u = c.store.byId("users", c.num("id", 0));
            if (u == null) {
                throw refuse("用户不存在");
            }
            return obj("statu", Store.bool(u, "webLogin") ? 1 : 0);
        });

        // Work-phone minutes left (seconds).
        s.onUser(CALL, "APP161", c -> obj("record", obj("id", c.user().get("id"), "userid", c.user().get("id"),
                "name", str(c.user(), "name"), "mobile", str(c.user(), "mobile"), "lefttime", num(c.user(), "lefttime"))));

        // Offline messages waiting on this server; handed over once.
        s.onUser(GROUP, "GET_OFFLINEMSG", c -> {
            JsonArray waiting = c.store.offline(c.userId(), c.companyId);
            JsonArray out = waiting.deepCopy();
            while (waiting.size() > 0) {
                waiting.remove(0);
            }
            return obj("objList", out, "finished", true);
        });
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject user(BackendServer.Call c, String mobile) {
        return mobile == null ? null : c.store.find("users", "mobile", mobile);
    }

    /** The staff entry of a company for this mobile or e-mail (either may be null). */
    static JsonObject staff(JsonObject company, String mobile, String email) {
        for (JsonElement e : company.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if ((mobile != null && mobile.equals(str(m, "mobile"))) || (email != null && email.equalsIgnoreCase(str(m, "email")))) {
                return m;
            }
        }
        return null;
    }

    /** The company whose mailbox is mail with password Base64(mailPassword); refused otherwise. */
    static JsonObject mailCompany(BackendServer.Call c) {
        String mail = c.need("mail", "请输入邮箱");
        String password = new String(Base64.getDecoder().decode(c.need("mailPassword", "请输入邮箱密码")), StandardCharsets.UTF_8);
        for (JsonObject company : c.store.list("companies")) {
            JsonObject staff = staff(company, null, mail);
            if (staff != null && password.equals(str(staff, "mailPassword"))) {
                return company;
            }
        }
        throw refuse("邮箱或密码错误");
    }

    /** Makes the company the user's current one, as staff. */
    static void bind(JsonObject u, JsonObject company, JsonObject staff) {
        if (usertype(u, company) == 0) {
            u.getAsJsonArray("companies").add(obj("id", company.get("id"), "usertype", 1));
        }
        u.add("companyId", company.get("id"));
        u.addProperty("email", str(staff, "email"));
        if (staff.has("departmentId")) {
            u.add("departmentId", staff.get("departmentId"));
        }
        if (!u.has("name") && staff.has("name")) {
            u.add("name", staff.get("name"));
        }
    }

    /** The login reply (ResponseCommon.resultMap) with a new token; companyInfo points back at this server. */
    static JsonObject login(BackendServer.Call c, JsonObject u) {
        String token = c.store.login(u, c.str("device") + "/" + c.str("registrationId"));
        if (c.str("registrationId") != null) {
            u.addProperty("registrationId", c.str("registrationId"));
        }
        JsonObject company = c.store.byId("companies", num(u, "companyId"));
        JsonObject info = u.deepCopy();
        info.remove("companies");
        info.remove("companyId");
        info.remove("departmentId");
        info.addProperty("usertoken", token);
        info.addProperty("isfiberhome", company != null && usertype(u, company) == 1);
        info.addProperty("company", company == null ? null : str(company, "name"));
        info.addProperty("department", department(c.store, num(u, "departmentId")));
        JsonObject companyInfo = company == null ? null : obj("id", company.get("id"), "name", str(company, "name"),
                "ipaddr", c.url() + "/c/" + str(company, "id"), "ossaddr", c.url(),
                "ossimageserviceaddr", c.url() + "/" + str(company, "bucketname"), "bucketname", str(company, "bucketname"));
        return obj("userInfo", info, "adminId", u.has("adminId") ? num(u, "adminId") : 1,
                "mapAddress", company != null && company.has("mapAddress") ? company.get("mapAddress") : new JsonArray(),
                "pushType", u.has("pushType") ? num(u, "pushType") : c.num("pushType", 0), "companyInfo", companyInfo);
    }

    static long usertype(JsonObject u, JsonObject company) {
        for (JsonElement e : u.getAsJsonArray("companies")) {
            if (num(e.getAsJsonObject(), "id") == num(company, "id")) {
                return num(e.getAsJsonObject(), "usertype");
            }
        }
        return 0;
    }

    /** "Company-Department-Team": the department with its parents, as UserInfo.department expects. */
    static String department(Store store, long id) {
        JsonObject d = store.byId("departments", id);
        if (d == null) {
            return null;
        }
        String parent = department(store, num(d, "parentId"));
        return parent == null ? str(d, "name") : parent + "-" + str(d, "name");
    }

    static JsonObject member(JsonObject circle, long userId) {
        for (JsonElement e : circle.getAsJsonArray("members")) {
            if (num(e.getAsJsonObject(), "userId") == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Response078.GroupInfo of a circle, as the member sees it. */
    static JsonObject groupInfo(Store store, JsonObject circle, JsonObject member) {
        List<String> pics = new ArrayList<>();
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : circle.getAsJsonArray("members")) {
            JsonObject u = store.byId("users", num(e.getAsJsonObject(), "userId"));
            if (u == null) {
                continue;
            }
            if (pics.size() < 9) { // one picture a member ("" for none): the app joins them into the circle's head
                pics.add(str(u, "txpic") == null ? "" : str(u, "txpic"));
            }
            users.add(obj("id", u.get("id"), "userId", u.get("id"), "name", str(u, "name"), "nickName", str(u, "nick"),
                    "mobile", str(u, "mobile")));
        }
        return obj("id", circle.get("id"), "name", str(circle, "name"), "type", num(circle, "type"),
                "groupcount", users.size(), "istop", Store.bool(member, "istop"), "joindate", str(member, "joindate"),
                "isDelete", false, "isLuckyDraw", Store.bool(circle, "isLuckyDraw"), "txpic", pics, "userList", users);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
