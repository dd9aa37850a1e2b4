/*
 * Checks the player MJAI_Shiromaru by running StandInTable scripts and reading the printed
 * "command -> answer" lines. play starts a new table for each script and prints the player's name
 * first. Each draw, discard or kan the player must answer then adds its line in order. Setup lines
 * such as scores, dora, sticks and kyoku only count when they come before the draw they should
 * affect.
 */
package jp.gr.java_conf.ishihata.maujong_ais;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import jp.gr.java_conf.ishihata.mj_ai.StandInTable;
import org.junit.Test;

/** シローマル at the stand-in table: a script in, its printed answers out. */
public class MJAI_ShiromaruTest {

	/** Seat 1, not the dealer: drawing 9s makes the hand ready on 1s-4s once 1z goes. */
	private static final String READY = "seat 1\nhand 234m345p23678s9s1z\nstart\n";
	/** Seat 1, ready on 1s-4s. */
	private static final String WAITING = "seat 1\nhand 234m345p23678s99s\nstart\n";
	/**
	 * The player's score comes first, so this line puts it 45000 ahead of the runner-up.
	 */
	private static final String FAR_AHEAD = "scores 60000 15000 15000 10000\n";

	/**
	 * Collects the output as UTF-8 so the Japanese name compares exactly; a line the table cannot
	 * read makes play throw.
	 */
	private static String play(String script) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInTable.play(MJAI_Shiromaru.class.getName(), new BufferedReader(new StringReader(script)),
				new PrintStream(out, true, StandardCharsets.UTF_8));
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void joinsTheTableByName() throws Exception {
		// The empty script prints just the name.
		assertEquals("シローマル", play("").trim());
	}

	@Test
	public void farInTheLeadAtRoundStartItDoesNotReach() throws Exception {
		// Only the lead differs between the scripts, from the default 25000 apiece.
		assertThat(play(READY + "draw 9s"), containsString("draw 9s -> reach, discard 1z"));
		assertThat(play(FAR_AHEAD + READY + "draw 9s"), containsString("draw 9s -> discard 1z"));
	}

	@Test
	public void discardsTheLoneHonour() throws Exception {
		assertThat(play(READY + "draw 7z"), containsString("draw 7z -> discard 1z"));
	}

	@Test
	public void ronOnItsWait() throws Exception {
		// Without reach or dora the win is one han, 1000.
		assertThat(play(WAITING + "3 discard 4s"), containsString("3 discard 4s -> ron 1000"));
	}

	@Test
	public void robsAnAddedKanOnItsWait() throws Exception {
		// Seat 1's pon prints nothing, and its kan of that pon is an added kan of 4s, put in play
		// for the player to rob.
		assertThat(play(WAITING + "1 pon 2 4s\n1 kan 1 4s"), containsString("1 kan 1 4s -> ron 1000"));
	}

	@Test
	public void discardsFromTheExchangedHand() throws Exception {
		String script = "seat 1\nhand 234m345p678s99s4s8p\nstart\nexchange 123m456p789s1z3z5z7z\ndraw 1z";
		// An accepted exchange sets the concealed tiles to 123m456p789s1z3z5z7z before 1z is
		// drawn.
		assertThat(play(script), containsString("draw 1z -> discard 3z"));
	}

	@Test
	public void reachesUnderSixThousandWithSticksOrOnManyLiveWaits() throws Exception {
		String dora = "dora 234m345p6789s\n";
		// This dora line makes eleven of the ready hand's tiles dora, 12000 a wait, while dora 2m
		// makes it 2000 and sticks 5 puts five reach sticks on the table.
		assertThat(play(dora + READY + "draw 9s"), containsString("draw 9s -> discard 1z"));
		assertThat(play("dora 2m\n" + READY + "draw 9s"), containsString("draw 9s -> reach, discard 1z"));
		assertThat(play("dora 2m\nsticks 5\n" + READY + "draw 9s"), containsString("draw 9s -> discard 1z"));
		// 23456s with 99s waits on 1s, 4s or 7s, three waits against the ready hand's two.
		String threeWaits = "seat 1\nhand 234m345p23456s9s1z\nstart\ndraw 9s";
		assertThat(play(dora + threeWaits), containsString("draw 9s -> reach, discard 1z"));
	}

