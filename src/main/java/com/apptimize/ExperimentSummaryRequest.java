/*
 * A stored record carrying a count, a set of ids and a list of item specs, built from a builder
 * and written into a JSON object. createRequest returns a builder preset to the experiment-summary
 * record type; the constructor copies the builder's ids into an unmodifiable set and its entries
 * into a new list, so later builder changes do not reach the request.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class ExperimentSummaryRequest extends StoredRecord {
    private final int count;
    private final Set<Long> ids;
    private final List<ItemSpec> entries;
    private static final int[] DECODE_KEY = {126, 57, 110, 14, 105};
    private static final String entriesKey = decode("");

    // XOR-decodes a string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ DECODE_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

    public static ExperimentSummaryBuilder<?> createRequest() {
        return new DefaultExperimentSummaryBuilder( RecordType.EXPERIMENT_SUMMARY );
    }

    protected ExperimentSummaryRequest(ExperimentSummaryBuilder<?> builder) {
        super(builder);

        this.count = builder.getCount();
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(builder.getIds()));
        this.entries = new ArrayList<ItemSpec>(builder.getEntries());
    }

    @Override protected void writeTo(JSONObject object) throws JSONException
    {
        boolean singlePass = StoredRecord.singlePass;

        object.put("", count);

        object.put( "", new JSONArray( ids ) );

        JSONArray entriesJson = new JSONArray();
        for( ItemSpec e: entries ) {
            // Specs whose first or second id is -1 are left out; the singlePass check sits outside
            // that filter, so the loop stops after the first spec whether or not it was written.
            if( e.getFirstId() != -1 && e.getSecondId() != -1 ) entriesJson.put(e.toJson());
            if( singlePass ) break;
        }

        // The entries field is written only when at least one spec passed the filter.
        if( entriesJson.length() > 0 )
            object.put( entriesKey, entriesJson );
    }
}
