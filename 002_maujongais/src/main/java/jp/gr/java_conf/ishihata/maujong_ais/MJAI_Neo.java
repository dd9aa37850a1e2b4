/*
 * Picks discards, calls and wins for seat 0 of a mahjong table by keeping a count per tile kind
 * and scoring every possible discard. Tile kinds run 0 to 33: index/9 gives the suit (0 to 2) and
 * index%9 the rank, while 27 and up are honors, so colour 3 means honors. onStartKyoku and
 * onExchange reset the per-hand state and choose strategy flags. onSutehai runs set_nerai,
 * calc_sutehai and the recursive eval_tehai_sub, which edit te_cnt in place and must restore it.
 * onAction reacts to every seat and may pass a discarded tile to koe_req to decide on a claim.
 */
package jp.gr.java_conf.ishihata.maujong_ais;

import jp.gr.java_conf.ishihata.mj_ai.MIPIface;
import jp.gr.java_conf.ishihata.mj_ai.MJIHai;
import jp.gr.java_conf.ishihata.mj_ai.MJIHaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJITehai;
import jp.gr.java_conf.ishihata.mj_ai.MJITehaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJ_AI;

public class MJAI_Neo extends MJ_AI {

	/**
	 * Count of each tile kind in the own hand; onSutehai adds the drawn tile before scoring and
	 * takes the chosen discard out at the end.
	 */
	private int[] te_cnt = new int[34];
	/**
	 * Wait set for seat 0, refreshed through iface.getMachi at hand start, at exchange and after
	 * each own discard; onSutehai and koe_req read it.
	 */
	private boolean[] machi = new boolean[34];
	private boolean menzen = true;
	private boolean tenpai_flag = false;
	private int tehai_score = 0;
	/**
	 * Tile kind being tried as a discard in calc_sutehai, or -1; eval_tehai_sub never counts it as
	 * a wait.
	 */
	private int sthai = -1;
	/**
	 * Counts seen by iface plus the own hand and draw, so 4 - visible_hais[i] is the number of
	 * copies still unseen.
	 */
	private int[] visible_hais = new int[34];
	/**
	 * Per seat, true only while that seat's last action was 512; any call (8192 to 131072) clears
	 * all four.
	 */
	private boolean[] ippatsu_flag = new boolean[4];
	// 狙い
	// -2: これから決める
	// -1: 普通
	// 0: その場流し
	// 1: 七対子
	// 2: 国士無双
	private int nerai;
	private int nerai_isshoku; // 混一色の色(-1: 普通)
	/**
	 * Colours the evaluator may use; all true unless set_nerai picks a one-suit plan.
	 */
	private boolean[] enable_col = new boolean[4];
	private boolean nerai_honitsu_flag;
	private boolean betaori_flag;
	/**
	 * Per sequence start 0..24: complete sequences on the current search path. Allocated only
	 * inside eval_tehai and null outside it, so eval_tehai_sub must only run from there.
	 */
	private int shuntsu_flag[];
	/**
	 * Per sequence start, unseen copies of the tiles that would complete partial shapes at the
	 * current leaf.
	 */
	private int shuntsu_flag2[];
	private boolean hayaagari_flag;
	private boolean no_muri_flag;
	/**
	 * Smallest value koe_req accepts for a claim on another seat's tile; stays 1 unless the seat
	 * is behind.
	 */
	private int target_score;
	private MIPIface iface;

	@Override
	public boolean initialize(MIPIface iface) {
		this.iface = iface;
		return true;
	}

	@Override
	public String getName() {
		return "ねお";
	}

	// -------------------------------------------------------
	// 内部処理
	// -------------------------------------------------------	

	private void set_te_cnt(MJITehaiReader tehai) {
		// Clears before counting; the drawn tile is not part of getTehai and is added by the
		// caller when needed.
		for(int i = 0; i < 34; i++) {
			te_cnt[i] = 0;
		}
		MJIHaiReader[] tehais = tehai.getTehai();
		for(int i = 0; i < tehais.length; i++) {
			te_cnt[tehais[i].getHaiNo()]++;
		}
	}

