// Stands in for the app's backend: content reports (tip-offs) on /app/report/service.do. REPORT_TYPE lists the
// reasons (list "reportReasons" {name}); REPORT_ADD stores a report (list "reports" {userId, targetId, reason,
// source, type, describe, createdate}), one a user per target.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.REPORT;
import static backend.BackendServer.obj;
import static backend.Store.str;

class TipoffCommands {

    static void register(BackendServer s) {
        s.seed("tipoff");

        s.on(REPORT, "REPORT_TYPE", c -> {
            List<JsonObject> reasons = new ArrayList<>();
            for (JsonObject r : c.store.list("reportReasons")) {
                reasons.add(obj("name", str(r, "name")));
            }
            return obj("reasonList", reasons);
        });

        // The app reads a reply with a resultMap as "already reported" and one without as a new report.
        s.onUser(REPORT, "REPORT_ADD", c -> {
            String target = c.need("targetId", "举报对象为空");
            String reason = c.need("reason", "请选择举报原因");
            for (JsonObject r : c.store.where("reports", "targetId", target)) {
                if (Store.num(r, "userId") == c.userId() && str(r, "type").equals(c.str("type"))) {
                    return obj("reportId", r.get("id"));
                }
            }
            c.store.add("reports", obj("userId", c.userId(), "targetId", target, "reason", reason,
                    "source", c.num("source", 1), "type", c.num("type", 1), "describe", c.str("describe"),
                    "createdate", AccountCommands.now()));
            throw new BackendServer.Refused(BackendServer.OK, "举报成功");
        });
    }
}
