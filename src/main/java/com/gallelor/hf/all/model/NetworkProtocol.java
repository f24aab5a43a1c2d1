package com.gallelor.hf.all.model;

/**
 * The module's network settings as read back when leaving command mode; ATCommand reads none.
 */
public class NetworkProtocol {
}
