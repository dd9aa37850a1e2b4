/*
 * Mahjong-playing AI that answers the host through MIPIface. onSutehai picks a draw-turn action or
 * a discard, onAction reacts to discards and calls, and onStartKyoku and onExchange reset per-hand
 * state. Tiles are held as 34 kind counts in te_cnt, which the evaluators temporarily lower and
 * restore, so each change must be undone before the next read. A hand is scored by eval_tehai
 * (best meld split plus per-tile bonuses from eval_hai under the aims in nerai and nerai_isshoku),
 * and each discard also gets a safety score from eval_sutehai. calc_sutehai stores the best
 * post-discard score in tehai_score, the bar a pon or chi must beat in koe_req.
 */
package jp.gr.java_conf.ishihata.maujong_ais;

import jp.gr.java_conf.ishihata.mj_ai.MIPIface;
import jp.gr.java_conf.ishihata.mj_ai.MJIHai;
import jp.gr.java_conf.ishihata.mj_ai.MJIHaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJITehai;
import jp.gr.java_conf.ishihata.mj_ai.MJITehaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJ_AI;

public class MJAI_Athna extends MJ_AI{

	private int te_cnt[] = new int[34];			//手牌カウント様
	/**
	 * Wait kinds for seat 0, refreshed by getMachi in onStartKyoku, onExchange and after this
	 * seat's own discard or reach in onAction; read for tsumo and ron decisions.
	 */
	private boolean machi[] = new boolean[34];		//待ち牌
	private boolean menzen = true;
	/**
	 * True once the hand is open or a one-suit aim is found; every suit pon and chi in koe_req
	 * requires it.
	 */
	private boolean nakiok_flag = false;
	private boolean tenpai_flag = false;
	/**
	 * Best eval_tehai value among discard candidates, without the safety part; koe_req calls only
	 * when the hand after the call scores above it.
	 */
	private int tehai_score = 0;
	/**
	 * Also skipped by eval_tehai_sub when counting useful tiles; -1 excludes nothing.
	 */
	private int sthai = -1;					//評価中の捨て牌候補
	/**
	 * Includes this seat's own hand and drawn tile, so 4 minus the count is the number of unseen
	 * copies.
	 */
	private int visible_hais[] = new int[34];		//見えている牌の枚数
	private boolean ippatsu_flag[] = new boolean[4];	//各プレイヤーの一発
	/**
	 * Values used: -1 none, 0 once fewer than 35 tiles remain, 1 seven pairs, 3 dragons, 4 winds;
	 * set_nerai keeps 0 to 2 until onStartKyoku or onExchange resets it to -1.
	 */
	private int nerai;					//狙う役
	/**
	 * Suit 0 to 2 chosen by set_nerai for a one-suit hand, or -1.
	 */
	private int nerai_isshoku;
	private boolean nerai_honitsu_flag;
	/**
	 * Set when another seat reaches while no_muri_flag is on; it blocks kans, calls and reach and
	 * makes eval_sutehai weight safety four times.
	 */
	private boolean betaori_flag;
	/**
	 * Lets a value-honour pair be ponned without dora.
	 */
	private boolean hayaagari_flag;
	/**
	 * Suppresses reach and turns any opponent reach into betaori.
	 */
	private boolean no_muri_flag;
	private MIPIface iface;

	public boolean initialize(MIPIface iface){
		this.iface = iface;
		return true;
	}

	public String getName(){
		return "あす菜";
	}

	/**
	 * Callers holding a drawn tile add it to te_cnt afterwards.
	 */
	private void set_te_cnt(MJITehaiReader tehai){

		int i;

		for(i = 0; i < 34; i ++){
			te_cnt[i] = 0;
		}
		MJIHaiReader chk_tehai[] = tehai.getTehai();
		for(i = 0; i < chk_tehai.length; i ++){
			te_cnt[chk_tehai[i].getHaiNo()] ++;
		}
	}

