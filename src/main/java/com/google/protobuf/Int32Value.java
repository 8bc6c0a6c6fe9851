/*
 * Lite protobuf message holding one int in field 1. The static block creates and registers the
 * single default instance, and Builder writes go through copy-on-write into the builder's own
 * instance. dynamicMethod is the one entry point the runtime calls to get new instances, builders,
 * the parser and the field schema.
 */
package com.google.protobuf;

public final class Int32Value extends GeneratedMessageLite<Int32Value, Int32Value.Builder> implements MessageLiteOrBuilder {
   private static final Int32Value DEFAULT_INSTANCE;
   public static final int VALUE_FIELD_NUMBER = 1;
   private static volatile Parser<Int32Value> PARSER;
   private int value_;

   static {
      Int32Value defaultInstance = new Int32Value();
      DEFAULT_INSTANCE = defaultInstance;
      // Registration lets the protobuf runtime look up this default instance by class.
      GeneratedMessageLite.registerDefaultInstance(Int32Value.class, defaultInstance);
   }

   private Int32Value() {
   }

   public static Int32Value getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Int32Value.Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
   }

   /**
    * Private, so only the Builder can change a message; built messages cannot be altered through
    * the public API.
    */
   private void setValue(int value) {
      this.value_ = value;
   }

   public int getValue() {
      return this.value_;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new Int32Value();
      case NEW_BUILDER:
         return new Int32Value.Builder();
      case BUILD_MESSAGE_INFO:
         // Names the Java field that backs each declared field; here that is only value_.
         Object[] objects = new Object[]{"value_"};
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         // Double-checked locking: the volatile PARSER is read once without the lock and read
         // again under the class lock, so concurrent callers create at most one parser.
         Parser parser = PARSER;
         if (parser == null) {
            synchronized(Int32Value.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         // The message always reports itself as initialized (1), so the memo setter below has
         // nothing to store and returns null.
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class Builder extends GeneratedMessageLite.Builder<Int32Value, Int32Value.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(Int32Value.DEFAULT_INSTANCE);
      }

      public Int32Value.Builder setValue(int value) {
         // copyOnWrite gives this builder a private instance before the write, so messages already
         // built from it keep their old value.
         this.copyOnWrite();
         this.instance.setValue(value);
         return this;
      }
   }
}
