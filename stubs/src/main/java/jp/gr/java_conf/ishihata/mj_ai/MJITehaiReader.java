// Stands in for the table program's plug-in API: a hand as the player reads it.
package jp.gr.java_conf.ishihata.mj_ai;

/** The concealed tiles and the melds, each meld an array of its tiles; never null. */
public interface MJITehaiReader {

	MJIHaiReader[] getTehai();

	MJIHaiReader[][] getMinshuns();

	MJIHaiReader[][] getMinkos();

	MJIHaiReader[][] getMinkans();

	MJIHaiReader[][] getAnkans();
}
