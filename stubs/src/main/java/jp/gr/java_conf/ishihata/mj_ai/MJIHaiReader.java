// Stands in for the table program's plug-in API: a tile as the player reads it.
package jp.gr.java_conf.ishihata.mj_ai;

/** A tile: number 0-33 (i / 9 the suit, i % 9 the rank; 27-33 the honours) and attribute bits, 1 a red five. */
public interface MJIHaiReader {

	int getHaiNo();

	boolean hasAttribute(int attribute);
}
