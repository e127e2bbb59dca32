/*
 * Parses the direct children of one XML element. It looks up each child's namespace and tag in a
 * table of registered sub-parsers, each with optional minimum and maximum counts. parse starts on
 * the element's START_TAG and clears results from any earlier run. It walks events to the matching
 * END_TAG, hands each known direct child to its parser and notifies observers with the value.
 * Finally it checks the counts and wraps the table in an AutoParserResult. The table's counts and
 * values are instance state reused by every parse, so one instance must not run two parses at
 * once.
 */
package com.fenleren.android.common.xml.parsers;

import android.util.Log;

import com.fenleren.android.common.observable.Observable;
import com.fenleren.android.common.observable.ObserverArguments;
import com.fenleren.android.common.utils.Pair;
import com.fenleren.android.common.utils.Tags;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This parser allows assiging parsers to specific `sub-elements` which allows building generic parsers.
 * Unexpected elements are only logged, unless tolerateUnknownElements(false) is called, in which case parsing fails.
 */
public class AutoParser extends Observable implements TypeParser<AutoParserResult>
{
    private static final String TAG = Tags.getTag(AutoParser.class);
    /**
     * Defaults to true, so unknown direct children are logged and passed over instead of failing
     * the parse.
     */
    boolean m_tolerateUnknownElements = true;
    /**
     * Keyed by namespace and tag. Registering the same pair again replaces the earlier entry
     * through put.
     */
    HashMap<ElementId, Element> m_parsingTable = new HashMap<ElementId, Element>();

    private void onElementParsed(String namespace, String tag, Object o)
    {
        // Observers get this parser as source, then namespace, tag and parsed value in that order;
        // CollectionParser reads them back by index.
        notifyObservers(new ObserverArguments(this, namespace, tag, o));
    }

    private void reset()
    {
        // Every entry's values and count are cleared, so a reused parser does not add a previous
        // document's occurrences to the new counts.
        for (ElementId key : m_parsingTable.keySet())
        {
            Element element = m_parsingTable.get(key);
            element.values.clear();
            element.count = 0;
        }
    }

    /**
     * A null minimum means no lower bound, and a null or negative maximum means no upper bound, as
     * Element's checks read them. For example, min 2 and max null accepts two or more occurrences.
     */
    public void addElement(String namespace, String tag, TypeParser<?> parser, Integer minRequired, Integer maxAllowed)
    {
        Element element = new Element(namespace, tag, parser, minRequired, maxAllowed);
        ElementId id = new ElementId(namespace, tag);
        m_parsingTable.put(id, element);
    }
    
    public void addOptionalElement(String namespace, String tag, TypeParser<?> parser)
    {
        addElement(namespace, tag, parser, 0, 1); // can only occur once
    }
    
    public void addRequiredElement(String namespace, String tag, TypeParser<?> parser)
    {
        addElement(namespace, tag, parser, 1, 1); // must occur once
    }
    
    public void addUnboundedElement(String namespace, String tag, TypeParser<?> parser)
    {
        addElement(namespace, tag, parser, null, null); // can occur any number of times
    }

    @Override
    public AutoParserResult parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // On enter - parser should be at element's START tag
        String rootElementName = parser.getName();
        // The root depth is recorded to recognise direct children and the root's own closing tag.
        // The root name is used only in error messages.
        int rootElementDepth = parser.getDepth();
        ElementId id;
        Element element;
        Object o;
        
        reset();
        
        int event = XmlPullParser.START_TAG;
        boolean isDone = false;
        
