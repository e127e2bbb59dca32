/*
 * Stand-in for the voicemail server, written from the client's code: the MessagingService
 * operations that the client's request classes send, answered from the
 * mailbox folder in the elements and namespace (MSG) that its response parsers read.
 */
package standin;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

public final class MessagingOperations {

	private static final String OPEN = " xmlns:m=\"" + Xml.MSG + "\">";
	private static final String VOID = "<m:MessagingVoidResponse xmlns:m=\"" + Xml.MSG + "\"/>";

	private MessagingOperations() {
	}

	public static void install(VoicemailServer server) {
		server.register("HandshakeMessageRequest", MessagingOperations::handshake);
		server.register("FindMessageRequest", MessagingOperations::findMessage);
		server.register("GetMessageAttachmentRequest", MessagingOperations::getMessageAttachment);
		server.register("ModifyMessageStatusRequest", MessagingOperations::modifyMessageStatus);
		server.register("DeleteMessageRequest", MessagingOperations::deleteMessage);
		server.register("C2DMInfoRequest", MessagingOperations::c2dmInfo);
	}

	/** Capabilities, and where and with which token this mailbox subscribes to TCP push. */
	static String handshake(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		PropsFile s = box.settings();
		StringBuilder b = new StringBuilder("<m:HandshakeMessageResponse" + OPEN);
		b.append("<m:server-settings>");
		b.append(Xml.el("m:transcription-supported", s.flag("transcriptionSupported", true)));
		b.append(Xml.el("m:tcp-push-supported", s.flag("tcpPushSupported", true)));
		b.append(Xml.el("m:greeting-settings-supported", s.flag("greetingSettingsSupported", true)));
		b.append(Xml.el("m:password-management-supported", s.flag("passwordManagementSupported", true)));
		String c2dm = s.get("c2dmSupported", "false");
		if (!c2dm.equals("absent")) {
			b.append(Xml.el("m:c2dm-supported", Boolean.parseBoolean(c2dm)));
		}
		b.append("</m:server-settings><m:account-settings>");
		b.append(Xml.el("m:transcription-enabled", s.flag("transcriptionEnabled", true)));
		String c2dmAccount = s.get("c2dmAccountId", null);
		if (c2dmAccount != null) {
			b.append(Xml.el("m:c2dm-account-id", c2dmAccount));
		}
		b.append("<m:tcp-push-settings>");
		b.append(Xml.el("m:device-token", box.getPushToken()));
		b.append(Xml.el("m:address", "tcp://" + req.getHost() + ":" + req.getServer().getPushPort()));
		b.append("</m:tcp-push-settings></m:account-settings></m:HandshakeMessageResponse>");
		return b.toString();
	}

