/*
 * Describes one HTTP request and carries its outcome, giving each instance a sequential id from a
 * counter shared by all instances. One constructor takes a domain name, keyword parameters and
 * string extra info; the other takes a URL and an ad model as extra info. The response, response
 * code and cancel flag are public fields that neither constructor sets.
 */
package com.appnexus.oas.mobilesdk.communicator;

import com.appnexus.oas.mobilesdk.listeners.IHttpTransactionListener;
import com.appnexus.oas.mobilesdk.model.AdJsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XTransaction {

    /**
     * Candidate string values for the method field.
     */
    public static final String UPDATE = "UPDATE";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String GET = "GET";

    /**
     * Candidate values for httpType (0 or 1) and for expectedResponseType (0 or 1).
     */
    public static final int HTTP = 0;
    public static final int HTTPS = 1;
    public static final int RESPONSE_FORMAT_JSON = 0;
    public static final int RESPONSE_FORMAT_XML = 1;

    /**
     * Static and shared by every instance, so ids count up across all transactions from 0.
     */
    public static int autoIncrement = 0;
    public int id;
    public String keywordParams;

    /**
     * Both constructors overwrite these field defaults with their own arguments.
     */
    public int expectedResponseType = RESPONSE_FORMAT_JSON;
    public int httpType = HTTP;
    public IHttpTransactionListener listener;
    public String method;
    public String domainName;
    public List<String> cookie;
    public String url;
    public String[] requestParam;
    public HashMap<String, Object> response;
    public int responseCode;
    public Object extraInfo;
    public String userAgent;
    public int requestType;
    public boolean cancelRequest;

    /**
     * Leaves url null and stores the string extraInfo in the Object field.
     */
    public XTransaction(int httpType, String method, String domainName, ArrayList<String> cookie, int requestType, int expectedType, String[] requestParam, String userAgent, IHttpTransactionListener listener, String extraInfo, String keywordParams) {
        super();
        // Post-increment: with the counter at 3, this transaction gets id 3 and the counter
        // becomes 4.
        id = autoIncrement++;
        this.httpType = httpType;
        this.method = method;
        this.domainName = domainName;
        this.cookie = cookie;
        this.requestType = requestType;
        this.requestParam = requestParam;
        this.keywordParams = keywordParams;
        this.listener = listener;
        this.extraInfo = extraInfo;
        this.userAgent = userAgent;
        expectedResponseType = expectedType;
    }

    /**
     * Leaves domainName and keywordParams null and stores the ad model as extraInfo.
     */
    public XTransaction(int httpType, String method, String domainName, String url, ArrayList<String> cookie, int requestType, int expectedType, String[] requestParam, String userAgent, IHttpTransactionListener listener, AdJsonModel extraInfo) {
        super();
        id = autoIncrement++;
        this.httpType = httpType;
        this.method = method;
        this.url = url;
        this.cookie = cookie;
        this.requestType = requestType;
        this.requestParam = requestParam;
        this.listener = listener;
        this.extraInfo = extraInfo;
        this.userAgent = userAgent;
        expectedResponseType = expectedType;
    }
}
