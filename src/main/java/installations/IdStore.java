/*
 * Source of the installation id; reading or creating it may fail with IOException.
 */
package installations;

import java.io.IOException;

public interface IdStore {
    String getId() throws IOException;
}
