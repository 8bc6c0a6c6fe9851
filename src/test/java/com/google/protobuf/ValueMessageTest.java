/*
 * Exercises protobuf-lite internals for Int32Value from inside the library's package, which gives
 * access to the builder's instance and to RawMessageInfo's fields. The builder writes into its
 * message, and GeneratedMessageInfoFactory gives message info only for GeneratedMessageLite types
 * that supply it.
 */
package com.google.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueMessageTest {
    /**
     * A subclass whose dynamicMethod answers null to every request, so it is a
     * GeneratedMessageLite that supplies no message info.
     */
    @SuppressWarnings("rawtypes")
    static class Unregistered extends GeneratedMessageLite {
        @Override
        protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            return null;
        }
    }

    @Test
    public void builderSetsValueAndDefaultStaysZero() {
        Int32Value.Builder builder = Int32Value.newBuilder().setValue(42);
        assertEquals(42, builder.instance.getValue());
        assertEquals(0, Int32Value.getDefaultInstance().getValue());
    }

    @Test
    public void messageInfoOnlyForRegisteredGeneratedMessages() {
        GeneratedMessageInfoFactory factory = GeneratedMessageInfoFactory.getInstance();
        assertTrue(factory.isSupported(Int32Value.class));
        GeneratedMessageLite.RawMessageInfo info = (GeneratedMessageLite.RawMessageInfo) factory.messageInfoFor(Int32Value.class);
        assertSame(Int32Value.getDefaultInstance(), info.defaultInstance);
        // The info's objects list the single field value_.
        assertArrayEquals(new Object[]{"value_"}, info.objects);

        assertFalse(factory.isSupported(String.class));
        assertEquals("Unsupported message type: java.lang.String",
                assertThrows(IllegalArgumentException.class, () -> factory.messageInfoFor(String.class)).getMessage());
        // A supported type that yields no info fails with a RuntimeException naming the class,
        // unlike the IllegalArgumentException for a non-message type.
        assertEquals("Unable to get message info for " + Unregistered.class.getName(),
                assertThrows(RuntimeException.class, () -> factory.messageInfoFor(Unregistered.class)).getMessage());
    }
}
