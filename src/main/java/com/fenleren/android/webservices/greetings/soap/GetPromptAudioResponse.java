/*
 * Binds the shared prompt-audio response parsing to the GetPromptAudioResponse element and its
 * audio child. Each constructor passes those two names to BaseGetPromptAudioResponse, along with
 * whatever local file, suggested filename and extension were given.
 */
package com.fenleren.android.webservices.greetings.soap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GetPromptAudioResponse
    extends BaseGetPromptAudioResponse
{
    /**
     * Passes no local file; the declared exceptions come from the base constructor.
     */
    public GetPromptAudioResponse()
            throws IOException, FileNotFoundException
    {
        super("GetPromptAudioResponse", 
                "audio");
    }
    
    public GetPromptAudioResponse(File localFile)
    {
        super("GetPromptAudioResponse", 
                "audio",
                localFile);
    }
    
    public GetPromptAudioResponse(File localFile, String suggestedFilename, String suggestedExtension)
            throws IOException, FileNotFoundException
    {
        super("GetPromptAudioResponse",
                "audio",
                localFile, suggestedFilename, suggestedExtension);
    }
}