	/**
	 * Starts from the host's visible counts and adds this seat's tiles and the drawn tile.
	 */
	private void set_visible_hais(MJITehaiReader tehai, MJIHaiReader extra_hai){

		int i;

		for(i = 0; i < 34; i ++){
			visible_hais[i] = iface.getVisibleHais(i);
		}
		MJIHaiReader chk_tehai[] = tehai.getTehai();
		for(i = 0; i < chk_tehai.length; i ++){
			visible_hais[chk_tehai[i].getHaiNo()] ++;
		}
		if(extra_hai != null){
			visible_hais[extra_hai.getHaiNo()] ++;
		}
	}

	private void set_nerai(MJITehaiReader tehai){

		int cnt, i, j, tmp[] = new int[34];
		MJIHaiReader[][] mentsu;

		// Aims 0 to 2 stick; 3, 4 and -1 are recomputed on every call.
		if((nerai >= 0) && (nerai <= 2)){
			return;
		}

		cnt = 0;
		// tmp marks honour kinds already fixed in an open or closed triplet or quad.
		mentsu = tehai.getMinkos();
		if(mentsu != null){
			cnt = cnt + mentsu.length;
			for(j = 0; j < mentsu.length; j ++){
				tmp[mentsu[j][0].getHaiNo()] = 1;
			}
		}
		mentsu = tehai.getMinkans();
		if(mentsu != null){
			cnt = cnt + mentsu.length;
			for(j = 0; j < mentsu.length; j ++){
				tmp[mentsu[j][0].getHaiNo()] = 1;
			}
		}
		mentsu = tehai.getAnkans();
		if(mentsu != null){
			cnt = cnt + mentsu.length;
			for(j = 0; j < mentsu.length; j ++){
				tmp[mentsu[j][0].getHaiNo()] = 1;
			}
		}

		// Each melded dragon counts 3 and each held dragon its copies capped at 3. Example: two of
		// 31, three of 32, one of 33 and no melds gives 2+3+1 = 6, which passes the test below.
		cnt = (tmp[31]+tmp[32]+tmp[33]) * 3;
		for(i = 31; i < 34; i ++){
			if(te_cnt[i] > 2){
				cnt = cnt + 3;
			} else {
				cnt = cnt + te_cnt[i];
			}
		}
		if(cnt > 5){		//三元牌が6枚以上あり、全部見えた三元牌がなければ大三元狙い
			// Breaks on a dragon neither melded nor held three times that has more than three
			// copies between the table and this hand; only a full pass (i reaching 34) sets the
			// aim.
			for(i = 31; i < 34; i ++){
				if(tmp[i] > 0){
					continue;
				}
				if(te_cnt[i] > 2){
					continue;
				}
				if((iface.getVisibleHais(i) + te_cnt[i]) > 3){
					break;
				}
			}
			if(i == 34){
				nerai = 3;
				return;
			}
		}

		// Same test for winds 27 to 30, needing more than 7 counted tiles.
		cnt = (tmp[27]+tmp[28]+tmp[29]+tmp[30]) * 3;
		for(i = 27; i < 31; i ++){
			if(te_cnt[i] > 2){
				cnt = cnt + 3;
			} else {
				cnt = cnt + te_cnt[i];
			}
		}
		if(cnt > 7){		//風牌が8枚以上あり、全部見えた風牌がなければ四喜和狙い
			for(i = 27; i < 31; i ++){
				if(tmp[i] > 0){
					continue;
				}
				if(te_cnt[i] > 2){
					continue;
				}
				if((iface.getVisibleHais(i) + te_cnt[i]) > 3){
					break;
				}
			}
			if(i == 31){
				nerai = 4;
				return;
			}
		}

		nerai = -1;
		// tmp is reused as per-suit totals: i / 9 maps 0-26 to the three suits and 27-33 to 3, the
		// honours.
		tmp = new int[4];
		for(i = 0; i < 34; i ++){
			tmp[i / 9] = tmp[i / 9] + te_cnt[i];
		}
		cnt = 0;						//主な牌の種類
		// Picks the suit with most tiles; ties keep the lower suit index.
		if(tmp[1] > tmp[0]){
			cnt = 1;
		}
		if(tmp[2] > tmp[cnt]){
			cnt = 2;
		}
		if(tmp[cnt] > 8){		//その種類の牌9枚以上
			nerai_isshoku = cnt;
			nakiok_flag = true;
		} else {
			if((tmp[cnt] + tmp[3]) > 9){		//その種類＋字牌で10枚以上
				nerai_isshoku = cnt;
				nerai_honitsu_flag = true;
				nakiok_flag = true;
			}
		}

		cnt = 0;
		// Seven pairs is considered only while the hand is closed.
		if(menzen){
			for(i = 0; i < 34; i ++){
				if(te_cnt[i] > 1){
					cnt ++;
				}
			}
		}
		if(cnt > 4){		//対子5組以上で七対狙い
			nerai = 1;
			return;
		}
		if(iface.getHaiRemain() < 35){
			nerai = 0;
		}
	}

