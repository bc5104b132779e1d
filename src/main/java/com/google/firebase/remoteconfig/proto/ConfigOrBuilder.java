/*
 * Shared read-only type for the config message and its builder.
 */
package com.google.firebase.remoteconfig.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ConfigOrBuilder extends MessageLiteOrBuilder {
}