	/**
	 * Adds the own hand and draw on top of what iface reports as visible.
	 */
	private void set_visible_hais(MJITehaiReader tehai, MJIHaiReader tsumohai) {
		for(int i = 0; i < 34; i++) {
			visible_hais[i] = iface.getVisibleHais(i);
		}
		MJIHaiReader[] tehais = tehai.getTehai();
		for(int i = 0; i < tehais.length; i++) {
			visible_hais[tehais[i].getHaiNo()]++;
		}
		if (tsumohai != null) {
			visible_hais[tsumohai.getHaiNo()]++;
		}
	}

	private void set_nerai(MJITehaiReader tehai) {
		// Once a plan of 0 or higher is chosen it holds for the rest of the hand.
		if (nerai >= 0) return;
		int score;
		int i, max;

		// 国士無双を狙うかの選択
		if (nerai < -1) {
			//么九牌の種類を数える
			int a = 0;
			for(i = 0; i < 27; i += 9) {
				if (te_cnt[i] > 0) a++;
				if (te_cnt[i + 8] > 0) a++;
			}
			for(i = 27; i < 34; i++) {
				if (te_cnt[i] > 0) a++;
			}
			// Counts distinct terminal and honor kinds out of 13; nine or more kinds fixes nerai
			// at 2.
			if (a > 8) {
				nerai = 2;
				return;
			}

			nerai = -1;
		}

		int[] isshoku = new int[4];
		if (!hayaagari_flag) {
			//混一色、清一色
			nerai = -1;
			for(i = 0; i < 34; i++) {
				int col = i / 9;
				// Honors count toward colour 3 only when held as a pair or more. Example: 8 tiles
				// of suit 1 plus an honor pair and an honor triplet give 8 + 5 = 13 > 9, so suit 1
				// with honors is chosen.
				if (i < 27 || te_cnt[i] > 1) isshoku[col] += te_cnt[i];
			}
			max = 0;
			if (isshoku[1] > isshoku[0]) max = 1;
			if (isshoku[2] > isshoku[max]) max = 2;
			if (isshoku[max] > 9) {
				nerai_isshoku = max;
			} else if (isshoku[max] + isshoku[3] > 9) {
				nerai_isshoku = max;
				nerai_honitsu_flag = true;
			}
			// A one-suit plan chosen in an earlier call stays in force; when hayaagari_flag is set
			// this block is skipped and enable_col keeps its values.
			if (nerai_isshoku >= 0) {
				for(i = 0; i < 4; i++) enable_col[i] = false;
				enable_col[nerai_isshoku] = true;
				if (nerai_honitsu_flag) enable_col[3] = true;
			} else {
				for(i = 0; i < 4; i++) enable_col[i] = true;
			}
		}
		if (menzen) {
			//七対子
			score = 0;
			for(i = 0; i < 34; i++) {
				int col = i / 9;
				// Seven pairs needs at least five pairs in allowed colours and is only tried with
				// no open melds.
				if (enable_col[col] && te_cnt[i] > 1) score++;
			}
			if (score > 4) nerai = 1;
		}
		if (nerai < 0 && iface.getHaiRemain() < 40) {
			nerai = 0; //その場流し
		}
	}