	public int onSutehai(MJITehaiReader tehai, MJIHaiReader ex_hai){

		int si, i;
		MJITehai tehai_chk;
		MJIHaiReader[] tmp_tehai;
		int kansu = 0;
		boolean machi_chk[] = new boolean[34];

		// Self-draw win needs the drawn tile to be a wait and a positive score from the host.
		if(ex_hai != null){
			if(machi[ex_hai.getHaiNo()] && (iface.getAgariScore() > 0)){
				return 0x800;	//ツモ
			}
		}

		if(iface.isPlayerReached(0)){
			// 0x10D is the discard code 0x100 with index 13, the drawn tile, so a reached hand
			// discards what it drew unless it wins.
			return 0x10D;		//リーチ中はツモ切り
		}
		if(iface.isSSPutoable()){
			return 0x800;
		}
		if(iface.isKKHaiable()){
			return 0x1000;
		}

		//なんか色々初期化
		tehai_chk = new MJITehai(tehai);
		set_te_cnt(tehai_chk);
		if(ex_hai != null){
			te_cnt[ex_hai.getHaiNo()] ++;
		}
		set_nerai(tehai);

		//カン判断
		kansu = kan_check(tehai);
		if(kansu != 0){
			return kansu;		//カンするの～～
		}

		set_visible_hais(tehai, ex_hai);
		//捨て牌を決める
		si = calc_sutehai(tehai_chk, ex_hai);
		// An index below the hand length names a hand tile, anything else the drawn tile. For a
		// hand discard the copy drops that tile and takes the drawn one, so tehai_chk becomes the
		// 13 tiles kept.
		tmp_tehai = tehai_chk.getTehai();
		if(si < tmp_tehai.length){	//ツモ切り以外
			tehai_chk.removeHaiFromTehai(si);
			if(ex_hai != null){
				tehai_chk.addHaiToTehai(new MJIHai(ex_hai));
			}
		}

		//リーチ判断
		kansu = 0x100;
		// Reach (0x200) needs closed tenpai with a wait that still has an unseen copy, and either
		// more than 39 tiles left or a win on it worth under 10000; te_cnt here still includes the
		// discarded tile.
		tenpai_flag = iface.getMachi(tehai_chk, machi_chk);
		if(menzen && tenpai_flag && !betaori_flag && !no_muri_flag){
			for(i = 0; i < 34; i ++){
				if(machi_chk[i] != true){
					continue;
				}
				if((te_cnt[i] + iface.getVisibleHais(i)) > 3){
					continue;
				}
				if(iface.getHaiRemain() > 39){
					kansu = 0x200;
					break;
				}
				if(iface.getAgariScore(tehai_chk, i) < 10000){
					kansu = 0x200;
					break;
				}
			}
		}

		//捨てた牌をカウントから引く
		if(si < tmp_tehai.length){
			te_cnt[tmp_tehai[si].getHaiNo()] --;
		} else {
			te_cnt[ex_hai.getHaiNo()] --;
		}

		// The discard index 0 to 13 fits the low bits under 0x100 or 0x200.
		return si | kansu;
	}

