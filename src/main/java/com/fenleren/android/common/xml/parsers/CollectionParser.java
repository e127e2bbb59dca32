/*
 * Parses a wrapper element whose children share one namespace and tag into a typed list. It does
 * this by registering an unbounded item parser on an inner AutoParser. During parsing, an inner
 * observer type-checks each matching child's value and passes it on to this parser's own
 * observers, so listeners get items one at a time. parse then returns the whole list, checked
 * against the same class.
 */
package com.fenleren.android.common.xml.parsers;

import com.fenleren.android.common.observable.Observable;
import com.fenleren.android.common.observable.Observer;
import com.fenleren.android.common.observable.ObserverArguments;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionParser<T> extends Observable implements ComplexTypeParser<List<T>>
{
    private String m_namespace, m_tag;
    private Class<T> m_clazz;
    /**
     * Created with and owned by this instance, and reused by every parse call, so its per-parse
     * state is shared between calls.
     */
    private AutoParser m_autoParser = new AutoParser();

    public CollectionParser(Class<T> clazz, String namespace, String tag, TypeParser<T> itemParser)
    {
        m_clazz = clazz;
        m_namespace = namespace;
        m_tag = tag;

        // Because the element is unbounded, any number of items passes validation, including none.
        // Other child names fall under the inner parser's default tolerance and are only logged.
        m_autoParser.addUnboundedElement(m_namespace, m_tag, itemParser);
        m_autoParser.addObserver(new CollectionAutoParserObserver());
    }

    private class CollectionAutoParserObserver implements Observer
    {
        @Override
        public void update(ObserverArguments e)
        {
            // Arguments are read by position in the order AutoParser passes them: namespace, tag,
            // value.
            String namespace = (String)e.getArguments().get(0);
            String tag = (String)e.getArguments().get(1);
            Object o = e.getArguments().get(2);

            if (m_namespace.equals(namespace) && m_tag.equals(tag))
            {
                // Items are type-checked while parsing, so a mismatch throws before the rest of
                // the wrapper element is read.
                if (!m_clazz.isAssignableFrom(o.getClass()))
                {
                    String err = String.format("Expected object of type %s, object had type %s.", m_clazz.getName(), o.getClass().getName());
                    throw new ClassCastException(err);
                }
                
                CollectionParser.this.onCollectionItem(m_clazz.cast(o));
            }
        }
    }    
    
    private void onCollectionItem(T item)
    {
        // Observers get this parser as source and the item as the only argument.
        notifyObservers(new ObserverArguments(this, item));
    }
    
    
    @Override
    public List<T> parse(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        return m_autoParser.parse(xpp).getValueCollection(m_namespace, m_tag, m_clazz);
    }
}
