// Stand-in for the com.fos.sdk camera library: an event read from a camera (id and XML or text payload).
package com.fos.sdk;

public class FosEvet_Data {
    public int id;
    public byte[] data;
}