	public int onSutehai(MJITehaiReader tehai, MJIHaiReader tsumohai) {
		// 和了れるなら和了る
		if (tsumohai != null && machi[tsumohai.getHaiNo()] && iface.getAgariScore() > 0) {
			// A win is taken only when the draw is in the wait set and iface reports a nonzero
			// score.
			return 2048;
		}

		// リーチ宣言後はツモ切り
		if (iface.isPlayerReached(0)) {
			return 256 | 13;
		}

		// 特殊流局が可能な場合は特殊流局する
		if (iface.isSSPutoable()) {
			return 2048;
		}

		MJITehai te = new MJITehai(tehai);
		// From here te_cnt holds the hand plus the draw.
		set_te_cnt(te);
		if(tsumohai != null) {
			te_cnt[tsumohai.getHaiNo()]++;
		}

		set_nerai(te);
		// 国士無双を狙う場合は暗槓しない
		if (nerai != 2 && iface.isKKHaiable()) {		    
			return 4096;
		}

		set_visible_hais(tehai, tsumohai);

		int result = calc_sutehai(te, tsumohai);

		MJIHaiReader[] haiList = te.getTehai();
		// An index inside the hand means that tile leaves and the draw joins; a larger index means
		// the draw itself is thrown and te is already the hand after the discard.
		if (result < haiList.length) {
			te.removeHaiFromTehai(result);
			if (tsumohai != null) {
				te.addHaiToTehai(new MJIHai(tsumohai));
			}
		}

		boolean[] machi2 = new boolean[34];
		tenpai_flag = iface.getMachi(te, machi2);
		int reachFlag = 256;

		// 安い手ならリーチする
		if (menzen && tenpai_flag && !betaori_flag && !no_muri_flag && iface.getHaiRemain() > 15) {
			int honba_score = iface.getHonba() * 300 + iface.getReachBou() * 1000;
			int machi_type = 0;
			int machi_score = 0;
			// Scans waits from 33 down. A wait that seat 0 has marked as anpai forces 256 and ends
			// the scan; otherwise one wait with copies left and a value under 7000 is enough for
			// 512. Example: honba 1 and 2 sticks add 2300, so a 3900 win gives 6200 and selects
			// 512.
			for(int i = 33; i >= 0; i--) {
				if (machi2[i]) {
					if (iface.isHaiAnpai(0, i)) {
						reachFlag = 256;
						break;
					}
					// 待ち牌の残り枚数
					int haiRemain = 4 - te_cnt[i] - iface.getVisibleHais(i);
					if (haiRemain > 0) {
						machi_type++;
						machi_score += haiRemain;
						if (reachFlag == 256) {
							int score = iface.getAgariScore(te, i) + honba_score;
							if (score == 0 || score < 7000) {
								reachFlag = 512;
							}							
						}
					}
				} 
			}
		}

		// Brings te_cnt back to the hand after the discard; the else branch relies on tsumohai
		// being non-null whenever the draw is thrown.
		if (result < haiList.length) {
			te_cnt[haiList[result].getHaiNo()]--;
		} else {
			te_cnt[tsumohai.getHaiNo()]--;
		}
		return result | reachFlag;
	}

