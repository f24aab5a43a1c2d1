/*
 * Empty class with no fields or methods.
 */
package com.garrotia.iotp.exception;

public class ActionException{

}
