/*
 * Checked exception for stream player failures, with no fields of its own.
 */
package com.evtebex.ipc.ipcam;

public class StreamPlayerException extends Exception {
}
