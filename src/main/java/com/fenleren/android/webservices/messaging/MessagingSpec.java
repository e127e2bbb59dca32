/*
 * Holds the fixed vocabulary of the messaging SOAP protocol: the namespace and endpoint suffix,
 * enums for enumerated field values, and groups of string constants naming the XML elements of
 * each request, response and entity type. The outer class and every nested holder are abstract and
 * contain only constants, so none can be instantiated directly. SoapMessagingService reads
 * DEFAULT_ENDPOINT_POSTFIX from here; the other constants are plain strings whose values, not
 * their Java names, are what must match the service.
 */
package com.fenleren.android.webservices.messaging;

public abstract class MessagingSpec {

    /**
     * Namespace URI string for the messaging types.
     */
    public static final String XML_NS = "http://www.vendor.example/webservices/vxsa/messaging/v1_0_types/";

    /**
     * Endpoint suffix that the SoapMessagingService constructor passes to SoapWebServiceBase; how
     * it is joined to a base address is decided there.
     */
    public static final String DEFAULT_ENDPOINT_POSTFIX = "MessagingService";

    /**
     * Enum constant names and declaration order are exposed through name() and ordinal(), so
     * renaming or reordering a constant changes any value derived from them.
     */
    public static enum MessageType {
        FAX, VOICEMAIL, VIDEO;
    }

    public static enum MessageSensitivity {
        NORMAL, PERSONAL, PRIVATE, CONFIDENTIAL;
    }

    public static enum MessagePriority {
        LOW, NORMAL, HIGH;
    }

    /**
     * Used both as the filter list in findMessage and as the single new value in
     * modifyMessageStatus.
     */
    public static enum MessageStatus {
        READ, UNREAD;
    }

    public static enum MessageAttachmentType {
        AUDIO, IMAGE, PDF;
    }

    /**
     * Chosen by the caller of getMessageAttachment and passed into its request.
     */
    public static enum AudioFormat {
        ULAW, PCM_SIGNED;
    }

    public static enum ClientType {
        GENERIC, BLACKBERRY_GENERIC, APPLE_GENERIC, ANDROID_GENERIC, WINDOWS_GENERIC, SYMBIAN_GENERIC;
    }

    /**
     * Three of these four have a lowercase hyphenated counterpart string in FeatureConfiguration,
     * for example TCP_PUSH and "tcp-push"; SMS_NOTIFICATION has none.
     */
    public static enum FeatureType {
        BLACKBERRY_PUSH, APPLE_PUSH, SMS_NOTIFICATION, TCP_PUSH;
    }

    public static enum TranscriptionStatus {
        AVAILABLE, NOT_AVAILABLE, SCHEDULED;
    }

    /**
     * Wherever a holder declares TYPE_NAME, the value equals the holder's own simple name, for
     * example ServerSettings.TYPE_NAME is "ServerSettings".
     */
    public static abstract class AccountIdentifier {
        public static final String TYPE_NAME = "AccountIdentifier";
        public static final String ORG_ID_TAG = "orgID";
        public static final String PDN_TAG = "pdn";
    }

    /**
     * Wire names do not always echo the constant name: GREETING_MANAGEMENT_SUPPORTED_TAG sends
     * "greeting-settings-supported".
     */
    public static abstract class ServerSettings {
        public static final String TYPE_NAME = "ServerSettings";
        public static final String GREETING_MANAGEMENT_SUPPORTED_TAG = "greeting-settings-supported";
        public static final String PASSWORD_MANAGEMENT_SUPPORTED_TAG = "password-management-supported";
        public static final String C2DM_SUPPORTED_TAG = "c2dm-supported";
        public static final String TRANSCRIPTION_SUPPORTED_TAG = "transcription-supported";
        public static final String TCP_PUSH_SUPPORTED_TAG = "tcp-push-supported";
    }

    /**
     * Has no TYPE_NAME; DEVICE_TOKEN_TAG has the same value, "device-token", as
     * DeviceToken.DEVICE_TOKEN.
     */
    public static abstract class TcpPushSettings {
        public static final String ADDRESS_TAG = "address";
        public static final String DEVICE_TOKEN_TAG = "device-token";
    }

