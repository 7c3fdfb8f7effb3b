/*
 * Scrolls a list of text entries upward through a framed black panel, like closing credits, moving
 * one pixel per paint. setEntries measures each entry once. The constructor's timer drives
 * repaints. render composes a cached background, the centred lines in a vertical gradient and an
 * optional frames-per-second readout into an off-screen image, then copies that image to the
 * screen. The scroll position and FPS counters are instance state that only render advances.
 */
package com.norridex.common.utils.ui.swing.widgets.text.scroller;

import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class TextScroller extends JComponent {

	public static final Font plainFont;
	public static final Font boldFont;
	public static final Font headerFont;

	static {
		// Shared fonts derived from the look-and-feel label font: 14 pt plain, its bold form, and
		// 20 pt for headers.
		Font defaultFont = UIManager.getFont("Label.font");
		plainFont = defaultFont.deriveFont(14f);
		boldFont = plainFont.deriveFont(Font.BOLD);
		headerFont = plainFont.deriveFont(20f);
	}

	private RendererEntry[] msg;
	/**
	 * Pixels scrolled so far; an entry's baseline is height - movement + its cumulative offset,
	 * and render resets this to -50 after the last line leaves, so the text re-enters after a
	 * short blank pause.
	 */
	private long movement = 0;
	private boolean showFPS = false;
	private long lastTime;
	private long frameCount = 0;
	private long fps = -1;

	public TextScroller(RendererEntry[] msg, int renderInterval) {
		super();

		setOpaque(true);

		setEntries(msg);

		// start a timer to continually redraw the output
		if (renderInterval > 0) {
			// Non-daemon timer: the first repaint comes after 10 ms, then one every renderInterval
			// ms. A zero or negative interval starts no timer, so the text only moves when
			// something else repaints.
			final Timer t = new Timer(false);
			t.schedule(new TimerTask() {

				boolean wasVisible = false;

				@Override
				public void run() {
					// stop once the component has been hidden after being shown
					if (isVisible())
						wasVisible = true;
					else if (wasVisible)
						t.cancel();
					// repaint only queues a paint request, so calling it from the timer thread
					// leaves the drawing itself on the event thread.
					repaint();
				}
			}, 10, renderInterval);

			addAncestorListener(new AncestorListener() {

				@Override
				public void ancestorAdded(AncestorEvent event) {
					// nothing to do
				}

				@Override
				public void ancestorMoved(AncestorEvent event) {
					// nothing to do
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					// Removing the component from its hierarchy stops the timer for good; adding
					// it back does not restart scrolling.
					t.cancel();
				}
			});
		}
	}

	private BufferedImage bgImage = null;
	private BufferedImage doubleBufferImage = null;

	protected void paintComponent(Graphics g) {
		render(g);
	}

	public void render(Graphics g) {
		long now = System.currentTimeMillis();

		if (showFPS) {
			if (frameCount == 0)
				lastTime = now;

			frameCount++;
		}

		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		int width = getWidth();
		int height = getHeight();

		int offset = 0;

		// The background is rebuilt only when the size changes: a black fill with a light-grey
		// rounded frame inset 10 px.
		if (bgImage == null || bgImage.getWidth() != width || bgImage.getHeight() != height) {
			if (bgImage != null)
				bgImage.flush();

			bgImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, BufferedImage.BITMASK);
			Graphics2D imgG2D = bgImage.createGraphics();

			imgG2D.setColor(Color.black);
			imgG2D.fillRect(0, 0, width, height);
			imgG2D.setColor(Color.lightGray);
			imgG2D.drawRoundRect(10, 10, width - 20, height - 20, 10, 10);

			imgG2D.dispose();
		}

		if (doubleBufferImage == null || doubleBufferImage.getWidth() != width || doubleBufferImage.getHeight() != height) {
			if (doubleBufferImage != null)
				doubleBufferImage.flush();

			doubleBufferImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, BufferedImage.OPAQUE);
		}

		Graphics2D graphics2d = doubleBufferImage.createGraphics();

		graphics2d.drawImage(bgImage, 0, 0, null);

		// Cyclic gradient from dark grey at the top to white at half height, repeating downward;
		// the clip keeps text inside the frame drawn at 10,10.
		graphics2d.setPaint(new GradientPaint(0, 0, Color.darkGray, 0, height / 2, Color.white, true));
		graphics2d.setClip(11, 11, width - 21, height - 21);

		for (int i = 0; i < msg.length; i++) {
			// Entries run top to bottom, so the first one whose baseline is still at or below the
			// bottom edge ends the loop; e.g. with height 300 and movement 0 nothing is drawn, and
			// at movement 1 the first baseline is 299.
			if ((height - movement + offset) >= height)
				break;

			graphics2d.setFont(msg[i].font);

			String s = msg[i].text;
			graphics2d.drawString(s, width / 2 - msg[i].width / 2, height - movement + offset);

			offset += msg[i].height;
		}

		if (showFPS) {
			// Once more than a second has passed since the first counted frame, the count becomes
			// the shown rate and counting restarts, with lastTime set on the next frame.
			if (now - lastTime > 1000) {
				fps = frameCount;
				frameCount = 0;
			}
			if (fps > 0) {
				graphics2d.setFont(plainFont);
				graphics2d.drawString(String.valueOf(fps) + " fps", 12, height - 12);
			}
		}

		graphics2d.dispose();

		g2d.drawImage(doubleBufferImage, 0, 0, null);

		movement++;

		// offset sums only the entries drawn, but while any entry is still below the edge movement
		// stays at or under offset, so the reset comes only after every entry has passed; e.g.
		// height 300 and entries totalling 100 px reset at movement 401.
		if (movement > (height + offset))
			movement = -50;
	}

	public void setEntries(RendererEntry[] rendererEntries) {
		msg = rendererEntries;

		FontRenderContext frc = new FontRenderContext(null, true, true);

		// Each entry stores its pixel width, used for centring, and its line height; text that
		// Str.isEmpty reports empty becomes a 14 px gap.
		for (int i = 0; i < msg.length; i++) {
			String s = msg[i].text;

			if (!Str.isEmpty(s)) {
				TextLayout layout = new TextLayout(s, msg[i].font, frc);
				msg[i].width = (int) layout.getVisibleAdvance();
				msg[i].height = (int) (layout.getDescent() + layout.getAscent());
			} else {
				msg[i].width = 0;
				msg[i].height = 14;
			}
		}
	}
}
