package ixvirix.tracksdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into a Base64 string that fits in preferences, and back.
 */
public class SerializerToString {

    /**
     * @return the object as a Base64 string, or null when it can't be written
     */
    public static String serialize(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the object read back from a string made by {@link #serialize}
     */
    public static Object deserialize(String string) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
