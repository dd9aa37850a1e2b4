// Stands in for the table program's plug-in API: a working hand, kept in tile order (a plain five before a red one).
package jp.gr.java_conf.ishihata.mj_ai;

import java.util.ArrayList;
import java.util.List;

public class MJITehai implements MJITehaiReader {

	final List<MJIHaiReader> tehai = new ArrayList<>();
	final List<MJIHaiReader[]> minshuns = new ArrayList<>();
	final List<MJIHaiReader[]> minkos = new ArrayList<>();
	final List<MJIHaiReader[]> minkans = new ArrayList<>();
	final List<MJIHaiReader[]> ankans = new ArrayList<>();

	MJITehai() {
	}

	public MJITehai(MJITehaiReader src) {
		for (MJIHaiReader hai : src.getTehai()) {
			tehai.add(new MJIHai(hai));
		}
		minshuns.addAll(List.of(src.getMinshuns()));
		minkos.addAll(List.of(src.getMinkos()));
		minkans.addAll(List.of(src.getMinkans()));
		ankans.addAll(List.of(src.getAnkans()));
	}

	/** A fresh array: one taken before a removal still holds the removed tile. */
	public MJIHaiReader[] getTehai() {
		return tehai.toArray(new MJIHaiReader[0]);
	}

	public MJIHaiReader[][] getMinshuns() {
		return minshuns.toArray(new MJIHaiReader[0][]);
	}

	public MJIHaiReader[][] getMinkos() {
		return minkos.toArray(new MJIHaiReader[0][]);
	}

	public MJIHaiReader[][] getMinkans() {
		return minkans.toArray(new MJIHaiReader[0][]);
	}

	public MJIHaiReader[][] getAnkans() {
		return ankans.toArray(new MJIHaiReader[0][]);
	}

	public void removeHaiFromTehai(int i) {
		tehai.remove(i);
	}

	public void addHaiToTehai(MJIHai hai) {
		int i = 0;
		while (i < tehai.size() && order(tehai.get(i)) <= order(hai)) {
			i++;
		}
		tehai.add(i, hai);
	}

	private static int order(MJIHaiReader hai) {
		return hai.getHaiNo() * 2 + (hai.hasAttribute(1) ? 1 : 0);
	}
}
