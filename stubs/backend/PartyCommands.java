// Stands in for the app's backend: the party organisation of a company (/app/party/service.do). Lists
// "partyOrgs" {id, companyId, parentId ("" for the company's top organisation), name, committee} and
// "partyBranches" {id, partyId, name, committee} make the tree; "partyMembers" {userId, state 1 full / 2
// probationary, partyId, branchId, joindate, ispay, position} hold who is in it. A committee is
// {secretary, deputy, inspection, commissioner, secret, youth, publicity}: names joined with "、".
package backend;

import com.belvitec.fiberhome.util.AESOperator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.PARTY;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.str;

class PartyCommands {

    static void register(BackendServer s) {
        s.seed("party");

        // The caller's standing: a member's organisation, branch, join date, fee and post; anyone else is 3 (群众)
        // shown with the department they work in.
        s.on(PARTY, "APP170", c -> {
            JsonObject user = c.store.byId("users", c.num("userId", 0));
            if (user == null) {
                throw refuse("用户不存在");
            }
            JsonObject m = c.store.find("partyMembers", "userId", user.get("id"));
            if (m == null) {
                JsonObject dept = c.store.byId("departments", Store.num(user, "departmentId"));
                return obj("obj", obj("userid", user.get("id"), "name", str(user, "name"), "state", 3,
                        "orgname", dept == null ? null : str(dept, "name"), "ispay", false));
            }
            JsonObject party = c.store.find("partyOrgs", "id", str(m, "partyId"));
            JsonObject branch = c.store.find("partyBranches", "id", str(m, "branchId"));
            return obj("obj", obj("userid", user.get("id"), "name", str(user, "name"), "state", m.get("state"),
                    "partyid", str(m, "partyId"), "partyname", str(party, "name"), "branchid", str(m, "branchId"),
                    "branchname", str(branch, "name"), "joindate", str(m, "joindate"), "ispay", m.get("ispay"),
                    "position", str(m, "position")));
        });

        // The top organisation (first, its name plain) and what is under it.
        s.on(PARTY, "APP171", c -> {
            JsonObject top = null;
            for (JsonObject o : c.store.where("partyOrgs", "companyId", c.companyId)) {
                if ("".equals(str(o, "parentId"))) {
                    top = o;
                }
            }
            if (top == null) {
                throw refuse("暂无党组织信息");
            }
            List<JsonObject> list = children(c.store, str(top, "id"));
            list.add(0, obj("name", str(top, "name"), "partyid", str(top, "id"), "hasbranch", !list.isEmpty()));
            return obj("obj", list);
        });

        s.on(PARTY, "APP172", c -> obj("obj", children(c.store, org(c).get("id").getAsString())));

        s.on(PARTY, "APP173", c -> org(c).getAsJsonObject("committee"));

        s.on(PARTY, "APP174", c -> {
            JsonObject branch = c.store.find("partyBranches", "id", c.need("branchId", "支部不存在"));
            if (branch == null) {
                throw refuse("支部不存在");
            }
            return branch.getAsJsonObject("committee");
        });
    }

    private static JsonObject org(BackendServer.Call c) {
        JsonObject o = c.store.find("partyOrgs", "id", c.need("partyId", "党组织不存在"));
        if (o == null) {
            throw refuse("党组织不存在");
        }
        return o;
    }

    /** The organisations and branches right under one organisation, names encrypted as the app reads them. */
    private static List<JsonObject> children(Store store, String partyId) {
        AESOperator aes = AESOperator.getInstance();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.where("partyOrgs", "parentId", partyId)) {
            boolean has = !store.where("partyOrgs", "parentId", str(o, "id")).isEmpty()
                    || !store.where("partyBranches", "partyId", str(o, "id")).isEmpty();
            list.add(obj("name", aes.encrypt(str(o, "name")), "partyid", str(o, "id"), "hasbranch", has));
        }
        for (JsonObject b : store.where("partyBranches", "partyId", partyId)) {
            list.add(obj("name", aes.encrypt(str(b, "name")), "partyid", partyId, "branchid", str(b, "id"), "hasbranch", false));
        }
        return list;
    }
}
