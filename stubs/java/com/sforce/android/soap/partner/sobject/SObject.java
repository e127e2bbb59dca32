/*
 * Stand-in for the Force.com Toolkit for Android, an outside library that no package registry
 * serves. Written from the app's calls, not from the toolkit's code.
 */
package com.sforce.android.soap.partner.sobject;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** A Salesforce record: its type and its fields as strings.
 * Field names are not case-sensitive, as in Salesforce: "id" finds the field "Id".
 */
public class SObject {

    private String type = null;
    private final Map<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** Get the object type, e.g. "Attachment"
     */
    public String getType() {
        return type;
    }

    /** Set the object type
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /** Get a field's value, or null when the field is not set
     * @param name
     */
    public String getField(String name) {
        return fields.get(name);
    }

    /** Set a field's value
     * @param name
     * @param value
     */
    public void setField(String name, String value) {
        fields.put(name, value);
    }

    /** Get the names of the fields that are set
     */
    public Set<String> getFieldNames() {
        return fields.keySet();
    }
}
