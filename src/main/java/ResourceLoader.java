import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the resources bundled in the JAR, by file name or by numeric id; an id names the file
 * "<id>.bin".
 */
public final class ResourceLoader {

    /**
     * Returns the stream of a bundled file, or null when there is none.
     */
    public static InputStream open(String name) {
        return ResourceLoader.class.getResourceAsStream("/" + name);
    }

    /**
     * Returns the bytes of a bundled file, or null when there is none or it cannot be read.
     */
    public static byte[] load(String name) {
        try {
            InputStream in = open(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the bytes of the resource with this id; -1 and ids with no file give null.
     */
    public static byte[] loadById(int id) {
        if (id < 0) {
            return null;
        }
        return load(id + ".bin");
    }
}
