/*
 * Writes the bytes of an InputStream as Base64 text inside one element. It opens the tag and reads
 * encoded characters from a Base64EncodeReader in chunks of up to 1024. Each chunk goes to the
 * serializer before the tag is closed.
 */
package com.fenleren.android.common.xml.composers;

import com.fenleren.android.common.base64.Base64EncodeReader;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class Base64Composer extends ComplexTypeComposer<InputStream>
{
    private static int BUFFER_SIZE = 1024;

    public Base64Composer(String nameSpace, String tagName)
    {
        super(nameSpace, tagName);
    }
    
    public Base64Composer(String nameSpace, String tagName, boolean isOptional)
    {
        super(nameSpace, tagName, isOptional);
    }

    @Override
    protected void onCompose(XmlSerializer composer, InputStream toCompose) throws IOException, XmlComposerException
    {
        startTag(composer);
                
        // A stream that is already buffered is used as it is, so it is not wrapped twice; any
        // other stream is wrapped with a BUFFER_SIZE buffer.
        BufferedInputStream bis = toCompose instanceof BufferedInputStream
                ? (BufferedInputStream) toCompose
                : new BufferedInputStream(toCompose, BUFFER_SIZE);
        Base64EncodeReader b64reader = new Base64EncodeReader(bis);


        char[] buffer = new char[1024]; // buffer of 1KB
        while (true)
        {
            // Only the first charsRead characters of the buffer hold new data, so only they are
            // written. A negative count marks the end of the encoded text.
            int charsRead = b64reader.read(buffer);
            if (charsRead < 0)
            {
                break; // end of stream
            }
            composer.text(buffer, 0, charsRead);
        }
        
        endTag(composer);
    }
}