	/**
	 * Depth-first search that removes a group, recurses and puts the tiles back, keeping the best
	 * total. A pair adds 23 (only one while omit is false), a triplet or sequence 24, and each
	 * seven-pairs pair 12. Example: one pair and four sequences give 23 + 4 × 24 = 119 plus the
	 * leaf value.
	 */
	private int eval_tehai_sub(boolean omit) {
		int h, p;
		int s = 0;
		int i, n;
		int ret;
		for(i = 0; i < 34; i++) {
			if (te_cnt[i] == 0) continue;
			if (enable_col[i / 9] == false) continue;
			int c = te_cnt[i];
			if (nerai == 1) {
				// 七対子
				if (c >= 2) {
					te_cnt[i] = 0;
					ret = eval_tehai_sub(true) + 12;
					if (ret > s) s = ret;
					te_cnt[i] = c;
				}
			} else {
				if (c >= 2 && !omit) {
					// 対子
					te_cnt[i] -= 2;
					ret = eval_tehai_sub(true) + 23;
					if (ret > s) s = ret;
					te_cnt[i] += 2;
				}
				if (c >= 3) {
					// 刻子
					te_cnt[i] -= 3;
					ret = eval_tehai_sub(omit) + 24;
					if (ret > s) s = ret;
					te_cnt[i] += 3;
				}
				if (i < 27 && i % 9 < 7 && te_cnt[i + 1] > 0 && te_cnt[i + 2] > 0) {
					// 順子
					te_cnt[i]--;
					te_cnt[i + 1]--;
					te_cnt[i + 2]--;
					shuntsu_flag[i]++;
					ret = eval_tehai_sub(omit) + 24;
					if (ret > s) s = ret;
					shuntsu_flag[i]--;
					te_cnt[i]++;
					te_cnt[i + 1]++;
					te_cnt[i + 2]++;
				}
			}
		}
		// Only a leaf, where no group can be removed, goes on to score the loose tiles.
		if (s != 0) return s;

		boolean[] machi2 = new boolean[34];
		h = p = 0;
		for(i = 0; i < shuntsu_flag2.length; i++) {
			shuntsu_flag2[i] = 0;
		}
		for(i = 0; i < 34; i++) {
			if (te_cnt[i] == 0) continue;
			if (nerai == 1) {
				machi2[i] = true;
			} else {
				// 対子
				if (te_cnt[i] >= 2) machi2[i] = true;
				// Without a pair yet, h keeps the largest unseen count among tiles that could
				// still become the pair.
				if (!omit && !iface.isHaiAnpai(0, i) 
						&& sthai != i) {
					n = 4 - visible_hais[i];
					if (n > h) h = n;
				}
			}

			if (nerai <= 0 && i < 27) {
				int col = i % 9;
				// Ranks 2 to 8 of suited tiles count one point each as more flexible.
				if (col > 0 && col < 8) p++;
				// 順子
				if (col < 7 && te_cnt[i + 2] > 0) {
					machi2[i + 1] = true;
					shuntsu_flag2[i] += 4 - visible_hais[i + 1];
				}
				// Adjacent tiles wait on both sides for ranks 2 to 7, only on the lower side when
				// the pair starts at rank 8 and only on the upper side at rank 1; gapped pairs
				// wait on the middle tile.
				if (col < 8 && te_cnt[i + 1] > 0) {
					if (col > 0 && col < 7) {
						if (!iface.isHaiAnpai(0, i - 1)
								&& sthai != i - 1
								&& !iface.isHaiAnpai(0, i + 2)
								&& sthai != i + 2) {
							machi2[i - 1] = true;
							machi2[i + 2] = true;
							shuntsu_flag2[i - 1] += 4 - visible_hais[i - 1];
							shuntsu_flag2[i] += 4 - visible_hais[i + 2];
							p += 2;
						}
					} else if (col == 7) {
						if (!iface.isHaiAnpai(0, i - 1)
								&& sthai != i - 1) {
							machi2[i - 1] = true;
							shuntsu_flag2[i - 1] += 4 - visible_hais[i - 1];
						}
					} else {
						if (!iface.isHaiAnpai(0, i + 2)
								&& sthai != i + 2) {
							machi2[i + 2] = true;
							shuntsu_flag2[i] += 4 - visible_hais[i + 2];
						}
					}
				}
			}
		}
		p += h;
		for(i = 0; i < machi2.length; i++) {
			if (machi2[i] && sthai != i && !iface.isHaiAnpai(0, i)) {
				p += 4 - visible_hais[i];
			}
		}
		// Sequence-based bonuses apply only to normal plans with no open melds and without the
		// early-win flag.
		if (!menzen || nerai > 0) return p;
		if (hayaagari_flag) return p;
		for(i = 0; i < shuntsu_flag.length; i++) {
			// Adds the partial count at a start that already has a complete sequence, or whose
			// partial count alone is over 12.
			if (shuntsu_flag[i] * 12 + shuntsu_flag2[i] > 12) {
				p += shuntsu_flag2[i];
			}
		}
		h = 0;
		// Looks at starts at ranks 1, 4 and 7 in one suit; a complete sequence counts 12,
		// otherwise its partial count. Example: two complete and a partial count of 3 give 27,
		// adding 17.
		for(i = 0; i < 27; i+= 9) {
			int m1 = (shuntsu_flag[i] > 0) ? 12 : shuntsu_flag2[i];
			int m2 = (shuntsu_flag[i + 3] > 0) ? 12 : shuntsu_flag2[i + 3];
			int m3 = (shuntsu_flag[i + 6] > 0) ? 12 : shuntsu_flag2[i + 6];
			if (m1 != 0 && m2 != 0 && m3 != 0) {	
				n = m1 + m2 + m3;
				if (h < n) h = n;
			}
		}
		if (h >= 16) {
			p += h - 10;
		}
		if (nerai_isshoku >= 0) return p;
		h = 0;
		// Same rank start in all three suits, scored the same way; skipped under a one-suit plan.
		for(i = 0; i < 7; i++) {
			int m1 = (shuntsu_flag[i] > 0) ? 12 : shuntsu_flag2[i];
			int m2 = (shuntsu_flag[i + 9] > 0) ? 12 : shuntsu_flag2[i + 9];
			int m3 = (shuntsu_flag[i + 18] > 0) ? 12 : shuntsu_flag2[i + 18];
			if (m1 != 0 && m2 != 0 && m3 != 0) {	
				n = m1 + m2 + m3;
				if (h < n) h = n;
			}
		}
		if (h >= 16) {
			p += h - 10;
		}
		return p;
	}

