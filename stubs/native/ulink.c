/* Stand-in for the ulink device library that SysApp loads with System.loadLibrary("ulink").
   The devices are not here; the Java stand-in com.ulink.UlinkNative answers for them. */
void ulink_stand_in(void) {}
