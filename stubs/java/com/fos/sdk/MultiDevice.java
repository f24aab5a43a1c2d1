// Stand-in for the com.fos.sdk camera library: a device of a multi-camera set.
package com.fos.sdk;

public class MultiDevice {
}
