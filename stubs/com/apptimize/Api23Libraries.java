// Stand-in for the embedded native hook libraries (Api23 build): none are embedded here.
package com.apptimize;

class Api23Libraries extends DefaultLibraries {
}
