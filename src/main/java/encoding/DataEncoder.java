/*
 * Wraps one JsonEncoderConfig in an immutable field.
 */
package encoding;

import json.JsonEncoderConfig;

public class DataEncoder {
    public final JsonEncoderConfig config;

    public DataEncoder(JsonEncoderConfig config) { this.config = config; }
}
