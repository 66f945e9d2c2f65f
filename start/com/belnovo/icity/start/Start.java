package com.belnovo.icity.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: runs it under Robolectric (its host) from the manifest's launcher
 * activity, with the stand-in backend of stubs/ running, and gives it the input that the options
 * name, in order:
 *   --tab N|TITLE     tap the button of tab N (0-based), or of the tab with that title
 *   --tap ID          tap the view with that id name
 *   --text TEXT       tap the view that shows that text (a dialog's button, a list row)
 *   --item ID:N       tap row N of the list with that id name
 *   --type ID=TEXT    type TEXT into the field with that id name
 *   --menu TITLE      choose the item with that title from the options menu
 *   --record LINE     write a record line to the stand-in backend's sync data (put back at the end)
 *   --back            press back
 *   --link HREF       follow a link of the shown web page, as the WebView reports it to its client
 *   --web-error       the shown web page fails to load (host lookup error)
 *   --home            leave the program (home button): the top screen is paused and stopped
 *   --push K=V&K=V    deliver a push message with these extras (e.g. message=TEXT)
 *   --notification    tap the latest notification
 *   --operator MCCMNC give the device that network operator, as a SIM would (e.g. 21630)
 *   --qr TEXT         show the camera a QR code of TEXT (its picture: target/start/qr.png)
 *   --drag X,Y:X2,Y2  drag a finger over the screen between these window pixels
 *   --pinch X,Y:FROM:TO  pinch with two fingers around these window pixels, from a distance of
 *                     FROM pixels between them to TO (TO > FROM zooms in)
 *   --swipe left|right  fling a finger sideways over the shown page (left: the next photo)
 *   --wait MS         let the program run for MS milliseconds
 *   --photo FILE      from now on the camera takes, and the gallery gives, a copy of the JPEG FILE,
 *                     and a network location fix (47.497912, 19.040235) comes while either is open
 *   --backend on|off  start or stop the stand-in backend here
 *   --launch          start the launcher activity again (after the program was left)
 *   --fix LAT,LON     the device measures its position there
 *   --turn ANGLE      turn the device (0 upright, 90 sideways)
 *   --offline         switch the device's network off
 *   --wifi on|off     connect the device to a wifi network, or leave it without one
 *   --alarm           the time of the next scheduled alarm comes: the system sends its intent
 *   --no-backend      don't start the stand-in backend
 *   --debug           run a debug build (the package is debuggable)
 * Each screen's visible texts are printed and its picture is written under target/start/.
 */
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.args", String.join("\u0001", args));
		Result r = new JUnitCore().run(StartRun.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
