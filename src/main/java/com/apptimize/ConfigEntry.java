/*
 * Pairs a variant with the record info it was built from; serialization writes back only that
 * record's stored JSON, so saving reuses the source document.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of the results snapshot: the variant built from a record, with the record it was built from.
 */
public class ConfigEntry {
    final Variant variant;
    final ConfigRecord.Info metadata;

    ConfigEntry(Variant variant, ConfigRecord.Info metadata) {
        this.variant = variant;
        this.metadata = metadata;
    }

    /** @return the result of the record in {@code json}, or null when its value is null */
    static ConfigEntry fromJson(JSONObject json, SdkContext context) throws JSONException {
        // The record is parsed first, so malformed JSON or an unknown type throws JSONException
        // before any mapping happens.
        return ResultMapper.buildResult(ConfigRecord.fromJson(json));
    }

    JSONObject toJson() {
        return metadata.toJson();
    }
}
