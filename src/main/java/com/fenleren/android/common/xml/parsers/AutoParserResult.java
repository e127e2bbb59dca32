/*
 * Read-only view of one AutoParser run. The constructor copies each registered element's values
 * into its own list keyed by namespace and tag, and the getters look them up by name. Every getter
 * first requires the name to be registered, so a misspelt lookup fails with XmlPullParserException
 * instead of reading as absent.
 */
package com.fenleren.android.common.xml.parsers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AutoParserResult
{
    HashMap<AutoParser.ElementId, List<Object>> m_resultTable = new HashMap<AutoParser.ElementId, List<Object>>();
    
    /**
     * Every registered element gets an entry, even one seen zero times, so an absent element shows
     * up as an empty list and never as a missing key.
     */
    AutoParserResult(HashMap<AutoParser.ElementId, AutoParser.Element> inputTable)
    {
        for (AutoParser.ElementId id : inputTable.keySet())
        {
            AutoParser.Element e = inputTable.get(id);
            LinkedList<Object> values = new LinkedList<Object>(e.values);
            m_resultTable.put(id, values);
        }
    }
    
    
    private List<Object> getValues(String namespace, String tag) throws XmlPullParserException
    {
        // A fresh key is built per lookup. The list returned is the stored one, not a copy.
        AutoParser.ElementId id = new AutoParser.ElementId(namespace, tag);
        if (!m_resultTable.containsKey(id))
        {
            String err = String.format("Element %s:%s wasn't registered for parsing.", namespace, tag);
            throw new XmlPullParserException(err);
        }
        
        return m_resultTable.get(id);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getOptionalValue(String namespace, String tag) throws XmlPullParserException
    {
        List<Object> values = getValues(namespace, tag);
        
        if (values.size() == 0)
        {
            return null; // ok, its optional
        }
        else if (values.size() == 1)
        {
            return (T) values.get(0); // ok, there's one element
        }
        else
        {
            String err = String.format("Element %s:%s is treated as optional, but has multiple result values!", namespace, tag);
            throw new XmlPullParserException(err);
        }
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getRequiredValue(String namespace, String tag) throws XmlPullParserException
    {
        List<Object> values = getValues(namespace, tag);
        
        if (values.size() == 1)
        {
            return (T) values.get(0); // ok, there's one element
        }
        else
        {
            String err = String.format("Element %s:%s is treated as required, but has %d result values!", namespace, tag, values.size());
            throw new XmlPullParserException(err);
        }
    }
    
    /**
     * Returns the stored list itself, so changes the caller makes are seen by later lookups on
     * this result.
     */
    public List<Object> getValueCollection(String namespace, String tag) throws XmlPullParserException
    {
        // used for unbounded elements
        return getValues(namespace, tag);
    }
    
    /**
     * Checks each item with isAssignableFrom before adding it to a new list, so a mismatch throws
     * ClassCastException naming both types. For example, Integer items pass with clazz Number but
     * fail on the first item with clazz String.
     */
    public <T> List<T> getValueCollection(String namespace, String tag, Class<T> clazz) throws XmlPullParserException
    {
        // used for unbounded elements
        List<Object> values = getValues(namespace, tag);
        List<T> casted = new LinkedList<T>();
        
        for (Object item : values)
        {
            if (!clazz.isAssignableFrom(item.getClass()))
            {
                String err = String.format("Failed to cast type %s to type %s", item.getClass().getName(), clazz.getName());
                throw new ClassCastException(err);
            }
            else
            {
                @SuppressWarnings("unchecked")
                T tItem = (T)item;
                casted.add(tItem);
            }
        }
        
        return casted;
    }
}
