/*
 * Builds the SOAP body that asks for the dial-out status of a list of call identifiers. The
 * constructor takes a snapshot of the ids. onComposeBody then writes a GetDialoutCallStatusRequest
 * element that holds one callIdentifierCollection, and each of its items is written through the id
 * composer.
 */
package com.fenleren.android.webservices.conferencing.soap;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.xml.composers.CollectionComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class GetDialoutCallStatusRequest extends AuthSoapRequestComposer
{
    final StringComposer m_callIdComposer = new StringComposer("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "id");
    /**
     * This line needs m_callIdComposer to be set first. Field initialisers run in declaration
     * order, so moving this line above that field would pass null to the collection composer.
     */
    final CollectionComposer<String> m_callIdCollectionComposer = new CollectionComposer<>(m_callIdComposer, "http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "callIdentifierCollection");
    final List<String> m_callIds;
    
    public GetDialoutCallStatusRequest(List<String> callIds)
    {
        Preconditions.checkNotNull(callIds, "callIds");
        
        // The ids are copied and wrapped read-only, so later edits to the caller's list cannot
        // change what is sent.
        m_callIds = Collections.unmodifiableList(new ArrayList<>(callIds));
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer) throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "GetDialoutCallStatusRequest");
        
        m_callIdCollectionComposer.compose(serializer, m_callIds);
        
        serializer.endTag("http://www.vendor.example/webservices/vxsa/conferencing/v1_0_types/", "GetDialoutCallStatusRequest");
    }
}
