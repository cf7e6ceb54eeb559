// Stand-in for the embedded native hook libraries (Api24 build): none are embedded here.
package com.apptimize;

class Api24Libraries extends DefaultLibraries {
}
