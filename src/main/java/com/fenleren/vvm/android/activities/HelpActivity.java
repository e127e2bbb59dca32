package com.fenleren.vvm.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleren.android.common.utils.Platform;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.misc.PlatformSdk8;
import com.fenleren.vvm.android.services.connectivity.ConnectivityTracker;

/**
 * Shows help from the remote URL when that is configured and the device is online. Otherwise it
 * uses the bundled help_text template.
 */
public class HelpActivity extends Activity {
  private WebView webView;
  private TextView appName;
  private TextView appCopyrights;
  private TextView appVersion;
  private TextView statusBar;
  private ImageView line;
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help);
    setTitle(R.string.app_name);
   
    statusBar = (TextView)findViewById(R.id.status_bar);
    statusBar.setText(Html.fromHtml(getString(R.string.help_back)));
    webView = (WebView)findViewById(R.id.web_view);
    webView.setBackgroundColor(Color.BLACK);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.setWebViewClient(new HelloWebViewClient());
    
    if(getResources().getBoolean(R.bool.use_help_url)){
      // Offline, fall back to the bundled text so the screen is never empty.
      if(!ConnectivityTracker.hasConnectivity(this)){
        String html = getString(R.string.help_text);
        html = processTemplate(html);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
      } else {
        webView.loadUrl(getString(R.string.help_url));
       
        // Header views are filled only for the remote page. The local template gets name and
        // version through its placeholders.
        line = (ImageView)findViewById(R.id.line);
        line.setVisibility(ImageView.VISIBLE);
        appName = (TextView)findViewById(R.id.app_name);      
        appName.setText(R.string.app_name);
        appCopyrights = (TextView)findViewById(R.id.app_copyrights);      
        appCopyrights.setText(R.string.app_copyright);
        appVersion = (TextView)findViewById(R.id.app_version); 
        String version_name = getString(R.string.app_version, getString(R.string.build_version_name));
        appVersion.setText(version_name);
      }
    } else {
      String html = getString(R.string.help_text);
      html = processTemplate(html);
      webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }   
  }
  
  /**
   * Replaces the ${...} placeholders. Whitespace runs in the phone number become hyphens, e.g. "
   * 12 34  56 " becomes "12-34-56".
   */
  private String processTemplate(String html) {
    String s;
    String version;
    String phoneNumber;
    String email;
    
    s = html.replace("${appName}", getString(R.string.app_name));
    version = getString(R.string.app_version, getString(R.string.build_version_name));
    phoneNumber = getString(R.string.support_phone_number).trim().replaceAll("\\s+", "-");
    email = getString(R.string.support_email_address);
    
    s = s.replace("${version}", version)
         .replace("${copyright}", getString(R.string.app_copyright))
         .replace("${supportEmailAddress}", getString(R.string.support_email_address));
    
    if(!TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(email)) {
      if(TextUtils.isEmpty(phoneNumber)) {
        // With only one contact available, the "</a> or" joiner is removed so no dangling "or"
        // remains.
        s = s.replace("${supportPhoneNumber}", "")
             .replace("${supportEmailAddress}", email)
             .replace("</a> or", "");
      } else if(TextUtils.isEmpty(email)) {
        s = s.replace("${supportEmailAddress}", "")
             .replace("${supportPhoneNumber}", phoneNumber)
             .replace("</a> or", "");
      } else {
        s = s.replace("${supportEmailAddress}", email)
             .replace("${supportPhoneNumber}", phoneNumber);
      }
    }
    
    return s;
  }
  
  public class HelloWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {     
      // Open the dialer only on devices that report telephony. Without it, the link does nothing.
      if (url.startsWith("tel:")) {    
        if(Platform.getPlatformSdkLevel()>=Build.VERSION_CODES.FROYO){
          PlatformSdk8 platform = new PlatformSdk8();
          //has telephony
          if(platform.getTelephonyExists(HelpActivity.this)) {           
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
          } else {
            view.setFocusable(false);
          } 
        } else {
          //Telephony check needs SDK 8, so dial directly on older platforms
          startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }       
      }
      if(url.startsWith("mailto:")){
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
        } catch (Exception e){
          // A failure to start a mail app, for example when none is installed, is swallowed.
          return true;
        } finally {
          view.setFocusable(false);
        }
      }
      // Always true, so the WebView never navigates by itself. Links other than tel: and mailto:
      // do nothing.
      return true;
    }
  }
}