    public static abstract class AccountSettings {
        public static final String TYPE_NAME = "AccountSettings";
        public static final String C2DM_ACCOUNT_ID_TAG = "c2dm-account-id";
        public static final String TRANSCRIPTION_ENABLED_TAG = "transcription-enabled";
        public static final String TCP_PUSH_SETTINGS_TAG = "tcp-push-settings";
    }

    public static abstract class DeviceToken {
        public static final String DEVICE_ID = "device-id";
        public static final String DEVICE_TOKEN = "device-token";
    }

    /**
     * Despite their names, the three *_DEVICE_TOKEN constants hold element names such as
     * "apple-push", not token values.
     */
    public static abstract class FeatureConfiguration {
        public static final String TYPE_NAME = "FeatureConfiguration";
        public static final String FEATURE_TYPE = "feature-type";
        public static final String BLACKBERRY_DEVICE_TOKEN = "blackberry-push";
        public static final String APPLE_DEVICE_TOKEN = "apple-push";
        public static final String TCP_PUSH_DEVICE_TOKEN = "tcp-push";
    }

    /**
     * ClientInfo, C2DMInfo, Message and MessageAttachment share simple names with entity classes,
     * so a file that imports those entities must write MessagingSpec.ClientInfo and so on to reach
     * these tags.
     */
    public static abstract class ClientInfo {
        public static final String TYPE_NAME = "ClientInfo";
        public static final String PRODUCT_NAME = "product-name";
        public static final String PRODUCT_VERSION = "product-version";
        public static final String PLATFORM_VERSION = "platform-version";
        public static final String CLIENT_TYPE = "client-type";
        public static final String FEATURE_SETTINGS = "feature-settings";
    }

    /**
     * This type uses camelCase names, while most settings types use hyphenated ones.
     * REGISTRATION_ID sends "registrationId".
     */
    public static abstract class C2DMInfo {
        public static final String TYPE_NAME = "C2DMInfo";
        public static final String SETTING = "c2dmEnabled";
        public static final String REGISTRATION_ID = "registrationId";
        /**
         * Sends "deviceId", whereas DeviceToken.DEVICE_ID sends "device-id", so the two constants
         * are not interchangeable.
         */
        public static final String DEVICE_ID = "deviceId";
    }

    public static abstract class Transcription {
        public static final String TYPE_NAME = "Transcription";
        public static final String STATUS = "status";
        public static final String TEXT = "text";
        public static final String QUALITY = "quality";
    }

    /**
     * ID_TAG and the MSG_ID_TAG of each of the four message request holders below all equal
     * "messageID", with a capital D, unlike the "deviceId" style of C2DMInfo.
     */
    public static abstract class Message {
        public static final String TYPE_NAME = "Message";
        public static final String ID_TAG = "messageID";
        public static final String TYPE_TAG = "messageType";
        public static final String SENDER_NAME_TAG = "senderPersonalName";
        public static final String SENDER_PHONE_TAG = "senderPhoneNumber";
        public static final String SENDER_EMAIL_TAG = "senderEmailAddress";
        public static final String RECIPIENT_TAG = "recipient";
        public static final String RECV_DATE_TAG = "receiveDate";
        public static final String SENT_DATE_TAG = "sentDate";
        public static final String SUBJECT_TAG = "subject";
        public static final String SENSITIVITY_TAG = "sensitivity";
        public static final String PRIORITY_TAG = "priority";
        public static final String STATUS_TAG = "status";
        public static final String FAX_PAGES_TAG = "faxPages";
        public static final String AUDIO_LEN_TAG = "audioLengthInSeconds";
        public static final String TRANSCRIPTION_TAG = "transcription";
    }

    /**
     * The collection holders pair TYPE_NAME with ITEM_TAG, the element name for each repeated
     * entry; MessageCollection entries are "message".
     */
    public static abstract class MessageCollection {
        public static final String TYPE_NAME = "MessageCollection";
        public static final String ITEM_TAG = "message";
    }

    public static abstract class FeatureSettings {
        public static final String TYPE_NAME = "FeatureSettings";
        public static final String ITEM_TAG = "feature";
    }

