package com.belvevan.groupkit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single message that can be sent to another peer, or was received
 * from another peer. Not meant for public consumption.
 */

@SuppressWarnings("WeakerAccess")
public class Message {
	//
	// Public constants

	// Keys in the content dictionary
	public static final String CONTENT_KEY_PEER_ID = "pid";
	public static final String CONTENT_KEY_DISPLAY_NAME = "dnm";
	public static final String CONTENT_KEY_DISCOVERY_INFO = "dsc";
	public static final String CONTENT_KEY_USER_INFO = "nfo";
	public static final String CONTENT_KEY_CONFIG_VERSION = "cfg";
	public static final String CONTENT_KEY_LEADER_ID = "ldr";
	public static final String CONTENT_KEY_JOINED_PEER_LIST = "jpl";

	// Types of messages
	public enum Type {
		/**
		 * These numbers go on the wire and are read back through valueOf, so they must not be
		 * renumbered.
		 */
		Response(0),             // Response to a message from another peer
		Application(1),          // Application-specific data. Peer is Joined.
		Heartbeat(2),            // Heartbeat signal from leader. Peer is Joined.
		Invitation(3),           // Leader is inviting a new peer to join
		AcceptInvitation(4),     // Member has accepted an invitation
		DeclineInvitation(5),    // Member has declined an invitation
		LeaveSession(6),         // Member is leaving the session
		RemovedFromSession(7);   // Member has been removed from the session by the leader

		private static Map<Integer, Type> map = new HashMap<>();

		static {
			for (Type t : Type.values())
				map.put(t.value, t);
		}

		private final int value;

		Type(int v) {
			value = v;
		}

		public static Type valueOf(int v) {
			// Returns null for a number with no matching Type; it does not throw.
			return map.get(v);
		}

		public int getValue() {
			return value;
		}
	}

	//
	// Private constants

	// Underlying JSON for the message
	private static final String MESSAGE_KEY_TYPE = "typ";
	/**
	 * This is the same string as CONTENT_KEY_PEER_ID. The two sit at different levels, because
	 * content keys live inside the "con" object.
	 */
	private static final String MESSAGE_KEY_PEER_ID = "pid";
	private static final String MESSAGE_KEY_CONTENT = "con";
	private static final String MESSAGE_KEY_MESSAGE_ID = "msg";
	private static final String MESSAGE_KEY_RESPONSE_TO = "rto";
	private static final String MESSAGE_KEY_ERROR_CODE = "err";  // 0 if no error in response

	// Length of random IDs to use for message
	private static final int RANDOM_ID_LENGTH = 16;

	//
	// Private members
	private final String messageId;   // Unique ID to identify this message
	private final String fromPeerId;  // Pubnub channel of sender
	private final Type type;  // Message type
	private final Object content;     // Application-specific message body

	// For responses
	private final String responseTo;       // Message ID of message this is a response to
	private final int errorCode;

	// Static members
	private static final SecureRandom random = new SecureRandom();  // For generating message IDs
	private static final ObjectMapper mapper = new ObjectMapper();

	// Generates a random alphanumeric ID of RANDOM_ID_LENGTH characters
	private static String generateRandomId() {
		char[] chars = new char[RANDOM_ID_LENGTH];

		for (int i = 0; i < RANDOM_ID_LENGTH; i++)
		{
			// 62 is 10 digits plus 26 uppercase plus 26 lowercase letters. 0x30, 0x41 and 0x61 are
			// the code points of '0', 'A' and 'a'. Example: 12 becomes 12-10=2 and maps to 'C'; 40
			// becomes 4 and maps to 'e'. Sixteen characters give about 95 random bits.
			int charValue = random.nextInt(62);  // Uppercase, lowercase, 0-9

			if (charValue < 10) {
				charValue += 0x30;
				chars[i] = (char)charValue;
			}
			else if (charValue < 36) {
				charValue -= 10;
				charValue += 0x41;
				chars[i] = (char)charValue;
		    }
			else {
				charValue -= 36;
				charValue += 0x61;
				chars[i] = (char)charValue;
		    }
		}
		return new String(chars);
	}

	public static Message responseToMessage(Message message, SessionError error, String peerId ) {
		// A response carries no content. Its responseTo holds the original message ID, which the
		// receiver uses to find its pending request.
		return new Message(Type.Response, null, peerId, message.getMessageId(), error.getValue());
	}

	// Constructors
	public Message(Type messageType, Object content, String fromPeerId) {
		// Non-response messages have no responseTo and error code 0.
		this(messageType, content, fromPeerId, null, 0);
	}

	public Message(Type messageType, Object content, String fromPeerId, String responseTo, int errorCode) {
		if (messageType == null)
			throw new IllegalArgumentException("Type is null");
		if (fromPeerId == null)
			throw new IllegalArgumentException("Peer ID is null");

		// Every Message gets a fresh ID, responses included.
		this.messageId = generateRandomId();
		this.fromPeerId = fromPeerId;
		this.type = messageType;
		this.content = content;
		this.responseTo = responseTo;
		this.errorCode = errorCode;
	}

	// JSONObject loaded from PubNub
	public Message(JsonNode result) {
		// Only "typ" is required. Other absent fields come back as "" or 0 through path(), so
		// responseTo is "" rather than null when missing.
		if (result.get(MESSAGE_KEY_TYPE) == null)
			throw new IllegalArgumentException("Type field is missing");

		this.messageId = result.path(MESSAGE_KEY_MESSAGE_ID).asText();
		this.fromPeerId = result.path(MESSAGE_KEY_PEER_ID).asText();
		// A non-numeric type reads as 0, which is Response. An unknown number gives a null type.
		this.type = Type.valueOf(result.path(MESSAGE_KEY_TYPE).asInt(0));
		this.content = mapper.convertValue(result.path(MESSAGE_KEY_CONTENT), Object.class);
		this.responseTo = result.path(MESSAGE_KEY_RESPONSE_TO).asText();
		this.errorCode = result.path(MESSAGE_KEY_ERROR_CODE).asInt(0);
	}

	// Accessors
	public String getMessageId() {
		return messageId;
	}

	public String getFromPeerId() {
		return fromPeerId;
	}

	public Type getType() {
		return type;
	}

	public Object getContent() {
		return content;
	}

	public String getResponseTo() {
		return responseTo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// Returns a Map<String, Object> that can be sent to JSON
	public Map<String, Object> getJSONObject() {
		 // Optional fields are left out rather than written as null.
		 Map<String, Object> jsonObject = new HashMap<>();
		 jsonObject.put(MESSAGE_KEY_MESSAGE_ID, messageId);
		 jsonObject.put(MESSAGE_KEY_PEER_ID, fromPeerId);
		 jsonObject.put(MESSAGE_KEY_TYPE, type.getValue());
		 if (content != null)
			 jsonObject.put(MESSAGE_KEY_CONTENT, content);
		 if (responseTo != null)
			 jsonObject.put(MESSAGE_KEY_RESPONSE_TO, responseTo);
		 // Written only when positive. This matches the decoder's default of 0 for a missing key.
		 if (errorCode > 0)
			 jsonObject.put(MESSAGE_KEY_ERROR_CODE, errorCode);
 
		 return jsonObject;
	}

	@Override
	public String toString() {
		return "Message{" +
				"messageId='" + messageId + '\'' +
				", fromPeerId='" + fromPeerId + '\'' +
				", type=" + type +
				", content=" + content +
				", responseTo='" + responseTo + '\'' +
				", errorCode=" + errorCode +
				'}';
	}
}