	/** The message list, filtered by the optional messageID, status list and sender. */
	static String findMessage(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String onlyId = req.text("messageID");
		String sender = req.text("sender");
		List<String> statuses = req.texts("messageStatus");
		boolean transcriptions = "true".equalsIgnoreCase(req.text("includeTranscription"));
		StringBuilder items = new StringBuilder();
		for (StoredMessage message : box.messages()) {
			PropsFile p = message.props();
			String phone = p.get("senderPhone", null);
			String email = p.get("senderEmail", "");
			if ((onlyId != null && !onlyId.equals(message.getId()))
					|| (!statuses.isEmpty() && !statuses.contains(message.getStatus()))
					|| (sender != null && !sender.equals(phone) && !sender.equals(email))) {
				continue;
			}
			String date = Xml.date(message.getDate());
			items.append("<m:message>");
			items.append(Xml.el("m:messageID", message.getId()));
			items.append(Xml.el("m:messageType", message.getType()));
			items.append(Xml.el("m:senderEmailAddress", email));
			items.append(Xml.el("m:senderPersonalName", p.get("senderName", phone == null ? "Anonymous" : "")));
			if (phone != null) {
				items.append(Xml.el("m:senderPhoneNumber", phone));
			}
			items.append("<m:recipient>").append(Xml.el("m:address", box.getPdn())).append("</m:recipient>");
			items.append(Xml.el("m:subject", p.get("subject", message.isVoicemail() ? "Voice message" : "Fax")));
			items.append(Xml.el("m:receiveDate", date));
			items.append(Xml.el("m:sentDate", date));
			items.append(Xml.el("m:status", message.getStatus()));
			items.append(Xml.el("m:priority", p.get("priority", "NORMAL").toUpperCase()));
			items.append(Xml.el("m:sensitivity", p.get("sensitivity", "NORMAL").toUpperCase()));
			items.append(Xml.el("m:audioLengthInSeconds", message.getAudioSeconds()));
			items.append(Xml.el("m:faxPages", message.getFaxPages()));
			String text = p.get("transcription", null);
			String status = p.get("transcriptionStatus", text != null ? "AVAILABLE" : null);
			status = status == null ? null : status.toUpperCase();
			if (transcriptions && status != null) {
				items.append("<m:transcription>").append(Xml.el("m:status", status));
				if (p.get("transcriptionQuality", null) != null) {
					items.append(Xml.el("m:quality", p.number("transcriptionQuality", 0)));
				}
				if (text != null) {
					items.append(Xml.el("m:text", text));
				}
				items.append("</m:transcription>");
			}
			items.append("</m:message>");
		}
		StringBuilder b = new StringBuilder("<m:FindMessageResponse" + OPEN);
		if (items.length() > 0) {
			b.append("<m:messageCollection>").append(items).append("</m:messageCollection>");
		}
		return b.append("</m:FindMessageResponse>").toString();
	}

	/** The audio (a mu-law WAV) or the fax file, base64 inline; type before data. */
	static String getMessageAttachment(SoapRequest req) throws SoapFault, IOException {
		StoredMessage message = message(req);
		byte[] data;
		try {
			data = message.getAttachment();
		} catch (IOException e) {
			throw new SoapFault(Xml.MSG, "InvalidFormatFault", e.getMessage());
		}
		if ("true".equalsIgnoreCase(req.text("markAsRead"))) {
			message.setStatus("READ");
		}
		return "<m:GetMessageAttachmentResponse" + OPEN + "<m:messageAttachmentCollection><m:messageAttachment>"
				+ Xml.el("m:type", message.getAttachmentType())
				+ Xml.el("m:data", Base64.getEncoder().encodeToString(data))
				+ "</m:messageAttachment></m:messageAttachmentCollection></m:GetMessageAttachmentResponse>";
	}

	/** READ or UNREAD, written back to the message's properties. */
	static String modifyMessageStatus(SoapRequest req) throws SoapFault, IOException {
		StoredMessage message = message(req);
		String status = req.text("status");
		if (!"READ".equals(status) && !"UNREAD".equals(status)) {
			throw new SoapFault(Xml.MSG, "InvalidFormatFault", "Unknown status " + status);
		}
		message.setStatus(status);
		return VOID;
	}

	static String deleteMessage(SoapRequest req) throws SoapFault, IOException {
		message(req).delete();
		return VOID;
	}

	/** Keeps what the client reports of its C2DM registration in mailbox.properties. */
	static String c2dmInfo(SoapRequest req) throws SoapFault, IOException {
		PropsFile s = req.mailbox().settings();
		s.set("c2dmEnabled", String.valueOf("true".equalsIgnoreCase(req.text("c2dmEnabled"))));
		s.set("c2dmRegistrationId", nz(req.text("registrationId")));
		s.set("c2dmDeviceId", nz(req.text("deviceId")));
		s.save();
		return "<m:C2DMInfoResponse" + OPEN + Xml.el("m:success", true) + "</m:C2DMInfoResponse>";
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static StoredMessage message(SoapRequest req) throws SoapFault, IOException {
		String id = req.text("messageID");
		StoredMessage message = req.mailbox().message(id);
		if (message == null) {
			throw new SoapFault(Xml.MSG, "MessageNotFoundFault", "Message " + id + " not found");
		}
		return message;
	}
}
