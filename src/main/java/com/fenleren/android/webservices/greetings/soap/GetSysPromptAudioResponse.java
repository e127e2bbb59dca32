/*
 * Binds the shared prompt-audio response parsing to the GetSysPromptAudioResponse element and its
 * audio child. Each constructor passes those two names to BaseGetPromptAudioResponse, along with
 * whatever local file, suggested filename and extension were given.
 */
package com.fenleren.android.webservices.greetings.soap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GetSysPromptAudioResponse
    extends BaseGetPromptAudioResponse
{
    /**
     * Passes no local file; the declared exceptions come from the base constructor.
     */
    public GetSysPromptAudioResponse()
            throws IOException, FileNotFoundException
    {
        super("GetSysPromptAudioResponse", 
                "audio");
    }

    public GetSysPromptAudioResponse(File localFile)
    {
        super("GetSysPromptAudioResponse", 
                "audio",
                localFile);
    }
    
    public GetSysPromptAudioResponse(File localFile, String suggestedFilename, String suggestedExtension)
            throws IOException, FileNotFoundException
    {
        super("GetSysPromptAudioResponse",
                "audio",
                localFile, suggestedFilename, suggestedExtension);
    }
}
