/*
 * Finds which numbered region a latitude/longitude falls in. The first getRegion call reads every
 * polygon from an asset into two parallel static lists, shared by all instances. Each call then
 * tests the point against the polygons in file order with ray casting. Loading goes through the
 * application context held by FontCalligraphy, so it needs the application's onCreate to have run
 * first.
 */
package ir.torriro.seller.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service region of a point: the id of the polygon in assets/regions.json that holds it, 0
 * when none does. Polygon corners are [lat, lng] pairs.
 */
public class Region {

    /**
     * Parallel lists: ids.get(i) is the id of polygons.get(i), and both are assigned together only
     * after the whole file has parsed.
     */
    private static List<Integer> ids;
    private static List<double[][]> polygons;

    private final double lat;
    private final double lng;

    public Region(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public int getRegion() {
        load(FontCalligraphy.getAppContext());
        // Polygons are tried in file order, so where two overlap the earlier one in the file wins.
        for (int i = 0; i < polygons.size(); i++) {
            if (contains(polygons.get(i), lat, lng)) return ids.get(i);
        }
        return 0;
    }

    /** Ray casting: count the edges crossed by a ray from the point towards growing longitude. */
    private static boolean contains(double[][] polygon, double lat, double lng) {
        boolean inside = false;
        // j trails i by one, so each (j, i) pair is an edge, including the closing edge from the
        // last corner back to the first.
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double latI = polygon[i][0], lngI = polygon[i][1];
            double latJ = polygon[j][0], lngJ = polygon[j][1];
            // Only edges whose end latitudes straddle the point's latitude count, which also keeps
            // latJ - latI nonzero. Example: edge (0,0)-(2,2) and point (1, 0.5) give a crossing at
            // (2-0)*(1-0)/(2-0)+0 = 1, and 0.5 < 1 toggles inside.
            if ((latI > lat) != (latJ > lat)
                    && lng < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static synchronized void load(Context context) {
        // Checked under the class lock, so concurrent first calls parse the asset only once.
        if (polygons != null) return;
        try {
            InputStream in = context.getAssets().open("regions.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, so the loop stops on any count not above zero.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            JSONArray regions = new JSONObject(bytes.toString("UTF-8")).getJSONArray("regions");
            List<Integer> newIds = new ArrayList<>();
            List<double[][]> newPolygons = new ArrayList<>();
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                JSONArray corners = region.getJSONArray("polygon");
                double[][] polygon = new double[corners.length()][];
                for (int k = 0; k < corners.length(); k++) {
                    JSONArray corner = corners.getJSONArray(k);
                    polygon[k] = new double[]{corner.getDouble(0), corner.getDouble(1)};
                }
                newIds.add(region.getInt("id"));
                newPolygons.add(polygon);
            }
            // Assigning only after the loop leaves both lists null on a parse failure, so the next
            // call tries loading again.
            ids = newIds;
            polygons = newPolygons;
        } catch (IOException | JSONException e) {
            // A missing or malformed asset surfaces as an unchecked exception thrown out of
            // getRegion.
            throw new IllegalStateException("assets/regions.json unreadable", e);
        }
    }
}
