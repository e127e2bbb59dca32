/*
 * Composes the CreatePrompt SOAP body from an account, prompt type, language, optional filename
 * and a local PCM audio file. The constructor checks its inputs early, but the audio file is only
 * read inside onComposeBody, where it is opened, transcoded to u-law on the fly and written as
 * base64. In the XML the children appear in this order: account, promptType, language, filename,
 * audio.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.audio.transcoders.Pcm2UlawTranscodingInputStream;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.Base64Composer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * <p>CreatePrompt SOAP request.</p>
 */
public class CreatePromptRequest extends AuthSoapRequestComposer {

	/**
	 * Locale.US.toString() yields "en_US"; the constructor does not substitute it, so callers must
	 * pass a language explicitly.
	 */
	public final static String DEFAULT_LANGUAGE = Locale.US.toString();
	
	final EnumComposer<GreetingsSpec.PromptType> m_promptTypeComposer =
			new EnumComposer<GreetingsSpec.PromptType>("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "promptType", false);
	/**
	 * Filename is the only field the constructor leaves unchecked, and this is the only composer
	 * here built with true as its third argument.
	 */
	final StringComposer m_filenameComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "filename", true);
	final StringComposer m_languageComposer =
			new StringComposer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "language", false);
	final Base64Composer m_audioComposer =
			new Base64Composer("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "audio", false);
	
	final AccountIdentifier m_accountId;
	final GreetingsSpec.PromptType m_promptType;
	final String m_language;
	final String m_filename;
	final File m_audioFile;

	public CreatePromptRequest(AccountIdentifier accountId, GreetingsSpec.PromptType  promptType, 
			String  language, String filename, File localPcmFile) {
		// The checks cover promptType, language and the file; accountId and filename are stored
		// even when null.
		Preconditions.checkNotNull( promptType, "promptType");
		Preconditions.checkHasValue( language, "language");
		Preconditions.checkNotNull( localPcmFile, "localPcmFile");
		// This check only holds at construction time; if the file is removed before composing, the
		// FileInputStream constructor fails and the failure is rethrown as XmlComposerException.
		Preconditions.check( localPcmFile.exists() && localPcmFile.isFile(), "Specified audio file does not exist or is not a file.");
		
		m_accountId = accountId;
		m_promptType = promptType;
		m_language = language;
		m_filename = filename;
		m_audioFile = localPcmFile;
	}

	@Override
	protected void onComposeBody(XmlSerializer serializer) 
		throws IOException, XmlComposerException {
		//opening request element.
		serializer.startTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "CreatePromptRequest");
		//adding account element
		this.composeAccountIdentifier(serializer, m_accountId, "http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/");
		
		//adding type element.
		m_promptTypeComposer.compose(serializer, m_promptType);
		
		//adding language element.
		m_languageComposer.compose(serializer, m_language);
		
		//adding filename element.
		m_filenameComposer.compose(serializer, m_filename);
		
		Pcm2UlawTranscodingInputStream pcm2UlawReader;
		FileInputStream audioStream = null;
		// The outer try closes the file even when composing the base64 fails, so a failed request
		// does not leave the file open.
		try {
			// Only failures while opening the file or building the transcoder are wrapped as
			// XmlComposerException; read errors during compose propagate as plain IOException.
			try {
				//transcoding the file and writing it as base64.
				audioStream = new FileInputStream(m_audioFile);
				pcm2UlawReader = new Pcm2UlawTranscodingInputStream(audioStream);
			} catch (IOException ex) {
				throw new XmlComposerException("Failed to open file for transcoding.", ex);
			}
			m_audioComposer.compose(serializer, pcm2UlawReader);
		} finally {
			if (audioStream != null) {
				audioStream.close();
			}
		}
		
		//closing request element.
		serializer.endTag("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/", "CreatePromptRequest");
	}

}
