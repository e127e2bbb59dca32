/*
 * Downloads a list of trial programs, shows them as a single-choice list and, when Next is
 * pressed, saves the chosen entry's server endpoint and optional organization in the default
 * shared preferences before moving to the settings step. setState switches between three layouts
 * (downloading, failed, select) so that exactly one is visible. The download runs in an AsyncTask
 * whose onPostExecute either fills the list or shows the error, and the retry button starts a new
 * task. Next stays disabled until a row is checked. When the resource flag turns the list off, the
 * failed layout shows a fixed message and no retry button.
 */
package com.fenleren.vvm.android.activities.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.TrialInfo;
import com.fenleren.vvm.android.exceptions.Exception2MessageMap;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParserException;

public class WizardTrialProgramActivity extends BaseWizardActivity {
		
	/**
	 * Screen phases; setState maps each value to the one layout that is visible.
	 */
	private enum State {
		DOWNLOAD,
		FAILED,
		SELECT,
	}

	private View m_downloadLayout;
	private View m_failedLayout;
	private View m_selectLayout;
	
	private Button m_retryButton;
	private TextView m_errorMessageView;
	private TextView m_errorDetailsView;
	
	private ListView m_trialProgramList;
		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText( R.string.wizard_trial_program_title );
		
		// Boolean resource flag; when it is false the screen only reports that trial programs are
		// not supported and never downloads.
		boolean useTrialProgramList = getResources().getBoolean(R.bool.wizard_show_trial_program_list);

		m_downloadLayout = findViewById( R.id.download_layout );
		m_failedLayout = findViewById( R.id.failed_layout );
		m_selectLayout = findViewById( R.id.select_layout );
		
		m_retryButton = (Button)findViewById( R.id.retry_button );
		m_errorMessageView = (TextView)findViewById( R.id.error_message_text );
		m_errorDetailsView = (TextView)findViewById( R.id.error_details_text );
		
		m_trialProgramList = (ListView)findViewById( R.id.trial_program_list );
		
		setSupportText(R.id.support_text_view);
		
