package com.velsavio.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.Velsavio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {
    /**
     * Read once when the class is first loaded. While it is null, every save returns false and
     * every read returns an empty string or an empty map.
     */
    private static Context _context = Velsavio.getActivity();

    private static final String _TAG = "Rate DataHelper";

    /**
     * @param prefString            : stores the key&value of the SharedPreferences value we are going to store
     *
     * @return bool                 : did we manage to save the string?
     */
    public static boolean saveStringInSharedPreferences(String prefString, String value) {
        boolean dataSaved = false;
        if (_context == null) {
            Log.d(_TAG, "Java:saveStringListData -> Context is not yet set! Please call setContext(Context) before using Rate!");
            return dataSaved;
        }

        // An empty file name or an empty value is never stored, and the method returns false for
        // it.
        if (!prefString.equals("")) {
            if (!value.equals("")) {
                // The file name and the key are the same string, so each value sits alone in a
                // preferences file named after its key.
                SharedPreferences sharedPreferences = _context.getSharedPreferences(prefString, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(prefString, value);

                // commit writes synchronously and reports success, and that result is what this
                // method returns.
                dataSaved = editor.commit();
                if (dataSaved)
                    Log.d(_TAG, "Java:saveStringListData -> PrefName:" + prefString + " Storing " + value);
            } else //received an empty string
                Log.d(_TAG, "Java:saveStringListData -> received an empty string");

        }//received an empty filename
        else
            Log.d(_TAG, "Java:saveStringListData -> received empty SharedPreference filename ");

        return dataSaved;
    }

    /**
     * @param preferenceFileName    : stores the archive name where we are going to store the values
     * @param map                   : HashMap to be saved
     * @return bool                 : did we manage to write the data?
     */
    public static boolean saveMapInSharedPreferences(String preferenceFileName, Map<String, Integer> map) {
        // An empty map stores nothing, so any map saved earlier under this name stays as it was.
        if (!map.isEmpty()) {
            // Stored as JSON text; for example, a map with key "a" mapped to 3 becomes {"a":3}.
            JSONObject jsonObject = new JSONObject(map);
            String value = jsonObject.toString();
            return saveStringInSharedPreferences(preferenceFileName, value);
        } else {
            Log.d(_TAG, "Java:saveData -> received an empty map");
            return false;
        }
    }

    /**
     * @param sharedPreferenceString Reads the string that was retrieved from the SharedPreferences file
     */
    public static String readStringFromSharedPreferences(String sharedPreferenceString) {
        String returnString = "";
        if (_context == null) {
            Log.d(_TAG, "Java:retrievePersistentSPString -> Context is not yet set! Please call setContext(Context) before using Rate!");
            return "";
        }

        if (!sharedPreferenceString.equals("")) {
            //get SharedPreferences
            SharedPreferences sharedPreferences = _context.getSharedPreferences(sharedPreferenceString, Context.MODE_PRIVATE);
            // A file or key that does not exist yields "", the same as an empty name or an unset
            // context.
            returnString = sharedPreferences.getString(sharedPreferenceString, "");
            Log.d(_TAG, "Java:retrievePersistentSPString -> " + sharedPreferenceString + " stores: " + returnString);
        }//received an empty SharedPreference string filename
        else {
            Log.d(_TAG, "Java:retrievePersistentSPString received empty SharedPreference string filename");
        }

        return returnString;
    } // END readStringFromSharedPreferences

    /**
     * @param preferenceFileName   Reads the data that was retrieved from the SharedPreferences file
     * @return returnedMap of Strings and Integers
     */
    public static Map<String, Integer> readMapFromSharedPreferences(String preferenceFileName) {
        Map<String, Integer> returnedMap = new HashMap<>();
        // An empty string here yields an empty map, whether nothing was stored or the name or
        // context was unusable.
        String jsonMapString = readStringFromSharedPreferences(preferenceFileName);

        //read something from field.
        if (!jsonMapString.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(jsonMapString);
            } catch (JSONException e) {
                Log.d(_TAG, "Java:readMapDataFromArchiveName received a faulty map string! Returning empty map.");
                // Text that does not parse yields an empty map, never a partial one.
                return returnedMap;
            }
            Iterator<String> iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()) {

                key = iterator.next();
                // If get fails, the key is still added, with 0 as its value.
                Integer value = 0;
                try {
                    value = (Integer) jsonObject.get(key);
                } catch (JSONException e) {
                    Log.d(_TAG, "Java:readMapDataFromArchiveName received a faulty value!");
                    e.printStackTrace();
                }
                returnedMap.put(key, value);
            }
        } else {
            Log.d(_TAG, "Java:readMapDataFromArchiveName received an empty map");
        }

        return returnedMap;
    } // END readMapFromSharedPreferences

    /**
     * Prints the map so you can check it from the console.
     *
     * @param map: the map that you want printed
     */
    public static void printMap(Map map) {

        // Each entry is logged as {key value}.
        Iterator mapIterator = map.entrySet().iterator();
        if (map.isEmpty())
            Log.d(_TAG, "Empty map :(");
        else {
            Log.d(_TAG, "Printing map! ");
            while (mapIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) mapIterator.next();
                Log.d(_TAG, "{" + mapElement.getKey() + " " + mapElement.getValue() + "} ");
            }
        }

    }

}
