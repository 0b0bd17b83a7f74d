/*
 * Maps a URI path of the form /tag/relative-path to a file under the root directory registered for
 * that tag in roots, and rejects any result outside that root with SecurityException. Unknown tags
 * and paths that cannot be canonicalized end in Errors.fail.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class FileRootResolver {
    public final HashMap roots = new HashMap();

    public final String authority;

    public FileRootResolver(String authority) {
        this.authority = authority;
    }

    public final File resolveFile(Uri uri) {
        String encodedPath = uri.getEncodedPath();

        // Example: /files/docs/a%20b.txt gives tag "files" and path "docs/a b.txt"; without a
        // second slash indexOf is -1 and substring throws.
        int splitIndex = encodedPath.indexOf('/', 1);

        String tag = Uri.decode(encodedPath.substring(1, splitIndex));
        String path = Uri.decode(encodedPath.substring(splitIndex + 1));

        File root = (File) this.roots.get(tag);
        if (root == null) {
            Errors.fail("Unable to find configured root for ", uri);
            return null;
        }

        File file = new File(root, path);

        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            Errors.fail("Failed to resolve canonical path for ", file);
            return null;
        }

        String normalizedFilePath = removeTrailingSlash(file.getPath());
        String normalizedRootPath = removeTrailingSlash(root.getPath());

        // Requiring the root plus "/" means a sibling such as /data/rootX does not pass as inside
        // /data/root.
        if (normalizedFilePath.equals(normalizedRootPath)
                || normalizedFilePath.startsWith(normalizedRootPath + "/")) {
            return file;
        } else {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
    }

    private static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
