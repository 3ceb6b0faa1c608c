/*
 * Reads one JSON object from a backend reply and keeps next_request_wait_millis, skipping every
 * other field whatever its type.
 */
package model;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;

// Ответ бэкенда: берём next_request_wait_millis (0, если нет), остальное пропускаем.
public final class ResponseParser {
    public final long waitMillis;

    private ResponseParser(long waitMillis) { this.waitMillis = waitMillis; }

    public static ResponseParser parse(BufferedReader r) throws IOException {
        JsonReader json = new JsonReader(r);
        long wait = 0;
        // A reply that does not start with an object throws here.
        json.beginObject();
        while (json.hasNext()) {
            // A repeated key leaves its last value.
            if (json.nextName().equals("next_request_wait_millis")) wait = json.nextLong();
            else json.skipValue();
        }
        json.endObject();
        return new ResponseParser(wait);
    }
}