	/**
	 * Recursively removes melds from te_cnt and returns the best total: one pair 17 (atama marks
	 * it taken), triplet 18, run 18, or 12 per pair under seven pairs. Each removal is undone
	 * before the next branch. Example: a 1-2-3 run plus a pair gives 18 + 17 plus the score of the
	 * rest. When nothing more can be removed, the rest is scored by unseen copies of tiles that
	 * would improve it.
	 */
	private int eval_tehai_sub(boolean atama){

		int score = 0, i, max = 0, tmp_cnt;
		boolean use_hai[] = new boolean[34];

		for(i = 0; i < 34; i ++){
			if(te_cnt[i] == 0){
				continue;
			}
			tmp_cnt = te_cnt[i];
			// Under seven pairs all copies of a kind go with the pair, so four of a kind counts
			// once, and no triplets or runs are tried.
			if(nerai == 1){		//七対
				if(te_cnt[i] >= 2){
					te_cnt[i] = 0;
					score = eval_tehai_sub(true) + 12;
					if(score > max){
						max = score;
					}
					te_cnt[i] = tmp_cnt;
				}
				continue;
			}
			if((te_cnt[i] >= 2) && (!atama)){
				te_cnt[i] = te_cnt[i] - 2;
				score = eval_tehai_sub(true) + 17;
				if(score > max){
					max = score;
				}
				te_cnt[i] = te_cnt[i] + 2;
			}
			if(te_cnt[i] >= 3){
				te_cnt[i] = te_cnt[i] - 3;
				score = eval_tehai_sub(atama) + 18;
				if(score > max){
					max = score;
				}
				te_cnt[i] = te_cnt[i] + 3;
			}
			// Runs start only at suit values 1 to 7, so they never cross suits or use honours.
			if((i < 27) && (i % 9 < 7)){
				if((te_cnt[i+1] > 0) && (te_cnt[i+2] > 0)){
					te_cnt[i] --;
					te_cnt[i+1] --;
					te_cnt[i+2] --;
					score = eval_tehai_sub(atama) + 18;
					if(score > max){
						max = score;
					}
					te_cnt[i] ++;
					te_cnt[i+1] ++;
					te_cnt[i+2] ++;
				}
			}
		}
		if(max != 0){
			return max;
		}
		//面子が取れない残りは有効牌の残り枚数で評価
		for(i = 0; i < 34; i ++){
			if(te_cnt[i] == 0){
				continue;
			}
			// Useful tiles: singles under seven pairs, pairs otherwise; with nerai above 0 nothing
			// else is added.
			if(nerai == 1){
				if(te_cnt[i] == 1){
					use_hai[i] = true;
				}
			} else {
				if(te_cnt[i] >= 2){
					use_hai[i] = true;
				}
			}
			if(nerai > 0){
				continue;
			}
			// With no special aim, each suit kind 2 to 8 scores 1, a gap like 3_5 marks the middle
			// tile, and neighbours like 4-5 mark both ends that exist in the suit.
			if(i < 27){
				if((i % 9 > 0) && (i % 9 < 8)){
					score ++;
				}
				if(i % 9 < 7){
					if(te_cnt[i+2] > 0){
						use_hai[i+1] = true;
					}
				}
				if(i % 9 < 8){
					if(te_cnt[i+1] > 0){
						if(i % 9 > 0){
							use_hai[i-1] = true;
						}
						if(i % 9 < 7){
							use_hai[i+2] = true;
						}
					}
				}
			}
		}
		// Each useful kind adds its unseen copies, skipping the candidate discard and kinds
		// isHaiAnpai reports for seat 0.
		for(i = 0; i < 34; i ++){
			if(use_hai[i] && (sthai != i) && (!iface.isHaiAnpai(0, i))){
				score = score + (4 - visible_hais[i]);
			}
		}
		return score;
	}

