// Stands in for the app's backend: the shake lottery (APP303 on /app/service.do). Each shake that reaches the
// server enters the caller once (list "lotteryEntries" {userId, name, dept, email, tel, txPic, createdate});
// a second entry gets code 1, which the app also takes as done. APP302 reports a share made through ShareSDK
// (list "shareReports" {userId, userName, tel, email, createdate}).
package backend;

import static backend.BackendServer.APP;
import static backend.BackendServer.obj;

class LotteryCommands {

    static void register(BackendServer s) {
        s.onUser(APP, "APP303", c -> {
            if (c.store.find("lotteryEntries", "userId", c.userId()) != null) {
                throw new BackendServer.Refused(1, "您已参与过本次抽奖");
            }
            c.store.add("lotteryEntries", obj("userId", c.userId(), "name", c.str("name"), "dept", c.str("dept"),
                    "email", c.str("email"), "tel", c.str("tel"), "txPic", c.str("txPic"), "createdate", AccountCommands.now()));
            return null;
        });

        s.onUser(APP, "APP302", c -> {
            c.store.add("shareReports", obj("userId", c.userId(), "userName", c.str("userName"), "tel", c.str("tel"),
                    "email", c.str("email"), "createdate", AccountCommands.now()));
            return null;
        });
    }
}
