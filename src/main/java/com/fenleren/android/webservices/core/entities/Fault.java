/*
 * Value object for a SOAP fault. It keeps the raw fault code text alongside a FaultCode resolved
 * from it, plus the fault string, actor, detail text and an optional list of detail elements. The
 * shorter constructors chain to the five-argument one and pass null for whatever they omit.
 * getException hands the fault to FaultExceptionFactory to build a matching exception.
 */
package com.fenleren.android.webservices.core.entities;

import com.fenleren.android.webservices.core.exceptions.FaultException;

import java.util.List;

public class Fault {

    public Fault(String code, String string){
        this(code, string, null, null);
    }

    public Fault(String code, String string, String detail){
        this(code, string, null, detail);
    }

    public Fault(String code, String string, String actor, String detail){
        this(code, string, actor, detail, null);
    }

    public Fault(String code, String string, String actor, String detail, List<FaultDetailElement> detailElements){

        m_raw_code = code;
        m_string = string;
        m_actor = actor;
        m_detail = detail;
        m_detailElements = detailElements;

        // Resolution is an exact, case-sensitive match against each constant's SOAP name. "Client"
        // gives CLIENT, while "client" or a prefixed "soap:Client" gives UNKNOWN; a null code
        // gives EMPTY.
        if(m_raw_code != null){
            m_code = FaultCode.UNKNOWN;

            for(FaultCode iCode: FaultCode.values()){
                if(iCode.getSoapName().equals(m_raw_code)){
                    m_code = iCode;
                    break;
                }
            }
        }
        else {
            m_code = FaultCode.EMPTY;
        }
    }

    public String getActor() {
        return m_actor;
    }
    public FaultCode getCode() {
        return m_code;
    }
    public String getDetail() {
        return m_detail;
    }
    public List<FaultDetailElement> getDetailElements() {
        return m_detailElements;
    }

    /**
     * Builds a new exception on each call, and can return null if the class chosen by a registered
     * handler cannot be instantiated through reflection.
     */
    public FaultException getException(){
        return FaultExceptionFactory.create(this);
    }

    /**
     * @return Gets code specified by this fault.
     */
    public String getRawCode() {
        return m_raw_code;
    }
    public String getString() {
        return m_string;
    }

    public enum FaultCode{
        VERSION_MISMATCH(0, "VersionMismatch"),
        MUST_UNDERSTAND(1, "MustUnderstand"),
        CLIENT(2, "Client"),
        SERVER(3, "Server"),
        UNKNOWN(4, "Unknown"),
        EMPTY(5, ""),
        ;

        /**
         * The id is read only through getId; resolving a raw code uses the name alone.
         */
        FaultCode(int id, String name){
            m_id = id;
            m_name = name;
        }

        public int getId(){
            return m_id;
        }

        /**
         * @return Returns SOAP Fault Code string that corresponds with this code
         */
        public String getSoapName(){
            return m_name;
        }

        int m_id = 0;
        String m_name = null;
    }

    public static class FaultDetailElement {

        public FaultDetailElement(String name, String namespace, int depth){
            m_name = name;
            m_namespace = namespace;
            m_depth = depth;
        }

        public int getDepth() {
            return m_depth;
        }
        public String getName() {
            return m_name;
        }
        public String getNamespace() {
            return m_namespace;
        }

        private String m_name;
        private String m_namespace;
        private int m_depth;
    }

    /**
     * The constructor always replaces this UNKNOWN default.
     */
    private FaultCode m_code = FaultCode.UNKNOWN;
    private String m_raw_code = null;
    private String m_string = null;
    private String m_actor = null;
    private String m_detail = null;

    private List<FaultDetailElement> m_detailElements = null;
}
