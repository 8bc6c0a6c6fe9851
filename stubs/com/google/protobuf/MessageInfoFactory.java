// Stand-in for com.google.protobuf.MessageInfoFactory: isSupported (b) and messageInfoFor (a).
package com.google.protobuf;

public interface MessageInfoFactory {
    boolean b(Class<?> messageType);

    MessageInfo a(Class<?> messageType);
}
