// Stands in for the app's backend: switching and unbinding the user's company (company verification and the settings):
// APP136 the companies the user may log in to, APP137 the switch, RELEASE_COMPANY the unbinding.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static backend.BackendServer.COMPANY;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class CompanyCommands {

    static void register(BackendServer s) {
        // Staff companies (bound, usertype 1), family companies (bound as usertype 2, or the current company of a
        // family member) and the companies whose staff list has the user's number but that are not bound yet.
        s.onUser(COMPANY, "APP136", c -> {
            List<JsonObject> mine = new ArrayList<>();
            List<JsonObject> family = new ArrayList<>();
            List<JsonObject> phone = new ArrayList<>();
            for (JsonObject company : c.store.list("companies")) {
                long type = AccountCommands.usertype(c.user(), company);
                JsonObject staff = AccountCommands.staff(company, str(c.user(), "mobile"), null);
                JsonObject item = obj("id", company.get("id"), "name", str(company, "name"),
                        "email", staff == null ? null : str(staff, "email"));
                if (type == 1) {
                    mine.add(item);
                } else if (type == 2 || familyOf(c, company)) {
                    family.add(item);
                } else if (staff != null) {
                    phone.add(item);
                }
            }
            return obj("myCompanyList", mine, "familyCompanyList", family, "phoneCompanyList", phone);
        });

        // Switch: -1 is the visitor login (no company); otherwise a company APP136 offers, as staff or family.
        s.onUser(COMPANY, "APP137", c -> {
            JsonObject u = c.user();
            long id = c.num("companyId", 0);
            if (id == -1) {
                u.addProperty("companyId", 0);
                return null;
            }
            JsonObject company = c.store.byId("companies", id);
            if (company == null) {
                throw refuse("企业不存在");
            }
            JsonObject staff = AccountCommands.staff(company, str(u, "mobile"), null);
            long type = AccountCommands.usertype(u, company);
            if (type == 0 && staff != null) {
                AccountCommands.bind(u, company, staff);
            } else if (type == 0 && familyOf(c, company) && c.num("userType", 0) == 2) {
                u.getAsJsonArray("companies").add(obj("id", company.get("id"), "usertype", 2));
            } else if (type == 0) {
                throw refuse("您不属于该企业");
            }
            u.add("companyId", company.get("id"));
            return null;
        });

        // Unbind a staff company; the user drops to no company when it was the current one.
        s.onUser(COMPANY, "RELEASE_COMPANY", c -> {
            JsonObject u = c.user();
            long id = c.num("companyId", 0);
            for (Iterator<JsonElement> it = u.getAsJsonArray("companies").iterator(); it.hasNext(); ) {
                if (num(it.next().getAsJsonObject(), "id") == id) {
                    it.remove();
                    if (num(u, "companyId") == id) {
                        u.addProperty("companyId", 0);
                    }
                    return null;
                }
            }
            throw refuse("未绑定该企业");
        });
    }

    /** Whether one of the user's family members (relations of kind 家人, added) works for this company. */
    static boolean familyOf(BackendServer.Call c, JsonObject company) {
        for (JsonObject r : c.store.where("relations", "userId", c.userId())) {
            JsonObject other = c.store.byId("users", num(r, "otherId"));
            if (other != null && "家人".equals(str(r, "kind")) && num(r, "state") == 0
                    && AccountCommands.usertype(other, company) == 1) {
                return true;
            }
        }
        return false;
    }
}
