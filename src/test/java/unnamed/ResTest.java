/*
 * Runs the real MIDlet headless in MicroEmulator once for the whole class, then checks Res's
 * loaders and releasers, ResFile's parsing, and the map, party and music state they fill in. The
 * tests share that one started game and run in name order. Each test therefore starts from the
 * state the earlier tests left, since later tests release, reload and add to what the start
 * loaded.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

import com.molyfun.engine._main.TheInnOfJustice;

/** Starts the real MIDlet once in MicroEmulator, then goes through Res as the game calls it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResTest {
	@BeforeClass
	public static void start() {
		// The system class loader option lets the tests read the same static fields the MIDlet
		// sets, such as the one behind getDisplay.
		Headless.main(new String[] { "--appclassloader", "system", TheInnOfJustice.class.getName() });
	}

	/** The display shows what setCurrent was given once its queued events have run. */
	private static Displayable shown() throws InterruptedException {
		final Object done = new Object();
		// The lock is held from before callSerially until wait releases it, so the notify cannot
		// arrive before the wait starts.
		synchronized (done) {
			// callSerially runs the Runnable after the events already queued, so waking here means
			// earlier setCurrent calls have taken effect.
			TheInnOfJustice.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
		return TheInnOfJustice.getDisplay().getCurrent();
	}

	@Test
	public void test01NewGameOnMap0() throws InterruptedException {
		MapState map = MapState.get();
		// No Alert is current after the start; test04 shows that a missing CG does bring one up.
		assertFalse(shown() instanceof Alert);
		assertTrue(PlatformCheck.isReady());
		assertEquals("Village", map.name);
		assertArrayEquals(new short[] { 5, 5, 5, 0x47 }, map.tiles[0][0]);
		assertArrayEquals(new short[] { 0x47, 0x47, 0x47, 0x47 }, map.tiles[0][1]);
		assertNotNull(map.back[0].image);
		assertEquals(2, ((TileLayer) map.back[1]).frameImages.length);
		assertNotNull(map.front[1].image);
		assertEquals(2, map.treasures.length);
		assertArrayEquals(new int[] { 3, 4, 2 }, map.startPos);
		// Map 0's music is playing after the start, and test09 checks that loading map 1 keeps
		// this same Player.
		assertEquals(Player.STARTED, MusicPlayer.current().getState());
		assertEquals(3, map.npcs.length);
		assertEquals("Welcome.", map.npcs[0].script[0][1]);
		assertEquals("Back again?", map.npcs[0].scripts[0][0][1]);
		assertEquals("Woof.", map.npcs[2].script[0][1]);
		assertEquals(2, map.npcs[2].images.length);
		// NPCs loaded with the map also join GameState's actor list.
		assertTrue(GameState.get().actors.contains(map.npcs[2]));
		assertEquals("The gate is locked.", map.events[0].script[0][1]);
		assertEquals("The gate opens.", map.events[0].subEvents[0][0][1]);
		assertArrayEquals(new String[] { "1", "2" }, map.battle);
		assertNotNull(Res.battleBackground);
	}

	@Test
	public void test02LoadingTable() {
		assertEquals("logo", Res.loadingTable[0][1]);
		// After this release loadingTable is null, so no later test may read it.
		Res.releaseLoadingRes();
		assertNull(Res.loadingTable);
	}

	@Test
	public void test03SystemMenu() {
		assertEquals(8, Res.frameOuterImages.length);
		assertEquals(7, Res.sysMenuButtons.length);
		assertEquals("Version 1.0", Res.aboutText[1]);
		assertEquals(2, Res.helpText.length);
		Res.releaseSysmenuRes();
		assertNull(Res.sysMenuButtons);
	}

	@Test
	public void test04CgAndMissingCg() throws InterruptedException {
		Res.loadCgRes("intro");
		assertNotNull(Res.cgImage);
		Res.releaseCgRes();
		assertNull(Res.cgImage);
		Res.loadCgRes("missing");
		assertTrue(shown() instanceof Alert);
	}

	@Test
	public void test05SavedParty() {
		Res.releaseCaches(false);
		// Makes slot 1 a saved hero, so loadGameActors builds the party from the roster rather
		// than as a new game.
		ActorRoster.hasRole[1] = true;
		ActorRoster.models[1] = new ActorModel((byte) 0);
		Res.loadGameActors();
		Role hero = GameState.get().roles[1];
		assertEquals(4, hero.images.length);
		assertEquals(6, hero.middleImages.length);
		assertTrue(GameState.get().actors.contains(hero));
		// Once loaded, the roster is emptied, so it reads as a new game again.
		assertTrue(ActorRoster.isNewGame());
	}

	@Test
	public void test06MenuBattleShopAndPersonalImages() {
		assertEquals(2, Res.emotions[5].length);
		assertEquals(9, Res.ziImages.length);
		Res.releaseGameMenuRes();
		assertNull(Res.ziImages);
		Res.loadBattleRes();
		assertEquals(10, Res.hp3Images.length);
		Res.loadShopRes();
		assertEquals(3, Res.shopStateImages.length);
		Res.releaseShopRes();
		assertNull(Res.shopStateImages);
		Res.loadPersonalRes("hero");
		assertNotNull(Res.skillEffectImage);
		Res.releasePersonalRes();
		assertNull(Res.personalImageSmall);
	}

	@Test
	public void test07ActImagesAndSprites() {
		Image[] first = Res.loadActImages((byte) 1);
		Res.loadActImages((byte) 1);
		// Two loads and one release leave one holder, so the next load returns the same images.
		Res.releaseActImages((byte) 1);
		assertSame(first[1], Res.loadActImages((byte) 1)[1]);
		// That load made two holders again; two releases bring the count to zero, so the following
		// load reads new images.
		Res.releaseActImages((byte) 1);
		Res.releaseActImages((byte) 1);
		assertNotSame(first[1], Res.loadActImages((byte) 1)[1]);

		Animation cached = Res.getActorSprite((byte) 0);
		Animation copy = Res.getActorSprite((byte) 0);
		// Each call gives a distinct Animation, yet both hold the same image objects.
		assertNotSame(cached, copy);
		assertSame(cached.images[0], copy.images[0]);
		assertEquals(1, Res.getSkillEffectSprite().images.length);
	}

	@Test
	public void test08AddActorAndEventWhenReady() {
		MapState map = MapState.get();
		// Ready is already true, so the NPC is added at once, last in npcs and last in the middle
		// layer.
		Res.addActor(0, "3", "2", "2", "0", "1", "1", "2", "1", "0", "0", "none");
		NpcActor dog = map.npcs[map.npcs.length - 1];
		assertEquals("Woof.", dog.script[0][1]);
		assertEquals(2, dog.images.length);
		assertSame(dog, map.middle[map.middle.length - 1]);
		assertTrue(GameState.get().actors.contains(dog));
		// Added after the single event that map 0 loaded, so it lands at index 1.
		Res.addEvent(new String[] { "gate", "Gate", "5", "5", "1", "1", "0", "0", "1", "0", "none" });
		assertEquals("The gate is locked.", map.events[1].script[0][1]);
	}

	@Test
	public void test09OneImageMapAndCacheRelease() {
		Player music = MusicPlayer.current();
		// Map 1 has a single image, so mapImage stays null, and the music keeps the same Player.
		Res.loadGameMapRes(1);
		assertEquals(32, MapState.get().width);
		assertNull(Res.mapImage);
		assertSame(music, MusicPlayer.current());
		// With true, releaseCaches also clears mapImageSingle.
		Res.releaseCaches(true);
		assertNull(Res.mapImageSingle);
		Res.reloadCaches();
		assertEquals(1, Res.loadActImages((byte) -1).length);
	}

	@Test
	public void test10OpenedBoxAndNpcImagesByType() {
		// Marking box 0 of map 0 as opened before reloading the map leaves only one of its two
		// boxes.
		TreasureCheck.open(0, (byte) 0);
		Res.loadGameMapRes(0);
		TreasureBox[] boxes = MapState.get().treasures;
		assertEquals(1, boxes.length);
		assertEquals("item", boxes[0].script[0][0]);
		NpcActor[] npcs = MapState.get().npcs;
		assertNotNull(npcs[0].image);
		// NPC images follow the role's type: one NPC gets a single image, while another gets a
		// strip of three and no single image.
		assertNull(npcs[1].image);
		assertEquals(3, npcs[1].images.length);
	}

	@Test
	public void test11TextRules() {
		String text = "[a]\nk=v|w\n\n[b]\nx=y\n";
		// Section a ends at the [b] header and its blank line is dropped, which gives "k=v|w\n".
		assertEquals("k=v|w\n", ResFile.getSection(text, "a"));
		assertNull(ResFile.getSection(text, "c"));
		assertNull(ResFile.getSection(null, "a"));
		// getValue searches only inside section b, which has x but no k.
		assertNull(ResFile.getValue(ResFile.getSection(text, "b"), "k"));
		assertArrayEquals(new String[] { "k", "v", "w" }, ResFile.parseTable(ResFile.getSection(text, "a"), '=', '|')[0]);
		// Text made only of blank lines parses to null.
		assertNull(ResFile.parseTable("\n", '=', '|'));
	}
}