	/**
	 * Tries discarding one copy of each throwable kind, scoring the rest with eval_tehai plus
	 * eval_sutehai plus one point, and keeps the first strictly best kind. Returns a hand index,
	 * or 13 for the drawn tile.
	 */
	private int calc_sutehai(MJITehai tehai, MJIHaiReader ex_hai){

		int i;
		MJIHaiReader tmp[] = tehai.getTehai();
		int eval_tehai_max, eval_sutehai_max, hai, eval_tehai_now, eval_sutehai_now, ret;
		boolean zero_flag = false;

		eval_tehai_max = -1;
		eval_sutehai_max = -1;
		hai = 0;

		for(i = 0; i < 34; i ++){
			if(te_cnt[i] == 0){
				continue;
			}
			if(!iface.isHaiThrowable(i)){
				continue;
			}
			te_cnt[i] --;
			sthai = i;
			eval_tehai_now = eval_tehai();
			eval_sutehai_now = eval_tehai_now + eval_sutehai(i);
			//五の牌は属性1でない牌が残っていれば加点
			zero_flag = false;
			// A suit five gets the extra point only when a copy in hand or the drawn tile lacks
			// attribute 1; other tiles always get it.
			if((i < 27) && ((i % 9) == 4)){
				for(int j = tmp.length - 1; j >= 0; j --){
					if(tmp[j].getHaiNo() == i){
						if(!tmp[j].hasAttribute(1)){
							zero_flag = true;
							break;
						}
					}
				}
				if(zero_flag == false){
					if(ex_hai != null){
						if(ex_hai.getHaiNo() == i){
							if(!ex_hai.hasAttribute(1)){
								zero_flag = true;
							}
						}
					}
				}
			} else {
				zero_flag = true;
			}
			if(zero_flag){
				eval_sutehai_now ++;
			}
			if(eval_sutehai_now > eval_sutehai_max){
				eval_tehai_max = eval_tehai_now;
				eval_sutehai_max = eval_sutehai_now;
				hai = i;
			}
			te_cnt[i] ++;
		}
		tehai_score = eval_tehai_max;
		ret = search(tehai, hai);
		// When the chosen kind matches the drawn tile and the hand copy found has attribute 1, the
		// drawn copy is thrown instead.
		if((ret >= 0) && (ret < tmp.length)){
			if(ex_hai != null){
				if(tmp[ret].getHaiNo() == ex_hai.getHaiNo()){
					if(tmp[ret].hasAttribute(1)){
						return 13;
					}
				}
			}
		}
		// search gives 13 when the kind is only in the drawn tile; any index from 13 up becomes
		// 13.
		if((ret >= 0) && (ret < 13)){
			return(ret);
		}
		return 13;
	}

	/**
	 * Depends on te_cnt, sthai, nerai and visible_hais as the caller left them.
	 */
	private int eval_tehai(){

		int i, score = 0;

		score = eval_tehai_sub(false);
		for(i = 0; i < 34; i ++){
			if(te_cnt[i] == 0){
				continue;
			}
			score = score + eval_hai(i) * te_cnt[i];
		}
		return score;
	}

	/**
	 * Example: a closed-hand suit five in the aimed suit, not dora, scores 1 + 10 + 1 = 12; a
	 * dragon under the dragon aim with under two copies visible scores 10 + 1.
	 */
	private int eval_hai(int hai){

		int tmp = 0, i;
		int dora_hai[];

		if(hai < 27){
			tmp ++;
		} else {
			if((nerai == 3) && (hai > 30)){
				tmp = tmp + 10;
			}
			if((nerai == 4) && (hai >= 27) && (hai < 31)){
				tmp = tmp + 10;
			}
			if(iface.getVisibleHais(hai) < 2){
				// Value honours: any dragon, the seat wind 27 + getCha(), or the round wind 27 +
				// getKyoku()/4.
				if((hai > 30) || (hai == iface.getCha() + 27) || (hai == iface.getKyoku()/4 + 27)){
					tmp ++;		//役牌は良い
				}
			}
		}
		if(nerai_isshoku >= 0){
			if((hai / 9) == nerai_isshoku){
				tmp = tmp + 10;
			} else {
				if((hai > 26) && nerai_honitsu_flag){
					tmp = tmp + 8;
				}
			}
		}
		dora_hai = iface.getDora();
		for(i = 0; i < dora_hai.length; i ++){
			if(hai == dora_hai[i]){
				tmp ++;
			}
		}
		if(menzen){
			if(hai < 27){
				if((hai % 9) > 0){
					if((hai % 9) < 8){
						tmp ++;
					}
				}	 
			}
		}
		return tmp;
	}

