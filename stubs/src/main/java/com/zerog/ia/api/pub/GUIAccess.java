// Stand-in for the installer's GUIAccess service (the installer API is not served by any registry):
// gives a custom code panel the installer's window.
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {
	Frame getFrame();
}