	@Test
	public void winsOnItsDrawAndThrowsEachDrawAfterReach() throws Exception {
		String out = play(READY + "draw 9s\ndraw 6s\ndraw 1s");
		assertThat(out, containsString("draw 6s -> discard 6s"));
		// The reach adds a han: the 1s tsumo is 2000, and the 6s drawn before it is thrown as it
		// came.
		assertThat(out, containsString("draw 1s -> tsumo 2000"));
	}

	@Test
	public void kansUnlessFarInTheLead() throws Exception {
		String script = "seat 1\nhand 111m345p678s234s9s\nstart\ndraw 1m";
		// 111m and the drawn 1m make a closed kan; the lead alone takes it away. In the third
		// script seat 0 pons 5z from seat 3, so the drawn 5z makes an added kan.
		assertThat(play(script), containsString("draw 1m -> kan 1m"));
		assertThat(play(FAR_AHEAD + script), not(containsString("kan")));
		String added = play("hand 23m456p789s55z1367z\nstart\n3 discard 5z\ndraw 5z");
		assertThat(added, containsString("draw 5z -> kan 5z"));
	}

	@Test
	public void takesTheNineTerminalsDraw() throws Exception {
		// Ten kinds of terminals and honours on the first draw before any call make the
		// nine-terminals draw available.
		assertThat(play("hand 19m19p1s12345z258m\nstart\ndraw 3p"), containsString("draw 3p -> nine terminals"));
	}

	@Test
	public void noRonOnAWaitItHasThrown() throws Exception {
		// The player's own 6z discard is marked safe against itself, so the 6z the exchanged hand
		// waits on is passed.
		String script = "seat 1\nhand 234m345p678s99s4s8p\nstart\ndraw 6z\nexchange 234m345p678s999s6z\n3 discard 6z";
		String out = play(script);
		assertThat(out, containsString("draw 6z -> discard 6z"));
		assertThat(out, containsString("3 discard 6z -> pass"));
	}

	@Test
	public void ponsThenChisFromTheLeftOnly() throws Exception {
		// 5z from seat 3 is ponned; 3m is passed from seat 1 but chied with 1m 2m from seat 3, the
		// previous player.
		String out = play("hand 125m99m35p78p1s3z55z\nstart\n3 discard 5z\n1 discard 3m\n3 discard 3m");
		assertThat(out, containsString("3 discard 5z -> pon, discard 3z"));
		assertThat(out, containsString("1 discard 3m -> pass"));
		assertThat(out, containsString("3 discard 3m -> chi, discard 1s"));
	}

	@Test
	public void farInTheLeadFoldsAfterAnotherReach() throws Exception {
		String script = "seat 1\nhand 234m345p678s23s99s9p\nstart\n1 discard 3s\n2 reach 3s\n3 discard 3s\n2 discard 9m\ndraw 1p";
		// Seat 2 reaches on 3s, so that 3s is safe against it; the lead decides between throwing
		// 3s and 9s.
		assertThat(play(FAR_AHEAD + script), containsString("draw 1p -> discard 3s"));
		assertThat(play(script), containsString("draw 1p -> discard 9s"));
	}

	@Test
	public void keepsARedFiveOverAPlainOne() throws Exception {
		// 0m is a red 5m, kept over the plain 5p; with both plain, 5m goes.
		assertThat(play("seat 1\nhand 0m5p111z222z789s99s\nstart\ndraw 8s"), containsString("draw 8s -> discard 5p"));
		assertThat(play("seat 1\nhand 5m5p111z222z789s99s\nstart\ndraw 8s"), containsString("draw 8s -> discard 5m"));
	}

	@Test
	public void aimsAtTheSuitWithTheMostTilesAndPonsForIt() throws Exception {
		// Ten of the hand line's tiles are m. Only the pon of 9m from seat 1, the next player, is
		// checked, not the tile thrown after it or the answer to the 5s draw.
		String script = "seat 1\nkyoku 1\nscores 20000 30000 30000 20000\nhand 1134567899m246s7z\nstart\ndraw 5s\n1 discard 9m";
		assertThat(play(script), containsString("1 discard 9m -> pon, discard"));
	}
}
