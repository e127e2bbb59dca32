/*
 * Implements the provisioning contract on top of the shared SOAP base class, covering
 * organizations, classes of service, accounts, admin accounts, password checks and resets. The
 * constructor hands the base class a log tag, the service name and the operation factory, and no
 * method reads them afterwards. Each operation ignores its arguments and ends at once in an
 * unchecked exception, so no request reaches the server and none of the declared checked
 * exceptions can occur.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.SoapWebServiceBase;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.provisioning.entities.Account;
import com.fenleren.android.webservices.provisioning.entities.AdminAccount;
import com.fenleren.android.webservices.provisioning.entities.ClassOfService;
import com.fenleren.android.webservices.provisioning.entities.FindAccountSummaryResult;
import com.fenleren.android.webservices.provisioning.entities.Organization;
import com.fenleren.android.webservices.provisioning.entities.Service;
import com.fenleren.android.webservices.provisioning.entities.ServiceSetting;
import com.fenleren.android.webservices.provisioning.entities.ServiceSettingInfo;
import com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

/**
 * SOAP-backed ProvisioningService. No operation has request and response classes yet, so each one
 * throws UnsupportedOperationException, as SoapConferencingService does for its operations that
 * have none.
 */
public class SoapProvisioningService extends SoapWebServiceBase implements ProvisioningService {

	public SoapProvisioningService(SoapOperationFactory soapOperationFactory) {
		super(TAG, "ProvisioningService", soapOperationFactory);
	}

	@Override
	public List<ServiceSettingInfo> getServiceSettingInfo(List<String> settings)
			throws AuthenticationException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// The settings list is never read, so null, empty and full lists all end the same way.
		throw new UnsupportedOperationException();
	}

	@Override
	public String createOrganization(String metaService, String name, boolean enabled, List<ServiceSetting> settings)
			throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// No organization identifier is returned; the String result is never produced.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modifyOrganization(String name, boolean enabled, List<ServiceSetting> settings)
			throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// Neither the enabled flag nor the settings reach the server; nothing is changed.
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteOrganization(String name)
			throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException {
		// The name is not checked, so a null or blank one fails with the same exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Organization> findOrganization(String mask, String metaService, boolean includeServices, boolean includeSettings)
			throws AuthenticationException, ProvisioningException, WebServiceException {
		// The mask and both include flags have no effect, and no list, not even an empty one,
		// comes back.
		throw new UnsupportedOperationException();
	}

	@Override
	public void createCOS(String organizationName, String cosName, List<Service> services, List<ServiceSetting> settings)
			throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// ObjectExistsException is declared but cannot arise; only the unchecked exception leaves
		// this method.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modifyCOS(String organizationName, String cosName, List<Service> services, List<ServiceSetting> settings)
			throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// UnsupportedOperationException derives from none of the declared types, so a caller
		// catching only those lets it through.
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCOS(String organizationName, String cosName)
			throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException {
		// Both names are ignored; no class of service is removed.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ClassOfService> findCOS(String organizationName, String cosName, boolean includeServices, boolean includeSettings)
			throws AuthenticationException, ProvisioningException, WebServiceException {
		// Callers get no list to iterate, empty or otherwise, whatever the include flags say.
		throw new UnsupportedOperationException();
	}

	@Override
	public void createAccount(Account account)
			throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// The account is not read, so even a null account ends here rather than in a
		// NullPointerException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modifyAccount(Account account)
			throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException, WebServiceException {
		// No field of the account is compared with the server's copy; the call fails before any
		// lookup.
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAccount(String organizationName, String accountName)
			throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException {
		// ObjectNotFoundException is declared but never thrown, even for names that don't exist.
		throw new UnsupportedOperationException();
	}

	@Override
	public Account findAccount(String organizationName, String accountName, boolean includeServices, boolean includeSettings)
			throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException {
		// No Account is built; the include flags never select any detail.
		throw new UnsupportedOperationException();
	}

	@Override
	public FindAccountSummaryResult findAccountSummary(String organizationName, String organizationFilter, String account, AccountType accountType, String firstName, String lastName)
			throws AuthenticationException, ProvisioningException, WebServiceException {
		// None of the six filters, the account type included, is applied; no summary is returned.
		throw new UnsupportedOperationException();
	}

	@Override
	public void createAdminAccount(String organizationName, AdminAccount adminAccount)
			throws AuthenticationException, ProvisioningException, ObjectExistsException, WebServiceException {
		// The admin account is not sent, so no admin is created under the organization.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modifyAdminAccount(String organizationName, AdminAccount adminAccount)
			throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException {
		// No modification request is built from the admin account.
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAdminAccount(String admin, String organizationName, String account)
			throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException {
		// The three names are ignored, so no admin account is removed.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<AdminAccount> findAdminAccount(String organizationName, String admin, String account)
			throws AuthenticationException, ProvisioningException, WebServiceException {
		// No admin list is returned for any combination of organization, admin and account
		// filters.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean authenticateAccount(AccountIdentifier account, String password)
			throws AuthenticationException, ProvisioningException, WebServiceException {
		// The password is never checked, so the method returns neither true nor false.
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetAccountPassword(AccountIdentifier account)
			throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException {
		// No reset takes place, and the identifier is not read.
		throw new UnsupportedOperationException();
	}

	/**
	 * Initialised when the class loads, before any instance exists, which is why the constructor
	 * can already pass it to super.
	 */
	static final String TAG = Tags.getTag(SoapProvisioningService.class);
}
