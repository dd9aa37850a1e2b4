/*
 * Plays one seat of a mahjong game through an MIPIface, keeping per-round state in fields that
 * each callback rebuilds or reuses. onStartKyoku and onExchange reset that state and store a
 * baseline hand score. onSutehai picks a discard by removing each throwable tile kind in turn and
 * scoring the remaining counts with eval_tehai plus the danger score from eval_sutehai, then
 * decides whether to add the riichi flag. onAction reacts to other seats, passing their discards
 * to koe_req, which decides between a win, a call or nothing. The scoring helpers change te_cnt
 * and then restore it, so they rely on te_cnt matching the hand being judged.
 */
package jp.gr.java_conf.ishihata.maujong_ais;

import jp.gr.java_conf.ishihata.mj_ai.MIPIface;
import jp.gr.java_conf.ishihata.mj_ai.MJIHai;
import jp.gr.java_conf.ishihata.mj_ai.MJIHaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJITehai;
import jp.gr.java_conf.ishihata.mj_ai.MJITehaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJ_AI;

/**
 * MJAI_Penta - 麻雀AI（ぺん太）
 */
public class MJAI_Penta extends MJ_AI {

	/**
	 * Count per tile kind: indices 0-26 are three suits of nine, where i%9 is the rank position,
	 * and 27-33 are honors. The evaluators use it as a scratch table.
	 */
	private int[] te_cnt = new int[34];
	/**
	 * Wait flags per tile kind, filled by iface.getMachi and read when deciding on a win.
	 */
	private boolean[] machi = new boolean[34];
	private boolean menzen = true;
	private boolean nakiok_flag = false;
	private boolean tenpai_flag = false;
	/**
	 * Hand score of the best discard, used by koe_req as the bar a call must beat.
	 */
	private int tehai_score = 0;
	/**
	 * Tile kind currently being tried as a discard, or -1 for none; eval_tehai_sub leaves it out
	 * of its count of useful tiles.
	 */
	private int sthai = -1;
	private int[] visible_hais = new int[34];
	private boolean[] ippatsu_flag = new boolean[4];
	/**
	 * -2 right after onStartKyoku allows the one-time check at the top of set_nerai; -1 means no
	 * plan yet; 0 to 3 stay fixed for the round.
	 */
	private int nerai;
	private boolean betaori_flag;
	private boolean hayaagari_flag;
	private boolean no_muri_flag;
	
	private MIPIface iface;

	/**
	 * 初期化
	 * @param iface インターフェース
	 * @return true
	 */
	public boolean initialize(MIPIface iface) {
		this.iface = iface;
		return true;
	}

	/**
	 * 名前取得
	 * @return AIの名前を返す
	 */
	public String getName(){return "ぺん太";}

	/**
	 * 手牌から牌ごとの枚数テーブルを作成
	 */
	private void set_te_cnt(MJITehaiReader tehai){
		for(int i=0;i<34;i++) te_cnt[i] = 0;
		MJIHaiReader[] hais = tehai.getTehai();
		for(int i=0;i<hais.length;i++) te_cnt[hais[i].getHaiNo()]++;
	}

	/**
	 * 見えている牌の枚数をテーブル化
	 */
	private void set_visible_hais(MJITehaiReader tehai, MJIHaiReader pai_p){
		// Adds this seat's own hand and drawn tile to the counts the interface reports.
		for(int i=0;i<34;i++) visible_hais[i] = iface.getVisibleHais(i);
		MJIHaiReader[] hais = tehai.getTehai();
		for(int i=0;i<hais.length;i++) visible_hais[hais[i].getHaiNo()]++;
		if(pai_p != null) visible_hais[pai_p.getHaiNo()]++;
	}

