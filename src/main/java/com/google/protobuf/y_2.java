package com.google.protobuf;

class y_2 implements MessageInfoFactory {
   private static final y_2 a = new y_2();

   private y_2() {
   }

   public static y_2 c() {
      return a;
   }

   @Override
   public boolean b(Class<?> messageType) {
      return GeneratedMessageLite.class.isAssignableFrom(messageType);
   }

   @Override
   public MessageInfo a(Class<?> messageType) {
      if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
         try {
            MessageInfo messageInfo = (MessageInfo)GeneratedMessageLite.A(messageType.asSubclass(GeneratedMessageLite.class)).q();
            return messageInfo;
         } catch (Exception e) {
            throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
         }
      } else {
         throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
      }
   }
}
