package json;

import java.io.IOException;

// Writes one value; an object encoder adds the object's fields with writer.add.
public interface FallbackEncoder {
    void encode(Object value, JsonObjectWriter writer) throws IOException;
}
