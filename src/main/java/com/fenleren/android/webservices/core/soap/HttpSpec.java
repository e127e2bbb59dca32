/*
 * Gathers the HTTP string and number constants used when building SOAP requests, sorted into
 * nested holder classes by kind: URI schemes, header names, the XML MIME type, the gzip encoding,
 * request methods and status codes.
 */
package com.fenleren.android.webservices.core.soap;

/**
 * HTTP protocol constants.
 */
public class HttpSpec
{
    public static class Schemes
    {
        public static final String HTTP = "http";
        public static final String HTTPS = "https";
    }

    public static class Headers
    {
        public static final String ContentType = "Content-Type";
        public static final String AcceptEncoding = "Accept-Encoding";
        public static final String ContentEncoding = "Content-Encoding";
    }

    public static class Mimes
    {
        public static final String Xml = "text/xml";
    }

    public static class Encodings
    {
        public static final String Gzip = "gzip";
    }

    public static class Methods
    {
        public static final String Get = "GET";
        public static final String Head = "HEAD";
        public static final String Post = "POST";
    }

    /**
     * SoapConnector treats Ok and InternalServerError as carrying a SOAP body and rejects every
     * other status code.
     */
    public static class StatusCodes
    {
        public static final int Ok = 200;
        public static final int BadRequest = 400;
        public static final int InternalServerError = 500;
    }
}