	/**
	 * 狙う手の方針を決める
	 */
	private void set_nerai(MJITehaiReader tehai){
		// Once a plan value from 0 to 3 is set, it is kept until the next reset.
		if(nerai >= 0) return;
		// Runs only at -2. It counts distinct kinds among ranks 1 and 9 and the honors, at most 13
		// kinds, and more than 9 chooses plan 3.
		if(nerai < -1){
			int c = 0;
			for(int i=0;i<27;i+=9){
				if(te_cnt[i] > 0) c++;
				if(te_cnt[i+8] > 0) c++;
			}
			for(int i=27;i<34;i++) if(te_cnt[i] > 0) c++;
			if(c > 9){
				nerai = 3;
				return;
			}
			nerai = -1;
		}
		MJIHaiReader[][] minko  = tehai.getMinkos();
		MJIHaiReader[][] minkan = tehai.getMinkans();
		MJIHaiReader[][] ankan  = tehai.getAnkans();
		int p = 0, k = 0;
		for(int i=0;i<34;i++){
			if(te_cnt[i] > 1) p++;
			if(te_cnt[i] > 2) k++;
		}
		if(minko  != null) k += minko.length;
		if(minkan != null) k += minkan.length;
		if(ankan  != null) k += ankan.length;
		// Triplets weigh double and also count as pairs. For example, two concealed triplets plus
		// two other pairs give p=4, k=2, c=8, so plan 2 is chosen.
		int c = k * 2 + p;
		// An open hand can never choose the pairs plan.
		if(!menzen) p = 0;
		if(c > 5){
			nerai = 2;
			return;
		}else if(p > 3){
			nerai = 1;
			return;
		}else{
			// Otherwise the plan stays -1 until fewer than 35 tiles remain, and then it is set to
			// 0.
			if(iface.getHaiRemain() < 35){
				nerai = 0;
				return;
			}
		}
	}

	/**
	 * 状態変化監視
	 * @param tehai 自牌
	 * @param pai_p ツモ牌
	 * @return アクション
	 */
	public int onSutehai(MJITehaiReader tehai, MJIHaiReader pai_p) {
		// ツモ和了
		if(pai_p != null && machi[pai_p.getHaiNo()] && iface.getAgariScore() > 0)
			return 2048;

		// リーチ中はツモ切り
		if(iface.isPlayerReached(0)) return 0x100 | 13;

		// 流局
		if(iface.isSSPutoable()) return 2048;

		// 手牌テーブル作成
		MJITehai mjt = new MJITehai(tehai);
		set_te_cnt(mjt);
		// te_cnt now holds all 14 tiles, including the drawn one.
		if(pai_p != null) te_cnt[pai_p.getHaiNo()]++;

		// 狙いの決定、九種九牌
		set_nerai(tehai);
		// Aborts with the 4096 action if the interface allows it, except under plan 3.
		if(nerai != 3 && iface.isKKHaiable()) return 4096;
		
		// 暗加杠
		int kanacts = kan_check(tehai);
		// A kan is returned before any discard is chosen.
		if(kanacts != 0) return kanacts;

		// 詳細データ作成
		set_visible_hais(tehai, pai_p);

		// ベタ降り
		if(!tenpai_flag && iface.getHaiRemain() < 12) betaori_flag = true;

		// 捨牌
		int pos = calc_sutehai(mjt, pai_p);

		// リーチ
		MJIHaiReader[] hais = mjt.getTehai();
		int reach = 0x100;
		// pos 13 means discarding the drawn tile, which leaves mjt already equal to the hand after
		// the discard. Otherwise the chosen tile is swapped for the drawn one.
		if(pos < hais.length){
			mjt.removeHaiFromTehai(pos);
			if(pai_p != null) mjt.addHaiToTehai(new MJIHai(pai_p));
		}
		// Waits of the hand after this discard.
		boolean[] machi_chk = new boolean[34];
		// The waits and the tenpai_flag come from the hand after the discard.
		tenpai_flag = iface.getMachi(mjt, machi_chk);
		if(menzen && tenpai_flag && !betaori_flag && !no_muri_flag){
			for(int i=0;i<34;i++){
				if(!machi_chk[i]) continue;
				// Skips waits whose four copies are already accounted for.
				if(te_cnt[i] + iface.getVisibleHais(i) >= 4) continue;
				// Early in the round (more than 59 tiles left), any live wait triggers riichi.
				// Later, a wait triggers it only if it scores under 7700.
				if(iface.getHaiRemain() > 59){
					reach = 0x200;
					break;
				}
				if(iface.getAgariScore(mjt, i) < 7700){
					reach = 0x200;
					break;
				}
			}
		}
		// Takes the discarded tile out of te_cnt so it matches the hand after the discard.
		if(pos < hais.length) te_cnt[hais[pos].getHaiNo()]--;
		else te_cnt[pai_p.getHaiNo()]--;
		return pos | reach;
	}

