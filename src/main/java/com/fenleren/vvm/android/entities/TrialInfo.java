/*
 * Describes a trial entry with an id, name, server URL, default flag and organization id, and
 * parses lists of such entries from XML. The string and stream overloads wrap their input in a
 * Reader. The Reader overload then sets up a namespace-aware pull parser and hands it to
 * TrialFileParser. TrialFileParser skips to the Trials element and lets a collection parser read
 * each TrialInfo element with TrialInfoParser. Entries order by id, and an entry without an ID
 * element gets Integer.MAX_VALUE.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.common.xml.parsers.XmlParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TrialInfo implements Comparable<TrialInfo> {

	private final int    m_id;
	private final String m_name;
	private final String m_url;
	private final boolean m_default;
	private final String m_orgID;
	
	private static final String NAMESPACE = "";

	private static final String TRIAL_INFO_TAG = "TrialInfo";
	private static final String TRIAL_INFO_ID_TAG = "ID";
	private static final String TRIAL_INFO_NAME_TAG = "Name";
	private static final String TRIAL_INFO_SERVER_URL_TAG = "ServerURL";
	private static final String TRIAL_INFO_ORGANIZATION_ID = "DefaultOrgID";
	private static final String TRIAL_LIST_TAG = "Trials";

	private static final String TRIAL_INFO_DEFAULT_ATTR = "default";

	public TrialInfo(int id, String name, String url, boolean isDefault, String orgID) {
		m_id = id;
		m_name = name;
		m_url = url;
		m_default = isDefault;
		m_orgID = orgID;
	}
	
	public int getId() {
		return m_id;
	}
	
	public String getName() {
		return m_name;
	}
	
	public String getUrl() {
		return m_url;
	}
	
	public boolean isDefault() {
		return m_default;
	}
	
	public String getOrgID() {
		return m_orgID;
	}
	
	public static List<TrialInfo> parse(Reader reader) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		
		XmlPullParser xml = factory.newPullParser();
		xml.setInput(reader);
		xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		
		TrialFileParser fileParser = new TrialFileParser();
		return fileParser.parse(xml);
	}

	public static List<TrialInfo> parse(String xml) throws IOException, XmlPullParserException {
		return parse(new StringReader(xml));
	}
	
	public static List<TrialInfo> parse(InputStream in) throws IOException, XmlPullParserException {
		// Decodes the stream as UTF-8, whatever encoding the XML declares.
		return parse(new InputStreamReader(in, "UTF-8"));
	}
	
	@Override
	public int compareTo(TrialInfo another) {
		// Uses explicit comparisons, not subtraction, so extreme ids cannot overflow; for example,
		// ids 3 and 7 give -1, and MAX_VALUE compared with -5 gives 1.
		return m_id > another.getId() ? 1 : (m_id < another.getId() ? -1 : 0);
	}
	
	@Override
	public String toString() {
		return m_name;
	}
	
	public static class TrialInfoParser implements ComplexTypeParser<TrialInfo> {

		/**
		 * Configured once in the constructor and reused by every parse call on this instance.
		 */
		AutoParser m_parser = new AutoParser();
		
		public TrialInfoParser() {
			// ID and DefaultOrgID may be absent; Name and ServerURL must be present.
			m_parser.addOptionalElement(NAMESPACE, TRIAL_INFO_ID_TAG, new IntParser());
			m_parser.addRequiredElement(NAMESPACE, TRIAL_INFO_NAME_TAG, new StringParser());
			m_parser.addRequiredElement(NAMESPACE, TRIAL_INFO_SERVER_URL_TAG, new StringParser());
			m_parser.addOptionalElement(NAMESPACE, TRIAL_INFO_ORGANIZATION_ID, new StringParser());
		}
		
		@Override
		public TrialInfo parse(XmlPullParser xml) throws IOException, XmlPullParserException {
			// Moves to the TrialInfo start tag first, so the default attribute is read from that
			// element before the AutoParser consumes its children.
			XmlParserUtils.skipTo(xml, XmlPullParser.START_TAG, NAMESPACE, TRIAL_INFO_TAG);
			String defAttrValue = xml.getAttributeValue(NAMESPACE, TRIAL_INFO_DEFAULT_ATTR);
			// A missing attribute means not default; Boolean.parseBoolean ignores case, so "TRUE"
			// counts, while any other text, such as "yes", gives false.
			boolean isDefault = defAttrValue != null && Boolean.parseBoolean(defAttrValue);
			
			AutoParserResult result = m_parser.parse(xml);
			
			Integer id = (Integer) result.getOptionalValue(NAMESPACE, TRIAL_INFO_ID_TAG);
			
			String name = (String) result.getRequiredValue(NAMESPACE, TRIAL_INFO_NAME_TAG);
			String url = (String) result.getRequiredValue(NAMESPACE, TRIAL_INFO_SERVER_URL_TAG);
			String orgID = (String) result.getOptionalValue(NAMESPACE, TRIAL_INFO_ORGANIZATION_ID);
			
			// trim strings
			name = name.trim();
			url = url.trim();
			// orgID is optional, so a null value stays null instead of being trimmed.
			orgID = orgID != null ? orgID.trim() : orgID;
			
			// use the maximum value for the id, so the parsed TrialInfo will
			// go last in the TrialInfo list
			int retValId = id != null ? id : Integer.MAX_VALUE;
			
			// For example, an entry named "Demo" with no ID element gets id Integer.MAX_VALUE
			// here, so it sorts after every entry that has a smaller id.
			return new TrialInfo(retValId, name, url, isDefault, orgID);
		}
		
	}
	
	public static class TrialInfoListParser extends CollectionParser<TrialInfo> {
		public TrialInfoListParser() {
			// Builds one TrialInfo per TrialInfo element, using a single TrialInfoParser that this
			// list parser keeps.
			super(TrialInfo.class, NAMESPACE, TRIAL_INFO_TAG, new TrialInfoParser());
		}
	}
	
	public static class TrialFileParser implements ComplexTypeParser<List<TrialInfo>> {

		@Override
		public List<TrialInfo> parse(XmlPullParser xml) throws IOException, XmlPullParserException {
			// Skips anything before the Trials start tag, so the collection parser begins at the
			// list element.
			XmlParserUtils.skipTo(xml, XmlPullParser.START_TAG, NAMESPACE, TRIAL_LIST_TAG);
			
			// A new list parser is built on each call, so nothing carries over between documents.
			TrialInfoListParser parser = new TrialInfoListParser();
			return parser.parse(xml);
		}
		
	}

}
