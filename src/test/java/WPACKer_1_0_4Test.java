/*
 * Builds a 400 by 400 PNG of known colours in a temporary data folder, runs the WPACKer_1_0_4
 * sketch against that folder, and checks both the text file it writes and what it draws. Setup
 * runs once for the class, and the tests share the parsed lines in world and the still-running
 * sketch, so they read state left by that single run.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;

public class WPACKer_1_0_4Test {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Index 0 is the background; swatches 1 to 3 each fill a 16 by 16 block at x = 2 + 18*i, y =
	 * 2, so swatch 3 covers x 56 to 71.
	 */
	static int[] swatch = {0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF};
	static WPACKer_1_0_4 sketch = new WPACKer_1_0_4();
	static List<String> world;

	// Draws a picture with four swatches and a few marked pixels, then starts the sketch on it as main does.
	@BeforeClass
	public static void runSketch() throws Exception {
		BufferedImage picture = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		for (int j = 0; j < 400 * 400; j++) {
			picture.setRGB(j % 400, j / 400, swatch[0]);
		}
		for (int i = 1; i < 4; i++) {
			for (int j = 0; j < 16 * 16; j++) {
				picture.setRGB(2 + 18*i + j % 16, 2 + j / 16, swatch[i]);
			}
		}
		picture.setRGB(74 + 3, 2 + 5, swatch[1]);     // boot logo, row 5, column 3
		picture.setRGB(14 + 9, 52 + 11, swatch[2]);   // map 10, row 11, column 9
		picture.setRGB(20 + 2, 102 + 7, swatch[3]);   // tile 6, row 7, column 2
		picture.setRGB(20, 102, 0x102030);            // tile 6, row 0, column 0: not in the palette
		picture.setRGB(146 + 15, 210 + 15, swatch[1]); // sprite 32, row 15, column 15
		// The image goes in a data folder under the root that is passed to the sketch as its
		// sketch path.
		File data = folder.newFolder("data");
		ImageIO.write(picture, "png", new File(data, "WPACK_img.png"));

		PApplet.runSketch(new String[] {"--sketch-path=" + folder.getRoot(), "WPACKer_1_0_4"}, sketch);
		// Polls up to 300 times at 100 ms, about 30 seconds, for a second frame; on timeout the
		// file assertion below fails instead of hanging.
		for (int wait = 0; sketch.frameCount < 2 && wait < 300; wait++) {
			Thread.sleep(100);
		}
		File[] written = folder.getRoot().listFiles((dir, name) -> name.matches("World_\\d{8}_\\d{6}\\.txt"));
		assertEquals(1, written.length);
		world = Files.readAllLines(written[0].toPath());
	}

	// The index written for one pixel of the element under a label in a section.
	static int index(String section, String label, int row, int col) {
		// Searches for the label only from the section header on, then adds the header's position
		// back, so a matching label in an earlier section is skipped; pixel rows follow the label
		// line, one line per row.
		int element = world.subList(world.indexOf(section), world.size()).indexOf(label) + world.indexOf(section);
		return Integer.parseInt(world.get(element + 1 + row).split(" ")[col]);
	}

	/**
	 * Only bare bracketed numbers count, so [Special Stage Emerald] is not an entry; a null next
	 * counts to the end of the file.
	 */
	static int count(String section, String next) {
		int entries = 0;
		for (String line : world.subList(world.indexOf(section), next == null ? world.size() : world.indexOf(next))) {
			if (line.matches("\\[\\d+\\]")) entries++;
		}
		return entries;
	}

	@Test
	public void convertsEveryPixelIntoItsPaletteIndex() {
		assertEquals("#", world.get(0));
		assertEquals("[Special Stage Emerald]", world.get(world.indexOf("/BOOT LOGO/") + 2));
		assertEquals(16, count("/MAPS/", "/TILES/"));
		assertEquals(32, count("/TILES/", "/SPRITES/"));
		assertEquals(32, count("/SPRITES/", "/PALETTES/"));
		assertEquals(17, count("/PALETTES/", null));

		assertEquals(1, index("/BOOT LOGO/", "[Special Stage Emerald]", 5, 3));
		assertEquals(0, index("/BOOT LOGO/", "[Special Stage Emerald]", 5, 2));
		assertEquals(2, index("/MAPS/", "[10]", 11, 9));
		assertEquals(3, index("/TILES/", "[6]", 7, 2));
		assertEquals(9, index("/TILES/", "[6]", 0, 0));
		assertEquals(1, index("/SPRITES/", "[32]", 15, 15));
		assertEquals(0, index("/SPRITES/", "[31]", 15, 15));
	}

	@Test
	public void showsThePictureAndTheStatusLine() {
		// Screen x is the centre of swatch 3, 56 + 8 = 64, scaled by 1.7 to 108.8 and cast to 108;
		// the alpha byte is masked off.
		assertEquals(swatch[3], sketch.get((int) ((56 + 8) * 1.7f), 10) & 0xFFFFFF);
		for (int y : new int[] {250, 275}) {
			int dark = 0;
			for (int j = y; j < y + 15; j++) {
				for (int i = 0; i < 200; i++) {
					// Only the blue byte is read, so the white background counts as light; more
					// than 20 pixels below 128 in a 200 by 15 strip is taken as drawn text.
					if ((sketch.get(i, j) & 0xFF) < 128) dark++;
				}
			}
			assertTrue("text near y=" + y, dark > 20);
		}
	}
}