	/**
	 * テーブルから手を読む
	 * @param toitsu 対子が含まれるかどうか
	 * @return スコア
	 */
	private int eval_tehai_sub(boolean toitsu){
		int c = 0;
		int t = 0;
		for(int i=0;i<34;i++){
			if(te_cnt[i] == 0) continue;
			t = te_cnt[i];
			// 七対子志向
			if(nerai == 1){
				if(t >= 2){
					te_cnt[i] = 0;
					int r = eval_tehai_sub(true) + 12;
					if(r > c) c = r;
					te_cnt[i] = t;
				}
				continue;
			}
			// 対子
			if(t >= 2 && !toitsu){
				te_cnt[i] -= 2;
				int r = eval_tehai_sub(true) + 17;
				if(r > c) c = r;
				te_cnt[i] += 2;
			}
			// 刻子
			if(t >= 3){
				te_cnt[i] -= 3;
				int r = eval_tehai_sub(toitsu) +18;
				if(r > c) c = r;
				te_cnt[i] += 3;
			}
			// 順子
			if(nerai != 2 && i < 27 && i%9 < 7 && te_cnt[i+1] > 0 && te_cnt[i+2] > 0){
				te_cnt[i]--; te_cnt[i+1]--; te_cnt[i+2]--;
				int r = eval_tehai_sub(toitsu) + 18;
				if(r > c) c = r;
				te_cnt[i]++; te_cnt[i+1]++; te_cnt[i+2]++;
			}
		}
		// Leftover tiles are scored only when no further block can be removed, so any branch that
		// takes a block wins out over them.
		if(c != 0) return c;
		boolean[] used = new boolean[34];
		for(int i=0;i<34;i++){
			if(te_cnt[i] == 0) continue;
			if(nerai == 1) used[i] = true;
			else{
				if(te_cnt[i] >= 2) used[i] = true;
			}
			// Example with plan -1 and leftovers at indices 2 and 3: both are inner ranks (c=2),
			// and the adjacent pair marks indices 1 and 4 as useful.
			if(nerai <= 0 && i < 27){
				int mod = i%9;
				if(mod > 0 && mod < 8) c++;
				if(mod < 7 && te_cnt[i+2]>0) used[i+1] = true;
				if(mod < 8 && te_cnt[i+1]>0){
					if(mod > 0) used[i-1] = true;
					if(mod < 7) used[i+2] = true;
				}
			}
		}
		for(int i=0;i<34;i++){
			if(!used[i]) continue;
			// The kind being discarded and kinds for which isHaiAnpai(0, i) holds add nothing.
			if(sthai == i || iface.isHaiAnpai(0,i)) continue;
			// Each useful kind adds its unseen copies, 4 minus the visible count.
			c += 4 - visible_hais[i];
		}
		return c;
	}

	/**
	 * 捨牌計算
	 * @param tehai 自分の牌
	 * @param pai_p ツモ牌
	 * @return 捨て牌位置
	 */
	private int calc_sutehai(MJITehai tehai, MJIHaiReader pai_p){
		MJIHaiReader[] hais = tehai.getTehai();
		int sc = 0;
		int sh = -1;
		int nc = -1;
		// Each throwable kind is removed once, scored, and then restored.
		for(int i=0;i<34;i++){
			if(te_cnt[i] == 0  || !iface.isHaiThrowable(i)) continue;
			te_cnt[i]--;
			sthai = i;
			int e = eval_tehai();
			int c = e + eval_sutehai(i);
			boolean f = false;
			// 赤牌は残す
			if(i < 27 && i%9 == 4){
				for(int j=hais.length-1;j>=0;j--){
					if(hais[j].getHaiNo() == i && !hais[j].hasAttribute(1)){
						f = true;
						break;
					}
				}
				if(!f && pai_p != null && pai_p.getHaiNo() == i && !pai_p.hasAttribute(1))
					f = true;
			}else f = true;
			if(f) c++;
			// Strictly greater, so among tied scores the lowest kind index is chosen.
			if(c > nc){
				nc = c;
				sc = i;
				sh = e;
			}
			te_cnt[i]++;
		}
		// Stores the hand part only, without the danger score.
		tehai_score = sh;
		int pos = search(tehai, sc);
		// If the copy found in the hand has attribute 1 and the drawn tile is the same kind, the
		// drawn tile is thrown instead.
		if(pos >= 0 && pos < hais.length && pai_p != null && hais[pos].getHaiNo() == pai_p.getHaiNo()
			&& hais[pos].hasAttribute(1)) pos = 13;
		if(pos < 0 || pos >= 13) pos = 13;
		return pos;
	}