	/**
	 * Tries every held, throwable kind: v is the hand value without it and w adds safety from
	 * eval_sutehai plus one point. A strict comparison keeps the lowest kind on ties, and
	 * tehai_score keeps the v of the winner.
	 */
	private int calc_sutehai(MJITehai tehai, MJIHaiReader tsumohai) {
		MJIHaiReader[] haiList = tehai.getTehai();
		int i, j;
		int max = -1;
		int t = 0;
		int score = -1;
		for(i = 0; i < 34; i++) {
			if (te_cnt[i] == 0) continue;
			if (!iface.isHaiThrowable(i)) continue;
			te_cnt[i]--;
			sthai = i;
			int v = eval_tehai();
			int w = v + eval_sutehai(i);
			// 五の牌は赤ドラでない牌が残っている場合のみ加点する
			if (i < 27 && i % 9 == 4) {
				boolean f = false;
				for(j = haiList.length - 1; j >= 0; j--) {
					if (haiList[j].getHaiNo() != i || haiList[j].hasAttribute(1)) continue;
					f = true;
					break;
				}
				if (!f && tsumohai != null && tsumohai.getHaiNo() == i && !tsumohai.hasAttribute(1)) {
					f = true;
				}
				if (f) w++;
			} else {
				w++;
			}
			if (w > max) {
				max = w;
				score = v;
				t = i;
			}
			te_cnt[i]++;
		}
		tehai_score = score;

		int result = search(tehai, t);
		// When the chosen hand copy has attribute 1 and the draw is the same kind, the draw is
		// thrown instead by returning 13.
		if (result >= 0 && result < haiList.length
				&& tsumohai != null && haiList[result].getHaiNo() == tsumohai.getHaiNo()
				&& haiList[result].hasAttribute(1)) {
			return 13;
		}
		if (result >= 0 && result < 13) return result;
		return 13;
	}

	/**
	 * One point per distinct terminal or honor kind, plus one point for the first kind held twice,
	 * so 14 is the highest result.
	 */
	private int eval_tehai_kokushi() {
		boolean f = false;
		int s = 0;
		for(int i = 0; i < 27; i += 9) {
			if (te_cnt[i] > 0) {
				s++;
				if (!f && te_cnt[i] > 1) {
					s++;
					f = true;
				}
			}
			if (te_cnt[i + 8] > 0) {
				s++;
				if (!f && te_cnt[i + 8] > 1) {
					s++;
					f = true;
				}
			}
		}
		for(int i = 27; i < 34; i++) {
			if (te_cnt[i] > 0) {
				s++;
				if (!f && te_cnt[i] > 1) {
					s++;
					f = true;
				}
			}
		}
		return s;
	}

	/**
	 * Allocates the sequence arrays for one search, adds eval_hai for every held tile times its
	 * count, then drops the arrays.
	 */
	private int eval_tehai() {
		if (nerai == 2) return eval_tehai_kokushi();

		shuntsu_flag = new int[25];
		shuntsu_flag2 = new int[25];
		int score = eval_tehai_sub(false);
		for(int i = 0; i < 34; i++) {
			if (te_cnt[i] == 0) continue;
			score += eval_hai(i) * te_cnt[i];
		}
		shuntsu_flag = null;
		shuntsu_flag2 = null;
		return score;
	}

	private int eval_hai(int haiNo) {
		int score = 0;

		// 役牌
		if (haiNo < 27) {
			score++;
		} else if (iface.getVisibleHais(haiNo) < 2
				&& (haiNo > 30 || haiNo == 27 + iface.getCha() || haiNo == 27 + iface.getKyoku() / 4)) {
			score++;
		}

		// 混一色,清一色
		if (nerai_isshoku >= 0) {
			int c = haiNo / 9;
			if (c == nerai_isshoku) {
				score += 10;
			} else if (haiNo > 26 && nerai_honitsu_flag) {
				score += 8;
			}
		}

		// ドラ
		int dora[] = iface.getDora();
		for (int i = 0; i < dora.length; i ++) {
			if (haiNo == dora[i]) {
				score++;
			}
		}

		// 面前形
		if (menzen && haiNo < 27) {
			int col = haiNo % 9;
			if (col > 0 && col < 8) score++;
		}

		return score;
	}

