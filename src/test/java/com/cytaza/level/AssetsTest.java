package com.cytaza.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The assets that BridgeEditor.create, LevelScreen and OptionsScreen open, read the way libGDX reads them. */
public class AssetsTest {
	// Levels whose end pieces BridgeEditor.create asks for: x1 for all of them, x2 for those not in NO_X2.
	private static final List<Integer> X1 = Arrays.asList(2, 3, 5, 6, 8, 9, 11, 13, 14, 16, 17, 18, 19, 20, 21, 23, 26, 28, 30, 31);
	private static final List<Integer> NO_X2 = Arrays.asList(3, 5, 9, 11, 16, 18, 20, 21, 23, 31);
	private static final List<Integer> SEAGULLS = Arrays.asList(3, 11, 16, 21, 23);
	private static final List<Integer> SNOW = Arrays.asList(26, 27);
	private static final Map<File, BufferedImage> IMAGES = new HashMap<File, BufferedImage>();

	private static File file(String path) {
		File file = new File("src/main/assets", path);
		assertTrue(path, file.isFile());
		return file;
	}

	// GL10 textures need power-of-two sides.
	private static BufferedImage image(File file) throws Exception {
		if (!IMAGES.containsKey(file))
			IMAGES.put(file, ImageIO.read(file));
		BufferedImage image = IMAGES.get(file);
		assertEquals(file.getPath(), 0, (image.getWidth() & image.getWidth() - 1) | (image.getHeight() & image.getHeight() - 1));
		return image;
	}

	/** Parses the atlas, checks that each region lies on its page and that the names asked for are there. */
	private static Map<String, Region> atlas(String path, String... names) throws Exception {
		FileHandle pack = new FileHandle(file(path));
		Map<String, Region> regions = new HashMap<String, Region>();
		for (Region region : new TextureAtlasData(pack, pack.parent(), false).getRegions()) {
			BufferedImage page = image(region.page.textureFile.file());
			assertTrue(path + " " + region.name, region.left + region.width <= page.getWidth() && region.top + region.height <= page.getHeight());
			regions.put(region.name, region);
		}
		for (String name : names)
			assertTrue(path + " lacks " + name, regions.containsKey(name));
		return regions;
	}

	@Test
	public void editorAtlasHasTheButtonsAndTrussRowsTheEditorUses() throws Exception {
		Map<String, Region> ui = atlas("data/options2", "zoomm", "zoomp", "play", "delete", "girder", "girder2", "rope", "rope2", "undo",
				"prefabic", "magnet", "pen", "plus", "truss", "truss2", "trussA", "prefab", "diff", "check", "maintain", "next");
		// BridgeEditor divides the prefab region's position by 256 and 512
		BufferedImage page = image(ui.get("prefab").page.textureFile.file());
		assertEquals(256, page.getWidth());
		assertEquals(512, page.getHeight());
		// the low-resolution path draws truss and truss2 from the texture rows v 0.58984375 .. 0.6894531
		for (String truss : new String[] { "truss", "truss2" })
			assertTrue(truss, ui.get(truss).top >= 302 && ui.get(truss).top + ui.get(truss).height <= 353);
		atlas("data/score", "send", "star");
		image(file("data/explosion.png"));
		image(file("data/bird.png"));
		for (String name : new String[] { "", "-zh", "-ru", "-ko", "-de", "-es", "-pt", "-fr" }) {
			BitmapFontData font = new BitmapFontData(new FileHandle(file("data/fonts/font" + name + ".fnt")), false);
			assertEquals(file("data/fonts/font" + name + ".png"), new File(font.getImagePath(0)));
			assertTrue(name, font.getGlyph('W') != null);
		}
	}

	@Test
	public void everyLevelFindsItsArtVehiclesAndSounds() throws Exception {
		for (int saved = 1; saved <= VehicleType.layouts.length; saved++) {
			int level = saved == 25 ? 7 : saved;
			// both sets give the same bridge width: the 1024 set is drawn at scale 2
			int[] width = new int[3];
			for (int scale = 1; scale <= 2; scale++) {
				Map<String, Region> art = atlas(LevelGeometry.levelPath(level, scale == 2), "liv" + level, "blu liv" + level);
				assertEquals(X1.contains(level), art.containsKey("x1"));
				assertEquals(X1.contains(level) && !NO_X2.contains(level), art.containsKey("x2"));
				width[scale] = art.get("liv" + level).width * scale;
			}
			assertEquals("level " + level, width[1], width[2]);

			LevelSettings settings = VehicleType.layouts[saved - 1];
			String vehicles = LevelSettings.isValidCode(saved) ? "data/vehicles" : "data/vehicles2";
			Map<String, Region> parts = atlas(vehicles, settings.leadVehicle.getTextureName(), settings.leadVehicle.getTireName(),
					settings.frontWagon.getTextureName(), settings.rearWagon.getTextureName(), "tires", "trussC", "prefab", "cone");
			// LevelScreen tells a cable part by its texture u being above 0
			assertTrue(vehicles, parts.get("prefab").left > 0);
			if (SNOW.contains(saved))
				atlas(vehicles, "flake", "flake2");

			String engine = settings.leadVehicle.isTruck() ? "truck" : settings.leadVehicle.isTank() ? "tank" : "train";
			String scream = settings.leadVehicle.isTruck() ? "analogchill__scream" : settings.leadVehicle.isTrain2() ? "scream-group" : "cdrk_scream";
			List<String> sounds = new ArrayList<String>(Arrays.asList("explosion", "inc", "till-with-bell", "break", "creaking", "creaking2", engine, scream));
			if (SEAGULLS.contains(saved))
				sounds.add("seagulls");
			for (String sound : sounds) {
				String head = new String(Files.readAllBytes(file("data/sfx/" + sound + ".ogg").toPath()), 0, 40, "ISO-8859-1");
				assertTrue(sound, head.startsWith("OggS") && head.contains("vorbis"));
			}
		}
	}
}
