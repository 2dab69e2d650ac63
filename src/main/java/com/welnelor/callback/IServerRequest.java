/*
 * Single callback that receives a server reply as raw text.
 */
package com.welnelor.callback;

/**
 * Receives the body of a server reply; null or "" when the request failed.
 */
public interface IServerRequest {
    void onReceived(String response);
}
