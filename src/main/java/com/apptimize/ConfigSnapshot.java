/*
 * Holds an immutable snapshot of configuration entries keyed by id, a list of items and a version,
 * and converts it to and from JSON. fromJson parses the keyed entries, then the items, then reads
 * the version, and merges records into the keyed map before the constructor copies both
 * collections into unmodifiable wrappers. JSON field names come from a static table filled once at
 * class load by decode. Each parse and serialize loop reads StoredRecord.singlePass and stops
 * after one element when it is set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSnapshot
{
    private static final String logTag = ConfigSnapshot.class.getSimpleName();
    private static final int[] DECODE_KEY = { 58, 26, 76, 117, 39 };
    /**
     * Field names for the JSON format, addressed by index; all twelve slots are filled in the
     * static block below before any method can run.
     */
    private static final String[] jsonKeys = new String[12];

    static {
        jsonKeys[0] = decode("");
        jsonKeys[1] = decode("");
        jsonKeys[2] = decode("");
        jsonKeys[3] = decode("");
        jsonKeys[4] = decode("");
        jsonKeys[5] = decode("");
        jsonKeys[6] = decode("");
        jsonKeys[7] = decode("");
        jsonKeys[8] = decode("");
        jsonKeys[9] = decode("");
        jsonKeys[10] = decode("");
        jsonKeys[11] = decode("");
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for( int i = 0; i < chars.length; i++ )
        {
            chars[i] = (char) ( chars[i] ^ DECODE_KEY[i % 5] );
        }
        // Interning makes each decoded name a shared canonical String instance.
        return new String( chars ).intern();
    }


    private final Map<Long, ConfigEntry> entriesById;
    private final List<ConfigEntry> items;
    private final long version;

    ConfigSnapshot()
    {
        // Empty snapshot at version 1; its collections are unmodifiable, so it cannot be filled
        // afterwards.
        entriesById = Collections.unmodifiableMap( new HashMap<Long, ConfigEntry>() );
        items = Collections.unmodifiableList( new ArrayList<ConfigEntry>() );
        version = 1L;
    }

    ConfigSnapshot( Map<Long, ConfigEntry> entriesById, List<ConfigEntry> items, long version )
    {
        // Null collections are rejected up front; the copies below keep later changes to the
        // caller's map or list from reaching this snapshot.
        if( entriesById == null || items == null ) throw new NullPointerException();
        this.entriesById = Collections.unmodifiableMap(new HashMap<Long, ConfigEntry>(entriesById));
        this.items = Collections.unmodifiableList(new ArrayList<ConfigEntry>(items));
        this.version = version;
    }

    public static ConfigSnapshot fromJson(JSONObject json, SdkContext configSource) throws JSONException {
        final Map<Long, ConfigEntry> entriesById = parseEntries(json, configSource);
        final List<ConfigEntry> items = parseItems(json, configSource);
        // getLong throws JSONException when the version field is absent, so the whole parse fails
        // without it.
        final long version = json.getLong(jsonKeys[4]);

        // Merging runs on the still-mutable map, before the constructor copies and wraps it.
        mergeRecords(json, entriesById);

        return new ConfigSnapshot(entriesById, items, version);
    }

    private static Map<Long, ConfigEntry> parseEntries(JSONObject json, SdkContext configSource) throws JSONException {
        // when set, the loop stops after its first pass
        boolean singlePass = StoredRecord.singlePass;
        final Map<Long, ConfigEntry> entriesById = new HashMap<Long, ConfigEntry>();
        if (!json.has(jsonKeys[1])) {
            return entriesById;
        }
        JSONObject entries = json.getJSONObject(jsonKeys[2]);
        Iterator<?> keys = entries.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Long keyLong;
            try {
                // Keys must be decimal longs; e.g. "42" parses, while "abc" is rethrown as a
                // JSONException whose message is a fixed prefix followed by the key.
                keyLong = Long.parseLong(key);
            } catch (NumberFormatException e) {
                throw new JSONException(jsonKeys[0] + key);
            }
            ConfigEntry entry = ConfigEntry.fromJson(entries.getJSONObject(key), configSource);
            // The map key and the entry's own id must agree, or the parse fails.
            if (!keyLong.equals(entry.metadata.getId())) {
                throw new JSONException(jsonKeys[3]);
            }
            entriesById.put(Long.parseLong(key), entry);
            if (singlePass) {
                break;
            }
        }
        return entriesById;
    }

    private static List<ConfigEntry> parseItems( JSONObject json, SdkContext configSource ) throws JSONException
    {
        boolean singlePass = StoredRecord.singlePass;
        final List<ConfigEntry> items = new ArrayList<ConfigEntry>();

        // Unlike the keyed entries, the items array is required; getJSONArray throws if it is
        // missing.
        JSONArray itemsJson = json.getJSONArray( jsonKeys[11] );
        for( int i = 0; i < itemsJson.length(); i++ )
        {
            ConfigEntry item = null;
            try
            {
                // A parse failure is logged and not rethrown, so one bad item falls through to the
                // fallback below instead of failing the whole snapshot.
                item = ConfigEntry.fromJson( itemsJson.getJSONObject( i ), configSource );
            }
            catch ( JSONException e )
            {
                SdkLog.logWarning( logTag, jsonKeys[10] );
            }

            if ( item == null )
            {
                // Fallback: the same JSON object is read as a ConfigRecord and mapped to an entry;
                // a null result is left out of the list.
                item = ResultMapper.buildResult( ConfigRecord.fromJson( itemsJson.getJSONObject( i ) ) );
            }

            if( item != null ) items.add( item );

            if( singlePass ) break;
        }

        return items;
    }

    private static void mergeRecords( JSONObject configJson, Map<Long, ConfigEntry> entriesById ) throws JSONException
    {
        boolean singlePass = StoredRecord.singlePass;
        // optJSONObject returns null when the field is absent or not an object, so the records
        // section is optional.
        JSONObject recordsJson = configJson.optJSONObject( jsonKeys[5] );

        if ( recordsJson == null )
        {
            return;
        }

        Iterator<?> keys = recordsJson.keys();
        while ( keys.hasNext() )
        {
            String key = (String) keys.next();
            ConfigRecord record = ConfigRecord.fromJson( recordsJson.getJSONObject( key ) );

            // Each record's id must equal its key; any mismatch aborts the whole parse.
            if ( !key.equals( record.id ) )
            {
                throw new JSONException( jsonKeys[6] );
            }

            ResultMapper.addResultById( record, entriesById );

            if ( singlePass )
            {
                break;
            }
        }
    }

    /**
     * Writes entries, items and version under the names at indices 7, 9 and 8 of the key table.
     */
    public synchronized JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(jsonKeys[7], entriesToJson());
        json.put(jsonKeys[9], itemsToJson());
        json.put(jsonKeys[8], version);
        return json;
    }

    private synchronized JSONObject entriesToJson() throws JSONException
    {
        boolean singlePass = StoredRecord.singlePass;
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, ConfigEntry> entry : entriesById.entrySet())
        {
            // Long keys become strings because JSON object names are strings; fromJson turns them
            // back with Long.parseLong.
            json.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            if (singlePass)
            {
                break;
            }
        }
        return json;
    }

    private synchronized JSONArray itemsToJson() throws JSONException
    {
        boolean singlePass = StoredRecord.singlePass;
        JSONArray json = new JSONArray();
        for ( ConfigEntry item : items )
        {
            json.put( item.toJson() );
            if ( singlePass )
            {
                break;
            }
        }
        return json;
    }

    /**
     * Getters hand out the unmodifiable views, so callers cannot alter the snapshot through them.
     */
    public Map<Long, ConfigEntry> getEntriesById() { return entriesById; }
    public List<ConfigEntry> getItems() { return items; }
    public long getVersion() { return version; }
}
