/*
 * Reports XML pull-parser failures with a localized title and the parser's own message, unchanged,
 * as the details; a null message leaves the details null.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.vvm.android.R;

import org.xmlpull.v1.XmlPullParserException;

class XmlPullParserExceptionConverter extends TypedException2MessageConvertor<XmlPullParserException> {

    public XmlPullParserExceptionConverter() {
        super(XmlPullParserException.class);
    }

    @Override
    protected ErrorMessage onConvert(XmlPullParserException ex) {
            return new ErrorMessage(
                            getString(R.string.err_msg_xmlpullparserexception_short),
                            ex.getMessage()
                    );
        }
}
