/*
 * Stand-in for the voicemail server, written from the client's code: the ConferencingService
 * operations that SoapConferencingService sends. Its parsers read three
 * namespaces, used here exactly as each one expects: the response wrappers and the element each
 * parser looks for first in CNF_V; the fields of a conference, conference info, conference status
 * and dial-out information in CNF, as are the faults the client maps; the participants of a status
 * and the dial-out call statuses in CNF_X.
 *
 * Conferences live in memory, one set per server. The caller is a mailbox of the data folder, its
 * PIN checked as by the other services; mailbox.properties may give its name and its
 * conferenceAccessNumber (default: the mailbox number). A mailbox has at most one running
 * conference: a dial-out invitation joins it, or starts a new one. Each invited number is a call
 * that moves on one step each time the client polls its status (dialing, ringing, connected) and
 * joins as a participant on connecting; until then the client is told UNKNOWN, the one status it
 * keeps polling. End, lock, lecture mode, roll call and participant count take a chair's
 * participant id; in lecture mode the conferees' input is muted. An unknown conference id gets
 * ConferenceNotFoundFault, an unknown call id ConferencingFault "Status not found".
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ConferencingOperations {

	/** The response wrappers and their first child. */
	static final String CNF_V = "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/";
	/** Conference, conference info, status and dial-out fields, and the faults. */
	static final String CNF = "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/";
	/** The participants of a conference status, and the dial-out call statuses. */
	static final String CNF_X = "http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/";

	private static final String NS = " xmlns:v=\"" + CNF_V + "\" xmlns:c=\"" + CNF + "\" xmlns:x=\"" + CNF_X + "\"";
	private static final String VOID = "<c:ConferencingVoidResponse xmlns:c=\"" + CNF + "\"/>";
	private static final int MAX_PARTICIPANTS = 10;
	/** Polls from dialing to connected. */
	private static final int CONNECT_STEPS = 2;
	/** The bridge's keypad commands. */
	private static final String[][] COMMANDS = { { "endCommandDigits", "*9" }, { "lectureCommandDigits", "*5" },
			{ "lockCommandDigits", "*7" }, { "muteCommandDigits", "*6" }, { "participantCountCommandDigits", "*3" },
			{ "rollCallCommandDigits", "*2" }, { "recordCommandDigits", "*8" }, { "endRecordCommandDigits", "#8" } };

	private final Map<String, Conference> m_conferences = new LinkedHashMap<String, Conference>();
	private final Map<String, Call> m_calls = new HashMap<String, Call>();
	private final Map<String, String[]> m_passcodes = new HashMap<String, String[]>();
	private final Random m_random = new Random();
	private int m_lastId;

	/** A running conference of one mailbox; its participants are the calls that connected. */
	static class Conference {
		final String id;
		final String owner;
		final long started = System.currentTimeMillis();
		final List<Member> members = new ArrayList<Member>();
		boolean locked;
		boolean lecture;
		boolean ended;

		Conference(String id, String owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	static class Member {
		final String id;
		final String number;
		final String type;
		boolean muted;

		Member(String id, String number, String type) {
			this.id = id;
			this.number = number;
			this.type = type;
		}
	}

	/** A dial-out call: UNKNOWN until it connects or fails. */
	static class Call {
		final String id;
		final Conference conference;
		final String number;
		final String type;
		int step;
		String status = "UNKNOWN";

		Call(String id, Conference conference, String number, String type) {
			this.id = id;
			this.conference = conference;
			this.number = number;
			this.type = type;
		}
	}

	private ConferencingOperations() {
	}

	public static void install(VoicemailServer server) {
		ConferencingOperations ops = new ConferencingOperations();
		server.register("DialoutInviteToConferenceRequest", ops::dialoutInvite);
		server.register("GetDialoutCallStatusRequest", ops::getDialoutCallStatus);
		server.register("FindConferenceRequest", ops::findConference);
		server.register("GetConferenceInfoRequest", ops::getConferenceInfo);
		server.register("GetConferenceStatusRequest", ops::getConferenceStatus);
		server.register("MuteParticipantInputRequest", ops::muteParticipantInput);
		server.register("DisconnectParticipantRequest", ops::disconnectParticipant);
		server.register("SetLectureModeRequest", ops::setLectureMode);
		server.register("LockConferenceRequest", ops::lockConference);
		server.register("PlayRollCallRequest", ops::playRollCall);
		server.register("PlayParticipantCountRequest", ops::playParticipantCount);
		server.register("EndConferenceRequest", ops::endConference);
	}

	/** Dials every chair and conferee number; one that can't be dialled gets the call id -1 and the reason. */
	String dialoutInvite(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		Conference conf = null;
		for (Conference c : m_conferences.values()) {
			if (c.owner.equals(box.getPdn())) {
				conf = c;
			}
		}
		if (conf == null) {
			conf = new Conference("conf-" + ++m_lastId, box.getPdn());
			m_conferences.put(conf.id, conf);
		}
		StringBuilder b = new StringBuilder("<v:DialoutInviteToConferenceResponse" + NS + "><v:dialoutInformation>");
		b.append(Xml.el("c:conferenceID", conf.id)).append("<c:dialoutIdentifierCollection>");
		for (String type : new String[] { "CHAIR", "CONFEREE" }) {
			for (String number : numbers(req, type.equals("CHAIR") ? "chairDialNumberCollection" : "confereeDialNumberCollection")) {
				boolean valid = number.matches("\\+?[0-9]{3,15}");
				String id = "-1";
				if (valid) {
					Call call = new Call(String.valueOf(++m_lastId), conf, number, type);
					m_calls.put(call.id, call);
					id = call.id;
				}
				b.append("<c:dialoutIdentifier>").append(Xml.el("c:id", id)).append(Xml.el("c:phoneNumber", number));
				b.append(Xml.el("c:participantType", type));
				if (!valid) {
					b.append(Xml.el("c:errorInformation", "Not a number that can be dialled: " + number));
				}
				b.append("</c:dialoutIdentifier>");
			}
		}
		return b.append("</c:dialoutIdentifierCollection></v:dialoutInformation></v:DialoutInviteToConferenceResponse>").toString();
	}

	/** Each call asked for moves on one step (see advance). */
	String getDialoutCallStatus(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		List<Call> calls = new ArrayList<Call>();
		for (String id : req.texts("id")) {
			Call call = m_calls.get(id);
			if (call == null || !call.conference.owner.equals(box.getPdn())) {
				throw new SoapFault(CNF, "ConferencingFault", "Status not found for call " + id);
			}
			calls.add(call);
		}
		StringBuilder b = new StringBuilder("<v:GetDialoutCallStatusResponse" + NS + "><v:dialoutStatusCollection>");
		for (Call call : calls) {
			advance(call);
			b.append("<x:dialoutStatus>").append(Xml.el("x:id", call.id)).append(Xml.el("x:status", call.status));
			b.append("</x:dialoutStatus>");
		}
		return b.append("</v:dialoutStatusCollection></v:GetDialoutCallStatusResponse>").toString();
	}

	/** The caller's running conferences, or the one of that id. */
	String findConference(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String id = req.text("conferenceID");
		StringBuilder items = new StringBuilder();
		for (Conference conf : m_conferences.values()) {
			if (conf.owner.equals(box.getPdn()) && (id == null || id.equals(conf.id))) {
				items.append("<c:conference>").append(Xml.el("c:conferenceID", conf.id));
				items.append(Xml.el("c:accessNumber", accessNumber(box))).append(Xml.el("c:announcementMode", "TONE"));
				items.append(Xml.el("c:autoGainControl", true)).append(Xml.el("c:endOnHangup", true));
				items.append(Xml.el("c:maxParticipants", MAX_PARTICIPANTS)).append(commands()).append("</c:conference>");
			}
		}
		if (id != null && items.length() == 0) {
			throw notFound(id);
		}
		return "<v:FindConferenceResponse" + NS + "><v:conferenceCollection>" + items
				+ "</v:conferenceCollection></v:FindConferenceResponse>";
	}

	/** The caller's bridge: name, access number, and passcodes made up once per server. */
	String getConferenceInfo(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String[] codes = m_passcodes.get(box.getPdn());
		while (codes == null || codes[0].equals(codes[1])) {
			codes = new String[] { String.format("%06d", m_random.nextInt(1000000)), String.format("%06d", m_random.nextInt(1000000)) };
			m_passcodes.put(box.getPdn(), codes);
		}
		StringBuilder b = new StringBuilder("<v:GetConferenceInfoResponse" + NS + "><v:conferenceInfo>");
		b.append(Xml.el("c:subscriberName", box.settings().get("name", box.getPdn())));
		b.append(Xml.el("c:accessNumber", accessNumber(box)));
		b.append(Xml.el("c:chairPasscode", codes[0])).append(Xml.el("c:confereePasscode", codes[1])).append(commands());
		return b.append("</v:conferenceInfo></v:GetConferenceInfoResponse>").toString();
	}

	String getConferenceStatus(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		StringBuilder b = new StringBuilder("<v:GetConferenceStatusResponse" + NS + "><v:conferenceStatus>");
		b.append(Xml.el("c:conferenceID", conf.id)).append("<c:participantCollection>");
		for (Member m : conf.members) {
			b.append("<x:participant>").append(Xml.el("x:participantID", m.id)).append(Xml.el("x:phoneNumber", m.number));
			b.append(Xml.el("x:participantType", m.type));
			b.append(Xml.el("x:audioInputMuted", m.muted || (conf.lecture && m.type.equals("CONFEREE"))));
			b.append("</x:participant>");
		}
		b.append("</c:participantCollection>").append(Xml.el("c:lectureMode", conf.lecture));
		b.append(Xml.el("c:conferenceLocked", conf.locked));
		b.append(Xml.el("c:durationSeconds", (System.currentTimeMillis() - conf.started) / 1000));
		return b.append("</v:conferenceStatus></v:GetConferenceStatusResponse>").toString();
	}

	String muteParticipantInput(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		member(conf, req).muted = flag(req, "mute");
		return VOID;
	}

	/** The conference ends on hang-up when its last chair leaves. */
	String disconnectParticipant(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		Member m = member(conf, req);
		conf.members.remove(m);
		boolean chairLeft = false;
		for (Member other : conf.members) {
			chairLeft |= other.type.equals("CHAIR");
		}
		if (m.type.equals("CHAIR") && !chairLeft) {
			end(conf);
		}
		return VOID;
	}

	String setLectureMode(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		chair(conf, req);
		conf.lecture = flag(req, "lectureMode");
		return VOID;
	}

	String lockConference(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		chair(conf, req);
		conf.locked = flag(req, "lock");
		return VOID;
	}

	String playRollCall(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		chair(conf, req);
		StringBuilder names = new StringBuilder();
		for (Member m : conf.members) {
			names.append(names.length() > 0 ? ", " : "").append(m.number);
		}
		System.out.println("conferencing: " + conf.id + " plays the roll call: " + names);
		return VOID;
	}

	String playParticipantCount(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		chair(conf, req);
		System.out.println("conferencing: " + conf.id + " plays the participant count: " + conf.members.size());
		return VOID;
	}

	String endConference(SoapRequest req) throws SoapFault, IOException {
		Conference conf = conference(req);
		chair(conf, req);
		end(conf);
		return VOID;
	}

	/**
	 * One poll of a call still under way: ringing after the first, connected after CONNECT_STEPS,
	 * when it joins its conference if that still runs and has room.
	 */
	private void advance(Call call) {
		if (!call.status.equals("UNKNOWN")) {
			return;
		}
		Conference conf = call.conference;
		if (conf.ended) {
			call.status = "CANCELLED";
		} else if (++call.step >= CONNECT_STEPS) {
			if (conf.members.size() >= MAX_PARTICIPANTS) {
				call.status = "CONFERENCE_FULL";
			} else {
				conf.members.add(new Member("part-" + ++m_lastId, call.number, call.type));
				call.status = "TRANSFERRED";
			}
		}
	}

	private void end(Conference conf) {
		conf.ended = true;
		conf.members.clear();
		m_conferences.remove(conf.id);
	}

	/** The caller's running conference of the request's conferenceID. */
	private Conference conference(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String id = req.text("conferenceID");
		Conference conf = m_conferences.get(id);
		if (conf == null || !conf.owner.equals(box.getPdn())) {
			throw notFound(id);
		}
		return conf;
	}

	private static Member member(Conference conf, SoapRequest req) throws SoapFault {
		String id = req.text("participantID");
		for (Member m : conf.members) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		throw new SoapFault(CNF, "ParticipantNotFoundFault", "No participant " + id + " in conference " + conf.id);
	}

	private static Member chair(Conference conf, SoapRequest req) throws SoapFault {
		Member m = member(conf, req);
		if (!m.type.equals("CHAIR")) {
			throw new SoapFault(CNF, "ParticipantRoleFault", "Participant " + m.id + " is not a chair");
		}
		return m;
	}

	private static SoapFault notFound(String id) {
		return new SoapFault(CNF, "ConferenceNotFoundFault", "Conference " + id + " not found");
	}

	private static boolean flag(SoapRequest req, String name) {
		return "true".equalsIgnoreCase(req.text(name));
	}

	private static String accessNumber(Mailbox box) {
		return box.settings().get("conferenceAccessNumber", box.getPdn());
	}

	private static String commands() {
		StringBuilder b = new StringBuilder();
		for (String[] command : COMMANDS) {
			b.append(Xml.el("c:" + command[0], command[1]));
		}
		return b.toString();
	}

	/** The dialNumber texts of that collection of the request. */
	private static List<String> numbers(SoapRequest req, String collection) {
		List<String> numbers = new ArrayList<String>();
		NodeList lists = req.getBody().getElementsByTagNameNS("*", collection);
		for (int i = 0; i < lists.getLength(); i++) {
			NodeList items = ((Element) lists.item(i)).getElementsByTagNameNS("*", "dialNumber");
			for (int j = 0; j < items.getLength(); j++) {
				numbers.add(items.item(j).getTextContent().trim());
			}
		}
		return numbers;
	}
}
