/*
 * Per-class encoder tables, a fallback and the null policy that a JsonObjectWriter is given.
 */
package json;

import encoders.EncodingException;

import java.util.HashMap;

// Энкодеры по классу значения; fallback по умолчанию отказывает.
public class JsonEncoderConfig {
    public final HashMap<Class<?>, FallbackEncoder> objectEncoders = new HashMap<>();
    public final HashMap<Class<?>, FallbackEncoder> valueEncoders = new HashMap<>();
    /**
     * Reached for classes in neither table; it throws instead of writing.
     */
    public FallbackEncoder fallbackEncoder = (value, writer) -> {
        throw new EncodingException("No encoder for " + value.getClass().getName());
    };
    public boolean ignoreNulls;
}
