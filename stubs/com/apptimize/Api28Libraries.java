// Stand-in for the embedded native hook libraries (Api28 build): none are embedded here.
package com.apptimize;

class Api28Libraries extends DefaultLibraries {
}
