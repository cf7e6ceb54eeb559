// Stand-in for the embedded native hook libraries (Api26 build): none are embedded here.
package com.apptimize;

class Api26Libraries extends DefaultLibraries {
}