    public static abstract class MessageAttachment {
        public static final String TYPE_NAME = "MessageAttachment";
        public static final String TYPE_TAG = "type";
        public static final String DATA_TAG = "data";
    }

    public static abstract class MessageAttachmentTypeCollection {
        public static final String TYPE_NAME = "MessageAttachmentTypeCollection";
        public static final String ITEM_TAG = "messageAttachmentType";
    }

    public static abstract class MessageStatusCollection {
        public static final String TYPE_NAME = "MessageStatusCollection";
        public static final String ITEM_TAG = "messageStatus";
    }

    public static abstract class AddressCollection {
        public static final String TYPE_NAME = "AddressCollection";
        public static final String ITEM_TAG = "address";
    }

    public static abstract class MessageAttachmentCollection {
        public static final String TYPE_NAME = "MessageAttachmentCollection";
        public static final String ITEM_TAG = "messageAttachment";
    }

    /**
     * The SOAP layer uses one MessagingVoidResponse for both deleteMessage and
     * modifyMessageStatus, so those calls have no response holder of their own.
     */
    public static abstract class MessagingVoidResponse {
        public static final String RESPONSE_TAG = "MessagingVoidResponse";
    }

    /**
     * Request and response holders carry REQUEST_TAG or RESPONSE_TAG in place of TYPE_NAME; the
     * handshake and C2DM tags are hyphenated while the message operations use camelCase.
     */
    public static abstract class HandshakeMessageRequest {
        public static final String REQUEST_TAG = "HandshakeMessageRequest";
        public static final String CLIENT_INFO_TAG = "client-info";
    }

    public static abstract class HandshakeMessageResponse {
        public static final String RESPONSE_TAG = "HandshakeMessageResponse";
        public static final String ACCOUNT_SETTINGS_TAG = "account-settings";
        public static final String SERVER_SETTINGS_TAG = "server-settings";
    }

    public static abstract class C2DMInfoRequest {
        public static final String REQUEST_TAG = "C2DMInfoRequest";
        public static final String C2DM_INFO_TAG = "c2dm-info";
    }

    public static abstract class C2DMInfoResponse {
        public static final String RESPONSE_TAG = "C2DMInfoResponse";
        /**
         * STATUS_TAG is "success", not "status".
         */
        public static final String STATUS_TAG = "success";
    }

    /**
     * Each of the four message-operation requests has ACCOUNT_ID_TAG, and SoapMessagingService
     * builds each of them with null as the first constructor argument.
     */
    public static abstract class DeleteMessageRequest {
        public static final String REQUEST_TAG = "DeleteMessageRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String MSG_ID_TAG = "messageID";
    }

    public static abstract class FindMessageRequest {
        public static final String REQUEST_TAG = "FindMessageRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String MSG_SENDER_TAG = "sender";
        public static final String MSG_STATUS_COLLECTION_TAG = "messageStatusCollection";
        public static final String MSG_ID_TAG = "messageID";
        public static final String INCLUDE_TRANSCRIPTIONS_TAG = "includeTranscription";
    }

    public static abstract class FindMessageResponse {
        public static final String RESPONSE_TAG = "FindMessageResponse";
        public static final String MSG_COLLECTION_TAG = "messageCollection";
    }

    public static abstract class GetMessageAttachmentRequest {
        public static final String REQUEST_TAG = "GetMessageAttachmentRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String MSG_ID_TAG = "messageID";
        public static final String AUDIO_FORMAT_TAG = "audioFormat";
        public static final String MARKED_AS_READ_TAG = "markAsRead";
    }

    public static abstract class GetMessageAttachmentResponse {
        public static final String RESPONSE_TAG = "GetMessageAttachmentResponse";
        public static final String MSG_ATTACHMENT_COLLECTION_TAG = "messageAttachmentCollection";
    }

    public static abstract class ModifyMessageStatusRequest {
        public static final String REQUEST_TAG = "ModifyMessageStatusRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String MSG_ID_TAG = "messageID";
        /**
         * Same value, "status", as Message.STATUS_TAG.
         */
        public static final String MSG_STATUS_TAG = "status";
    }

}
