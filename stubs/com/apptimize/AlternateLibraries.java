// Stand-in for the embedded native hook libraries (Alternate build): none are embedded here.
package com.apptimize;

class AlternateLibraries extends DefaultLibraries {
}
