/*
 * Stand-in for the voicemail server, written from the client's code: the
 * PasswordManagementService operations that the client's request classes send. The PIN and its
 * policy are keys of the mailbox's mailbox.properties: pinState
 * (PASSWORD_VALID, PASSWORD_EXPIRED, PASSWORD_LOCKED), pinUserMaySet, pinMinLength, pinMaxLength,
 * pinExpires, pinLifetime, pinWarningTime, pinForceChange, pinLastSet (yyyy-MM-dd).
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;

public final class PasswordOperations {

	private static final String P = " xmlns:p=\"" + Xml.PWD + "\"";

	private PasswordOperations() {
	}

	public static void install(VoicemailServer server) {
		server.register("QueryPasswordPolicyRequest", PasswordOperations::queryPasswordPolicy);
		server.register("SetPasswordRequest", PasswordOperations::setPassword);
	}

	static String queryPasswordPolicy(SoapRequest req) throws SoapFault, IOException {
		PropsFile s = req.mailbox().settings();
		checkName(req);
		StringBuilder b = new StringBuilder("<p:QueryPasswordPolicyResponse" + P + ">");
		b.append(Xml.el("p:passwordState", s.get("pinState", "PASSWORD_VALID")));
		b.append(Xml.el("p:passwordExpires", s.flag("pinExpires", false)));
		b.append(Xml.el("p:passwordLifetime", s.number("pinLifetime", 0)));
		b.append(Xml.el("p:passwordWarningTime", s.number("pinWarningTime", 0)));
		b.append(Xml.el("p:forceChangeNextLogin", s.flag("pinForceChange", false)));
		if (s.get("pinLastSet", null) != null) {
			b.append(Xml.el("p:lastSetDate", s.get("pinLastSet", null)));
		}
		b.append(Xml.el("p:userMaySet", s.flag("pinUserMaySet", true)));
		return b.append("</p:QueryPasswordPolicyResponse>").toString();
	}

	/**
	 * The header carries the old PIN the user typed, as does oldPassword: a wrong one gets
	 * InvalidOldPasswordFault. A new PIN that the policy refuses gets InvalidNewPasswordFault,
	 * whose text the client shows. Otherwise the new PIN is stored and is valid from now on.
	 */
	static String setPassword(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.findMailbox();
		PropsFile s = box.settings();
		String oldPin = req.text("oldPassword");
		String newPin = req.text("newPassword");
		if (!box.getPin().equals(oldPin)) {
			throw new SoapFault(Xml.PWD, "InvalidOldPasswordFault", "The old PIN is wrong.");
		}
		box.authenticate(req.header("password"), req.header("organization"), req.headerNamespace());
		checkName(req);
		if (!s.flag("pinUserMaySet", true) || s.get("pinState", "").equals("PASSWORD_LOCKED")) {
			throw new SoapFault(Xml.PWD, "UnauthorizedFault", "This PIN may not be changed.");
		}
		int min = s.number("pinMinLength", 4);
		int max = s.number("pinMaxLength", 8);
		if (newPin == null || !newPin.matches("[0-9]{" + min + "," + max + "}")) {
			throw new SoapFault(Xml.PWD, "InvalidNewPasswordFault", "The PIN must be " + min + " to " + max + " digits.");
		}
		if (newPin.equals(oldPin)) {
			throw new SoapFault(Xml.PWD, "InvalidNewPasswordFault", "The new PIN must differ from the old one.");
		}
		s.set("pin", newPin);
		s.set("pinState", "PASSWORD_VALID");
		s.set("pinLastSet", LocalDate.now().toString());
		s.save();
		return "<p:PasswordVoidResponse" + P + "/>";
	}

	/** Only the voicemail PIN (TUI_PIN) is kept here. */
	private static void checkName(SoapRequest req) throws SoapFault {
		String name = req.text("passwordName");
		if (name != null && !name.equals("TUI_PIN")) {
			throw new SoapFault(Xml.PWD, "UnknownPasswordFault", "Unknown password " + name);
		}
	}
}