	/**
	 * Safety score of throwing haiNo: higher is safer, read only against seats that have reached
	 * or when folding.
	 */
	private int eval_sutehai(int haiNo) {
		// 1. 捨て牌を見て無スジ/字牌かをチェックする
		// 2. 字牌は場に見えていないかをチェックする
		// 3. 切ったときに1-4-7のスジになるかをチェックする
		int score = 0;
		for(int i = 1; i < 4; i++) {
			int danger = 0; //危険度
			boolean reached = iface.isPlayerReached(i); //リーチ判定
			// ベタオリ時とリーチ時のみ読む
			if (betaori_flag || reached) {
				// スジチェック
				if(!iface.isHaiAnpai(i, haiNo)) {
					danger++;
					if (haiNo < 27) {
						int hai = haiNo % 9;
						boolean suji = true;
						if(hai > 2 && !iface.isHaiAnpai(i, haiNo - 3)) {
							// 下のスジが通っていない
							suji = false;
						}
						if(suji && hai < 6 && !iface.isHaiAnpai(i, haiNo + 3)) {
							// 上のスジが通っていない
                            suji = false;
						}
						if (!suji) {
							danger++; // 無スジ
						}
					} else {
						// An honor with no copy seen outside the own hand counts as one more
						// danger. The copy being thrown is out of te_cnt but still in visible_hais.
						if(visible_hais[haiNo] - te_cnt[haiNo] == 1) {
							danger++;
						}						
					}
					if (reached) {
						// ドラ判定
						int dora[] = iface.getDora();
						for (int j = dora.length  - 1; j >= 0; j--) {
							if (dora[j] == haiNo) {
								danger++;
							}
						}
						// リーチ者への危険度は重くする
						danger *= 3;
						if (ippatsu_flag[i]) {
							danger *= 2;
						}
					}
				}
				score += danger;
			}
		}
		score = 40 - score;
		// While folding, safety outweighs the hand value by a factor of 4.
		if (betaori_flag) score *= 4; //ベタオリ時の係数は大きく
		return score;
	}

	public int onAction(int action, int player, int fromPlayer, MJIHaiReader hai) {
		// Only 256 and 512 reach the code below the switch; every other action returns 0, apart
		// from the 131072 claim.
		switch(action) {
		case 256:
			break;
		case 512:
			// リーチ
			if (player > 0 && no_muri_flag) {
	            betaori_flag = true;
			}
			break;
		case 131072:
			// Another seat acting on its own tile that is in the wait set is answered with 524288.
			if (player != 0 && player == fromPlayer && machi[hai.getHaiNo()]) {
				return 524288;
			}
			// fall through
		case 8192:
		case 16384:
		case 32768:
		case 65536:
			// 鳴き
			for(int i = 0; i < 4; i++) ippatsu_flag[i] = false;
			if (player == 0) {
				menzen = false;
			}
			// fall through
		default:
			return 0;
		}
		// Updates ippatsu_flag for the acting seat, then refreshes the waits after an own action
		// or weighs a claim on another seat's tile.
		ippatsu_flag[player] = action == 512;
		if (player == 0) { //自分の打牌後は待ちを更新する
		    iface.getMachi(machi);
		    return 0;
		} else {
		    return koe_req(hai, player);
		}
	}

