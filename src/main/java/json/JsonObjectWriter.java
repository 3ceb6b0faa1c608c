package json;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Пишет значения как JSON; свои типы — через энкодеры из конфигурации.
public final class JsonObjectWriter {
    public final Writer out;
    private final JsonWriter json;
    private final HashMap<Class<?>, FallbackEncoder> objectEncoders, valueEncoders;
    private final FallbackEncoder fallbackEncoder;
    private final boolean ignoreNulls;

    public JsonObjectWriter(Writer out, HashMap<Class<?>, FallbackEncoder> objectEncoders,
            HashMap<Class<?>, FallbackEncoder> valueEncoders, FallbackEncoder fallbackEncoder, boolean ignoreNulls) {
        this.out = out; this.json = new JsonWriter(out);
        this.objectEncoders = objectEncoders; this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder; this.ignoreNulls = ignoreNulls;
    }

    /**
     * Plain values, maps, collections and arrays as they are. Any other type goes to its object
     * encoder (inside braces), else its value encoder, else the fallback encoder.
     */
    public JsonObjectWriter write(Object v) throws IOException {
        if (v == null) json.nullValue();
        else if (v instanceof String) json.value((String) v);
        else if (v instanceof Boolean) json.value((Boolean) v);
        else if (v instanceof Number) json.value((Number) v);
        else if (v instanceof Map) {
            json.beginObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) add(String.valueOf(e.getKey()), e.getValue());
            json.endObject();
        } else if (v instanceof Collection || v instanceof Object[]) {
            json.beginArray();
            for (Object o : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Collection<?>) v) write(o);
            json.endArray();
        } else if (objectEncoders.containsKey(v.getClass())) {
            json.beginObject();
            objectEncoders.get(v.getClass()).encode(v, this);
            json.endObject();
        } else valueEncoders.getOrDefault(v.getClass(), fallbackEncoder).encode(v, this);
        return this;
    }

    // One field of the open object; a null is left out under ignoreNulls.
    public JsonObjectWriter add(String name, Object v) throws IOException {
        if (v == null && ignoreNulls) return this;
        json.name(name);
        return write(v);
    }

    // Ends the document; the stream stays open for its owner.
    public void finish() throws IOException { json.flush(); }
}
