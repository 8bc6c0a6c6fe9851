package com.google.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueMessageTest {
    @SuppressWarnings("rawtypes")
    static class Unregistered extends GeneratedMessageLite {
        @Override
        protected Object x(MethodToInvoke method, Object arg0, Object arg1) {
            return null;
        }
    }

    @Test
    public void builderSetsValueAndDefaultStaysZero() {
        z_2.b_2 builder = z_2.V().A(42);
        assertEquals(42, builder.d.U());
        assertEquals(0, z_2.T().U());
    }

    @Test
    public void messageInfoOnlyForRegisteredGeneratedMessages() {
        y_2 factory = y_2.c();
        assertTrue(factory.b(z_2.class));
        GeneratedMessageLite.RawMessageInfo info = (GeneratedMessageLite.RawMessageInfo) factory.a(z_2.class);
        assertSame(z_2.T(), info.defaultInstance);
        assertArrayEquals(new Object[]{"value_"}, info.objects);

        assertFalse(factory.b(String.class));
        assertEquals("Unsupported message type: java.lang.String",
                assertThrows(IllegalArgumentException.class, () -> factory.a(String.class)).getMessage());
        assertEquals("Unable to get message info for " + Unregistered.class.getName(),
                assertThrows(RuntimeException.class, () -> factory.a(Unregistered.class)).getMessage());
    }
}
