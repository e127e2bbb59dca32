/*
 * Stand-in for the voicemail server, written from the client's code: the GreetingsService
 * operations that the client's request classes send. Their response
 * parsers expect three different namespaces (GRT_A, GRT_B, and GRT for faults), used here exactly
 * as each one reads them. Greeting switches live in mailbox.properties, uploads in prompts/.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public final class GreetingsOperations {

	static final List<String> SETTING_TYPES = Arrays.asList("EXTENDED_ABSENCE_ON", "NAME_ANNOUNCEMENT_USECUSTOM",
			"ALL_CALL_GREETING_USECUSTOM", "EXTENDED_ABSENCE_GREETING_USECUSTOM", "BUSY_GREETING_USECUSTOM",
			"NO_ANSWER_GREETING_USECUSTOM", "CONDITIONAL_GREETINGS_ON");
	static final List<String> PROMPT_TYPES = Arrays.asList("NAME_ANNOUNCEMENT_GREETING", "ALL_CALL_GREETING",
			"EXTENDED_ABSENCE_GREETING", "NO_ANSWER_GREETING", "BUSY_GREETING", "LANGUAGE_GREETING", "CUSTOM_PROMPT");
	static final List<String> SYS_PROMPT_TYPES = Arrays.asList("ALL_CALL_GREETING", "EXTENDED_ABSENCE_GREETING",
			"NO_ANSWER_GREETING", "BUSY_GREETING");

	private static final String A = " xmlns:a=\"" + Xml.GRT_A + "\"";
	private static final String B = " xmlns:b=\"" + Xml.GRT_B + "\"";
	private static final String VOID = "<g:GreetingsVoidResponse xmlns:g=\"" + Xml.GRT + "\"/>";

	private GreetingsOperations() {
	}

	public static void install(VoicemailServer server) {
		server.register("GetAccountGreetingSettingsRequest", GreetingsOperations::getSettings);
		server.register("SetAccountGreetingSettingsRequest", GreetingsOperations::setSetting);
		server.register("FindPromptRequest", GreetingsOperations::findPrompt);
		server.register("DeletePromptRequest", GreetingsOperations::deletePrompt);
		server.register("CreatePromptRequest", GreetingsOperations::createPrompt);
		server.register("GetPromptAudioRequest", GreetingsOperations::getPromptAudio);
		server.register("GetSysPromptAudioRequest", GreetingsOperations::getSysPromptAudio);
	}

	/** All seven switches (the client needs each of them), from greeting.<TYPE>, default false. */
	static String getSettings(SoapRequest req) throws SoapFault, IOException {
		PropsFile s = req.mailbox().settings();
		StringBuilder b = new StringBuilder("<b:GetAccountGreetingSettingsResponse" + B + "><b:greetingsSettingsCollection>");
		for (String type : SETTING_TYPES) {
			b.append("<b:greetingsSettings>").append(Xml.el("b:accountGreetingSettingsType", type));
			b.append(Xml.el("b:enabled", s.flag("greeting." + type, false))).append("</b:greetingsSettings>");
		}
		return b.append("</b:greetingsSettingsCollection></b:GetAccountGreetingSettingsResponse>").toString();
	}

	/** One switch; choosing the active greeting is three of these calls. */
	static String setSetting(SoapRequest req) throws SoapFault, IOException {
		PropsFile s = req.mailbox().settings();
		String type = check(SETTING_TYPES, req.text("accountGreetingSettingsType"));
		s.set("greeting." + type, String.valueOf("true".equalsIgnoreCase(req.text("value"))));
		s.save();
		return VOID;
	}

	/** Filters by each criterion given: the client deletes every prompt found for a type before an upload. */
	static String findPrompt(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String id = req.text("promptID");
		String type = req.text("promptType");
		String filename = req.text("filename");
		String language = req.text("language");
		StringBuilder items = new StringBuilder();
		for (Mailbox.Prompt p : box.prompts()) {
			if ((id == null || id.equals(p.getId())) && (type == null || type.equals(p.getType()))
					&& (filename == null || filename.equals(p.getFilename()))
					&& (language == null || language.equals(p.getLanguage()))) {
				items.append("<b:prompt>").append(Xml.el("b:promptID", p.getId()));
				items.append(Xml.el("b:promptType", p.getType())).append(Xml.el("b:filename", p.getFilename()));
				items.append(Xml.el("b:language", p.getLanguage())).append("</b:prompt>");
			}
		}
		StringBuilder b = new StringBuilder("<a:FindPromptResponse" + A + B + ">");
		if (items.length() > 0) {
			b.append("<a:promptCollection>").append(items).append("</a:promptCollection>");
		}
		return b.append("</a:FindPromptResponse>").toString();
	}

	static String deletePrompt(SoapRequest req) throws SoapFault, IOException {
		prompt(req).delete();
		return VOID;
	}

	/** Stores the uploaded mu-law WAV as it came, after checking that it can be played back. */
	static String createPrompt(SoapRequest req) throws SoapFault, IOException {
		Mailbox box = req.mailbox();
		String type = check(PROMPT_TYPES, req.text("promptType"));
		String language = req.text("language");
		byte[] audio;
		try {
			audio = Base64.getMimeDecoder().decode(String.valueOf(req.text("audio")));
			Wav.toUlawWav(audio);
		} catch (IOException | IllegalArgumentException e) {
			throw new SoapFault(Xml.GRT, "InvalidFormatFault", "Audio is not a mu-law WAV: " + e.getMessage());
		}
		Mailbox.Prompt prompt = box.createPrompt(type, language == null ? "en_US" : language, req.text("filename"), audio);
		return "<a:CreatePromptResponse" + A + ">" + Xml.el("a:promptID", prompt.getId()) + "</a:CreatePromptResponse>";
	}

	static String getPromptAudio(SoapRequest req) throws SoapFault, IOException {
		return audio("GetPromptAudioResponse", prompt(req).getAudio());
	}

	/** data/system/<TYPE>.wav if there is one, else a built-in tone. */
	static String getSysPromptAudio(SoapRequest req) throws SoapFault, IOException {
		req.mailbox();
		String type = check(SYS_PROMPT_TYPES, req.text("sysPromptType"));
		File file = new File(new File(req.getServer().getDataDir(), "system"), type + ".wav");
		byte[] wav = file.isFile() ? Files.readAllBytes(file.toPath()) : Wav.tone(1.5, 520);
		return audio("GetSysPromptAudioResponse", wav);
	}

	/** The client's SAX parser takes exactly this: a wrapper and its audio, both in GRT_A. */
	private static String audio(String wrapper, byte[] wav) throws SoapFault {
		try {
			wav = Wav.toUlawWav(wav);
		} catch (IOException e) {
			throw new SoapFault(Xml.GRT, "InvalidFormatFault", e.getMessage());
		}
		return "<a:" + wrapper + A + ">" + Xml.el("a:audio", Base64.getEncoder().encodeToString(wav)) + "</a:" + wrapper + ">";
	}

	private static Mailbox.Prompt prompt(SoapRequest req) throws SoapFault, IOException {
		String id = req.text("promptID");
		Mailbox.Prompt prompt = req.mailbox().prompt(id);
		if (prompt == null) {
			throw new SoapFault(Xml.GRT, "PromptNotFoundFault", "Prompt " + id + " not found");
		}
		return prompt;
	}

	private static String check(List<String> allowed, String value) throws SoapFault {
		if (!allowed.contains(value)) {
			throw new SoapFault(Xml.GRT, "InvalidFormatFault", "Unknown type " + value);
		}
		return value;
	}
}