	/**
	 * テーブルから手を読む
	 * @return スコア
	 * 
	 */
	private int eval_tehai(){
		// Plan 3 uses the counting score in place of block search.
		if(nerai == 3) return eval_tehai_kokushi();
		int c = eval_tehai_sub(false);
		// eval_tehai_sub has restored te_cnt, so every tile in the hand adds its eval_hai value
		// here.
		for(int i=0;i<34;i++){
			if(te_cnt[i] != 0){
				c += eval_hai(i) * te_cnt[i];
			}
		}
		return c;
	}

	/**
	 * 国士手を読む
	 * @return スコア
	 * 
	 */
	private int eval_tehai_kokushi(){
		boolean dup = false;
		int c = 0;
		// The i += 8 inside the loop, plus the loop's i++, visits indices 0, 8, 9, 17, 18 and 26,
		// which are the ends of each suit. Only the first duplicate earns a second point, so the
		// score is at most 14.
		for(int i=0;i<27;i++){
			if(te_cnt[i]>0){
				c++;
				if(!dup && te_cnt[i]>1){
					c++;
					dup = true;
				}
			}
			i += 8;
			if(te_cnt[i]>0){
				c++;
				if(!dup && te_cnt[i]>1){
					c++;
					dup = true;
				}
			}
		}
		for(int i=27;i<34;i++){
			if(te_cnt[i]>0){
				c++;
				if(!dup && te_cnt[i]>1){
					c++;
					dup = true;
				}
			}
		}
		return c;
	}
	
	/**
	 * 牌評価
	 * @param hai 牌位置
	 * @return スコア
	 * 
	 */
	private int eval_hai(int hai){
		int c = 0;
		// Number tiles add 1. An honor adds 1 only when fewer than two copies are visible and its
		// index is above 30 or matches getCha()+27 or getKyoku()/4+27.
		if(hai < 27) c++;
		else if(iface.getVisibleHais(hai) < 2
		  && (hai > 30 ||hai == iface.getCha() + 27 || hai == iface.getKyoku()/4 + 27)) c++;
		int[] dora = iface.getDora();
		for(int i=0;i<dora.length;i++) if(hai == dora[i]) c++;
		// Example: a closed hand with a rank-5 number tile that is dora scores 1+1+1=3.
		if(menzen && hai < 27){
			int mod = hai%9;
			if(mod > 0 && mod < 8) c++;
		}
		return c;
	}
		
	/**
	 * 捨牌評価
	 * @param hai 牌位置
	 * @return スコア
	 * 
	 */
	private int eval_sutehai(int hai){
		int s = 0;
		// Only seats 1 to 3 are checked. A seat adds danger only if it has reached or this seat is
		// folding, and the tile is not anpai for that seat.
		for(int i=1;i<4;i++){
			int c = 0;
			boolean reached = iface.isPlayerReached(i);
			if((betaori_flag || reached) && !iface.isHaiAnpai(i, hai)){
				c++;
				if(hai < 27){
					int mod = hai%9;
					boolean f = true;
					// A number tile stays low-risk only if each tile three ranks away, where one
					// exists, is anpai for that seat; otherwise it adds one more.
					if(mod>2 && !iface.isHaiAnpai(i, hai-3)) f = false;
					if(f && mod<6 && !iface.isHaiAnpai(i, hai+3)) f = false;
					if(!f) c++;
				}else{
					// The copy being thrown is out of te_cnt but still in visible_hais.
					if(visible_hais[hai] - te_cnt[hai] == 1) c++;
				}
				if(reached){
					int[] dora = iface.getDora();
					for(int j=dora.length-1;j>=0;j--){
						if(dora[j] == hai) c++;
					}
					// Against a riichi, the danger including dora is doubled, and doubled again
					// while that seat's ippatsu flag is set. For example, c=2 becomes 8.
					c *= 2;
					if(ippatsu_flag[i]) c *= 2;
				}
				s += c;
			}
		}
		// Higher means safer. The fourfold weight when folding lets safety outweigh the hand
		// score.
		s = 20 - s;
		if(betaori_flag) s *= 4;
		return s;
	}

