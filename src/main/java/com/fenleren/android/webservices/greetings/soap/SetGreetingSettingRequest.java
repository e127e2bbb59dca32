/*
 * Builds the body of an authenticated SOAP request that turns one account greeting setting on or
 * off. Every constructor leads to the three-argument one, which stores an optional account
 * identifier, a setting type and an enabled flag. The GreetingSetting overloads copy the type and
 * enabled state from that object. onComposeBody writes a SetAccountGreetingSettingsRequest element
 * that holds the account, the accountGreetingSettingsType enum and a boolean value element, in
 * that order.
 */
package com.fenleren.android.webservices.greetings.soap;

import com.fenleren.android.common.xml.composers.BoolComposer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SetGreetingSettingRequest 
        extends AuthSoapRequestComposer
{
    /**
     * The type is written as accountGreetingSettingsType, the same element name that
     * GreetingSettingParser reads back from settings replies.
     */
    final EnumComposer<GreetingsSpec.GreetingSettingType> m_settingTypeComposer = new EnumComposer<GreetingsSpec.GreetingSettingType>("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "accountGreetingSettingsType"); 
    final BoolComposer m_enableSettingComposer = new BoolComposer("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "value"); 
    
    final AccountIdentifier m_accountId; 
    final GreetingsSpec.GreetingSettingType m_settingType; 
    final boolean m_enableSetting;
    
    /**
     * accountId may be null, as the overloads without an account pass it.
     */
    public SetGreetingSettingRequest(AccountIdentifier accountId, GreetingsSpec.GreetingSettingType settingType, boolean enableSetting)
    {
        m_accountId = accountId;
        m_settingType = settingType;
        m_enableSetting = enableSetting;
    }
    
    /**
     * Reads the type and enabled state from setting, so setting must not be null.
     */
    public SetGreetingSettingRequest(AccountIdentifier accountId, GreetingSetting setting)
    {
        this(accountId, setting.getType(), setting.isEnabled());
    }
    
    public SetGreetingSettingRequest(GreetingsSpec.GreetingSettingType settingType, boolean enableSetting)
    {
        this(null, settingType, enableSetting);
    }

    public SetGreetingSettingRequest(GreetingSetting setting)
    {
        this(null, setting);
    }
    
    @Override
    protected void onComposeBody(XmlSerializer serializer)
            throws IOException, XmlComposerException
    {
        serializer.startTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "SetAccountGreetingSettingsRequest");
        // Unlike the prompt audio requests, this call passes the namespace twice plus the name
        // account to composeAccountIdentifier.
        composeAccountIdentifier(serializer, m_accountId, "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "account");
        m_settingTypeComposer.compose(serializer, m_settingType);
        // Written after the type, so the value element follows accountGreetingSettingsType in the
        // request.
        m_enableSettingComposer.compose(serializer, m_enableSetting);
        serializer.endTag("http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/", "SetAccountGreetingSettingsRequest");
    }
}
