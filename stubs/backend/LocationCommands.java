// Stands in for the map web services the app calls (chat check-in and location messages), which GeocodeHelper and the
// static map images reach here when yq.server is set: Baidu's reverse geocoder (GET /geocoder/v2/) and AMap's
// (GET /v3/geocode/regeo). Places come from /backend/location.json (one list, served as both maps' coordinates):
// the pois are the places within 1 km of the point, nearest first; the address is the nearest place's.
// The static map images (/staticimage/v2, /v3/staticmap) are plain images from the same seed.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.obj;
import static backend.Store.str;

class LocationCommands {

    static void register(BackendServer s) {
        s.seed("location");
        s.on("/geocoder/v2/", "GET", c -> {
            String[] p = c.str("location").split(",");
            List<JsonObject> near = near(c.store, Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            List<JsonObject> pois = new ArrayList<>();
            for (JsonObject place : near) {
                if (place.get("distance").getAsDouble() <= 1000) {
                    pois.add(obj("name", str(place, "name"), "addr", str(place, "address"), "distance", place.get("distance"),
                            "point", obj("x", place.get("lon"), "y", place.get("lat"))));
                }
            }
            JsonObject nearest = near.get(0);
            return obj("status", 0, "result", obj("location", obj("lng", Double.parseDouble(p[1]), "lat", Double.parseDouble(p[0])), "formatted_address", str(nearest, "address"),
                    "addressComponent", obj("country", "中国", "province", str(nearest, "province"), "city", str(nearest, "city")), "pois", pois));
        });
        s.on("/v3/geocode/regeo", "GET", c -> {
            String[] p = c.str("location").split(",");
            List<JsonObject> near = near(c.store, Double.parseDouble(p[1]), Double.parseDouble(p[0]));
            List<JsonObject> pois = new ArrayList<>();
            for (JsonObject place : near) {
                if (place.get("distance").getAsDouble() <= 1000) {
                    pois.add(obj("name", str(place, "name"), "address", str(place, "address"), "distance", place.get("distance"),
                            "location", place.get("lon").getAsString() + "," + place.get("lat").getAsString()));
                }
            }
            JsonObject nearest = near.get(0);
            return obj("status", "1", "info", "OK", "regeocode", obj("formatted_address", str(nearest, "address"),
                    "addressComponent", obj("country", "中国", "province", str(nearest, "province"), "city", str(nearest, "city")), "pois", pois));
        });
    }

    /** Every seeded place with its distance in metres from the point, nearest first. */
    static List<JsonObject> near(Store store, double lat, double lon) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject place : store.list("places")) {
            JsonObject o = place.deepCopy();
            o.addProperty("distance", Math.round(distance(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble())));
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        return out;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
