package com.tencent.qt.sns.ui.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * <p>
 * This class allows transformation of objects to and from their byte[]
 * representation.
 * </p>
 */
public class SerializationUtils {

    /**
     * Serializes an {@code Object} to the specified stream.
     *
     * <p>
     * The stream will be closed once the object is written.
     * </p>
     *
     * <p>
     * The stream passed in is not buffered internally within this method.
     * </p>
     *
     * @param obj        the object to serialize to bytes, may be null
     * @param outputStream the stream to write to, must not be null
     * @throws IllegalArgumentException if {@code outputStream} is {@code null}
     */
    public static void serialize(final Serializable obj, final OutputStream outputStream) {
        if (outputStream == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }
        // The caller's stream is closed in every case, so it cannot be written to afterwards;
        // close failures are ignored.
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(outputStream);
            out.writeObject(obj);

        } catch (final IOException ex) {
            // IOException, including NotSerializableException from writeObject, is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        } finally {

            if (out != null) {
                try {
                    out.close();
                } catch (final IOException ex) {
                    // ignore close exception
                }
            }
        }
    }

    /**
     * Serializes an {@code Object} to a byte array for
     * storage/serialization.
     *
     * @param obj the object to serialize to bytes, may be null
     * @return the serialized object as byte array
     */
    public static byte[] serialize(final Serializable obj) {
        // 512 is only the starting capacity. Closing a ByteArrayOutputStream has no effect, so
        // toByteArray still works after serialize closes it.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        serialize(obj, baos);
        return baos.toByteArray();
    }

    /**
     * <p>
     * Deserializes an {@code Object} from the specified stream.
     * </p>
     *
     * <p>
     * The stream will be closed once the object is read.
     * </p>
     *
     * <p>
     * The stream passed in is not buffered internally within this method.
     * </p>
     *
     * @param inputStream the serialized object input stream, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException if {@code inputStream} is {@code null}
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(final InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        Object result = null;
        try {
            in = new ObjectInputStream(inputStream);
            result = in.readObject();

        } catch (final ClassCastException ex) {
            throw new RuntimeException(ex);

        } catch (final ClassNotFoundException ex) {
            throw new RuntimeException(ex);

        } catch (final IOException ex) {
            // Truncated data ends in an EOFException, rethrown unchecked like the other failures.
            throw new RuntimeException(ex);

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Unchecked cast; a serialized null comes back as null.
        return (T)result;
    }

    /**
     * <p>
     * Deserializes a single {@code Object} from an array of bytes.
     * </p>
     *
     * <p>
     * If the call site incorrectly types the return value, a {@link ClassCastException} is thrown
     * from the call site.
     * </p>
     *
     * @param objectData the serialized object, must not be null
     * @return the deserialized object
     * @throws IllegalArgumentException if {@code objectData} is {@code null}
     */
    public static <T> T deserialize(final byte[] objectData) {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        return deserialize(new ByteArrayInputStream(objectData));
    }
}
