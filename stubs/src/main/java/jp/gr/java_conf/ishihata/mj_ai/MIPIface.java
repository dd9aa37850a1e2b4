// Stands in for the table program's plug-in API: what a player asks the table, written from the four players' calls.
package jp.gr.java_conf.ishihata.mj_ai;

/** The table, as the player sees it. Players are seats relative to the player: 0 itself, 1 next, 2 across, 3 previous. */
public interface MIPIface {

	MJITehaiReader getTehai();

	/** Sets m[k] for each tile k that completes tehai; true when any does. */
	boolean getMachi(MJITehaiReader tehai, boolean[] m);

	/** The same for the player's own hand. */
	boolean getMachi(boolean[] m);

	/** Points for the player's hand completed by the tile now in play, 0 when it does not complete it. */
	int getAgariScore();

	/** Points for tehai completed by tile k, 0 when k does not complete it. */
	int getAgariScore(MJITehaiReader tehai, int k);

	/** Face-up copies of tile k outside the player's concealed hand. */
	int getVisibleHais(int k);

	/** Tile k is safe against player p; for p 0, the player's own furiten test. */
	boolean isHaiAnpai(int p, int k);

	boolean isPlayerReached(int p);

	/** Whether tile k may be thrown now. */
	boolean isHaiThrowable(int k);

	/** The nine-terminals draw is allowed now. */
	boolean isKKHaiable();

	/** The table's other special draw is allowed now. */
	boolean isSSPutoable();

	/** Tiles left to draw. */
	int getHaiRemain();

	/** Dora tile numbers, not indicators. */
	int[] getDora();

	int getScore(int p);

	int getHonba();

	/** Reach sticks on the table. */
	int getReachBou();

	int getKyoku();

	int getCha();

	int getRule(int n);

	int getYakuFan(int yaku, boolean closed);

	/** Shows the player's line at the table. */
	void showMessage(String s);
}