	/**
	 * 挙動参照
	 * @param act アクション
	 * @param from 行動者
	 * @param to 対象
	 * @param pai パラメータ
	 * @return アクション
	 */
	public int onAction(int act, int from, int to, MJIHaiReader pai) {
		switch(act){
			case 256:
				break;
			case 512:
				// 512 is the riichi value onSutehai returns; another seat's riichi makes this seat
				// fold when no_muri_flag is set.
				if(from > 0 && no_muri_flag) betaori_flag = true;
				break;
			case 2048:
				if(from == 0) iface.showMessage("よっしゃ来た！");
				return 0;
			case 131072:
				// 槍槓
				if(from != 0 && to == from && machi[pai.getHaiNo()]) return 524288;
			case 8192:
			case 16384:
			case 32768:
			case 65536:
				for(int i=0;i<4;i++) ippatsu_flag[i] = false;
				// This seat's own call opens the hand and allows further calls.
				if(from == 0){
					menzen = false;
					nakiok_flag = true;
				}
				return 0;
			case 524288:
				if(from == 0){
					iface.showMessage("それだっ！");
					return 0;
				}
				if(to == 0) iface.showMessage("ぐふっ！");
				return 0;
			default:
				return 0;
		}
		// Only 256 and 512 reach here, and only 512 sets the acting seat's ippatsu flag.
		ippatsu_flag[from] = (act == 512);
		if(from == 0) iface.getMachi(machi);
		else{
			// Seat 3 is treated as the left player for run calls.
			return koe_req(pai, from == 3);
		}
		return 0;
	}

	/**
	 * リクエストに対するAIの対応を決める
	 * @param hai 他家の捨牌
	 * @param left 左の人からかどうか
	 * @return 鳴き・ロンのアクション(しなければ0)
	 */
	private int koe_req(MJIHaiReader hai, boolean left){
		int hai_p = hai.getHaiNo();
		set_te_cnt(iface.getTehai());
		if(machi[hai_p]){
			for(int i=0;i<34;i++){
				// No win when any wait kind is anpai for this seat.
				if(machi[i] && iface.isHaiAnpai(0,i)) return 0;
			}
			if(iface.getAgariScore() > 0) return 524288;
		}
		if(betaori_flag) return 0;
		if(nerai == 1) return 0;
		if(nerai == 3) return 0;
		if(tenpai_flag) return 0;
		// Clears any earlier trial discard so eval_tehai_sub skips no kind.
		sthai = -1;
		if(te_cnt[hai_p] >= 2){
			if(hai_p >= 27){
				if(te_cnt[hai_p] == 2){
					if(nakiok_flag || nerai == 2) return 8192;
					// Honor pairs on a closed hand are called only for indices above 30 or
					// seat/round matches, and only with hayaagari_flag set or when the tile is
					// dora.
					if(hai_p >= 31 || hai_p - 27 == iface.getCha() || hai_p - 27 == iface.getKyoku()/4){
						if(hayaagari_flag) return 8192;
						int[] dora = iface.getDora();
						for(int i=dora.length-1;i>=0;i--){
							if(dora[i] == hai_p) return 8192;
						}
					}
				}
			}else{
				if(nakiok_flag || nerai == 2){
					te_cnt[hai_p] -= 2;
					int c = eval_tehai();
					te_cnt[hai_p] += 2;
					// A call on a number pair must beat the stored score: the score without the
					// pair, plus three copies of the tile's value, plus 7.
					if(c + eval_hai(hai_p) * 3 + 7 > tehai_score) return 8192;
				}
			}
		}
		if(nerai == 2) return 0;
		// Runs are called only on an already-open hand, from the left seat, and on number tiles.
		if(!nakiok_flag) return 0;
		if(!left) return 0;
		if(hai_p >= 27) return 0;
		int pos = hai_p%9;
		// For example, with index 3 the check uses 4 and 5 for 16384, 2 and 1 for 32768, and 2 and
		// 4 for 65536.
		if(pos < 7 && te_cnt[hai_p+1]>0 && te_cnt[hai_p+2]>0){
			te_cnt[hai_p+1]--; te_cnt[hai_p+2]--;
			int k = eval_tehai() + eval_hai(hai_p) + eval_hai(hai_p+1) + eval_hai(hai_p+2);
			te_cnt[hai_p+1]++; te_cnt[hai_p+2]++;
			if(k + 5 > tehai_score) return 16384;
		}
		if(pos > 1 && te_cnt[hai_p-1]>0 && te_cnt[hai_p-2]>0){
			te_cnt[hai_p-1]--; te_cnt[hai_p-2]--;
			int k = eval_tehai() + eval_hai(hai_p) + eval_hai(hai_p-1) + eval_hai(hai_p-2);
			te_cnt[hai_p-1]++; te_cnt[hai_p-2]++;
			if(k + 5 > tehai_score) return 32768;
		}
		if(pos > 0 && pos < 8 && te_cnt[hai_p-1]>0 && te_cnt[hai_p+1]>0){
			te_cnt[hai_p-1]--; te_cnt[hai_p+1]--;
			int k = eval_tehai() + eval_hai(hai_p) + eval_hai(hai_p+1) + eval_hai(hai_p-1);
			te_cnt[hai_p-1]++; te_cnt[hai_p+1]++;
			if(k + 5 > tehai_score) return 65536;
		}
		return 0;
	}

