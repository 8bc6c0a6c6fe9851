/*
 * Singleton MessageInfoFactory for lite generated messages. isSupported accepts only
 * GeneratedMessageLite subclasses, and messageInfoFor builds the field schema by asking the
 * class's default instance for its message info.
 */
package com.google.protobuf;

class GeneratedMessageInfoFactory implements MessageInfoFactory {
   private static final GeneratedMessageInfoFactory instance = new GeneratedMessageInfoFactory();

   private GeneratedMessageInfoFactory() {
   }

   public static GeneratedMessageInfoFactory getInstance() {
      return instance;
   }

   @Override
   public boolean isSupported(Class<?> messageType) {
      return GeneratedMessageLite.class.isAssignableFrom(messageType);
   }

   @Override
   public MessageInfo messageInfoFor(Class<?> messageType) {
      if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
         try {
            // Any failure while fetching the default instance or building the info is wrapped with
            // the type name, so callers see a single unchecked error type.
            MessageInfo messageInfo = (MessageInfo)GeneratedMessageLite.getDefaultInstance(messageType.asSubclass(GeneratedMessageLite.class)).buildMessageInfo();
            return messageInfo;
         } catch (Exception e) {
            throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
         }
      } else {
         throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
      }
   }
}
