package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_332;

final class SparkFx {

	private static final int MAX = 40;
	private static final Random RNG = new Random();
	private static final class P {
		double x, y, vx, vy; long born; int life, size, color;
	}

	private final List<P> ps = new ArrayList<>();

	boolean empty() { return ps.isEmpty(); }

	/** Spawn {@code n} sparks radiating from (x,y), velocities+life seeded from RNG. */
	void burst(double x, double y, int n, int[] colors, long now) {
		// The total stays at most MAX; a burst that would exceed it is truncated silently.
		for (int i = 0; i < n && ps.size() < MAX; i++) {
			P p = new P();
			double ang = RNG.nextDouble() * Math.PI * 2;
			double sp = 0.35 + RNG.nextDouble() * 1.1;
			p.x = x; p.y = y;
			p.vx = Math.cos(ang) * sp;
			p.vy = Math.sin(ang) * sp - 0.35; // slight upward bias
			p.born = now;
			p.life = 550 + RNG.nextInt(500);
			p.size = RNG.nextInt(3) == 0 ? 2 : 1;
			// colors must be non-empty, since nextInt(0) throws.
			p.color = colors[RNG.nextInt(colors.length)];
			ps.add(p);
		}
	}

	/** Step + draw all sparks. ox/oy/scale map sim coords to screen. dtMs scales by frame time. */
	void render(class_332 g, long now, double ox, double oy, double scale, double dtMs) {
		double k = dtMs / 16.0; // velocity scale so it's framerate-independent
		// Iterates backwards so removing an expired spark does not skip the next one.
		for (int i = ps.size() - 1; i >= 0; i--) {
			P p = ps.get(i);
			long age = now - p.born;
			if (age >= p.life) { ps.remove(i); continue; }
			p.x += p.vx * k; p.y += p.vy * k;
			p.vy += 0.018 * k;        // gravity
			// Drag raised to the power k keeps horizontal damping consistent at any frame rate; at
			// 16 ms k is 1 and each frame multiplies by 0.985.
			p.vx *= Math.pow(0.985, k);
			double f = 1 - (double) age / p.life; // 1 → 0
			// Alpha fades linearly from full at birth to zero at end of life.
			int c = UiFx.withAlpha(p.color & 0xFFFFFF, f);
			UiFx.sparkle(g, (int) Math.round(ox + p.x * scale), (int) Math.round(oy + p.y * scale), p.size, c);
		}
	}
}