	/**
	 * 開始時に呼び出される
	 * @param kyoku 局
	 * @param oya 親の位置
	 */
	public void onStartKyoku(int kyoku, int oya) {
		MJITehaiReader tehai = iface.getTehai();
		set_te_cnt(tehai);
		tenpai_flag = iface.getMachi(tehai, machi);
		menzen = true;
		nakiok_flag = false;
		sthai = -1;
		for(int i=0;i<4;i++) ippatsu_flag[i] = false;
		// -2 lets set_nerai check plan 3 once, on the first draw.
		nerai = -2;
		tehai_score = eval_tehai();
		betaori_flag = false;
		int s = iface.getScore(0);
		int t = 0;
		// t counts the seats with more points than this one.
		for(int i=1;i<4;i++) if(iface.getScore(i) > s) t++;
		hayaagari_flag = false;
		if(oya == 0) hayaagari_flag = true;
		else if(t <= 1) hayaagari_flag = true;
		no_muri_flag = false;
		if(t == 0){
			int o = 0;
			for(int i=1;i<4;i++) o += iface.getScore(i);
			// Set only when in first place and the total lead over the other three seats is at
			// least 48000.
			if(s*3 - o >= 48000) no_muri_flag = true;
		}
	}

	/**
	 * 選別要請
	 * @param num 選別枚数
	 * @return 交換可能ならtrue
	 */
	public boolean onExchange(int num){
		MJITehaiReader tehai = iface.getTehai();
		set_te_cnt(tehai);
		tenpai_flag = iface.getMachi(tehai, machi);
		// The hand counts as closed only if it has no open melds.
		menzen = tehai.getMinshuns().length == 0 && tehai.getMinkos().length == 0
				&& tehai.getMinkans().length == 0;
		nakiok_flag = !menzen;
		sthai = -1;
		// -1 skips the plan-3 check.
		nerai = -1;
		set_nerai(tehai);
		hayaagari_flag = false;
		no_muri_flag = false;
		tehai_score = eval_tehai();
		return true;
	}

	/**
	 * 交換可能か否か
	 * @return 交換可能ならtrue
	 */
	public boolean isExchangeable(){return true;}

	/**
	 * 牌を探す
	 * @param tehai 自牌
	 * @param hai 牌番号
	 * @return 手牌内の位置。見つからない場合は13
	 */
	private int search(MJITehaiReader tehai, int hai){
		MJIHaiReader[] hais = tehai.getTehai();
		for(int i=0,l=hais.length;i<l;i++) if(hais[i].getHaiNo() == hai) return i;
		return 13;
	}

	/**
	 * 暗加杠処理
	 * @param tehai 自牌
	 * @return 暗加杠するパラメータ(変更なければ0)
	 */
	private int kan_check(MJITehaiReader tehai){
		if(betaori_flag) return 0;
		if(nerai == 1 || nerai == 3) return 0;
		MJIHaiReader[][] minkos = tehai.getMinkos();
		for(int i=0;i<34;i++){
			int c = te_cnt[i];
			// Only four concealed copies, or a single copy matching an open triplet, are kan
			// candidates.
			if(c == 0 || (c > 1 && c < 4)) continue;
			if(c == 1){
				boolean found = false;
				for(int j=minkos.length-1;j>=0;j--){
					if(minkos[j][0].getHaiNo() == i){
						found = true;
						break;
					}
				}
				if(!found) continue;
			}
			int s = eval_tehai_sub(false);
			te_cnt[i] = 0;
			// Adds 2 to the score without the kind, and 18 more for four copies, which offsets the
			// triplet the removal took away.
			int t = eval_tehai_sub(false) + 2 + (c == 4 ? 18 : 0);
			te_cnt[i] = c;
			if(t > s) return 0x400 | i;
		}
		return 0;
	}

	/**
	 * ゲーム終了
	 * @param type 終了理由
	 * @param num 点数
	 */
	public void onEndGame(int type, int num) {
		String show[] = {"やたっ！","う～ん","あちゃぁ","くそっ！"};
		// type must be 0 to 3 to index a message.
		iface.showMessage(show[type]);
	}
}
