package com.sysavio.metadatamanager.util;

import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;
import java.util.StringTokenizer;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * class HttpSOAPConnection
 * The base class for SOAP client connection objects.
 * Client applications send request messages using this object. 
 * As its name implies, a SOAPConnection object is a point-to-point connection.
 */
public class HttpSOAPConnection extends SOAPConnection {

    /**
     * One client is built at class load and shared by every connection; close() does not affect
     * it.
     */
    private final static CommonHttpClient HTTP_CLIENT = new CommonHttpClient.CommonHttpClientBuilder().build();
    private MessageFactory messageFactory;
    boolean closed = false;
    
    /** Utility method to encapsulate access control */
    public static String getSystemProperty(String arg) {
        try {
            return System.getProperty(arg);
        } catch (SecurityException ex) {
            return null;
        }
    }

    /**
     * Constructs a new HttpSOAPConnection object with the default implementation.
     *
     * @throws SOAPException if there was an error creating the default SOAPConnection
     */
    public HttpSOAPConnection() throws SOAPException {
        try {
            // "Dynamic Protocol" is SAAJ's dynamic-protocol name. That factory picks SOAP 1.1 or
            // 1.2 from the response Content-Type. Older SAAJ APIs without newInstance(String)
            // raise NoSuchMethodError and fall back to the default factory.
            messageFactory = MessageFactory.newInstance("Dynamic Protocol");
        } catch (NoSuchMethodError ex) {
            messageFactory = MessageFactory.newInstance();
        } catch (Exception ex) {
            throw new SOAPException("Unable to create message factory", ex);
        }
    }

    /**
     * Closes this SOAPConnection object.
     * Exceptions If this SOAPConnection object has already been closed
     */
    @Override
    public void close() throws SOAPException {
        // A second close throws. Closing only drops the factory.
        if (closed) {
            throw new SOAPException("Connection already closed");
        }
        messageFactory = null;
        closed = true;
    }

    /**
     * Sends the given message to the specified endpoint.
     */
    @Override
    public SOAPMessage call(SOAPMessage message, Object endPoint) throws SOAPException {
        if (closed) {
            throw new SOAPException("Connection is closed");
        }

        URL url = convertToUrl(endPoint);

        return post(message, url);

    }

    /**
     * Convenience method to convert various url types to URL.
     */
    private URL convertToUrl(Object endPoint) throws SOAPException {
        try {
            if (endPoint instanceof String) {
                return new URL((String) endPoint);
            } else if (endPoint instanceof URL) {
                return (URL) endPoint;
            } else {
                // Null or any other type ends as "Bad URL". Only the message is kept, not the
                // cause.
                throw new UnsupportedOperationException("unsupported url type");
            }
        } catch (Exception ex) {
            throw new SOAPException("Bad URL: " + ex.getMessage());
        }

    }

    /**
     * Send the envelope from the saaj abstraction as a Post action on the 
     * http client
     */
    private SOAPMessage post(SOAPMessage message, URL endPoint) throws SOAPException {
        return request(message, endPoint);
    }

    // Used both for POST and GET

    /**
     * Make a POST or GET request
     *
     * @param message
     * @param endPoint
     * @throws SOAPException if there was a problem in sending this MessageContext using this Connection
     */
    private SOAPMessage request(SOAPMessage message, URL endPoint) throws SOAPException {
        ResponseEntity responseEntity;

        try {

            //send GET or POST depending on if the soap message is null
            if (message != null){
                //save changes before send
                if (message.saveRequired()){
                    // saveChanges brings the MIME headers, such as Content-Type, in line with the
                    // content before they are copied below.
                    message.saveChanges();
                }

                Map<String, String> headerParams = getSoapMessageHeader(message);

                ByteArrayOutputStream writer = new ByteArrayOutputStream();
                try {
                    message.writeTo(writer);
                    responseEntity = HTTP_CLIENT.sendHttpRequest(endPoint.toString(), writer.toByteArray(), HttpMethod.POST, headerParams);
                }  finally {
                    writer.close();
                }
            }else{
                //message is null, send GET request
                responseEntity = HTTP_CLIENT.sendHttpRequest(endPoint.toString(), null, HttpMethod.GET,null);
            }

            // check response
            int responseCode = responseEntity.getStatusCode();
            // Any 2xx status passes. For example, 204 is accepted and 302 is rejected.
            if (responseCode / 100 != 2) {
                throw new SOAPException("Bad response: (" + responseCode + responseEntity.getBody());
            }

        } catch (Exception ex) {
            // Every failure, including the bad-response exception above, is rewrapped here.
            throw new SOAPException("Message send failed", ex);
        }

        //convert response
        return getSoapMessage(responseEntity);
    }

    private Map<String,String> getSoapMessageHeader(SOAPMessage message) {
        // The capacity is only a sizing hint.
        Map<String, String> headerParams = new HashMap<>(6);

        MimeHeaders headers = message.getMimeHeaders();
        Iterator<MimeHeader> it = headers.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = it.next();

            // getAllHeaders yields one entry per value. A repeated name is therefore visited once
            // per value and rewritten with the same joined string, such as "a,b".
            String[] values = headers.getHeader(header.getName());
            if (values.length == 1) {
                headerParams.put(header.getName(), header.getValue());

                continue;
            }

            StringJoiner joiner = new StringJoiner(",");
            for (String value : values) {
                joiner.add(value);
            }
            headerParams.put(header.getName(), joiner.toString());
        }

        //Remove "Content-Length" from the request headers
        headerParams.remove("Content-Length");

        return headerParams;
    }

    private SOAPMessage getSoapMessage(ResponseEntity responseEntity) throws SOAPException {

        SOAPMessage response = null;
        try {
            MimeHeaders headers = new MimeHeaders();

            for (Map.Entry<String, String> entry : responseEntity.getResponseHeaders().entrySet()) {
                if (entry.getKey() != null) {
                    String value = entry.getValue();
                    // Response values are split back at every comma, including commas inside
                    // quoted parameters.
                    StringTokenizer values = new StringTokenizer(value, ",");
                    while (values.hasMoreTokens()) {
                        String val = values.nextToken().trim();
                        headers.addHeader(entry.getKey(), val);
                    }
                }
            }

            // The String body is re-encoded with the platform default charset before parsing.
            byte[] bytes = responseEntity.getBody().getBytes();

            // An empty body returns null instead of a message.
            if (bytes.length > 0)
            {
                try (ByteArrayInputStream in = new ByteArrayInputStream(bytes)) {
                    response = messageFactory.createMessage(headers, in);
                }
            }
        } catch (Exception ex) {
            throw new SOAPException("Unable to read response: ", ex);
        }
        return response;
    }

    /**
     * Sends a message using an HTTP GET to the specified endpoint
     */
    @Override
    public SOAPMessage get(Object endPoint) throws SOAPException {
        // A GET sends no body or headers and gets the same 2xx check.
        return request(null, convertToUrl(endPoint));
    }

}
