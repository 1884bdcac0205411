// Stands in for the app's backend: meal ordering (the meal-order H5 pages). A meal event is an event of type 7 (EventCommands
// serves its detail, likes and comments); its ordering pages are the server's H5 under Servers.order
// (/c/{companyId}/bookDinner/html/: foodList.html, order.html, confirm.html), stored as files from order.json.
// The orders those pages take are "mealOrders" {activityId, userId, cancel}; APP216 reports them for the event.
package backend;

class OrderCommands {

    static void register(BackendServer s) {
        s.seed("order");
    }
}
