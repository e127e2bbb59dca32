package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.audio.transcoders.Ulaw2PcmTranscodingOutputStream;
import com.fenleren.android.common.base64.Base64DecodeWriter;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePushParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>GetPrompt response parser.</p>
 */
public class BaseGetPromptAudioResponse extends SoapResponsePushParser<File> {
	
	/**
	 * The internal parser state machine's states.
	 */
	private enum ParserState {
		/**
		 * NONE is outside the SOAP body, BODY inside it, PROMPT_AUDIO_RESPONSE inside the response
		 * tag and PROMPT_AUDIO inside the audio tag. Characters are decoded only in PROMPT_AUDIO.
		 */
		NONE,
		BODY,
		PROMPT_AUDIO_RESPONSE,
		PROMPT_AUDIO
	}
	
	private final String m_responseTag;
	private final String m_audioTag;
	private ParserState m_state = ParserState.NONE;
	private File m_file;
	/**
	 * Set by onAudioStarted when the audio element opens. characters and endElement use it only in
	 * PROMPT_AUDIO, which is entered right before that call.
	 */
	private Base64DecodeWriter m_base64Decoder = null;
	private FileOutputStream m_fileStream = null;
	
	/**
	 * <p>Creates a new instance of {@link BaseGetPromptAudioResponse}.</p>
	 * 
	 * @throws IOException if the temporary file could not be created.
	 */
	public BaseGetPromptAudioResponse(String responseTag, String audioTag) throws IOException, FileNotFoundException {
		// With null directory, prefix and suffix, the file is a new temporary file named like
		// attachment-*.wav in the default temporary directory.
		this(responseTag, audioTag, null, null, null);
	}
	
	/**
	 * <p>Creates a new instance of {@link BaseGetPromptAudioResponse}.</p>
	 * 
	 * @param responseTag The response tag.
	 * @param audioTag The audio tag.
	 * @param outputFile The file to write the audio to.
	 */
	public BaseGetPromptAudioResponse(String responseTag, String audioTag, File outputFile) {
		Preconditions.checkNotNull(outputFile, "outputFile");
		
		m_file = outputFile;
		m_responseTag = responseTag;
		m_audioTag = audioTag;
	}
	
	/**
	 * <p>Creates a new instance of {@link BaseGetPromptAudioResponse}.</p>
	 * 
	 * @param responseTag The response tag.
	 * @param audioTag The audio tag.
	 * @param parentDir The directory to put the audio to. Optional.
	 * @param prefix The prefix to use for the file's name. Optional.
	 * @param suffix The suffix to use for the file's name. Optional.
	 * 
	 * @throws IOException if the temporary file could not be created.
	 */
	public BaseGetPromptAudioResponse(String responseTag, String audioTag,
		File parentDir, String prefix, String suffix) throws IOException, FileNotFoundException {
		
		if(prefix == null) prefix = "attachment-";
		if(suffix == null) suffix = ".wav";
		if(parentDir == null){
			// createTempFile creates the empty file immediately. A caller-given prefix shorter
			// than three characters makes it throw IllegalArgumentException.
			m_file = File.createTempFile(prefix, suffix);
		}
		else {
			m_file = File.createTempFile(prefix, suffix, parentDir);
		}
		
		m_responseTag = responseTag;
		m_audioTag = audioTag;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(m_state == ParserState.PROMPT_AUDIO) {
			try {
				m_base64Decoder.write(ch, start, length);
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}
	}
	
	/**
	 * Closes the decoder chain, ignoring any error while closing. onParse does this on every way
	 * out, so a failed parse leaves no file open.
	 */
	private void closeAudioQuietly() {
		if (m_base64Decoder != null) {
			try {
				m_base64Decoder.close();
			} catch (Exception ignored) {
			}
		}
		// The decoder's close stops at badly padded data before it reaches the file.
		Streams.closeQuietly(m_fileStream);
	}
	
	@Override
	public File onParse(InputStream inputStream, String charSet) throws IOException, WebServiceException {
		try {
			return super.onParse(inputStream, charSet);
		} finally {
			closeAudioQuietly();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing the audio element closes the decoder chain first. It then steps back a state so
		// the response end tag can still match below.
		if (m_state == ParserState.PROMPT_AUDIO
				&& uri.equals("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/")
				&& localName.equals(m_audioTag)
		){
			onAudioCompleted();
			m_state = ParserState.PROMPT_AUDIO_RESPONSE;
		}

		if(m_state != ParserState.PROMPT_AUDIO_RESPONSE) {
			throw new SAXException(String.format("End tag %s:%s is unexpected.", uri, localName));
		}

		// The response end tag returns to BODY. A second response element would reopen and
		// overwrite the same file.
		if(uri.equals("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/") && localName.equals(m_responseTag)) {
			m_state = ParserState.BODY;
		}

		super.endElement(uri, localName, qName);
	}
	
	@Override
	protected File getResult() {
		return this.m_file;
	}
	
	/**
	 * <p>Called when the transfer of audio data is completed and file can be closed.</p>
	 * @throws SAXException if the file failed to be closed.
	 */
	public void onAudioCompleted() throws SAXException {
		try {
			// Flush before close so that buffered decoded bytes reach the file.
			m_base64Decoder.flush();
			m_base64Decoder.close();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	
	/**
	 * <p>Called when the transfer of audio data is starting and a file must be open for 
	 * output.</p>
	 * @throws SAXException if a file could not be open for writing.
	 */
	public void onAudioStarted() throws SAXException {
		FileOutputStream fos;
		BufferedOutputStream bos;
		try {
			// Opening the stream truncates the file, including a caller-given outputFile. The
			// base64 text is decoded, passed through Ulaw2PcmTranscodingOutputStream, buffered,
			// then written.
			fos = new FileOutputStream(m_file);
			m_fileStream = fos;
			bos = new BufferedOutputStream(fos);
			Ulaw2PcmTranscodingOutputStream ulaw2PcmWriter = new Ulaw2PcmTranscodingOutputStream(bos);
			m_base64Decoder = new Base64DecodeWriter(ulaw2PcmWriter);
		} catch (FileNotFoundException e) {
			throw new SAXException(e);
		}
	}
	
	@Override
	protected void onBodyEnded() throws SAXException {
		// Reset before the superclass handles the body end, so later tags count as outside the
		// body.
		m_state = ParserState.NONE;
		super.onBodyEnded();
	}

	@Override
	protected void onBodyStarted() throws SAXException {
		// BODY is entered only after the superclass has handled the body start.
		super.onBodyStarted();
		m_state = ParserState.BODY;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if(m_state == ParserState.BODY) {
			if(uri.equals("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/") 
					&& localName.equals(m_responseTag)) {
				
				m_state = ParserState.PROMPT_AUDIO_RESPONSE;
			}
		}
		else if(m_state == ParserState.PROMPT_AUDIO_RESPONSE) {
			if(uri.equals("http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/") 
					&& localName.equals(m_audioTag)) {
				m_state = ParserState.PROMPT_AUDIO;
				onAudioStarted();
			}
		}
		else {
			// Start tags in NONE or PROMPT_AUDIO are rejected, so the audio element must contain
			// only text.
			throw new SAXException(String.format("Start tag %s:%s is unexpected.", uri, localName));
		}

		super.startElement(uri, localName, qName, atts);
	}
}
