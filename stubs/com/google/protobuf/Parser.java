// Stand-in for com.google.protobuf.Parser: no wire format, so nothing to parse.
package com.google.protobuf;

public interface Parser<T> {
}
