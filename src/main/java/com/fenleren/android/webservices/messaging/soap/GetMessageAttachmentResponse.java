/*
 * Streams a SOAP attachment response through a SAX push parser and decodes each attachment's
 * Base64 payload straight into a temp file under the given directory, collecting one
 * MessageAttachment per attachment element. startElement looks up the current state and tag in
 * STATE_TRANSITIONS and pushes the target state, and endElement pops it again. The push and pop
 * hooks do the work: they create files, build the decoder chains and record finished attachments.
 * The type element must end before data starts, because its pop picks the file extension and
 * creates the file that data writes into. Error paths close the open streams, delete the current
 * output file when one exists, and throw SAXException.
 */
package com.fenleren.android.webservices.messaging.soap;

import com.fenleren.android.common.audio.transcoders.Ulaw2PcmTranscodingOutputStream;
import com.fenleren.android.common.base64.Base64DecodeWriter;
import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePushParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.MessageAttachment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMessageAttachmentResponse extends SoapResponsePushParser<List<MessageAttachment>> {
    /**
     * Table of allowed nesting: a start tag with this namespace and local name, seen while in
     * `state`, moves the parser to `nextState`; a tag with no matching row is rejected. For
     * example, inside MESSAGE_ATTACHMENT, "type" leads to MESSAGE_ATTACHMENT_TYPE and "data" leads
     * to MESSAGE_ATTACHMENT_DATA.
     */
    static final List<StateTransition> STATE_TRANSITIONS;

    static {
        List<StateTransition> stateTransitions = new LinkedList<>();
        stateTransitions.add(new StateTransition(
                "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "GetMessageAttachmentResponse",
                ParserState.BODY,
                ParserState.MESSAGE_ATTACHMENT_RESPONSE));
        stateTransitions.add(new StateTransition(
                "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "messageAttachmentCollection",
                ParserState.MESSAGE_ATTACHMENT_RESPONSE,
                ParserState.MESSAGE_ATTACHMENT_COLLECTION));
        stateTransitions.add(new StateTransition(
                "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "messageAttachment",
                ParserState.MESSAGE_ATTACHMENT_COLLECTION,
                ParserState.MESSAGE_ATTACHMENT));
        stateTransitions.add(new StateTransition(
                "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "type",
                ParserState.MESSAGE_ATTACHMENT,
                ParserState.MESSAGE_ATTACHMENT_TYPE));
        stateTransitions.add(new StateTransition(
                "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
                "data",
                ParserState.MESSAGE_ATTACHMENT,
                ParserState.MESSAGE_ATTACHMENT_DATA));
        STATE_TRANSITIONS = Collections.unmodifiableList(stateTransitions);
    }

    /**
     * NONE means outside the SOAP body and BODY is pushed by onBodyStarted; the other states
     * mirror how the response elements nest.
     */
    private enum ParserState {
        NONE,
        BODY,
        MESSAGE_ATTACHMENT_RESPONSE,
        MESSAGE_ATTACHMENT_COLLECTION,
        MESSAGE_ATTACHMENT,
        MESSAGE_ATTACHMENT_TYPE,
        MESSAGE_ATTACHMENT_DATA
    }

    /**
     * One row of the transition table: the state the tag may appear in, and the state entered when
     * it does.
     */
    static class StateTransition {
        public String namespace;
        public String tag;
        public ParserState state;
        public ParserState nextState;
        public StateTransition(String namespace, String tag, ParserState state, ParserState nextState) {
            this.namespace = namespace;
            this.tag = tag;
            this.state = state;
            this.nextState = nextState;
        }
    }

    /**
     * m_state is the innermost open element's state, and m_stateStack holds the enclosing states,
     * so a pop restores the parent.
     */
    ParserState m_state = ParserState.NONE;
    Stack<ParserState> m_stateStack = new Stack<>();
    File m_outDir;
    List<MessageAttachment> m_attachments = new LinkedList<>();
    /**
     * Non-null only while a data element is open; it is created on push and flushed, closed and
     * nulled on pop.
     */
    Base64DecodeWriter m_curBase64Decoder = null;
    /**
     * The raw file stream is kept apart from the decoder chain so closeCurrentDecoderQuietly can
     * still close it when closing the chain fails.
     */
    FileOutputStream m_curFileOut;
    /**
     * Text accumulates across several characters calls, because SAX may split one element's text
     * into chunks.
     */
    String m_curAttachmentTypeString;
    MessagingSpec.MessageAttachmentType m_curAttachmentType;
    /**
     * Created when the type element ends, written during data, and handed to the MessageAttachment
     * when the attachment element ends.
     */
    File m_curOutFile;

    /**
     * Rejects null and any path that is an existing regular file; a path that does not exist
     * passes, because isFile is false for it.
     */
    public GetMessageAttachmentResponse(File outputDirectory) {
        Preconditions.checkNotNull(outputDirectory, "outputDirectory");
        Preconditions.check(!outputDirectory.isFile(),
                "Specified path \"%s\"represents file, should be directory.",
                outputDirectory.getAbsolutePath());

        m_outDir = outputDirectory;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (ParserState.MESSAGE_ATTACHMENT_TYPE.equals(m_state)) {
            m_curAttachmentTypeString += new String(ch, start, length);
        } else if (ParserState.MESSAGE_ATTACHMENT_DATA.equals(m_state)) {
            try {
                // Data chunks go straight to the decoder as they arrive, so a large payload is
                // never held whole in memory.
                m_curBase64Decoder.write(ch, start, length);
            } catch (IOException e) {
                // Streams are closed before the delete so the file handle is released first.
                closeCurrentDecoderQuietly();
                if (null != m_curOutFile) {
                    m_curOutFile.delete();
                }

                throw new SAXException(e);
            }
        }

        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pops on every end tag; each start tag that gets past startElement pushed one state, so
        // pops pair with pushes.
        popState();
        super.endElement(uri, localName, qName);
    }

    @Override
    protected List<MessageAttachment> getResult() {
        // Returns the live list, which holds the attachments in document order.
        return m_attachments;
    }

    @Override
    protected void onBodyEnded() throws SAXException {
        // Requires that popping BODY lands on NONE; if anything else is still open, popState
        // throws.
        popState(ParserState.NONE);
        super.onBodyEnded();
    }

    @Override
    protected void onBodyStarted() throws SAXException {
        super.onBodyStarted();
        // BODY is the state that the GetMessageAttachmentResponse transition starts from.
        pushState(ParserState.BODY);
    }

    void onStateChanged(ParserState oldState, ParserState state) throws SAXException {
        // nothing for now
    }

    /**
     * Switches on oldState, the state just left; each case finishes the element that has just
     * closed.
     */
    void onStatePopped(ParserState oldState, ParserState state) throws SAXException {
        switch (oldState) {
            case NONE:
                // ignore
                break;

            case BODY:
                // ignore
                break;

            case MESSAGE_ATTACHMENT_RESPONSE:
                // ignore
                break;

            case MESSAGE_ATTACHMENT_COLLECTION:
                // ignore
                break;

            case MESSAGE_ATTACHMENT:
                // Records whatever type and file the child elements set; if no type element
                // appeared, both values are null.
                m_attachments.add(new MessageAttachment(m_curAttachmentType, m_curOutFile));
                m_curAttachmentType = null;
                m_curOutFile = null;
                break;

            case MESSAGE_ATTACHMENT_TYPE:
                // Surrounding whitespace is trimmed, so "\n AUDIO \n" becomes "AUDIO" before the
                // exact, case-sensitive valueOf lookup of the enum constant name.
                m_curAttachmentTypeString = m_curAttachmentTypeString.trim();
                try {
                    m_curAttachmentType = MessagingSpec.MessageAttachmentType.valueOf(
                            m_curAttachmentTypeString);
                } catch (IllegalArgumentException e) {
                    // unknown value, reported below
                    m_curAttachmentType = null;
                }
                if (null == m_curAttachmentType) {
                    String errMsg = String.format("MessageAttachmentType value is not recognized: \"%s\"",
                            m_curAttachmentTypeString);

                    if (null != m_curOutFile) {
                        m_curOutFile.delete();
                    }

                    throw new SAXException(errMsg);
                }


                // The extension follows the type; any constant not listed keeps the empty
                // extension.
                String ext = "";
                switch(m_curAttachmentType) {
                    case AUDIO:
                        ext = ".wav";
                        break;
                    case PDF:
                        ext = ".pdf";
                        break;
                    case IMAGE:
                        ext = ".tif";
                        break;
                }

                try {
                    // createTempFile creates the file on disk with a unique name, such as
                    // "attachment-<random>.wav", inside m_outDir.
                    m_curOutFile = File.createTempFile("attachment-", ext, m_outDir);
                    m_curOutFile.createNewFile();
                } catch (IOException e) {
                    throw new SAXException("Failed to create file for attchment download", e);
                }

                break;
            case MESSAGE_ATTACHMENT_DATA:
                try {
                    // Flush comes before close so that decoded bytes still buffered in the chain
                    // reach the file.
                    m_curBase64Decoder.flush();
                    m_curBase64Decoder.close();
                    m_curBase64Decoder = null;
                } catch (IOException e) {
                    closeCurrentDecoderQuietly();
                    if (null != m_curOutFile) {
                        m_curOutFile.delete();
                    }
                    throw new SAXException(e);
                }

                break;
        }
    }

    /**
     * Switches on the newly entered state and prepares what that element needs.
     */
    void onStatePushed(ParserState oldState, ParserState state) throws SAXException {
        switch (state) {
            case NONE:
                // ignore
                break;

            case BODY:
                // ignore
                break;

            case MESSAGE_ATTACHMENT_RESPONSE:
                // ignore
                break;

            case MESSAGE_ATTACHMENT_COLLECTION:
                // ignore
                break;

            case MESSAGE_ATTACHMENT:
                // Reset for each attachment so values from the previous attachment are never
                // reused.
                m_curAttachmentType = null;
                m_curOutFile = null;
                break;

            case MESSAGE_ATTACHMENT_TYPE:
                // Starting from "" lets characters append with += without a null check.
                m_curAttachmentTypeString = "";
                break;

            case MESSAGE_ATTACHMENT_DATA:
                // Data is accepted only after a type element has ended, because that is what sets
                // the type and creates the file.
                if (null == m_curAttachmentType) {
                    String err = "Attachment type is unknown, and DATA is already started!";

                    if (null != m_curOutFile) {
                        m_curOutFile.delete();
                    }

                    throw new SAXException(err);
                }

                if (null == m_curOutFile) {
                    throw new SAXException("Attachment file is null, can't write attachment data!");
                }

                try {
                    // The write chain is decoder, then the transcoder for AUDIO, then the buffer,
                    // then the file.
                    FileOutputStream out = new FileOutputStream(m_curOutFile);
                    m_curFileOut = out;
                    BufferedOutputStream bufOut = new BufferedOutputStream(out);

                    if (MessagingSpec.MessageAttachmentType.AUDIO.equals(m_curAttachmentType)) {
                        // audio data is downloaded in m-law, transcode it 2 PCM and save it.
                        Ulaw2PcmTranscodingOutputStream transcodingOut = new Ulaw2PcmTranscodingOutputStream(bufOut);
                        m_curBase64Decoder = new Base64DecodeWriter(transcodingOut);
                    } else {
                        m_curBase64Decoder = new Base64DecodeWriter(bufOut);
                    }
                } catch (IOException e) {
                    if (null != m_curOutFile) {
                        m_curOutFile.delete();
                    }

                    throw new SAXException(e);
                }

                break;
        }
    }

    /**
     * Pops without checking which state is restored.
     */
    void popState() throws SAXException {
        popState(null);
    }

    /**
     * Closes the decoder and then the raw file stream, ignoring any errors; both fields are
     * nulled, so repeated calls do nothing.
     */
    private void closeCurrentDecoderQuietly() {
        if (null != m_curBase64Decoder) {
            try {
                m_curBase64Decoder.close();
            } catch (IOException ignored) {
                // already failing, nothing more to do
            }
            m_curBase64Decoder = null;
        }
        // The decoder's close stops at badly padded data before it reaches the file.
        Streams.closeQuietly(m_curFileOut);
        m_curFileOut = null;
    }

    /**
     * The finally block closes any decoder or file left open, whether parsing succeeded or threw.
     */
    @Override
    public List<MessageAttachment> onParse(InputStream inputStream, String charSet)
            throws IOException, WebServiceException {
        try {
            return super.onParse(inputStream, charSet);
        } finally {
            closeCurrentDecoderQuietly();
        }
    }

    /**
     * Pops one level, and an empty stack yields NONE; when expected is given, the restored state
     * must equal it. For example, in BODY with [NONE] on the stack, popState(NONE) passes.
     */
    void popState(ParserState expected) throws SAXException {
        final ParserState oldState = m_state;

        if (m_stateStack.size() > 0) {
            m_state = m_stateStack.pop();
        } else {
            m_state = ParserState.NONE;
        }

        // On a mismatch the file is deleted and the exception is thrown before any hook runs.
        if (null != expected && !expected.equals(m_state)) {
            String err = String.format("State transition is ivalid. Current: %s -> %s, expected: %s -> %s",
                    oldState.name(), m_state.name(), oldState.name(), expected.name());

            if (null != m_curOutFile) {
                m_curOutFile.delete();
            }

            throw new SAXException(err);
        }

        // The hooks run after m_state is updated, so they receive both the left state and the
        // restored one.
        onStatePopped(oldState, m_state);
        onStateChanged(oldState, m_state);
    }

    /**
     * Saves the current state on the stack before switching, so the matching pop can return to it.
     */
    void pushState(ParserState newState) throws SAXException {
        final ParserState oldState = m_state;
        m_stateStack.push(m_state);
        m_state = newState;
        onStatePushed(oldState, m_state);
        onStateChanged(oldState, m_state);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        boolean transitionMatched = false;

        // The loop does not break; each state, namespace and tag combination appears in at most
        // one row, so at most one push happens.
        for (StateTransition st : STATE_TRANSITIONS) {
            if (st.state.equals(m_state)
                    && st.namespace.equals(uri)
                    && st.tag.equals(localName)) {
                transitionMatched = true;
                pushState(st.nextState);
            }
        }

        // Any start tag with no transition from the current state aborts the whole parse.
        if (!transitionMatched) {
            closeCurrentDecoderQuietly();
            if (null != m_curOutFile) {
                m_curOutFile.delete();
            }
            throw new SAXException(String.format("Start tag %s:%s is unexpected.", uri, localName));
        }

        super.startElement(uri, localName, qName, attributes);
    }
}
