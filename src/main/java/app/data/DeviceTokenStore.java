/*
 * Keeps a history of device tokens as a JSON array string under one key in a private
 * SharedPreferences file named after the class, newest token last. addToken appends unless the
 * token equals the newest entry. setToken replaces the whole history with one token, or deletes
 * the key on null. removeToken computes the array that would remain after dropping the newest
 * entry and returns it as a string without saving it. Stored values that fail to parse are logged
 * and treated as an empty list.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DeviceTokenStore {

    public static void setToken(final Context ctx, final String token) {
        JSONArray out;
        if (token == null) {
            out = null;
        } else {
            final ArrayList<String> tokens = new ArrayList<>(1);
            tokens.add(token);
            out = new JSONArray(tokens);
        }
        saveTokens(ctx, out);
    }

    /**
     * A null array removes the key instead of storing "null"; commit writes synchronously, so a
     * following loadTokens sees the change.
     */
    private static void saveTokens(final Context ctx, final JSONArray tokens) {
        final SharedPreferences.Editor editor = getPrefs(ctx).edit();
        if (tokens != null) {
            editor.putString("moapp-former-device-tokens", tokens.toString());
        } else {
            editor.remove("moapp-former-device-tokens");
        }
        editor.commit();
    }

    private static SharedPreferences getPrefs(final Context ctx) {
        return ctx.getSharedPreferences(DeviceTokenStore.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Null, empty and "[]" all count as empty; an unparsable string is logged and also reported as
     * empty, because result keeps its initial true.
     */
    public static Boolean isEmptyTokens(final String jsonTokenArray) {
        if (TextUtils.isEmpty(jsonTokenArray)) {
            return true;
        }
        Boolean result = true;
        try {
            result = (new JSONArray(jsonTokenArray)).length() == 0;
        } catch (JSONException jsonException) {
            Log.e(DeviceTokenStore.class.getSimpleName(),
                    "Failed to read JSONArray from String '" + jsonTokenArray
                            + "' with Exception: " + jsonException.toString());
        }
        return result;
    }

    /**
     * Only the newest token can be dropped, and only when it equals the given one; otherwise the
     * stored list comes back unchanged. Example: stored ["a","b"], removeToken("b") returns ["a"]
     * while removeToken("a") returns ["a","b"]. Nothing is persisted, and an empty history yields
     * "[]".
     */
    public static String removeToken(final Context ctx, final String token) {
        ArrayList<String> tokens = loadTokens(ctx);
        if (tokens.isEmpty()) {
            return (new JSONArray(new ArrayList<String>(1))).toString();
        }
        String currentToken = tokens.get(tokens.size()-1);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(currentToken) || !currentToken.equals(token)) {
            return (new JSONArray(tokens)).toString();
        }
        if (tokens.size() == 1) {
            return (new JSONArray(new ArrayList<String>(1))).toString();
        }
        // Removed by index, so an earlier duplicate of the newest token stays.
        tokens.remove(tokens.size() - 1);
        return (new JSONArray(tokens)).toString();
    }

    /**
     * Each element is kept as its toString form; a failure at any index discards the whole list
     * rather than returning part of it.
     */
    private static ArrayList<String> toList(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<String>(1);
        }
        int size = jsonArray.length();
        ArrayList<String> list = new ArrayList<String>(size);
        for (int i=0; i<size; i++){
            try {
                list.add(jsonArray.get(i).toString());
            } catch (JSONException jsonException) {
                Log.e(DeviceTokenStore.class.getSimpleName(),
                        "Failed to read from JSONArray at index '" + i
                                + "' with Exception: " + jsonException.toString());
                return new ArrayList<String>(1);
            }
        }
        return list;
    }

    /**
     * A missing key and unparsable JSON both yield an empty list, never null, so callers can use
     * isEmpty and get without a null check.
     */
    private static ArrayList<String> loadTokens(final Context ctx) {
        final SharedPreferences prefs = getPrefs(ctx);
        String tokens = prefs.getString("moapp-former-device-tokens", null);
        if (tokens == null) {
            return new ArrayList<String>(1);
        }
        JSONArray jsonTokenArray = null;
        try {
            jsonTokenArray = new JSONArray(tokens);
            return toList(jsonTokenArray);
        } catch (JSONException jsonException) {
            Log.e(DeviceTokenStore.class.getSimpleName(),
                    "Failed to read JSONArray from String '" + tokens
                            + "' with Exception: " + jsonException.toString());
        }
        return new ArrayList<>(1);
    }

    /**
     * Duplicates are suppressed only against the newest entry: adding a, b, a stores
     * ["a","b","a"].
     */
    public static void addToken(final Context ctx, final String token) {
        if (token == null) {
            return;
        }
        ArrayList<String> tokens = loadTokens(ctx);
        JSONArray out;
        if (tokens.isEmpty()) {
            final ArrayList<String> newTokens = new ArrayList<>(1);
            newTokens.add(token);
            out = new JSONArray(newTokens);
            saveTokens(ctx, out);
            return;
        }
        String currentToken = tokens.get(tokens.size()-1);
        if (currentToken != null && currentToken.equals(token)) {
            return;
        }
        tokens.add(token);
        out = new JSONArray(tokens);
        saveTokens(ctx, out);
    }

}
