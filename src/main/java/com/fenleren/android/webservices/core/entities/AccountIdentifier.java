/*
 * Holds an account's pdn, with an optional organization id, and writes them out as one XML element
 * through an XmlSerializer. The shorter compose overloads chain to the four-argument one. They
 * fill in the default element name and reuse the outer namespace for the children. The caller must
 * have the serializer positioned where the element belongs.
 */
package com.fenleren.android.webservices.core.entities;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.webservices.core.WebServicesSpec;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class AccountIdentifier {

    public AccountIdentifier(String pdn){
        this(null, pdn);
    }

    public AccountIdentifier(String organizationId, String pdn){

        Preconditions.checkHasValue(pdn, "pdn");

        m_orgId = organizationId;
        m_pdn = pdn;
    }

    public void composeAccountIdentifier(XmlSerializer serializer, String baseUri) throws IOException {
        composeAccountIdentifier(serializer, baseUri, WebServicesSpec.AccountIdentifier.ACCOUNT_IDENTIFIER_TAG);
    }

    public void composeAccountIdentifier(XmlSerializer serializer, String baseUri, String elementName) throws IOException {
        composeAccountIdentifier(serializer, baseUri, baseUri, elementName);
    }

    /**
     * Writes orgID only when hasOrganizationId is true and then always writes pdn. For example,
     * orgId null with pdn "42" gives an accountIdentifier element that contains only a pdn child
     * with text 42.
     */
    public void composeAccountIdentifier(XmlSerializer serializer, String baseUri, String elementBaseUri, String elementName) throws IOException {
        serializer.startTag(baseUri, elementName);
        if(hasOrganizationId()){
            serializer.startTag(elementBaseUri, WebServicesSpec.AccountIdentifier.ORGANIZATION_ID_TAG);
            serializer.text(m_orgId);
            serializer.endTag(elementBaseUri, WebServicesSpec.AccountIdentifier.ORGANIZATION_ID_TAG);
        }

        serializer.startTag(elementBaseUri, WebServicesSpec.AccountIdentifier.PDN_TAG);
        serializer.text(m_pdn);
        serializer.endTag(elementBaseUri, WebServicesSpec.AccountIdentifier.PDN_TAG);


        serializer.endTag(baseUri, elementName);
    }

    public String getOrganizationId() {
        return m_orgId;
    }
    public String getPdn() {
        return m_pdn;
    }

    public boolean hasOrganizationId(){
        return (m_orgId != null) && (m_orgId.length() > 0);
    }

    String m_orgId;
    String m_pdn;
}
