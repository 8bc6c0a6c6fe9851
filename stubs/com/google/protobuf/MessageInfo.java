// Stand-in for com.google.protobuf.MessageInfo: the description of a message type.
package com.google.protobuf;

public interface MessageInfo {
}
