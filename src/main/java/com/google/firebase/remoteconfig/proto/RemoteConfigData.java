/*
 * Defines a protocol-buffer lite message with three optional fields: an int32 code (field 1), a
 * fixed64 timestamp (field 2) and a string value (field 3). Each field's presence is a bit in
 * bitField0, and the has-methods, writeTo and getSerializedSize all consult those bits, so an
 * unset field is neither written nor counted. The runtime drives construction, merging, parsing
 * and parser lookup through dynamicMethod, keyed by the requested operation. A shared default
 * instance, made immutable at class load, backs new builders and the lazily created parser.
 */
package com.google.firebase.remoteconfig.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class RemoteConfigData extends GeneratedMessageLite<RemoteConfigData, RemoteConfigData.Builder> implements ConfigOrBuilder {
    /**
     * Created on the first GET_PARSER request under a class lock; volatile so the unlocked null
     * check sees a finished parser.
     */
    private static volatile Parser<RemoteConfigData> parser;
    private static final RemoteConfigData defaultInstance = new RemoteConfigData();
    /**
     * Presence bits: 1 = code, 2 = timestamp, 4 = value. A field holding its default value but
     * with its bit on is still serialized.
     */
    private int bitField0;
    private int code;
    private long timestamp;
    private String value = "";

    public static final class Builder extends GeneratedMessageLite.Builder<RemoteConfigData, Builder> implements ConfigOrBuilder {
        private Builder() {
            super(RemoteConfigData.defaultInstance);
        }
    }

    static {
        // Frozen once at class load, since every builder starts from it and the parser is built
        // from it.
        defaultInstance.makeImmutable();
    }

    private RemoteConfigData() {
    }

    public static Parser<RemoteConfigData> getParser() {
        return defaultInstance.getParserForType();
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new RemoteConfigData();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                RemoteConfigData remoteConfigData = (RemoteConfigData) arg1;
                // Each visit call gets both presence flags, so a merge takes the other message's
                // value only where that message has the field set.
                this.code = visitor.visitInt(hasCode(), this.code, remoteConfigData.hasCode(), remoteConfigData.code);
                this.timestamp = visitor.visitLong(hasTimestamp(), this.timestamp, remoteConfigData.hasTimestamp(), remoteConfigData.timestamp);
                this.value = visitor.visitString(hasValue(), this.value, remoteConfigData.hasValue(), remoteConfigData.value);
                // Presence bits are combined only for a merge, so afterwards a field counts as set
                // if either message had it; other visitors leave bitField0 alone.
                if (visitor != GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    return this;
                }
                this.bitField0 = remoteConfigData.bitField0 | this.bitField0;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        // A tag is (field << 3) | wire type: 8 is field 1 as varint, 17 is field 2
                        // as fixed 64-bit, 26 is field 3 as length-delimited; 0 means end of
                        // input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0 |= 1;
                            this.code = input.readInt32();
                        } else if (tag == 17) {
                            this.bitField0 |= 2;
                            this.timestamp = input.readFixed64();
                        } else if (tag != 26) {
                            // Any other tag, including a known field with an unexpected wire type,
                            // is kept as an unknown field; an end-group tag stops parsing.
                            if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            // The string is read before its bit is set, so a failed read leaves
                            // the value's presence unchanged.
                            String s = input.readString();
                            this.bitField0 |= 4;
                            this.value = s;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Failures are rethrown unchecked, carrying this partly filled message so
                        // the caller can see what was read.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return defaultInstance;
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                if (parser == null) {
                    synchronized (RemoteConfigData.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order, each only when its bit is set; unknown fields kept
        // during parsing are written back after them.
        if (hasCode()) {
            output.writeInt32(1, this.code);
        }
        if (hasTimestamp()) {
            output.writeFixed64(2, this.timestamp);
        }
        if (hasValue()) {
            output.writeString(3, this.value);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; afterwards the cached size is returned unchanged. With only
        // code = 5 set the size is 2 (one tag byte, one varint byte); a timestamp adds 9 (tag plus
        // 8 bytes).
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (hasCode()) {
            size += CodedOutputStream.computeInt32Size(1, this.code);
        }
        if (hasTimestamp()) {
            size += CodedOutputStream.computeFixed64Size(2, this.timestamp);
        }
        if (hasValue()) {
            size += CodedOutputStream.computeStringSize(3, this.value);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public boolean hasTimestamp() {
        return (this.bitField0 & 2) == 2;
    }

    public boolean hasValue() {
        return (this.bitField0 & 4) == 4;
    }

    public boolean hasCode() {
        return (this.bitField0 & 1) == 1;
    }
}
