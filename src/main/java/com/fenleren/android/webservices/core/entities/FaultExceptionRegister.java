/*
 * Maps SOAP fault detail elements to FaultException subclasses through one process-wide list of
 * handlers, filled once by the class's static initializer. Each handler answers canHandle for a
 * Fault and names the exception class to use when it matches. Most entries are DefaultFaultHandler
 * instances that compare the first detail element's name and namespace, while two custom handlers
 * from the exceptions package are placed first and last. The list keeps registration order, since
 * every registration appends with LinkedList.add.
 */
package com.fenleren.android.webservices.core.entities;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.webservices.core.exceptions.FaultException;

import java.util.LinkedList;
import java.util.List;

public class FaultExceptionRegister {
	/**
	 * Shared by all callers and only appended to from the static block, so insertion order is
	 * exactly the order getHandlers exposes.
	 */
	static private LinkedList<FaultHandler> s_handlers = new LinkedList<FaultExceptionRegister.FaultHandler>();
	
	/**
	 * Builds a name-and-namespace matcher and appends it after every handler registered so far.
	 */
	private static void addDefaultHandler(String faultName, String faultNamespace, Class<? extends FaultException> faultClass)
	{
		s_handlers.add(new DefaultFaultHandler(faultName, faultNamespace, faultClass));
	}

	/**
	 * Appends a handler with its own matching logic, keeping its position relative to earlier
	 * registrations.
	 */
	private static void addHandler(FaultHandler faultHandler)
	{
		s_handlers.add(faultHandler);
	}
	
	/**
	 * Returns the live static list itself, not a copy, so any change a caller makes to it is seen
	 * by every other caller.
	 */
	public static LinkedList<FaultHandler> getHandlers()
	{
		return s_handlers;		
	}
	
	/**
	 * One fault-to-exception mapping: canHandle decides from the Fault alone, and
	 * getExceptionClass gives the type to use once canHandle has returned true.
	 */
	public static interface FaultHandler
	{	
		public boolean canHandle(Fault fault);
		public Class<? extends FaultException> getExceptionClass();
	}
	
	public static class DefaultFaultHandler implements FaultHandler
	{
		/**
		 * faultName and faultClass go through the Preconditions checks, but faultNamespace does
		 * not, and a null namespace switches off the namespace comparison in canHandle.
		 */
		public DefaultFaultHandler(String faultName, String faultNamespace, Class<? extends FaultException> faultClass)
		{
			Preconditions.checkHasValue(faultName, "faultName");
			Preconditions.checkNotNull(faultClass, "faultClass");
			m_faultName = faultName;
			m_faultNamespace = faultNamespace;
			m_faultClass = faultClass;
		}
		
		/**
		 * Package-private and assigned only by the constructor.
		 */
		String m_faultName;
		String m_faultNamespace;
		Class<? extends FaultException> m_faultClass;
		
		// matches when the first detail element has the fault name and, if a namespace is set, the same namespace
		@Override
		public boolean canHandle(Fault fault)
		{
			// rc starts false, and only the branch where both name and namespace agree can set it
			// to true.
			boolean rc = false;
			// A null or empty detail list yields false, so faults without detail elements are left
			// to handlers that match on other criteria.
			List<Fault.FaultDetailElement> fdeList = fault.getDetailElements();
			if (null == fdeList)
				rc = false;
			else if (fdeList.size() == 0)
				rc = false;
			else
			{
				// Only the first detail element is examined, and later elements never produce a
				// match.
				Fault.FaultDetailElement fde = fdeList.get(0);
				// The name comparison is exact and case-sensitive. For example, the
				// "InvalidFormatFault" handler registered with the greetings namespace rejects
				// that same name under the messaging namespace, so the two entries registered for
				// that name stay distinct.
				if (fde.getName().equals(m_faultName))
					if (m_faultNamespace != null)
						rc = m_faultNamespace.equals(fde.getNamespace());
					else
						rc = true;
				else
					rc = false;
			}
			return rc;
		}
		
