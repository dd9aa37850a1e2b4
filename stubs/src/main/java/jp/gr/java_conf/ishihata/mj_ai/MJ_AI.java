// Stands in for the table program's plug-in API: the base class of a player, written from the four players' calls.
package jp.gr.java_conf.ishihata.mj_ai;

/** A player the table creates by class name and drives through these hooks. */
public abstract class MJ_AI {

	/** Once, with the table itself. */
	public abstract boolean initialize(MIPIface iface);

	/** The name shown at the table. */
	public abstract String getName();

	/** After each deal: the round number from 0 and the player's seat wind, 0 for the dealer. */
	public abstract void onStartKyoku(int kyoku, int cha);

	/** The player's turn: its hand without the drawn tile, and the drawn tile, or null right after its own call. */
	public abstract int onSutehai(MJITehaiReader tehai, MJIHaiReader hai);

	/** Every action at the table; the answer claims another player's discard or kan, or 0. */
	public abstract int onAction(int action, int player, int from, MJIHaiReader hai);

	/** The table has changed the hand. */
	public abstract boolean onExchange(int n);

	public abstract boolean isExchangeable();

	/** The end of the game: rank 0 (top) to 3 and the player's score. */
	public void onEndGame(int rank, int score) {
	}
}
