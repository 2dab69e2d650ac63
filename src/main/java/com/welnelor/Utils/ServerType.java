/*
 * Groups the request-method enum; the outer class holds nothing else.
 */
package com.welnelor.Utils;

public class ServerType {

    /**
     * HTTP method of a ServerRequest.
     */
    public enum ServerRequestType {
        POST, PUT, DELETE
    }
}