		/**
		 * Returns the class given to the constructor, which the constructor's check keeps
		 * non-null.
		 */
		@Override
		public Class<? extends FaultException> getExceptionClass()
		{
			return m_faultClass;
		}
	}

	
	static {
		
		// pick up specific exceptions from detail elements
		
		// need handler for authentication workaround
		addHandler(new com.fenleren.android.webservices.core.exceptions.AuthenticationException.AuthenticationWorkaroundFaultHandler());
		
		// conferencing
		addDefaultHandler("ConferencingFault", "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", com.fenleren.android.webservices.conferencing.exceptions.ConferencingException.class);
		// All conferencing entries share one namespace string, so a fault with one of these names
		// under another service's namespace is not matched by them.
		addDefaultHandler("ConferenceNotFoundFault", "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", com.fenleren.android.webservices.conferencing.exceptions.ConferenceNotFoundException.class);
		addDefaultHandler("ParticipantNotFoundFault", "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", com.fenleren.android.webservices.conferencing.exceptions.ParticipantNotFoundException.class);
		addDefaultHandler("ParticipantRoleFault", "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", com.fenleren.android.webservices.conferencing.exceptions.ParticipantRoleException.class);
		addDefaultHandler("RecordingNotFoundFault", "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/", com.fenleren.android.webservices.conferencing.exceptions.RecordingNotFoundException.class);
		
		// greetings
		addDefaultHandler("GreetingsFault", "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.GreetingException.class);
		// These names reappear in the messaging group below, and each pair is told apart only by
		// its namespace argument.
		addDefaultHandler("InvalidFormatFault", "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.InvalidFormatException.class);
		addDefaultHandler("PromptNotFoundFault", "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.PromptNotFoundException.class);
		addDefaultHandler("PromptExistsFault", "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.PromptExistsException.class);
		addDefaultHandler("SubscriberNotFoundFault", "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.SubscriberNotFoundException.class);
		
		// messaging
		addDefaultHandler("MessagingFault", "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", com.fenleren.android.webservices.messaging.exceptions.MessagingException.class);
		// Messaging entries match their fault name only under the messaging types namespace.
		addDefaultHandler("MessageNotFoundFault", "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", com.fenleren.android.webservices.messaging.exceptions.MessageNotFoundException.class);
		addDefaultHandler("InvalidFormatFault", "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", com.fenleren.android.webservices.messaging.exceptions.InvalidFormatException.class);
		addDefaultHandler("PromptNotFoundFault", "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.PromptNotFoundException.class);
		addDefaultHandler("PromptExistsFault", "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", com.fenleren.android.webservices.greetings.exceptions.PromptExistsException.class);

		// password management
		addDefaultHandler("PasswordManagementFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.PasswordManagementException.class);
		// Password-management entries follow the same pattern, an exact fault name under the
		// passwordManagement namespace.
		addDefaultHandler("InvalidAccountFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.InvalidAccountException.class);
		addDefaultHandler("AmbiguousAccountFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.AmbiguousAccountException.class);
		addDefaultHandler("UnknownPasswordFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.UnknownPasswordException.class);
		addDefaultHandler("UnauthorizedFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.UnauthorizedException.class);
		addDefaultHandler("InvalidDurationFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.InvalidDurationException.class);
		addDefaultHandler("InvalidOldPasswordFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.InvalidOldPasswordException.class);
		addDefaultHandler("InvalidNewPasswordFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.InvalidNewPasswordException.class);
		addDefaultHandler("InvalidPolicyFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.InvalidPolicyException.class);
		addDefaultHandler("NoKnownDefaultFault", "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", com.fenleren.android.webservices.password.exceptions.NoKnownDefaultException.class);

		// provisioning
		addDefaultHandler("ProvisioningFault", "http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/", com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException.class);
		// Provisioning entries match only under the provisioning types namespace.
		addDefaultHandler("InvalidServiceTypeFault", "http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/", com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException.class);
		addDefaultHandler("ObjectNotFoundFault", "http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/", com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException.class);
		addDefaultHandler("ObjectExistsFault", "http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/", com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException.class);
		
		// authentication
		addDefaultHandler("AuthenticationFault", null, com.fenleren.android.webservices.core.exceptions.AuthenticationException.class);
		// The authentication entries here and just above pass a null namespace, so each matches
		// its fault name in any namespace; for example, an AccountLockedFault detail element in
		// the messaging namespace maps to AccountLockedException.
		addDefaultHandler("AccountLockedFault", null, com.fenleren.android.webservices.core.exceptions.AccountLockedException.class);
		addDefaultHandler("AccountDisabledFault", null, com.fenleren.android.webservices.core.exceptions.AccountDisabledException.class);
		

		// handler for System error -- put at end so we try our special elements first
		addHandler(new  com.fenleren.android.webservices.core.exceptions.RequestNotSupportedException.RequestNotSupportedFaultHandler());		
	}

}
