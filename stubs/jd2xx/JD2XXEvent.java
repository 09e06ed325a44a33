/*
 * Stand-in for jd2xx.JD2XXEvent of the jd2xx Java wrapper of the FTDI D2XX USB driver, which no
 * registry here serves. The program uses it only as a parameter type; this stand-in never fires it.
 */
package jd2xx;

import java.util.EventObject;

public class JD2XXEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public JD2XXEvent(Object source) {
		super(source);
	}
}
