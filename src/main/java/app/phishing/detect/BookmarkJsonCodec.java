/*
 * Converts a list of BookmarkedUrl records to and from a JSON object whose "items" array holds one
 * object per record. toJson writes every field, with the result type stored as a name from
 * ResultTypeNames and the check date as text in dateFormat. fromJson reverses this using the same
 * name lookup and the same format, so the two methods must change together for a list to
 * round-trip.
 */
package app.phishing.detect;

import app.phishing.model.ResultTypeNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.phishing.model.BookmarkedUrl;

public abstract class BookmarkJsonCodec {

    /**
     * Keeps only whole seconds and no zone, so a date read back loses its milliseconds and is read
     * in the device's default zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static JSONObject toJson(ArrayList list) throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        for (Object o : list) {
            // Each element must be a BookmarkedUrl, or this cast throws ClassCastException.
            BookmarkedUrl bookmark = (BookmarkedUrl) o;
            JSONObject o1 = new JSONObject();
            o1.put("id", bookmark.id);
            o1.put("url", bookmark.url);
            // With org.json, putting a null domain drops the key, and fromJson reads that missing
            // key back as null.
            o1.put("domain", bookmark.domain);
            o1.put("result_type", ResultTypeNames.nameOf(bookmark.resultType));
            o1.put("explanation", bookmark.explanation);
            o1.put("is_bookmarked", bookmark.bookmarked);
            o1.put("check_date", dateFormat.format(bookmark.checkDate));
            array.put(o1);
        }
        root.put("items", array);
        return root;
    }

    /**
     * Every field but id and domain (an invalid URL has none) is required; a missing key or an
     * unparsable date aborts the whole list.
     */
    public static ArrayList fromJson(JSONObject root) throws ParseException, JSONException {
        ArrayList<BookmarkedUrl> items = new ArrayList<>();
        JSONArray array = root.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o1 = array.getJSONObject(i);
            BookmarkedUrl bookmark = new BookmarkedUrl();
            // A missing id reads as 0.
            bookmark.id = o1.optLong("id", 0);
            bookmark.url = o1.getString("url");
            bookmark.domain = o1.optString("domain", null);
            bookmark.resultType = ResultTypeNames.typeOf(o1.getString("result_type"));
            bookmark.explanation = o1.getString("explanation");
            bookmark.bookmarked = o1.getBoolean("is_bookmarked");
            String dateStr = o1.getString("check_date");
            bookmark.checkDate = dateFormat.parse(dateStr);
            items.add(bookmark);
        }
        return items;
    }
}
