/*
 * Shows per-carrier instructions and dial codes for turning call forwarding on and off, and dials
 * a code when the user taps the matching image. In onCreate the network operator name is matched
 * against a string array of carrier names. The index of the first match picks the info text and
 * the codes from two parallel arrays, and the stored Pdn preference is appended to the enable
 * code. An intent extra, read while the base class builds the content view, decides whether the
 * footer buttons or the disable section are hidden. Next completes the wizard when the extra is
 * set, and then refreshes contacts through a ContactMerger.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.contacts.ContactMerger;
import com.fenleren.vvm.android.contacts.ContactMergerFactory;
import com.fenleren.vvm.android.misc.Platform;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

public class CallForwardingInfoActivity extends BaseWizardActivity {

    /**
     * Intent extra key: when false, both footer buttons are hidden; when true, the disable section
     * and the divider are hidden instead.
     */
    public static final String buttonVisibilityFlag = "configure_activity";
    private static final String TAG = CallForwardingInfoActivity.class.getSimpleName();
    private ContactMerger contact_merger;
    TextView info;
    private TextView setup,enablecall,enablecallno,disablecall,disablecallno;
    private ImageView enablecallimage,disablecallimage,divider;
    private boolean isButtonVisible = false;
    private RelativeLayout disablelayout;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset on destroy; the value is read again from the intent on each creation in
        // onCreateWizardContentView.
        isButtonVisible = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.call_forwarding_info_title);
        setPrevVisibility(View.GONE);
        info = (TextView) findViewById(R.id.call_forwarding_info_textview);
        setup = (TextView) findViewById(R.id.call_forwarding_setup);
        enablecall = (TextView) findViewById(R.id.enable_call_forwarding);
        enablecallno = (TextView) findViewById(R.id.enable_call_forwarding_no);
        enablecallimage = (ImageView)findViewById(R.id.enable_call);
        disablecall = (TextView) findViewById(R.id.disable_call_forwarding);
        disablecallimage = (ImageView)findViewById(R.id.disable_call);
        disablelayout = (RelativeLayout)findViewById(R.id.disable_layout);
        divider = (ImageView)findViewById(R.id.divider);
        disablecallno = (TextView) findViewById(R.id.disable_call_forwarding_no);
        enablecallimage.setOnClickListener(enablecalllistener);
        disablecallimage.setOnClickListener(disablecalllistener);
        Resources res = getResources();
        String callsetup = res.getString(R.string.call_setup);
        setup.setText(callsetup);
        String callenable = res.getString(R.string.call_enable);
        enablecall.setText(callenable);
        String calldisable = res.getString(R.string.disable_call);
        disablecall.setText(calldisable);
        String[] enableservicecode = res.getStringArray(R.array.enable_callforwarding_service_codes);
        String[] disableservicecode = res.getStringArray(R.array.disable_callforwarding_service_codes);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String carriername = manager.getNetworkOperatorName();
        String[] carrier_name = res.getStringArray(R.array.carrier_names);
        // Each pass clears both code views first, so only a match found on the current pass
        // survives, and the loop stops at the first index whose pass left either view non-empty.
        // The carrier array, both service-code arrays and the index checks below must stay in the
        // same order, because the same i indexes all of them.
        for (int i=0; i<carrier_name.length; i++) {
            enablecallno.setText(null);
            disablecallno.setText(null);
            // A match is either a case-insensitive equal name or a case-sensitive substring of the
            // operator name.
            if(carriername.equalsIgnoreCase(carrier_name[i])||carriername.contains(carrier_name[i])){
                // Indices 0 to 3 get one info string and every other index gets the second; both
                // strings are formatted with the application name.
                if( i==0 || i==1 || i==2  || i==3) {
                    String infoText = getString(R.string.call_forwarding_info_verizon_metropcs_sprint_nextel,
                            getApplicationName());
                    info.setText(infoText);
                } else {
                    String infoText = getString(R.string.call_forwarding_info_tmobile_att,getApplicationName());
                    info.setText(infoText);
                }
                // With no stored Pdn, the empty default leaves just the service code.
                enablecallno.setText(enableservicecode[i] + preferences.getString(PreferenceNames.Pdn, ""));
                disablecallno.setText(disableservicecode[i]);
                // For entries 0, 4 and 5 the enable text is rewritten with a trailing "#". For
                // example, an operator matching entry 4 at i = 4 gets enableservicecode[4] + Pdn +
                // "#", while a match at i = 2 keeps the text without "#" unless the name also
                // matches entry 0, 4 or 5.
                if(carriername.equalsIgnoreCase(carrier_name[0])||carriername.contains(carrier_name[0])){
                    enablecallno.setText(enableservicecode[0]  + preferences.getString(PreferenceNames.Pdn, "")+"#");
                    disablecallno.setText(disableservicecode[0]);
                }else if(carriername.equalsIgnoreCase(carrier_name[4])||carriername.contains(carrier_name[4])){
                    enablecallno.setText(enableservicecode[4]  + preferences.getString(PreferenceNames.Pdn, "")+"#");
                    disablecallno.setText(disableservicecode[4]);
                }else if(carriername.equalsIgnoreCase(carrier_name[5])||carriername.contains(carrier_name[5])){
                    enablecallno.setText(enableservicecode[5]  + preferences.getString(PreferenceNames.Pdn, "")+"#");
                    disablecallno.setText(disableservicecode[5]);
                }
            }
            if(!TextUtils.isEmpty(enablecallno.getText()) || !TextUtils.isEmpty(disablecallno.getText())){
                break;
            }
        }
        // isButtonVisible is already set at this point, because super.onCreate calls
        // onCreateWizardContentView.
        if(!isButtonVisible){
            m_nextButton.setVisibility(View.GONE);
            m_prevButton.setVisibility(View.GONE);
        }
        if(isButtonVisible) {
            disablelayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

}
    /**
     * Dials whatever the enable view currently shows. Each '#' is first percent-encoded with
     * Uri.encode (giving %23), because an unencoded '#' marks the start of a URI fragment.
     */
    View.OnClickListener enablecalllistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = enablecallno.getText().toString();
            String callingNumber = phoneNumber.replace("#", Uri.encode("#"));
            if (Strings.hasValue(callingNumber)) {
                Platform.callPhone(CallForwardingInfoActivity.this, callingNumber);
            }
        }
    };
    /**
     * Same dialing path as the enable listener, but using the disable view's text.
     */
    View.OnClickListener disablecalllistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = disablecallno.getText().toString();
            String callingNumber = phoneNumber.replace("#", Uri.encode("#"));
            if (Strings.hasValue(callingNumber)) {
                Platform.callPhone(CallForwardingInfoActivity.this, callingNumber);
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs inside BaseWizardActivity.onCreate, before the rest of this class's onCreate, which is
     * why the visibility extra is read here.
     */
    @Override
    protected View onCreateWizardContentView() {
        isButtonVisible = getIntent().getBooleanExtra(buttonVisibilityFlag,false);
        return LayoutInflater.from(this).inflate(R.layout.voicemail_config_info, null);

    }

    @Override
    public void onBackPressed() {
        // Back, and Prev through onPrevClicked, only finishes once the initialConfigurationDone
        // preference is true; before that the press is swallowed.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean appConfigured = prefs.getBoolean("initialConfigurationDone", false);
        if(appConfigured){
            super.onBackPressed();
        }
    }

    @Override
    protected void onNextClicked() {
        super.onNextClicked();
        // When the extra is set, initial configuration is marked done and the activity finishes
        // with RESULT_WIZARD_COMPLETED. finish does not return early, so the contact calls below
        // run in either case.
        if (isButtonVisible) {
            WizardHelper.initialConfigDone(this);
            markWizardCompleted();
        }
        // A merger is obtained from the factory on every Next click and kept in the field.
        contact_merger = ContactMergerFactory.getContactMerger(this);
        contact_merger.deleteContactIfExists(this);
        contact_merger.addNewContactsSdk(this);
    }
}
