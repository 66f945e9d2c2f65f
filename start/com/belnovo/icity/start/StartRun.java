package com.belnovo.icity.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.Backend;
import stub.backend.Sync;

/** The run that Start hands to Robolectric: launch, then the options' steps (see Start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	@Test
	public void run() throws Exception {
		String all = System.getProperty("start.args", "");
		String[] args = all.isEmpty() ? new String[0] : all.split("\u0001");
		boolean backend = true;
		for (String a : args) if (a.equals("--no-backend")) backend = false;
		for (String a : args) if (a.equals("--debug")) Driver.debugBuild();
		if (backend) Backend.start();
		try {
			Driver d = new Driver();
			Runnable launch = () -> {
				d.start();
				d.settleUntil(() -> d.top() != null && !d.top().getClass().getSimpleName().equals("Splash"), 15000);
			};
			launch.run();
			for (int i = 0; i < args.length; i++) {
				String a = args[i];
				System.out.println(">> " + a + (i + 1 < args.length && !args[i + 1].startsWith("--") ? " " + args[i + 1] : ""));
				switch (a) {
				case "--tab": { String t = args[++i]; if (t.matches("\\d+")) d.tab(Integer.parseInt(t)); else d.tab(t); break; }
				case "--tap": d.tap(args[++i]); break;
				case "--text": d.tapText(args[++i]); break;
				case "--item": { String[] p = args[++i].split(":"); d.item(p[0], Integer.parseInt(p[1])); break; }
				case "--type": { String[] p = args[++i].split("=", 2); d.type(p[0], p[1]); d.show(); break; }
				case "--menu": d.menu(args[++i]); break;
				case "--record": Sync.write(args[++i]); break;
				case "--back": d.back(); break;
				case "--web-error": d.webError(); break;
				case "--home": d.home(); break;
				case "--push": d.push(args[++i]); break;
				case "--notification": d.tapNotification(); break;
				case "--operator": d.operator(args[++i]); break;
				case "--qr": d.qr(args[++i]); break;
				case "--drag": { String[] p = args[++i].split("[,:]"); d.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])); break; }
				case "--pinch": { String[] p = args[++i].split("[,:]"); d.pinch(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])); break; }
				case "--wait": d.settle(Long.parseLong(args[++i])); d.show(); break;
				case "--no-backend": case "--debug": break;
				case "--photo": d.outsideApp = Driver.photo(new java.io.File(args[++i]), 47.497912, 19.040235); break;
				case "--backend": if (args[++i].equals("on")) Backend.start(); else Backend.stop(); break;
				case "--launch": launch.run(); break;
				case "--link": d.link(args[++i]); break;
				case "--fix": { String[] p = args[++i].split(","); d.fix(Double.parseDouble(p[0]), Double.parseDouble(p[1])); break; }
				case "--swipe": d.swipe(args[++i].equals("left")); break;
				case "--turn": d.turn(Integer.parseInt(args[++i])); break;
				case "--offline": d.network(false); break;
				case "--wifi": d.wifi(args[++i].equals("on")); break;
				case "--alarm": d.alarm(); break;
				default: throw new IllegalArgumentException("unknown option " + a);
				}
			}
		} finally {
			Sync.restore();
			Backend.stop();
		}
	}
}
