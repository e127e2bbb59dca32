package com.sforce.android.soap.partner;

import com.sforce.android.soap.partner.fault.ApiFault;

/** Implement callback functions for response of 
 * a server call.
 */
abstract public class BaseResponseListener implements Salesforce.ResponseListener {
   
     
    /** Sforce Api exception label*/
    public static final String SFORCE = "Sforce";
   
    
    /** Implement the behaviors when a Sforce api exception is thrown
     * 
     * @param theError
     */
    public abstract void onSforceError(ApiFault theError);
    
    /** Implement the behaviors when an exception is thrown
     * 
     * @param e
     */
    public abstract void onException(Exception e);

    /** Implement the behavior when getting successful response
     * 
     * @param result
     */
    public abstract void onComplete(Object result);
    
}