	/**
	 * Higher means safer. Danger counts only against opponents who have reached, or all three once
	 * betaori_flag is set, and only for tiles isHaiAnpai does not clear. Example: a suit five with
	 * an unsafe suji against a reached player in ippatsu, not dora: 2, doubled to 4, doubled to 8,
	 * giving 20 - 8 = 12.
	 */
	private int eval_sutehai(int hai){

		int tmp, danger, i, j;
		boolean flag;
		int[] dora_hai;
		boolean pl_flag;

		tmp = 0;
		for(i = 1; i < 4; i ++){
			danger = 0;
			pl_flag = iface.isPlayerReached(i);
			if(betaori_flag || pl_flag){
				if(!iface.isHaiAnpai(i, hai)){
					danger ++;
					if(hai < 27){
						flag = true;		//スジが両側とも安全なら危険度を上げない
						// hai - 3 is checked only for values 4 and up, hai + 3 only for values up
						// to 6, so the check stays in the suit.
						if((hai % 9 > 2) && !iface.isHaiAnpai(i, hai - 3)){
							flag = false;
						}
						if(flag && ((hai % 9) < 6) && !iface.isHaiAnpai(i, hai + 3)){
							flag = false;
						}
						if(!flag){
							danger ++;
						}
					} else {
						// An honour with no copy seen outside our own hand is treated as more
						// dangerous. The copy being thrown is out of te_cnt but still in visible_hais.
						if((visible_hais[hai] - te_cnt[hai]) == 1){
							danger ++;
						}
					}
					if(pl_flag){
						dora_hai = iface.getDora();
						for(j = dora_hai.length - 1; j >= 0; j --){
							if(dora_hai[j] == hai){
								danger ++;
							}
						}
						danger = danger * 2;
						if(ippatsu_flag[i])
							danger = danger * 2;
					}
					tmp = tmp + danger;
				}
			}
		}
		// Betaori multiplies by four so safety outweighs hand value in calc_sutehai.
		tmp = 20 - tmp;
		if(betaori_flag)
			tmp = tmp * 4;
		return tmp;
	}

	/**
	 * Discards and reaches leave the switch to update ippatsu, then refresh this seat's waits or
	 * ask koe_req about calling; other actions return inside the switch.
	 */
	public int onAction(int action, int target_player, int from_player, MJIHaiReader target_hai){

		switch(action){
			case 0x100:	//捨て牌
				break;
			case 0x200:	//リーチ
				if(target_player > 0){
					if(no_muri_flag){
						betaori_flag = true;
					}
				}
				break;
			case 0x800:	//ツモ
				if(target_player == 0){
					iface.showMessage("来たわ");
				}
				return 0;
			case 0x20000:	//カン
				// A kan made by another seat from its own tiles on one of our waits is answered
				// with the ron code.
				if((target_player != 0) && (target_player == from_player) && machi[target_hai.getHaiNo()]){
					return 0x80000;
				}
				//そのまま鳴きの処理へ
			case 0x2000:	//ポン
			case 0x4000:	//チー
			case 0x8000:	//チー
			case 0x10000:	//チー
				// Any call clears all ippatsu flags; a call by seat 0 opens the hand.
				for(int i = 0; i < 4; i ++)
					ippatsu_flag[i] = false;
				if(target_player == 0){
					menzen = false;
					nakiok_flag = true;
				}
				return 0;
			case 0x80000:	//ロン
				if(target_player == 0){
					iface.showMessage("出たわ");
					return 0;
				}
				if(from_player == 0){
					iface.showMessage("お上手ね");
				}
				return 0;
			default:
				return 0;
		}
		// A reach sets that seat's ippatsu flag; a plain discard clears it.
		ippatsu_flag[target_player] = (action == 0x200);
		if(target_player == 0){
			iface.getMachi(machi);
			return 0;
		}
		// Chi is considered only when the discarder is seat 3.
		return koe_req(target_hai, (target_player == 3));
	}

