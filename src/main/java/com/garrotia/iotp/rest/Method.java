/*
 * Request methods, which RestClient maps to numeric action codes.
 */
package com.garrotia.iotp.rest;

public enum Method {

    GET, POST, PUT, DELETE;

}
