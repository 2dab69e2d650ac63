package com.welnelor.Utils;

public class ServerType {

    /**
     * HTTP method of a ServerRequest. GET sends no body.
     */
    public enum ServerRequestType {
        POST, PUT, DELETE, GET
    }
}
