/* Stand-in for the billing SDK's native library "megjb", which can't be had. It is empty: the
 * build compiles it to libmegjb.so so that System.loadLibrary("megjb") in CmgameApplication
 * finds a library. */
