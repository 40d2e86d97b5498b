/*
 * Checks the byte helpers in MeterUtils: deflate, exact-size inflate from a file stream,
 * little-endian reads and writes, and strict full reads. It also checks the collection-to-array
 * helpers, the equality and text rules of ClassKey, ReflectedCallable and ObjectPair, and the
 * per-thread EventLoop from LooperProvider. A temporary file and collections whose size disagrees
 * with their iterator let the tests feed the helpers input that does not match what the caller
 * declares.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MeterUtils.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

/** The byte and collection helpers, the reflection names and the small holders. */
public class HelpersAndNamesTest {
    static byte[] inflate(byte[] file, int compressed, int size) throws Exception {
        // inflateExact reads from a FileInputStream, so the bytes go through a temporary file. The
        // finally block deletes it even when inflation throws.
        Path p = Files.write(Files.createTempFile("zip", null), file);
        try (FileInputStream in = new FileInputStream(p.toFile())) {
            return inflateExact(in, compressed, size);
        } finally {
            Files.delete(p);
        }
    }

    @Test
    public void deflateInflate() throws Exception {
        byte[] data = "meter meter 12345".getBytes();
        byte[] z = deflate(data);
        assertArrayEquals(data, inflate(z, z.length, data.length));
        // Claiming more compressed bytes than the file holds, or cutting the stream after nine
        // bytes, makes inflateExact throw IllegalStateException instead of returning short data.
        assertThrows(IllegalStateException.class, () -> inflate(z, z.length + 9, data.length));
        assertThrows(IllegalStateException.class, () -> inflate(Arrays.copyOf(z, 9), 9, data.length));
    }

    @Test
    public void littleEndian() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, 0x1234);
        writeLittleEndian(out, 0xFFL, 2);
        // The low byte comes first. 0x1234 is written as 0x34 then 0x12, and 0xFF in two bytes is
        // written as 0xFF then 0.
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xFF, 0}, out.toByteArray());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0x1234, readLittleEndianLong(in, 2));
        assertEquals(0xFF, readLittleEndianLong(in, 2));
        // readFully throws when the stream holds fewer bytes than requested; here it has one byte
        // and two are requested.
        assertThrows(IllegalStateException.class, () -> readFully(new ByteArrayInputStream(new byte[1]), 2));
    }

    /**
     * Reports a size that differs from the number of items its iterator yields.
     */
    static Collection<Object> lying(int size, Object... items) {
        return new AbstractCollection<Object>() {
            public Iterator<Object> iterator() { return List.of(items).iterator(); }
            public int size() { return size; }
        };
    }

    @Test
    public void toArray() {
        // The array length follows the iterated items, both when the reported size is too small
        // and when it is too large.
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5}, collectionToArray(lying(2, 1, 2, 3, 4, 5)));
        assertArrayEquals(new Object[] {1, 2}, collectionToArray(lying(5, 1, 2)));
    }

    @Test
    public void toTypedArray() {
        String[] array = {"x", "x", "x", "x"};
        // A target array that is large enough is filled in place and returned. The slot right
        // after the last item is set to null and later slots are left as they were, so an empty
        // collection nulls only slot 0. A target that is too small produces a new array holding
        // every iterated item.
        assertSame(array, collectionToTypedArray(List.of("a", "b"), array));
        assertArrayEquals(new String[] {"a", "b", null, "x"}, array);
        collectionToTypedArray(List.of(), array);
        assertNull(array[0]);
        assertArrayEquals(new String[] {"a", "b"}, collectionToTypedArray(lying(1, "a", "b"), new String[0]));
    }

    static ReflectedCallable ref(Object receiver, String name) {
        return new ReflectedCallable(1, receiver, String.class, name, "f()I", 1) { };
    }

    @Test
    public void classKey() {
        assertEquals(new ClassKey(String.class), new ClassKey(String.class));
        assertNotEquals(new ClassKey(String.class), new ClassKey(Integer.class));
        assertEquals(String.class.hashCode(), new ClassKey(String.class).hashCode());
        // Without Kotlin reflection, the text is the class's own toString followed by a fixed
        // suffix.
        assertEquals("class java.lang.String (Kotlin reflection is not available)", new ClassKey(String.class).toString());
    }

    @Test
    public void reflectedCallable() {
        assertEquals(ref("r", "f"), ref("r", "f"));
        assertNotEquals(ref("r", "f"), ref("s", "f"));
        // hashCode combines the owner class, the name and the signature with factor 31 and leaves
        // out the receiver, although equals does compare the receiver.
        assertEquals((String.class.hashCode() * 31 + "f".hashCode()) * 31 + "f()I".hashCode(), ref("r", "f").hashCode());
        assertEquals("function f (Kotlin reflection is not available)", ref("r", "f").toString());
        // The name <init> prints as a constructor. Any other name prints as a function followed by
        // that name.
        assertEquals("constructor (Kotlin reflection is not available)", ref("r", "<init>").toString());
    }

    @Test
    public void oneLooperPerThread() throws Exception {
        // Repeated calls on one thread return the same loop, while a new thread gets its own.
        EventLoop mine = LooperProvider.current();
        assertSame(mine, LooperProvider.current());
        EventLoop[] other = new EventLoop[1];
        Thread t = new Thread(() -> other[0] = LooperProvider.current());
        t.start();
        t.join();
        assertNotSame(mine, other[0]);
    }

    @Test
    public void objectPair() {
        assertEquals(new ObjectPair(null, null), new ObjectPair(null, null));
        // Two null halves compare equal and hash to 0.
        assertEquals(0, new ObjectPair(null, null).hashCode());
        assertNotEquals(new ObjectPair("a", null), new ObjectPair("a", 1));
    }
}