        while (!isDone)
        {
            // TEXT and other events match no case and are ignored, so text lying directly inside
            // the root is dropped.
            event = parser.next();
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    // At a START_TAG the depth counts that element itself, so a direct child sits
                    // at root depth plus one. For example, with the root at 2, a child at 3 is
                    // handled and a grandchild at 4 is passed over.
                    if (parser.getDepth() != rootElementDepth + 1)
                    {
                        // nested inside a tolerated unknown sub-element
                        break;
                    }
                    id = new ElementId(parser.getNamespace(), parser.getName());

                    if (m_parsingTable.containsKey(id))
                    {
                        element = m_parsingTable.get(id);
                        // Child parsers such as IntParser end on the child's END_TAG through
                        // nextText, so the child's inner content never reaches this loop. An
                        // END_TAG still reports the child's name and namespace for the
                        // notification.
                        o = element.parse(parser);
                        // Observers are told about each child as soon as it is parsed, before
                        // validateResults runs. They can therefore see values from an element that
                        // later fails the count check.
                        onElementParsed(parser.getNamespace(), parser.getName(), o);
                    }
                    else
                    {
                        // no handler for START_TAG found in table
                        String err = String.format("Element %s had unknown sub-element %s:%s", rootElementName, parser.getNamespace(), parser.getName());

                        // An unknown element is not skipped as a whole. Its children are still
                        // seen by this loop, but only direct children of the root are handled,
                        // so tags nested inside it are ignored.
                        if (!m_tolerateUnknownElements)
                        {
                            throw new XmlPullParserException(err, parser, null);
                        }
                        else
                        {
                            // unknown element is only logged
                            Log.w(TAG, err);
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:
                    // An END_TAG reports the same depth as its START_TAG, so equal depth marks the
                    // root's own closing tag. Closing tags of deeper, unknown elements are passed
                    // over.
                    if (parser.getDepth() == rootElementDepth)
                    {
                        // exiting from current element
                        isDone = true;
                    }
                    break;

                case XmlPullParser.END_DOCUMENT:
                    // If the document ends before the root's END_TAG, the loop stops and the
                    // counts gathered so far are still validated.
                    isDone = true;
                    break;
            }
        }
        
        validateResults(); // will throw if there are problems
        
        // AutoParserResult copies each value list, so the result stays intact when a later parse
        // resets this parser.
        return new AutoParserResult(m_parsingTable);
    }
    
    /**
     * With false, any unregistered direct child makes parse throw XmlPullParserException instead
     * of logging a warning.
     */
    public void tolerateUnknownElements(boolean value)
    {
        m_tolerateUnknownElements = value;
    }
    
    /**
     * Collects one message line for every element whose count is out of range, then throws a
     * single exception holding all of them. Nothing is thrown when every count fits.
     */
    void validateResults() throws XmlPullParserException
    {
        String err = "";

        boolean fault = false;
        
        for (ElementId key : m_parsingTable.keySet())
        {
            Element e = m_parsingTable.get(key);
            
            if (e.isCountOk())
            {
                // its ok
                continue;
            }

            fault = true;
            err += String.format("Element \"%s:%s\" occured %d times. ", e.namespace, e.tag, e.count);

            if (e.isOptional())
            {
                err += "Expected to occur at most one time (optional element)!";
            }
            else if (e.isRequired())
            {
                // For example, a required element seen 0 times gives its occurrence count followed
                // by this exactly-one-time text.
                err += "Expected to occur exactly one time (required element)!";
            }
            else
            {
                if (e.maxCount != null)
                {
                    err += String.format("Expected to occur at least %d times.", 0);
                }
                else
                {
                    err += String.format("Expected to occur between %d and %d times.", 0, e.maxCount);
                }
            }

            err += "\n";
        }
        
        if (fault)
        {
            throw new XmlPullParserException(err);
        }
    }
    
    
    @SuppressWarnings("serial")
    static class ElementId extends Pair<String, String>
    {
        public ElementId(String namespace, String tag)
        {
            super(namespace, tag);
        }
    };
    
    /**
     * Holds one child name's registration (parser and bounds) and its per-parse state: the values
     * in document order and how many were seen. reset clears the per-parse state.
     */
    static class Element
    {
        public String namespace;
        public String tag;
        public TypeParser<?> parser;
        public Integer minCount;
        public Integer maxCount;
        public LinkedList<Object> values = new LinkedList<Object>();
        public int count;
        
        Element(String ns, String t, TypeParser<?> p, Integer min, Integer max)
        {
            this.namespace = ns;
            this.tag = t;
            this.parser = p;
            this.minCount = min;
            this.maxCount = max;
        }
                
        /**
         * A null or zero minimum reads as optional, and a null or negative maximum as unbounded.
         * For example, with min 1 and max 3, a count of 4 is too many and a count of 0 is not
         * enough.
         */
        boolean isOptional() { return minCount == null || minCount == 0; }
        boolean isRequired() { return minCount != null && minCount > 0; }
        boolean isUnbounded() { return maxCount == null || maxCount < 0; }
        boolean isCountOk() { return !isTooMany() && !isNotEnough(); }
        boolean isTooMany() { return !isUnbounded() && count > maxCount; }
        boolean isNotEnough() { return minCount != null && minCount > count; }

        <T> Object parse(XmlPullParser xpp) throws IOException, XmlPullParserException
        {
            @SuppressWarnings("unchecked")
            TypeParser<T> p = (TypeParser<T>)this.parser;
            T o = p.parse(xpp);
            this.values.add(o);
            this.count++;
            return o;
        }
    };
}
