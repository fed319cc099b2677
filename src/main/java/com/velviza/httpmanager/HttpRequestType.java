/*
 * POST is the only method; HTTPHandler sends its name() as the verb.
 */
package com.velviza.httpmanager;

public enum HttpRequestType {
	POST
}
