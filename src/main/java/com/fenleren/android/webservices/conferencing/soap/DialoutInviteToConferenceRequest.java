/*
 * Builds the body of an authenticated SOAP request that asks the conferencing service to dial out
 * and invite numbers into a conference. The constructor validates and copies its inputs into final
 * fields. onComposeBody then writes them through preconfigured composers inside one
 * DialoutInviteToConferenceRequest element: an account identifier, a prompt identifier, a chair
 * collection and a conferee collection. The request is read-only once built, so the same instance
 * always composes the same XML.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.CollectionComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class DialoutInviteToConferenceRequest
       extends AuthSoapRequestComposer
{
    /**
     * Writes the prompt identifier under the element name promptIdentifer, spelled exactly as it
     * appears here; that exact name is what goes on the wire.
     */
    final StringComposer m_promptIdComposer =
            new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                               "promptIdentifer");
    /**
     * A single dialNumber item composer is shared by both collection composers below, so chair and
     * conferee numbers are each written as dialNumber elements.
     */
    final StringComposer m_dialNumberComposer =
        new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                           "dialNumber");
    final CollectionComposer<String> m_chairDialNumbersComposer =
            new CollectionComposer<String>(m_dialNumberComposer,
                                           "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                           "chairDialNumberCollection",
                                           true);
    final CollectionComposer<String> m_confereeDialNumbersComposer =
        new CollectionComposer<String>(m_dialNumberComposer,
                                       "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                                       "confereeDialNumberCollection",
                                       true);
    /**
     * This may be null when the three-argument constructor is used; it is still passed to
     * composeAccountIdentifier.
     */
    final AccountIdentifier m_accountId;
    final String            m_promptId;
    final List<String>      m_chairDialNumbers;
    final List<String>      m_confereeDialNumbers;

    /**
     * promptId must pass Preconditions.checkHasValue before any field is set. Each non-null list
     * is copied into a new ArrayList and wrapped as unmodifiable. Later changes to the caller's
     * list therefore never reach the request, and the request cannot alter it. For example, if the
     * caller later clears a chair list of two numbers, the request still holds both. A null list
     * stays null and is handed to its composer as is.
     */
    public DialoutInviteToConferenceRequest(AccountIdentifier accountId,
                                            String promptId,
                                            List<String> chairDialNumbers,
                                            List<String> confereeDialNumbers)
    {
        Preconditions.checkHasValue(promptId, "promptId");

        m_accountId = accountId;
        m_promptId = promptId;
        if (null != chairDialNumbers) {
            m_chairDialNumbers =
                Collections.unmodifiableList(new ArrayList<String>(chairDialNumbers));
        } else {
            m_chairDialNumbers = null;
        }
        if (null != confereeDialNumbers) {
            m_confereeDialNumbers =
                Collections.unmodifiableList(new ArrayList<String>(confereeDialNumbers));
        } else {
            m_confereeDialNumbers = null;
        }
    }

    /**
     * Same as the full constructor with a null account identifier.
     */
    public DialoutInviteToConferenceRequest(String promptId,
                                            List<String> chairDialNumbers,
                                            List<String> confereeDialNumbers)
    {
        this(null, promptId, chairDialNumbers, confereeDialNumbers);
    }

    /**
     * The children are written in a fixed order: account identifier, promptIdentifer,
     * chairDialNumberCollection, confereeDialNumberCollection. All four share the conferencing
     * types namespace used for the wrapper element. Reordering these calls changes the element
     * sequence in the document sent to the service.
     */
    @Override
    protected void onComposeBody(XmlSerializer serializer)
                    throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                            "DialoutInviteToConferenceRequest");
        composeAccountIdentifier(serializer,
                                 m_accountId,
                                 "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/");
        m_promptIdComposer.compose(serializer, m_promptId);
        m_chairDialNumbersComposer.compose(serializer, m_chairDialNumbers);
        m_confereeDialNumbersComposer.compose(serializer,
                                              m_confereeDialNumbers);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/",
                          "DialoutInviteToConferenceRequest");
    }
}