		if (!useTrialProgramList) {
			setState( State.FAILED );
			setError(R.string.wizard_trial_program_not_supported);
			// The retry listener is attached only in the other branch, so here the button is
			// hidden rather than left without an action.
			m_retryButton.setVisibility( View.GONE );
		} else {
			// Next stays off until onUpdateNextState finds a checked row.
			setNextEnabled(false);

			setState( State.DOWNLOAD );
			
			// The listeners below are attached after the task starts, but onPostExecute is posted
			// to the UI thread and cannot run before onCreate returns.
			fillTrialProgramListFromServer();
			
			m_trialProgramList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A click on a single-choice row checks that row, so this re-enables Next.
					onUpdateNextState();
				} 
				
			});
			m_retryButton.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap creates a fresh task, because an AsyncTask instance can be executed
					// only once.
					fillTrialProgramListFromServer();
				}
			});
		}
	}
	
	protected void setState(State state) {
		switch( state ) {
		case DOWNLOAD:
			m_downloadLayout.setVisibility( View.VISIBLE );
			m_failedLayout.setVisibility( View.GONE );
			m_selectLayout.setVisibility( View.GONE );
			break;
		case FAILED:
			m_downloadLayout.setVisibility( View.GONE );
			m_failedLayout.setVisibility( View.VISIBLE );
			m_selectLayout.setVisibility( View.GONE );
			break;
		case SELECT:
			m_downloadLayout.setVisibility( View.GONE );
			m_failedLayout.setVisibility( View.GONE );
			m_selectLayout.setVisibility( View.VISIBLE );
			break;
		}
	}
	
	protected void setError(String info) {
		setError(info, null);
	}
	
	protected void setError(int resourceId) {
		setError( getString( resourceId) );
	}
	
	/**
	 * Null details become an empty string so that details left from an earlier error are cleared.
	 */
	protected void setError(String info, String details) {
		m_errorMessageView.setText(info);
		String s = details != null ? details : "";
		m_errorDetailsView.setText( s );
	}
	
	protected void setError(int resourceId, String details) {
		setError( getString( resourceId), details);
	}
	
	protected void fillTrialProgramListFromServer() {
		DownloadTrialProgramListTask task = new DownloadTrialProgramListTask();
		
		// onPreExecute shows the download layout on the UI thread, then doInBackground runs off
		// it.
		task.execute();
	}
	
	protected void fillTrialProgramList(List<TrialInfo> list) {
		// Sorts the caller's list in place by TrialInfo's natural ordering before it becomes the
		// adapter's backing list.
		Collections.sort( list );
		
		ArrayAdapter<TrialInfo> adapter = new ArrayAdapter<TrialInfo>( this
				, android.R.layout.simple_list_item_single_choice, list);
		
		m_trialProgramList.setAdapter( adapter );
		
		// select default
		for( int i = 0; i < adapter.getCount(); ++i) {
			// Only the first default entry in sorted order is checked; if none is marked default
			// nothing is checked and Next stays disabled.
			if ( adapter.getItem(i).isDefault() ) {
				m_trialProgramList.setItemChecked(i, true);
				break;
			}
		}
		
		// Checking a row in code does not go through the click listener, so Next is updated here.
		onUpdateNextState();
	}
	
	@Override
	protected View onCreateWizardContentView() {
		return LayoutInflater.from( this ).inflate( R.layout.wizard_trial_program, null );
	}
	
	@Override
	protected ViewContainerType getViewContainerType() {
		return ViewContainerType.LINEAR_LAYOUT;
	};
	
	protected void onUpdateNextState() {
		// Returns -1 when nothing is checked, which keeps Next disabled.
		int pos = m_trialProgramList.getCheckedItemPosition();
		
		setNextEnabled(pos >= 0);
	}
	
	@Override
	protected void onNextClicked() {
		SharedPreferences           pref;
		SharedPreferences.Editor    prefEditor;

		int checkedPos = m_trialProgramList.getCheckedItemPosition();
		
		// With nothing checked the press does nothing and the wizard stays on this step.
		if (checkedPos >= 0) {
			pref = PreferenceManager.getDefaultSharedPreferences( this );
			prefEditor = pref.edit();
			prefEditor = pref.edit();
			
			{
				TrialInfo trial = (TrialInfo) m_trialProgramList.getItemAtPosition(checkedPos);
				
				prefEditor.putString(PreferenceNames.ServerEndpoint, trial.getUrl());
				// The organization is written only when the trial carries one, so otherwise any
				// stored value is left as it was.
				if (trial.getOrgID() != null) {
				  prefEditor.putString(PreferenceNames.Organization, trial.getOrgID());
				}
			}
			
	        // commit writes synchronously, so the values are stored before the settings step
	        // starts.
	        prefEditor.commit();

	        Intent intent = new Intent(this, WizardSettingActivity.class);
	        startNextActivity(intent);
		}
	}

	/**
	 * SSL socket factory that accepts any server certificate; used only when the
	 * "TrustAllCertificate" preference is enabled.
	 */
	private class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Builds a client with its own scheme registry: plain sockets on port 80 and the custom
	 * factory on 443, a thread-safe connection manager allowing 30 connections in total and 30 per
	 * route, HTTP/1.1, and no Expect: 100-continue handshake. It returns null when setup throws.
	 * doInBackground then calls execute on that null, and the resulting NullPointerException is
	 * reported through its RuntimeException handler.
	 */
	private DefaultHttpClient getHttpClientWithCustomSchema() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS,
					30);
			httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
					new ConnPerRouteBean(30));
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			DefaultHttpClient client = new DefaultHttpClient(cm, httpParams);

			return client;
		} catch (KeyStoreException e) {
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}

		return null;
	}

	private boolean trustAllCertificate() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// False when the preference has never been set.
		boolean result = preferences.getBoolean("TrustAllCertificate", false);
		return result;
	}

	/**
	 * Fetches and parses the list off the UI thread. It returns null on any failure and keeps the
	 * reason in m_errorMessage for onPostExecute.
	 */
	private class DownloadTrialProgramListTask extends AsyncTask<Object, Object, List<TrialInfo>> {
		
		/**
		 * Written on the background thread and read in onPostExecute; null means no specific
		 * reason was recorded.
		 */
		String m_errorMessage;
		
		@Override
		protected void onPreExecute() {
			setState( State.DOWNLOAD );
		}
		
		@Override
		protected List<TrialInfo> doInBackground(Object... paramts) {
			
			try {
				DefaultHttpClient client;
				
				// The client is chosen on every download, so a change to the preference takes
				// effect at the next retry.
				if (trustAllCertificate()) {
					client = getHttpClientWithCustomSchema();
				} else {
					client = new DefaultHttpClient();
				}
				
				HttpGet httpGet = new HttpGet( getString( R.string.wizard_trial_program_list_url ) );

				HttpResponse  response  = client.execute(httpGet);
				
				// Any status other than 200 counts as a failure, including other 2xx codes.
				if ( response.getStatusLine().getStatusCode() != 200 ) {
					m_errorMessage = getString( R.string.wizard_trial_program_unexepected_server_response
							, response.getStatusLine().toString());
					if (response.getEntity() != null) {
						try {
							// Reads the unused body to the end so the connection can be released.
							// A failure here is ignored so that it does not replace the status
							// message.
							response.getEntity().consumeContent();
						} catch (IOException e) {
							// the status above is what is reported
						}
					}
					
					return null;
				}
				
				// Parses straight from the response stream; malformed content surfaces as
				// XmlPullParserException and is handled below.
				return TrialInfo.parse( response.getEntity().getContent() );
			} catch (IOException ex) {
				m_errorMessage = Exception2MessageMap.getMessage(ex).toString();
			} catch (XmlPullParserException ex) {
				m_errorMessage = Exception2MessageMap.getMessage(ex).toString();
			} catch( RuntimeException ex ) {
				// Runtime failures are mapped in the same way, so the screen shows the failed
				// layout instead of the task throwing.
				m_errorMessage = Exception2MessageMap.getMessage(ex).toString();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(List<TrialInfo> result) {
			// Null is the only failure signal; an empty list still leads to the select layout,
			// with nothing to check.
			if ( result != null ) {
				fillTrialProgramList( result );
				setState( State.SELECT );
			} else {
				setState( State.FAILED );
				
				if ( m_errorMessage == null) {
					// Falls back to a generic message when no path above recorded a reason.
					m_errorMessage = getString( R.string.wizard_trial_program_unknown_error );
				}
				
				setError( R.string.wizard_trial_program_download_error, m_errorMessage );
			}
		}
		
	};
	
	
	
	
	
}
