package com.google.protobuf;

public final class z_2 extends GeneratedMessageLite<z_2, z_2.b_2> implements t0_2 {
   private static final z_2 DEFAULT_INSTANCE;
   public static final int VALUE_FIELD_NUMBER = 1;
   private static volatile Parser<z_2> PARSER;
   private int value_;

   static {
      z_2 defaultInstance = new z_2();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.P(z_2.class, defaultInstance);
   }

   private z_2() {
   }

   public static z_2 T() {
      return DEFAULT_INSTANCE;
   }

   public static z_2.b_2 V() {
      return (z_2.b_2)DEFAULT_INSTANCE.t();
   }

   private void W(int value) {
      this.value_ = value;
   }

   public int U() {
      return this.value_;
   }

   @Override
   protected final Object x(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new z_2();
      case NEW_BUILDER:
         return new z_2.b_2();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"value_"};
         return GeneratedMessageLite.I(DEFAULT_INSTANCE, "", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            synchronized(z_2.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.b_2<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class b_2 extends GeneratedMessageLite.a_2<z_2, z_2.b_2> implements t0_2 {
      private b_2() {
         super(z_2.DEFAULT_INSTANCE);
      }

      public z_2.b_2 A(int value) {
         this.u();
         ((z_2)this.d).W(value);
         return this;
      }
   }
}
