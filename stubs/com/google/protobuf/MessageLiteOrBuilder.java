// Stand-in for com.google.protobuf.MessageLiteOrBuilder: a marker for messages and their builders.
package com.google.protobuf;

public interface MessageLiteOrBuilder {
}
