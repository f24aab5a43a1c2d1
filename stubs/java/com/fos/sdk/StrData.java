// Stand-in for the com.fos.sdk camera library: a text value read from a camera.
package com.fos.sdk;

public class StrData {
    public String str;
}
