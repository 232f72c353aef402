package com.sytenia.comm.http;

/**
 * The same client under the package the screens import, so both names share one set of callback
 * types.
 */
public class HttpClient extends com.sytenia.comm.net.HttpClient {
}