	/**
	 * Returns 0 to pass, or a ron, pon or chi code, checked in that order.
	 */
	private int koe_req(MJIHaiReader target_hai, boolean kc){

		int hai_no, cnt, i;
		int dora_hai[];
		MJITehaiReader tehai;

		hai_no = target_hai.getHaiNo();
		tehai = iface.getTehai();
		set_te_cnt(tehai);

		// Ron is refused if isHaiAnpai reports any wait safe for seat 0, and otherwise needs a
		// positive score.
		if(machi[hai_no]){
			for(i = 0; i < 34; i ++){
				if(machi[i]){
					if(iface.isHaiAnpai(0, i)){
						return 0;
					}
				}
			}
			if(iface.getAgariScore() > 0){
				return 0x80000;
			}
		}

		if(betaori_flag){
			return 0;
		}

		if(nerai == 1){
			return 0;
		}

		// A tenpai hand calls only when open, aiming at one suit and still holding a tile outside
		// it; the downward scan stops at the first such tile, and i < 0 means none.
		if(tenpai_flag){
			if(menzen){
				return 0;
			}
			if(nerai_isshoku < 0){
				return 0;
			} else {
				for(i = 33; i >= 0; i --){
					if(te_cnt[i] > 0){
						if(nerai_isshoku != (i / 9)){
							break;
						}
					}
				}
				if(i < 0){
					return 0;
				}
			}
		}

		// Clears the candidate discard so eval_tehai_sub skips no tile.
		sthai = -1;

		if(te_cnt[hai_no] >= 2){	//ポン
			if(hai_no >= 27){
				// Honours are ponned only from an exact pair: under an honour-friendly aim, a
				// dragon aim, or as a value tile with hayaagari_flag or dora.
				if(te_cnt[hai_no] == 2){
					if(nakiok_flag || (nerai == 4) || (nerai_isshoku == 3) || nerai_honitsu_flag){
						return 0x2000;
					}
					if((nerai == 3) && (hai_no >= 31)){
						return 0x2000;
					}
					if((hai_no >= 31) || (hai_no - 27 == iface.getCha()) || (hai_no - 27 == iface.getKyoku()/4)){
						if(hayaagari_flag){
							return 0x2000;
						}
						dora_hai = iface.getDora();
						for(i = dora_hai.length - 1; i >= 0; i --){
							if(dora_hai[i] == hai_no){
								return 0x2000;
							}
						}
					}
				}
			} else {
				if((nerai_isshoku < 0) || (nerai_isshoku == (hai_no / 9))){
					if(nakiok_flag){
						// Compares the hand without the pair, plus three copies and a bonus of 7,
						// to tehai_score. Example: 95 + 3*2 + 7 = 108 is not above 120, so no pon.
						te_cnt[hai_no] -= 2;
						cnt = eval_tehai();
						te_cnt[hai_no] += 2;
						if((cnt + (eval_hai(hai_no) * 3) + 7) > tehai_score){
							return 0x2000;
						}
					}
				}
			}
		}
		if(!nakiok_flag){
			return 0;
		}
		if(!kc){
			return 0;
		}
		if(hai_no >= 27){
			return 0;
		}
		if((nerai_isshoku >= 0) && (nerai_isshoku != (hai_no / 9))){
			return 0;
		}
		// Chi shapes in order: tile lowest (0x4000), highest (0x8000), middle (0x10000); each
		// takes two hand tiles and needs a score above tehai_score with a bonus of 5.
		if((hai_no % 9) < 7){
			if((te_cnt[hai_no+1] > 0) && (te_cnt[hai_no+2] > 0)){
				te_cnt[hai_no+1] --;
				te_cnt[hai_no+2] --;
				cnt = eval_tehai();
				cnt = cnt + eval_hai(hai_no) + eval_hai(hai_no+1) + eval_hai(hai_no+2);
				te_cnt[hai_no+1]++;
				te_cnt[hai_no+2]++;
				if((cnt + 5) > tehai_score){
					return 0x4000;
				}
			}
		}
		if((hai_no % 9) > 1){
			if((te_cnt[hai_no-1] > 0) && (te_cnt[hai_no-2] > 0)){
				te_cnt[hai_no-1] --;
				te_cnt[hai_no-2] --;
				cnt = eval_tehai();
				cnt = cnt + eval_hai(hai_no) + eval_hai(hai_no-1) + eval_hai(hai_no-2);
				te_cnt[hai_no-1]++;
				te_cnt[hai_no-2]++;
				if((cnt + 5) > tehai_score){
					return 0x8000;
				}
			}
		}
		if(((hai_no % 9) > 0) && ((hai_no % 9) < 8)){
			if((te_cnt[hai_no-1] > 0) && (te_cnt[hai_no+1] > 0)){
				te_cnt[hai_no-1] --;
				te_cnt[hai_no+1] --;
				cnt = eval_tehai();
				cnt = cnt + eval_hai(hai_no) + eval_hai(hai_no+1) + eval_hai(hai_no-1);
				te_cnt[hai_no-1]++;
				te_cnt[hai_no+1]++;
				if((cnt + 5) > tehai_score){
					return 0x10000;
				}
			}
		}
		return 0;
	}

