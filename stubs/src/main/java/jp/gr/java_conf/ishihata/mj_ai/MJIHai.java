// Stands in for the table program's plug-in API: a tile.
package jp.gr.java_conf.ishihata.mj_ai;

public class MJIHai implements MJIHaiReader {

	private final int no;
	private final int attribute;

	public MJIHai(int no, int attribute) {
		this.no = no;
		this.attribute = attribute;
	}

	public MJIHai(MJIHaiReader hai) {
		this(hai.getHaiNo(), hai.hasAttribute(1) ? 1 : 0);
	}

	public int getHaiNo() {
		return no;
	}

	public boolean hasAttribute(int attribute) {
		return (this.attribute & attribute) != 0;
	}
}
