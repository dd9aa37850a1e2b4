// A plain stand-in for the table program, not the table program itself: it loads one player by class
// name, hands it itself as the MIPIface and plays the table's part from a script, one command a line
// (README, "Start a player on the stand-in table"). Its points are a plain figure, not real scoring.
package jp.gr.java_conf.ishihata.mj_ai;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInTable implements MIPIface {

	private final MJ_AI ai;
	private final PrintStream out;
	private MJITehai hand = new MJITehai();
	private int[] dora = new int[0];
	private int remain = 70;
	private final int[] scores = {25000, 25000, 25000, 25000};
	private int honba;
	private int sticks;
	private int kyoku;
	private int seat;
	private final Map<Integer, Integer> rules = new HashMap<>();
	private final Map<Integer, Integer> yakuFan = new HashMap<>();
	private boolean ssputo;
	private boolean[] reached = new boolean[4];
	private boolean[][] safe = new boolean[4][34];
	private int[] visible = new int[34];
	private List<Set<Integer>> pons = newPons();
	private MJIHaiReader inPlay;
	private int claimed = -1;
	private boolean firstTurn;
	private final List<String> said = new ArrayList<>();

	private StandInTable(MJ_AI ai, PrintStream out) {
		this.ai = ai;
		this.out = out;
	}

	/** Arguments: the player's class name, then a script file; standard input when there is none. */
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		try (BufferedReader script = new BufferedReader(args.length > 1 ? new FileReader(args[1], StandardCharsets.UTF_8)
				: new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			play(args[0], script, out);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/** Creates the player, prints its name and runs the script; a line it cannot read stops the run. */
	public static void play(String className, BufferedReader script, PrintStream out)
			throws IOException, ReflectiveOperationException {
		MJ_AI ai = (MJ_AI) Class.forName(className).getDeclaredConstructor().newInstance();
		StandInTable table = new StandInTable(ai, out);
		ai.initialize(table);
		out.println(ai.getName());
		int n = 0;
		for (String line; (line = script.readLine()) != null;) {
			n++;
			String command = line.replaceFirst("#.*", "").trim();
			if (command.isEmpty()) {
				continue;
			}
			try {
				table.run(command);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("line " + n + ": cannot read: " + line, e);
			}
			// The player's lines follow the answer they came with.
			table.said.forEach(out::println);
			table.said.clear();
		}
	}

	private void run(String command) {
		String[] w = command.split("\\s+");
		if (w[0].matches("[1-3]")) {
			other(Integer.parseInt(w[0]), w, command);
			return;
		}
		switch (w[0] + w.length) {
			case "hand2":
				hand = new MJITehai();
				tiles(w[1]).forEach(hand::addHaiToTehai);
				break;
			case "dora2":
				dora = tiles(w[1]).stream().mapToInt(MJIHai::getHaiNo).toArray();
				break;
			case "remain2":
				remain = Integer.parseInt(w[1]);
				break;
			case "scores5":
				for (int p = 0; p < 4; p++) {
					scores[p] = Integer.parseInt(w[p + 1]);
				}
				break;
			case "honba2":
				honba = Integer.parseInt(w[1]);
				break;
			case "sticks2":
				sticks = Integer.parseInt(w[1]);
				break;
			case "kyoku2":
				kyoku = Integer.parseInt(w[1]);
				break;
			case "seat2":
				seat = seat(w[1]);
				break;
			case "rule3":
				rules.put(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "yaku3":
				yakuFan.put(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "ssputo1":
				ssputo = true;
				break;
			case "start1":
				reached = new boolean[4];
				safe = new boolean[4][34];
				visible = new int[34];
				pons = newPons();
				claimed = -1;
				firstTurn = true;
				ai.onStartKyoku(kyoku, seat);
				break;
			case "draw2":
				MJIHai drawn = tile(w[1]);
				remain--;
				out.println(command + " -> " + turn(drawn));
				break;
			case "exchange2":
				List<MJIHai> tiles = tiles(w[1]);
				boolean done = ai.isExchangeable();
				if (done) {
					hand.tehai.clear();
					tiles.forEach(hand::addHaiToTehai);
					done = ai.onExchange(kyoku);
				}
				out.println(command + " -> " + (done ? "exchanged" : "refused"));
				break;
			case "end2":
				ai.onEndGame(seat(w[1]), scores[0]);
				break;
			default:
				throw new IllegalArgumentException(command);
		}
	}

	/** Another player's discard, reach, pon, kan or win. */
	private void other(int p, String[] w, String command) {
		MJIHai hai = tile(w[w.length - 1]);
		int k = hai.getHaiNo();
		int from = w.length == 4 ? seat(w[2]) : p;
		switch (w[1] + w.length) {
			case "reach3":
				reach(p);
				// falls through
			case "discard3":
				remain--;
				discard(p, hai);
				inPlay = hai;
				out.println(command + " -> " + answer(ai.onAction(w[1].equals("reach") ? 0x200 : 0x100, p, p, hai), p, hai));
				passed(hai);
				break;
			case "pon4":
				visible[k] += 2;
				pons.get(p).add(k);
				firstTurn = false;
				ai.onAction(0x2000, p, from, hai);
				break;
			case "kan4":
				// Own tile: an added kan shows one more, a closed kan all four; from a discard, three more.
				visible[k] += from != p ? 3 : pons.get(p).remove(k) ? 1 : 4;
				firstTurn = false;
				inPlay = hai;
				out.println(command + " -> " + answer(ai.onAction(0x20000, p, from, hai), p, hai));
				break;
			case "tsumo3":
				ai.onAction(0x800, p, p, hai);
				break;
			case "ron4":
				ai.onAction(0x80000, p, from, hai);
				break;
			default:
				throw new IllegalArgumentException(command);
		}
	}

	/** The player's turn on a drawn tile, or with null right after its own pon or chi; the answer carried out. */
	private String turn(MJIHai drawn) {
		inPlay = drawn;
		int a = ai.onSutehai(hand, drawn);
		boolean special = ssputo;
		ssputo = false;
		firstTurn = false;
		claimed = -1;
		if ((a & 0x1000) != 0) {
			return "nine terminals";
		}
		if ((a & 0x800) != 0) {
			int score = getAgariScore();
			if (score == 0 && special) {
				return "special draw";
			}
			ai.onAction(0x800, 0, 0, drawn);
			return "tsumo " + score;
		}
		MJIHaiReader[] tiles = hand.getTehai();
		if (drawn != null) {
			hand.addHaiToTehai(drawn);
		}
		if ((a & 0x400) != 0) {
			return kan(a & 0xff);
		}
		if ((a & 0x300) == 0) {
			throw new IllegalStateException(ai.getName() + " answered " + Integer.toHexString(a));
		}
		MJIHaiReader hai = Objects.requireNonNull((a & 0xff) < tiles.length ? tiles[a & 0xff] : drawn, "no drawn tile");
		hand.tehai.remove(hai);
		boolean reach = (a & 0x200) != 0;
		if (reach) {
			reach(0);
		}
		discard(0, hai);
		passed(hai);
		ai.onAction(reach ? 0x200 : 0x100, 0, 0, hai);
		return (reach ? "reach, " : "") + "discard " + name(hai);
	}

	/** A closed kan of four held tiles, or an added kan on the player's pon. */
	private String kan(int k) {
		MJIHaiReader[] pon = hand.minkos.stream().filter(m -> m[0].getHaiNo() == k).findFirst().orElse(null);
		MJIHaiReader[] kan;
		if (pon == null) {
			kan = take(k, k, k, k);
			hand.ankans.add(kan);
			visible[k] += 4;
		} else {
			hand.minkos.remove(pon);
			kan = Arrays.copyOf(pon, 4);
			kan[3] = take(k)[0];
			hand.minkans.add(kan);
			visible[k]++;
		}
		ai.onAction(0x20000, 0, 0, kan[3]);
		return "kan " + name(kan[3]);
	}

	/** The player's answer to player p's discard or kan, carried out. */
	private String answer(int a, int p, MJIHai hai) {
		int k = hai.getHaiNo();
		switch (a) {
			case 0:
				return "pass";
			case 0x80000:
				int score = getAgariScore();
				ai.onAction(0x80000, 0, p, hai);
				return "ron " + score;
			case 0x2000:
				return call(a, p, hai, "pon", k, k);
			case 0x4000:
				return call(a, p, hai, "chi", k + 1, k + 2);
			case 0x8000:
				return call(a, p, hai, "chi", k - 2, k - 1);
			case 0x10000:
				return call(a, p, hai, "chi", k - 1, k + 1);
			default:
				throw new IllegalStateException(ai.getName() + " answered " + Integer.toHexString(a));
		}
	}

	private String call(int a, int p, MJIHai hai, String name, int... nos) {
		MJIHaiReader[] two = take(nos);
		MJIHaiReader[] meld = {two[0], hai, two[1]};
		Arrays.sort(meld, (x, y) -> x.getHaiNo() - y.getHaiNo());
		(a == 0x2000 ? hand.minkos : hand.minshuns).add(meld);
		visible[nos[0]]++;
		visible[nos[1]]++;
		claimed = hai.getHaiNo();
		ai.onAction(a, 0, p, hai);
		return name + ", " + turn(null);
	}

	/** Takes one held tile of each number out of the concealed hand. */
	private MJIHaiReader[] take(int... nos) {
		MJIHaiReader[] taken = new MJIHaiReader[nos.length];
		for (int i = 0; i < nos.length; i++) {
			int no = nos[i];
			taken[i] = hand.tehai.stream().filter(h -> h.getHaiNo() == no).findFirst()
					.orElseThrow(() -> new IllegalStateException(ai.getName() + " holds no " + name(new MJIHai(no, 0))));
			hand.tehai.remove(taken[i]);
		}
		return taken;
	}

	private void reach(int p) {
		reached[p] = true;
		scores[p] -= 1000;
		sticks++;
	}

	/** A discard is face up and safe against its player. */
	private void discard(int p, MJIHaiReader hai) {
		visible[hai.getHaiNo()]++;
		safe[p][hai.getHaiNo()] = true;
	}

	/** Once answered, a discard is safe against every player who has reached. */
	private void passed(MJIHaiReader hai) {
		for (int q = 0; q < 4; q++) {
			safe[q][hai.getHaiNo()] |= reached[q];
		}
	}

	private static List<Set<Integer>> newPons() {
		return List.of(new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
	}

	private static int seat(String s) {
		int n = Integer.parseInt(s);
		if (n < 0 || n > 3) {
			throw new IllegalArgumentException(s);
		}
		return n;
	}

	/** Tiles in the script's notation: digits then m, p, s or z, as in 123m406p789s1122z; 0 is a red five. */
	private static List<MJIHai> tiles(String s) {
		if (!s.matches("([0-9]+[mps]|[1-7]+z)+")) {
			throw new IllegalArgumentException(s);
		}
		List<MJIHai> tiles = new ArrayList<>();
		for (Matcher m = Pattern.compile("(\\d+)([mpsz])").matcher(s); m.find();) {
			int suit = "mpsz".indexOf(m.group(2));
			for (char c : m.group(1).toCharArray()) {
				tiles.add(c == '0' ? new MJIHai(suit * 9 + 4, 1) : new MJIHai(suit * 9 + c - '1', 0));
			}
		}
		return tiles;
	}

	private static MJIHai tile(String s) {
		List<MJIHai> tiles = tiles(s);
		if (tiles.size() != 1) {
			throw new IllegalArgumentException(s);
		}
		return tiles.get(0);
	}

	private static String name(MJIHaiReader hai) {
		int no = hai.getHaiNo();
		return (hai.hasAttribute(1) ? 0 : no % 9 + 1) + "mpsz".substring(no / 9, no / 9 + 1);
	}

	private static boolean terminal(int k) {
		return k >= 27 || k % 9 == 0 || k % 9 == 8;
	}

	/** Tile k completes the hand: sets and one pair, or with no melds seven pairs or the thirteen terminals. */
	private static boolean completes(MJITehaiReader tehai, int k) {
		int[] c = new int[34];
		for (MJIHaiReader hai : tehai.getTehai()) {
			c[hai.getHaiNo()]++;
		}
		if (++c[k] > 4) {
			return false;
		}
		int melds = tehai.getMinshuns().length + tehai.getMinkos().length + tehai.getMinkans().length
				+ tehai.getAnkans().length;
		if (Arrays.stream(c).sum() != 14 - 3 * melds) {
			return false;
		}
		int pairs = 0;
		int terminals = 0;
		boolean everyTerminal = true;
		for (int i = 0; i < 34; i++) {
			pairs += c[i] == 2 ? 1 : 0;
			if (terminal(i)) {
				terminals += c[i];
				everyTerminal &= c[i] > 0;
			}
		}
		if (melds == 0 && (pairs == 7 || everyTerminal && terminals == 14)) {
			return true;
		}
		for (int i = 0; i < 34; i++) {
			if (c[i] >= 2) {
				c[i] -= 2;
				boolean sets = sets(c, 0);
				c[i] += 2;
				if (sets) {
					return true;
				}
			}
		}
		return false;
	}

	/** The counts from index i on split into triplets and runs. */
	private static boolean sets(int[] c, int i) {
		while (i < 34 && c[i] == 0) {
			i++;
		}
		if (i == 34) {
			return true;
		}
		if (c[i] >= 3) {
			c[i] -= 3;
			boolean sets = sets(c, i);
			c[i] += 3;
			if (sets) {
				return true;
			}
		}
		if (i >= 27 || i % 9 >= 7 || c[i + 1] == 0 || c[i + 2] == 0) {
			return false;
		}
		c[i]--;
		c[i + 1]--;
		c[i + 2]--;
		boolean sets = sets(c, i);
		c[i]++;
		c[i + 1]++;
		c[i + 2]++;
		return sets;
	}

	/** 1000 a han: one for the win, one for the player's reach, one for each dora tile and red five, melds included. */
	private int score(MJITehaiReader tehai, int k, boolean red) {
		if (!completes(tehai, k)) {
			return 0;
		}
		List<MJIHaiReader> tiles = new ArrayList<>(List.of(tehai.getTehai()));
		for (MJIHaiReader[][] melds : List.of(tehai.getMinshuns(), tehai.getMinkos(), tehai.getMinkans(), tehai.getAnkans())) {
			Arrays.stream(melds).forEach(meld -> tiles.addAll(List.of(meld)));
		}
		tiles.add(new MJIHai(k, red ? 1 : 0));
		int han = reached[0] ? 2 : 1;
		for (MJIHaiReader hai : tiles) {
			han += hai.hasAttribute(1) ? 1 : 0;
			for (int d : dora) {
				han += d == hai.getHaiNo() ? 1 : 0;
			}
		}
		return 1000 * han;
	}

	public MJITehaiReader getTehai() {
		return hand;
	}

	public boolean getMachi(MJITehaiReader tehai, boolean[] m) {
		boolean any = false;
		for (int k = 0; k < 34; k++) {
			m[k] = completes(tehai, k);
			any |= m[k];
		}
		return any;
	}

	public boolean getMachi(boolean[] m) {
		return getMachi(hand, m);
	}

	public int getAgariScore() {
		return inPlay == null ? 0 : score(hand, inPlay.getHaiNo(), inPlay.hasAttribute(1));
	}

	public int getAgariScore(MJITehaiReader tehai, int k) {
		return score(tehai, k, false);
	}

	public int getVisibleHais(int k) {
		return visible[k];
	}

	public boolean isHaiAnpai(int p, int k) {
		return safe[p][k];
	}

	public boolean isPlayerReached(int p) {
		return reached[p];
	}

	public boolean isHaiThrowable(int k) {
		return k != claimed;
	}

	/** The first draw of the round, before any call, with nine or more kinds of terminals and honours. */
	public boolean isKKHaiable() {
		if (!firstTurn || inPlay == null) {
			return false;
		}
		boolean[] kinds = new boolean[34];
		kinds[inPlay.getHaiNo()] = true;
		for (MJIHaiReader hai : hand.getTehai()) {
			kinds[hai.getHaiNo()] = true;
		}
		int n = 0;
		for (int k = 0; k < 34; k++) {
			n += kinds[k] && terminal(k) ? 1 : 0;
		}
		return n >= 9;
	}

	public boolean isSSPutoable() {
		return ssputo;
	}

	public int getHaiRemain() {
		return remain;
	}

	public int[] getDora() {
		return dora;
	}

	public int getScore(int p) {
		return scores[p];
	}

	public int getHonba() {
		return honba;
	}

	public int getReachBou() {
		return sticks;
	}

	public int getKyoku() {
		return kyoku;
	}

	public int getCha() {
		return seat;
	}

	public int getRule(int n) {
		return rules.getOrDefault(n, 0);
	}

	public int getYakuFan(int yaku, boolean closed) {
		return yakuFan.getOrDefault(yaku, 1);
	}

	public void showMessage(String s) {
		said.add(ai.getName() + ": " + s);
	}
}