	/**
	 * tehai_score is computed after the aims are cleared; visible_hais is not refreshed here.
	 */
	public void onStartKyoku(int kyoku_no, int my_wind){

		int i, j, cnt;
		MJITehaiReader tmp_tehai;

		tmp_tehai = iface.getTehai();
		set_te_cnt(tmp_tehai);
		tenpai_flag = iface.getMachi(tmp_tehai, machi);

		menzen = true;
		nakiok_flag = false;
		sthai = -1;
		for(i = 0; i < 4; i ++){
			ippatsu_flag[i] = false;
		}
		nerai = -1;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		betaori_flag = false;
		tehai_score = eval_tehai();

		cnt = iface.getScore(0);
		// j counts opponents with a strictly higher score.
		j = 0;
		for(i = 1; i < 4; i ++){
			if(iface.getScore(i) > cnt){
				j ++;
			}
		}
		hayaagari_flag = false;
		if(my_wind == 0){
			hayaagari_flag = true;
		} else {
			if(j <= 1){
				hayaagari_flag = true;
			}
		}
		no_muri_flag = false;
		// In first place, three times our score minus all others must reach 64000. Example: 50000
		// against 20000, 15000, 15000 gives 150000 - 50000 = 100000, so it is set.
		if(j == 0){
			j = 0;
			for(i = 1; i < 4; i ++){
				j = j + iface.getScore(i);
			}
			if((cnt * 3 - j) >= 64000){
				no_muri_flag = true;
			}
		}
	}

	/**
	 * menzen means no open runs, triplets or quads; betaori_flag and the ippatsu flags keep their
	 * values.
	 */
	public boolean onExchange(int exchange_count){

		MJITehaiReader tmp_tehai;

		tmp_tehai = iface.getTehai();
		set_te_cnt(tmp_tehai);
		tenpai_flag = iface.getMachi(tmp_tehai, machi);
		menzen = (tmp_tehai.getMinshuns().length == 0) && (tmp_tehai.getMinkos().length == 0) && (tmp_tehai.getMinkans().length == 0);
		nakiok_flag = !menzen;
		sthai = -1;
		nerai = -1;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		set_nerai(tmp_tehai);
		hayaagari_flag = false;
		no_muri_flag = false;
		tehai_score = eval_tehai();
		return true;
	}

	public boolean isExchangeable(){
		return true;
	}

	/**
	 * Returns the first hand index holding the kind, or 13.
	 */
	private int search(MJITehaiReader tehai, int number){

		MJIHaiReader[] hai = tehai.getTehai();
		for(int i = 0, l = hai.length; i < l; i ++){
			if(hai[i].getHaiNo() == number){
				return(i);
			}
		}
		return 13;
	}

	/**
	 * Only honours 27 to 33 are checked, on the 14-tile counts: four held give a closed kan, one
	 * held with a matching open triplet an added kan, two or three are skipped. Returns the kind
	 * ORed with 0x400, or 0.
	 */
	private int kan_check(MJITehaiReader tehai){

		int hai_no, cnt;
		MJIHaiReader[][] tmp_tehai;

		if(betaori_flag){
			return 0;
		}

		if(nerai == 1){
			return 0;
		}

		tmp_tehai = tehai.getMinkos();
		for(hai_no = 27; hai_no < 34; hai_no ++){
			cnt = te_cnt[hai_no];
			if(cnt == 0){
				continue;
			}
			if((cnt > 1) && (cnt < 4)){
				continue;
			}
			if(cnt == 1){		//明刻への加槓
				for(cnt = tmp_tehai.length - 1; cnt >= 0; cnt --){
					if(tmp_tehai[cnt][0].getHaiNo() == hai_no){
						break;
					}
				}
				if(cnt < 0){
					continue;
				}
			}
			return hai_no | 0x400;
		}

		return 0;
	}

	/**
	 * result must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void onEndGame(int result, int agari){

		String message[] = {
			"フフフ...",
			"ふ...",
			"...",
			"く..."
		};

		iface.showMessage(message[result]);
	}
}
