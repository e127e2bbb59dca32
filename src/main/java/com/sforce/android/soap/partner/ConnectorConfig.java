package com.sforce.android.soap.partner;

/** Holds the connection settings: credentials, API version and sandbox flag
 */
public class ConnectorConfig {

    private String username = null;
    private String password = null;
    private String securitytoken = null;
    /**
     * The API version defaults to 20 until setApiVersion is called. Being an Integer, it can also
     * be set to null.
     */
    private Integer apiVersion = 20;
    /**
     * Defaults to production. Only setIsSandbox changes it.
     */
    private boolean isSandbox = false;
    
    /**
     * The security token stays null with this constructor unless setSecurityToken is called later.
     */
    public ConnectorConfig(String uName, String pwd) {
        this.username = uName;
        this.password = pwd;
    }
    
    public ConnectorConfig(String uName, String pwd, String securityToken) {
        this.username = uName;
        this.password = pwd;
        this.securitytoken = securityToken;
    }
    
    /** Get the username for the config
     */
    public String getUsername() {
        return username;
    }
    
    /** Set the username for the config
     * @param uName
     */
    public void setUsername(String uName) {
        this.username = uName;
    }
    
    /** Get the password for the config
     */
    public String getPassword() {
        return this.password;
    }
    
    /** Set the password for the config
     * @param pwd
     */
    public void setPassword(String pwd) {
        this.password = pwd;
    }
    
    /** Get the security token for the config
     */
    public String getSecurityToken() {
        return this.securitytoken;
    }
    
    /** Set the security token for the config
     * @param token
     */
    public void setSecurityToken(String token) {
        this.securitytoken = token;
    }
    
    /** Get the API version
     */
    public Integer getApiVersion() {
        return this.apiVersion;
    }
    
    public void setApiVersion(Integer version) {
        this.apiVersion = version;
    }
   
    /** Indicate if the connector is using a sandbox
     */
    public Boolean getIsSandbox() {
        // The boxed value comes from a primitive field, so it is never null.
        return this.isSandbox;
    }
    
    /** Set to indicate the connector is using a sandbox or not
     * @param sand
     */
    public void setIsSandbox(boolean sand) {
        this.isSandbox = sand;
    }
       
}
