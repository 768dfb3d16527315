package yc.resource;

import com.yc.framework.core.JoyYiCaiLibActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource access for the game: "/bin/..." paths are files in the app's assets (the leading "/"
 * dropped), read as they are.
 */
public final class GRAS {
    private GRAS() {
    }

    /** Returns null when the resource does not exist. */
    public static InputStream getResourceAsStream(String path) {
        // Asset paths have no leading slash: "/bin/a.png" opens "bin/a.png".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            return JoyYiCaiLibActivity.hostActivity.getAssets().open(path);
        } catch (IOException e) {
            // Every open failure, not only a missing file, returns null, so callers must check for
            // it.
            return null;
        }
    }

    /** Fills the whole array, or throws EOFException. */
    public static void read(DataInputStream in, byte[] buf) throws IOException {
        in.readFully(buf);
    }
}
