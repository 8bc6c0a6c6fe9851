// Stand-in for com.google.protobuf.MessageInfoFactory.
package com.google.protobuf;

public interface MessageInfoFactory {
    boolean isSupported(Class<?> messageType);

    MessageInfo messageInfoFor(Class<?> messageType);
}