	private int koe_req(MJIHaiReader hai, int player) {
		int hai_no = hai.getHaiNo();

		// Any wait tile that seat 0 has marked as anpai blocks the claim.
		if (machi[hai_no]) {
			for(int i = 0; i < 34; i++) {
				if (!machi[i]) continue;
				if (iface.isHaiAnpai(0, i)) {
					return 0;
				}
			}

			int score = iface.getAgariScore();

			// リーチしていたり、目標点に届くなら和了る
			if (score > 0) {
				if (iface.isPlayerReached(0)) {
					return 524288;
				}				
				int honba_score = iface.getHonba() * 300;
				int sum = score + honba_score;
				if (sum >= target_score) { // 目標点に届く
					return 524288;
				}

				// 順位が上がるなら和了る
				int[] score_list = new int[4];
				for(int i = 0; i < 4; i++) {
					score_list[i] = iface.getScore(i);
				}
				// c and d count seats ahead before and after the claim. Example: 25000 against
				// 30000, 28000 and 20000 gives c = 2; taking 3900 from seat 1 leaves 28900 against
				// 26100 and 28000, so d = 0 and the claim is made.
				int c = 0;
				for(int i = 1; i < 4; i++) {
					if (score_list[i] > score_list[0]) {
						c++;
					}
				}
				score_list[0] += sum + iface.getReachBou() * 1000;
				score_list[player] -= sum;
				int d = 0;
				for(int i = 1; i < 4; i++) {
					if (score_list[i] > score_list[0]) {
						d++;
					}
				}
				if (d < c) {
					return 524288;
				}
			}
		}
		return 0;
	}

	public void onStartKyoku(int kyoku, int oya) {
		int i;
		MJITehaiReader tehaiReader = iface.getTehai();
		set_te_cnt(tehaiReader);
		tenpai_flag = iface.getMachi(tehaiReader, machi);
		menzen = true;
		sthai = -1;
		for(i = 0; i < 4; i++) ippatsu_flag[i] = false;
		nerai = -2;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		betaori_flag = false;
		for(i = 0; i < 4; i++) {
			enable_col[i] = true;
		}
		tehai_score = eval_tehai();
		int score = iface.getScore(0);
		int c = 0;
		for(i = 1; i < 4; i++) {
			if (iface.getScore(i) > score) c++;
		}
		int n = 0;
		for(i = 1; i < 4; i++) {
			n += iface.getScore(i);
		}
		// n is the seat's total lead over the three others, and c the number of seats ahead.
		n = score * 3 - n;
		hayaagari_flag = false;
		if (oya == 0) {
			hayaagari_flag = true;
		} else if (c <= 1 && n > 5000) {
			hayaagari_flag = true;
		}
		// The no_muri plan applies only when leading every seat by 40000 in total.
		no_muri_flag = (c == 0) && n >= 40000;
		// border is 3 when getRule(18) is 0, 15 when getRule(9) is nonzero, and 7 otherwise.
		int border = 7;
		int kyokusu_ari = iface.getRule(18);
		if (kyokusu_ari == 0) {
			border = 3;
		} else if (iface.getRule(9) != 0) {
			border = 15;
		}
		target_score = 1;
		if (c > 0 && !hayaagari_flag) {
			n = 0;
			for(i = 1; i < 4; i++) {
				int d = iface.getScore(i) - score;
				if (d > n) n = d;
			}
			// Largest deficit spread over the hands left. Example: border 7, kyoku 4 and a 12000
			// deficit give 3000.
			target_score = n / (border - kyoku + 1);
		}
	}

	@Override
	public boolean onExchange(int round) {
		MJITehaiReader tehai = iface.getTehai();
		set_te_cnt(tehai);
		tenpai_flag = iface.getMachi(tehai, machi);
		// Menzen is taken from the open melds because an exchange can happen with melds already on
		// the table.
		menzen = tehai.getMinshuns().length == 0 && tehai.getMinkos().length == 0 
				&& tehai.getMinkans().length == 0;
		sthai = -1;
		nerai = -2;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		for(int i = 0; i < 4; i++) {
			enable_col[i] = true;
		}
		// Unlike onStartKyoku, the plan is chosen at once, and the early-win and no_muri flags are
		// turned off.
		set_nerai(tehai);
		hayaagari_flag = false;
		no_muri_flag = false;
		target_score = 1;
		tehai_score = eval_tehai();
		return true;
	}

	@Override
	public boolean isExchangeable() {
		return true;
	}

	/**
	 * Returns the first hand index holding haiNo, or 13 when only the draw has it.
	 */
	private int search(MJITehaiReader tehai, int haiNo) {
		MJIHaiReader[] tehais = tehai.getTehai();
		int len = tehais.length;
		for (int i = 0; i < len; i++) {
			if (tehais[i].getHaiNo() == haiNo) {
				return i;
			}
		}
		return 13;
	}
	
}
