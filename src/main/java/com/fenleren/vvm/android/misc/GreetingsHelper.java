/*
 * Maps the four integer greeting type codes to display names, titles and greetings-service prompt
 * types, and builds the SOAP greetings service. Callers pass the codes around as plain ints, can
 * check them with isValidGreetingType, and the name and title lookups throw
 * IllegalArgumentException for any other code. The system default type has no prompt type, so
 * toPromptType rejects it along with unknown codes.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;

import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.greetings.GreetingsService;
import com.fenleren.android.webservices.greetings.GreetingsSpec;
import com.fenleren.android.webservices.greetings.SoapGreetingsService;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.application.VvmApplication;

public class GreetingsHelper {

    public static final int GREETING_TYPE_SYSTEM_DEFAULT = 0;
    public static final int GREETING_TYPE_CUSTOM = 1;
    public static final int GREETING_TYPE_EXTENDED_ABSENCE = 2;
    public static final int GREETING_TYPE_NAME_ANNOUNCEMENT = 3;

    public static String EXTRA_GREETING_TYPE = "greetingType";
    public static String EXTRA_GREETING_TYPE_EXISTS = "greetingTypeExists";

    /**
     * Creates a fresh factory and service on each call, with the factory configured through
     * SoapOperationFactoryHelper for the greetings types namespace; nothing is cached.
     */
    public static GreetingsService getGreetingsService(Context ctx) {

        SoapOperationFactory factory = SoapOperationFactoryHelper.create(ctx,
                "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/");

        SoapGreetingsService service = new SoapGreetingsService(factory);

        return service;
    }

    /**
     * Codes 0 through 3 are valid; e.g. 4 or -1 returns false.
     */
    public static boolean isValidGreetingType(int greetingType) {
        return greetingType == GREETING_TYPE_SYSTEM_DEFAULT
                || greetingType == GREETING_TYPE_CUSTOM
                || greetingType == GREETING_TYPE_EXTENDED_ABSENCE
                || greetingType == GREETING_TYPE_NAME_ANNOUNCEMENT;
    }

    public static String getGreetingTypeName(int greetingType) {

        // Zero marks "no match" because generated resource ids are nonzero; a code such as 7
        // leaves it at zero and triggers the exception.
        int stringResourceId = 0;

        switch (greetingType) {
            case GREETING_TYPE_SYSTEM_DEFAULT:
                stringResourceId = R.string.greeting_type_name_system_default;
                break;
            case GREETING_TYPE_CUSTOM:
                stringResourceId = R.string.greeting_type_name_custom;
                break;
            case GREETING_TYPE_EXTENDED_ABSENCE:
                stringResourceId = R.string.greeting_type_name_extended_absence;
                break;
            case GREETING_TYPE_NAME_ANNOUNCEMENT:
                stringResourceId = R.string.greeting_type_name_name_announcement;
                break;
        }

        if(stringResourceId == 0) {
            throw new IllegalArgumentException();
        }

        return VvmApplication.getResourceString(stringResourceId);
    }

    public static String getGreetingTypeTitle(int greetingType) {
        
        // Same zero sentinel as getGreetingTypeName, so unknown codes throw instead of reading
        // resource 0.
        int stringResourceId = 0;
        
        switch (greetingType) {
            case GREETING_TYPE_SYSTEM_DEFAULT:
                stringResourceId = R.string.greeting_type_title_system_default;
                break;
            case GREETING_TYPE_CUSTOM:
                stringResourceId = R.string.greeting_type_title_custom;
                break;
            case GREETING_TYPE_EXTENDED_ABSENCE:
                stringResourceId = R.string.greeting_type_title_extended_absence;
                break;
            case GREETING_TYPE_NAME_ANNOUNCEMENT:
                stringResourceId = R.string.greeting_type_title_name_announcement;
                break;
        }
        
        if(stringResourceId == 0) {
            throw new IllegalArgumentException();
        }

        return VvmApplication.getResourceString(stringResourceId);
    }

    public static GreetingsSpec.PromptType toPromptType(int greetingType) {
        GreetingsSpec.PromptType promptType;

        // SYSTEM_DEFAULT is valid for names and titles but has no server prompt, so it throws like
        // an unknown code; e.g. 1 gives ALL_CALL_GREETING and 0 throws.
        switch (greetingType) {
            case GREETING_TYPE_SYSTEM_DEFAULT:
                throw new IllegalArgumentException();
            case GREETING_TYPE_CUSTOM:
                promptType = GreetingsSpec.PromptType.ALL_CALL_GREETING;
                break;
            case GREETING_TYPE_EXTENDED_ABSENCE:
                promptType = GreetingsSpec.PromptType.EXTENDED_ABSENCE_GREETING;
                break;
            case GREETING_TYPE_NAME_ANNOUNCEMENT:
                promptType = GreetingsSpec.PromptType.NAME_ANNOUNCEMENT_GREETING;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return promptType;
    }
}
