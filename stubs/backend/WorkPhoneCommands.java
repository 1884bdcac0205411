// Stands in for the app's backend: the work-phone (free call-back) commands (WorkPhoneListActivity):
// calls placed (the "calls" records of contacts.json: userId, to, calledId, calledName, callSid, date, duration,
// status), the recent-calls list per number, a number's call details, cancelling, and the monthly free minutes
// (users' lefttime, in seconds; APP161 is in AccountCommands). The server would ring both phones; here a call
// stays "calling" until it is cancelled.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.BackendServer.CALL;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class WorkPhoneCommands {

    static void register(BackendServer s) {
        // Recent calls, one row per number called, newest first; condition filters by name or number.
        s.onUser(CALL, "APP164", c -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            String condition = c.str("condition");
            for (JsonObject call : calls(c)) {
                String to = str(call, "to");
                if (condition != null && !to.contains(condition) && !String.valueOf(str(call, "calledName")).contains(condition)) {
                    continue;
                }
                JsonObject row = rows.get(to);
                if (row == null) {
                    JsonObject callee = c.store.find("users", "mobile", to);
                    row = obj("name", str(call, "calledName") != null ? str(call, "calledName") : to, "mobile", to,
                            "txpic", callee == null ? "" : str(callee, "txpic"), "contacterid", str(call, "calledId"),
                            "datecreated", str(call, "date"), "num", 0, "missednum", 0);
                    rows.put(to, row);
                }
                row.addProperty("num", num(row, "num") + 1);
                if ("missed".equals(str(call, "status"))) {
                    row.addProperty("missednum", num(row, "missednum") + 1);
                }
            }
            return obj("objList", new ArrayList<>(rows.values()));
        });

        // Deletes the calls to one number from my list.
        s.onUser(CALL, "APP167", c -> {
            String number = c.need("contacterNo", "号码为空");
            for (JsonObject call : calls(c)) {
                if (number.equals(str(call, "to"))) {
                    c.store.array("calls").remove(call);
                }
            }
            return null;
        });

        // The calls to one number, newest first.
        s.onUser(CALL, "APP165", c -> {
            String number = c.need("contacterNo", "号码为空");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject call : calls(c)) {
                if (number.equals(str(call, "to"))) {
                    long d = num(call, "duration");
                    String status = str(call, "status");
                    list.add(obj("datestr", str(call, "date").substring(0, 10), "timestr", str(call, "date").substring(11, 16),
                            "type", "呼出", "duration", d, "callsid", str(call, "callSid"),
                            "statusdes", "cancelled".equals(status) ? "已取消" : "calling".equals(status) ? "呼叫中"
                                    : "missed".equals(status) ? "未接通" : (d / 60 > 0 ? d / 60 + "分" : "") + d % 60 + "秒"));
                }
            }
            return obj("objList", list);
        });

        // Places a call-back from my mobile to a number (or a user's); refused when this month's time is used up.
        s.onUser(CALL, "APP160", c -> {
            long left = num(c.user(), "lefttime");
            if (left <= 0) {
                throw refuse("本月免费通话时长已用完");
            }
            String to = c.str("to");
            JsonObject callee = c.str("calledId") == null ? null : c.store.byId("users", c.num("calledId", 0));
            if (to == null && callee != null) {
                to = str(callee, "mobile");
            }
            if (to == null) {
                throw refuse("被叫号码为空");
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            c.store.add("calls", obj("userId", c.userId(), "from", c.str("from"), "to", to, "calledId", c.str("calledId"),
                    "calledName", c.str("calledName"), "callSid", sid, "date", AccountCommands.now(), "duration", 0,
                    "status", "calling"));
            return obj("callSid", sid, "maxCallTime", String.valueOf(left));
        });

        // Cancels a call still ringing.
        s.onUser(CALL, "APP168", c -> {
            JsonObject call = c.store.find("calls", "callSid", c.need("callSid", "callSid为空"));
            if (call == null || num(call, "userId") != c.userId()) {
                throw refuse("呼叫不存在");
            }
            call.addProperty("status", "cancelled");
            return null;
        });

        // The monthly free minutes and the numbers the call-backs come from.
        s.onUser(CALL, "APP169", c -> obj("freeTime", c.store.data.get("freeMinutes").getAsLong(),
                "fixedNum", c.store.data.get("callbackNumbers").getAsString()));
    }

    /** My calls, newest first. */
    static List<JsonObject> calls(BackendServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject call : c.store.where("calls", "userId", c.userId())) {
            list.add(0, call);
        }
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return list;
    }
}
