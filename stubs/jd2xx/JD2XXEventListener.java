/*
 * Stand-in for jd2xx.JD2XXEventListener of the jd2xx Java wrapper of the FTDI D2XX USB driver,
 * which no registry here serves. Only the member the program calls is declared.
 */
package jd2xx;

import java.util.EventListener;

public interface JD2XXEventListener extends EventListener {

	void jd2xxEvent(JD2XXEvent event);
}
