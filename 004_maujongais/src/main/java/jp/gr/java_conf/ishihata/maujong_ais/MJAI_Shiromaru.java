/*
 * Plays one seat of a four-player mahjong game through the MIPIface callbacks, using tile numbers
 * 0–33. Suit groups are tile/9 = 0, 1 and 2; honours are 27–33, with winds at 27–30 and dragons at
 * 31–33. At round start, onStartKyoku and onExchange reset the per-round flags, read the scores
 * and store a baseline hand value in tehai_score. On each own draw, onSutehai counts tiles into
 * te_cnt, updates the aim with set_nerai, tries kan_check and then calc_sutehai, which scores
 * every possible discard with eval_tehai plus eval_sutehai. When another seat discards, onAction
 * passes to koe_req, which compares eval_tehai_on_naki results against tehai_score. te_cnt is
 * shared scratch: evaluators decrement it and restore it, so it must be filled by set_te_cnt
 * first.
 */
package jp.gr.java_conf.ishihata.maujong_ais;

import jp.gr.java_conf.ishihata.mj_ai.MIPIface;
import jp.gr.java_conf.ishihata.mj_ai.MJIHai;
import jp.gr.java_conf.ishihata.mj_ai.MJIHaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJITehai;
import jp.gr.java_conf.ishihata.mj_ai.MJITehaiReader;
import jp.gr.java_conf.ishihata.mj_ai.MJ_AI;

public class MJAI_Shiromaru extends MJ_AI{
	/**
	 * Per-tile-number count of the concealed tiles. Every evaluator temporarily decrements entries
	 * and restores them before returning.
	 */
	private int[] te_cnt  = new int[34];
	/**
	 * Tiles that complete the hand, refreshed by iface.getMachi after own discards and at round
	 * start. Read for tsumo in onSutehai and for ron in onAction and koe_req.
	 */
	private boolean[] machi = new boolean[34];
	private boolean menzen = true;
	private boolean nakiok_flag = false;
	private boolean tenpai_flag = false;
	private int tehai_score = 0;
	/**
	 * Tile number currently being tried as the discard in calc_sutehai, so wait counting skips it;
	 * -1 means no tile is being tried.
	 */
	private int sthai = -1;
	/**
	 * Seen copies per tile including own hand and draw, so 4 - visible_hais[k] is the number of
	 * copies still unseen.
	 */
	private int[] visible_hais = new int[34];
	/**
	 * Per seat, true only while that seat's latest discard was a reach (action 512); any call
	 * clears all four.
	 */
	private boolean[] ippatsu_flag = new boolean[4];
	/**
	 * Aim chosen by set_nerai: -1 undecided, 0–5 otherwise. Values 0–2 and 5 stay fixed for the
	 * round because set_nerai returns early on them.
	 */
	private int  nerai;
	/**
	 * Tile group 0–3 targeted for a one-group hand, or -1 for none.
	 */
	private int  nerai_isshoku;
	/**
	 * Which of the four groups (tile/9) eval_tehai_sub considers; a disabled group's tiles are
	 * skipped entirely.
	 */
	private boolean[] enable_col = new boolean[4];
	private boolean nerai_honitsu_flag;
	private boolean betaori_flag;
	/**
	 * Per run start 0–24: runs removed on the current recursion path, and unseen copies of tiles
	 * that would finish partial runs. Both exist only during eval_tehai.
	 */
	private int[] shuntsu_flag;
	private int[] shuntsu_flag2;
	private boolean hayaagari_flag;
	private boolean no_muri_flag;
	private boolean tsuppari_flag;
	/**
	 * Minimum ron value accepted without the ranking test in koe_req; 1 means any positive score.
	 */
	private int  target_score;
	private MIPIface iface;

	/**
	 * Stores the interface every other method calls, so it must run before any of them.
	 */
	public boolean initialize(MIPIface iface){
		this.iface = iface;
		return true;
	}

	public String getName(){
		return "\u30b7\u30ed\u30fc\u30de\u30eb";
	}
	
	// Counts the tiles of the hand per tile number
	private void set_te_cnt(MJITehaiReader tehai){
		// The array is reused across calls, so old counts must be cleared first.
		for(int i=0; i<34; i++) te_cnt[i] = 0;
		MJIHaiReader[] tehais = tehai.getTehai();
		for(int i=0; i<tehais.length; i++) te_cnt[tehais[i].getHaiNo()]++;
	}
	
	// Visible tiles: table, own hand and the drawn tile
	private void set_visible_hais(MJITehaiReader tehai, MJIHaiReader tsumohai){
		for(int i=0; i<34; i++) visible_hais[i] = iface.getVisibleHais(i);
		MJIHaiReader[] tehais = tehai.getTehai();
		for(int i=0; i<tehais.length; i++) visible_hais[tehais[i].getHaiNo()]++;
		// The drawn tile is not part of getTehai here, so it is added separately.
		if(tsumohai != null)	visible_hais[tsumohai.getHaiNo()]++;
	}
	
	// Chooses the hand to aim for
	private void set_nerai(MJITehaiReader tehai){
		// Only -1, 3 and 4 are recomputed on each draw.
		if((nerai>=0 && nerai<=2) || nerai==5) return;
		int i, k, t;
		int count;
		int mentsu = 0;
		MJIHaiReader[][] mins     = tehai.getMinkos();
		MJIHaiReader[][] minkans  = tehai.getMinkans();
		MJIHaiReader[][] ankans   = tehai.getAnkans();
		MJIHaiReader[][] minshuns = tehai.getMinshuns();
		// Marks tile numbers already called as pon or kan (value 1, not a count); each such set
		// adds 3 in the scores below.
		int mentsu_hai[] = new int[34];
		if(mins != null){
			mentsu += mins.length;
			for(i=0; i<mins.length; i++) mentsu_hai[mins[i][0].getHaiNo()] = 1;
		}
		if(minkans != null){
			mentsu += minkans.length;	
			for(i=0; i<minkans.length; i++) mentsu_hai[minkans[i][0].getHaiNo()] = 1;
		}
		if(ankans != null){
			mentsu += ankans.length;	
			for(i=0; i<ankans.length; i++) mentsu_hai[ankans[i][0].getHaiNo()] = 1;
		}
		int naki_shuntsu = 0;
		if(minshuns!=null) naki_shuntsu = minshuns.length;
		// Number of terminal and honor tiles
		int tan_cnt = 0;
		// Sums the counts at indices 0, 8, 9, 17, 18 and 26–33: the ends of each suit plus all
		// honours.
		tan_cnt += te_cnt[0] + te_cnt[8]  + te_cnt[9]  + te_cnt[17] + te_cnt[18];
		for(i=26; i<34; i++) tan_cnt += te_cnt[i];
		// Hand already has terminal/honor sets or valued pairs
		boolean bad_flag = false;
		// Runs for i = 0, 9 and 18, flagging end-tile triplets or runs using both ends of a suit.
		for(i=0; i<26; i+=9){
			if(te_cnt[i] > 2 || te_cnt[i+8] > 2){
				bad_flag = true;
				break;
			}
			if(te_cnt[i] > 0 && te_cnt[i+1] > 0 && te_cnt[i+2] > 0){
				bad_flag = true;
				break;
			}
			if(te_cnt[i+6] > 0 && te_cnt[i+7] > 0 && te_cnt[i+8] > 0){
				bad_flag = true;
				break;
			}
		}
		for(i=27; i<34; i++){	
			if(te_cnt[i] > 2){
				bad_flag = true;
				break;
			}
			// A pair of dragons or of index 27+cha or 27+kyoku/4 also counts; for example, cha 2
			// marks a pair of 29.
			if(te_cnt[i]==2){
				if(i>30 || i==27+(iface.getKyoku() / 4) || i==27+(iface.getCha())) bad_flag = true;
			}
		}
		int isshoku_score[] = new int[4];
		// Without hayaagari_flag, dragon, wind and one-group aims are tried; with it, only the
		// all-simples check below runs.
		if(!hayaagari_flag){
			// Dragons
			count = (mentsu_hai[31] + mentsu_hai[32] + mentsu_hai[33])*3;
			for(i=31; i<34; i++){
				if(te_cnt[i]>2) count += 3;
				else count += te_cnt[i];
			}
			if(count>5){
				for(i=31; i<34; i++){
					if(mentsu_hai[i]>0) continue;
					if(te_cnt[i]>2) continue;
					// Breaks at the first needed dragon whose copies are all accounted for;
					// reaching i == 34 means every missing one can still be drawn.
					if(iface.getVisibleHais(i) + te_cnt[i]>3) break;
				}
				if(i==34){
					nerai = 3;
					return;
				}
			}
			// Winds
			count = (mentsu_hai[27] + mentsu_hai[28] + mentsu_hai[29] + mentsu_hai[30]) * 3;
			for(i=27; i<31; i++){
				if(te_cnt[i]>2) count += 3;
				else count += te_cnt[i];
			}
			// Same test for winds with a threshold of 7; success leaves i at 31.
			if(count>7){
				for(i=27; i<31; i++){
					if(mentsu_hai[i]>0) continue;
					if(te_cnt[i]>2) continue;
					if(iface.getVisibleHais(i) + te_cnt[i]>3) break;
				}
				if(i==31){
					nerai = 4;
					return;
				}
			}
			// One-suit hands
			nerai = -1;
			boolean exist_mentsu[] = new boolean[4];
			for(i=0; i<34; i++){
				t = i/9;
				// Honours add only when held two or more; for example, 31 31 adds 2 to group 3,
				// while a single 27 adds nothing.
				if(i<27 || te_cnt[i]>1) isshoku_score[t] += te_cnt[i];
				isshoku_score[t] += mentsu_hai[i]*3;
				if(mentsu_hai[i]>0) exist_mentsu[t] = true;
			}
			if(naki_shuntsu>0){
				for(i=naki_shuntsu-1; i>=0; i--){
					t = minshuns[i][0].getHaiNo()/9;
					isshoku_score[t] += 3;
					exist_mentsu[t] = true;
				}
			}
			// Picks the suit with the highest score; on ties the lower index stays.
			t = 0;
			if(isshoku_score[1]>isshoku_score[0]) t = 1;
			if(isshoku_score[2]>isshoku_score[t]) t = 2;
			boolean exist_flag = false;
			for(i=0; i<3; i++){
				if(t==i) continue;
				if(exist_mentsu[i]){
					exist_flag = true;
					break;
				}
			}
			// A one-group aim is allowed only when no called set lies in another suit. Above 8 in
			// the suit without honour melds gives a pure suit. Otherwise, suit plus honours above
			// 8 gives honours alone or suit with honours.
			if(!exist_flag){
				if(isshoku_score[t] > 8 && !exist_mentsu[3]){
					nerai_isshoku = t;
					nakiok_flag = true;
				}else if(isshoku_score[t]+isshoku_score[3]>8){
					if(nerai<3 && isshoku_score[3]>9 && !exist_mentsu[t]){
						nerai_isshoku = 3;
						nakiok_flag = true;
					}else{
						nerai_isshoku  =  t;
						nerai_honitsu_flag  =  true;
						nakiok_flag    =  true;
					}
				}
			}
			// From here on, eval_tehai_sub sees only the chosen group, plus honours when
			// nerai_honitsu_flag is set.
			if(nerai_isshoku>=0){
				for(i=0; i<4; i++) enable_col[i] = false;
				enable_col[nerai_isshoku] = true;
				if(nerai_honitsu_flag) enable_col[3] = true;
			}else{
				for(i=0; i<4; i++) enable_col[i] = true;
			}
		}
		else{
			// Few terminals and honors: aim for all simples
			if(!bad_flag && iface.getYakuFan(4, true)>0){
				if(tan_cnt<5 && menzen){
					nerai = 5;
					nakiok_flag = true;
					return;
				}
			}
		}
		// Pair-based hands
		if(naki_shuntsu==0){
			int  pair_count   = 0;
			int  pong_count   = 0;
			for(i=0; i<34; i++){
				if(!enable_col[i/9]) continue;
				if(te_cnt[i]>1) pair_count++;
				if(te_cnt[i]>2) pong_count++;
				if(mentsu_hai[i]>0) pong_count++;
			}
			// Triplets count as pairs too. For example, two triplets plus one pair give pair_count
			// 3, pong_count 2 and point 7, which selects aim 2.
			int point = pong_count*2 + pair_count;
			// After a call, aim 1 cannot be chosen.
			if(!menzen) pair_count = 0;
			if(point>6){
				// The triplet aim may also fix honours as the target group when their score tops
				// 9.
				if(nerai_isshoku<0 && isshoku_score[3]>9) nerai_isshoku = 3;
				nerai = 2;
				return;
			}else if(pair_count>4){
				nerai = 1;
				return;
			}
		}
		// All simples with dora
		if(iface.getYakuFan(4, true)>0 && menzen){
			if(tan_cnt<4 && !bad_flag){
				// Counts own copies of dora that are suit tiles of ranks 2–8; three or more select
				// aim 5.
				int dora[] = iface.getDora();
				int dora_count = 0;
				for(i=0; i<dora.length; i++){
					k = dora[i];
					if(k>=27) continue;
					if(k%9==0 || k%9==8) continue;
					dora_count += te_cnt[k];
				}
				if(dora_count>2){
					nerai = 5;
					nakiok_flag = true;
				}
			}
		}
		// Late in the round
		if(iface.getHaiRemain()<50) nerai = 0;
	}
	
	// Chooses the discard and whether to declare reach
	public int onSutehai(MJITehaiReader tehai, MJIHaiReader tsumohai){
		// machi was filled after the previous own discard, so it tells whether this draw completes
		// the hand.
		if(tsumohai!=null && machi[tsumohai.getHaiNo()] && iface.getAgariScore()>0) 
			return 2048;
		// After reach the drawn tile is discarded
		if(iface.isPlayerReached(0)) return 256 | 13;
		if(iface.isSSPutoable())     return 2048;
		if(iface.isKKHaiable())      return 4096;
		// theTehai is modified below to model the hand after the discard.
		MJITehai theTehai = new MJITehai(tehai);
		set_te_cnt(theTehai);
		// te_cnt now holds 14 tiles; calc_sutehai removes one number at a time.
		if(tsumohai!=null) te_cnt[tsumohai.getHaiNo()]++;
		set_nerai(theTehai);
		// A nonzero kan_check result becomes the action, and no discard is chosen.
		int kan = kan_check(tehai);
		if(kan!=0) return kan;
		set_visible_hais(tehai, tsumohai);
		int choice = calc_sutehai(theTehai, tsumohai);
		// Hand after the discard
		if(choice < theTehai.getTehai().length){
			theTehai.removeHaiFromTehai(choice);
			if(tsumohai!=null) theTehai.addHaiToTehai(new MJIHai(tsumohai));
		}
		// 256: plain discard, 512: discard with reach
		boolean[] machi_after = new boolean[34];
		int reach = 256;
		tenpai_flag = iface.getMachi(theTehai, machi_after);
		// Reach is considered only when concealed, tenpai, not folding, not in no_muri mode, and
		// more than 15 tiles remain.
		if(menzen && tenpai_flag && !betaori_flag && !no_muri_flag && iface.getHaiRemain()>15){
			// Bonus added to each win value; for example, 1 honba and 1 reach stick give 1300.
			int score = iface.getHonba()*300 + iface.getReachBou()*1000;
			int machi_count=0, yama_count=0;
			int i;
			for(i=33; i>=0; i--){
				if(!machi_after[i]) continue;
				// Any wait already discarded by this seat forces a plain discard; the break leaves
				// i ≥ 0, so the test after the loop cannot upgrade it.
				if(iface.isHaiAnpai(0, i)){
					reach = 256;
					break;
				}
				// Unseen copies; for example, 1 held and 2 visible elsewhere leave 1.
				int yc  = 4-te_cnt[i]-iface.getVisibleHais(i);
				if(yc>0){
					machi_count++;
					yama_count += yc;
					if(reach==256){
						// Only the first live wait found (highest tile number) sets reach this
						// way: when its value plus the bonus is 0 or under 6000.
						int s = iface.getAgariScore(theTehai, i) + score;
						if(s==0 || s<6000) reach = 512;
					}
				}
			}
			// If the loop finishes, more than two live waits with over seven unseen copies also
			// give reach.
			if(i<0 && machi_count>2 && yama_count>7) reach = 512;
		}		
		return choice | reach;
	}
	
	// Recursive evaluation of the hand shape
	private int eval_tehai_sub(boolean atama_flag){
		int i,k,t;
		int max = 0;
		// Take out sets and recurse
		for(i=0; i<34; i++){
			if(te_cnt[i]==0) continue;
			if(!enable_col[i/9]) continue;
			// Under aim 1, all copies are removed as one pair (+12), so four copies still count as
			// a single pair.
			if(nerai==1){
				if(te_cnt[i]>=2){
					t = te_cnt[i];
					te_cnt[i] = 0;
					int o = eval_tehai_sub(true) + 12;
					if(o > max) max = o;
					te_cnt[i] = t;
				}
				continue;
			}
			int g = i%9;
			// Under aim 5, only suit tiles of ranks 2–8 may form pairs or triplets.
			if(nerai!=5 || (i<27 && g>0 && g<8)){
				// atama_flag limits each path to one +21 pair.
				if(te_cnt[i]>=2 && !atama_flag){
					te_cnt[i] -= 2;
					int o = eval_tehai_sub(true) + 21;
					if(o > max) max = o;
					te_cnt[i] += 2;
				}
				if(te_cnt[i]>=3){
					te_cnt[i] -= 3;
					int o = eval_tehai_sub(atama_flag) + 24;
					if(o > max) max = o;
					te_cnt[i] += 3;
				}
			}
			// No runs under aim 2, for honours, or starting at rank 8 or 9; under aim 5, a run
			// must start at g 1–5 so all three tiles are simples.
			if(nerai==2 || i>26 || g>6 || te_cnt[i+1]<=0 || te_cnt[i+2]<=0) continue;
			if(nerai==5 && (g<=0 || g>=6)) continue;
			te_cnt[i]--;
			te_cnt[i+1]--;
			te_cnt[i+2]--;
			shuntsu_flag[i]++;
			int o = eval_tehai_sub(atama_flag) + 24;
			if(o > max) max = o;
			shuntsu_flag[i]--;
			te_cnt[i]++;
			te_cnt[i+1]++;
			te_cnt[i+2]++;
		}
		// A nonzero max means something was removed at this level; only the deepest level scores
		// leftovers.
		if(max!=0) return max;	
		// No more sets: score the remaining tiles and waits
		boolean use_hai[] = new boolean[34];
		for(k=0; k<25; k++) shuntsu_flag2[k] = 0;
		int a = 0;
		for(k=0; k<34; k++){
			if(te_cnt[k]==0) continue;
			if(!enable_col[k/9]) continue;
			if(nerai==1){
				use_hai[k] = true;
			}else{
				if(te_cnt[k]>=2) use_hai[k] = true;
				// Before the pair is found, rewards the leftover with the most unseen copies,
				// ignoring own-discarded tiles and the tile being thrown.
				if(!atama_flag){
					if(!iface.isHaiAnpai(0, k) && k != sthai){
						t = 4 - visible_hais[k];
						if(t>a) a = t;
					}
				}
			}
			if(nerai>0 && nerai!=5) continue;
			if(k>26) continue;
			int g = k%9;
			if(g>0 && g<8) max++;
			// k and k+2 held: credits unseen copies of k+1 to run start k.
			if(g<7 && te_cnt[k+2]>0 && (nerai!=5 || (g>0 && g<6))){
				use_hai[k+1] = true;
				shuntsu_flag2[k] += 4 - visible_hais[k+1];
			}
			if(g<8 && te_cnt[k+1]>0){
				// Two adjacent tiles of ranks 2–7 with both outer tiles live give +4 and credit
				// both sides; at the suit ends only the single inner side is credited.
				if(g>0 && g<7){
					if((!iface.isHaiAnpai(0, k-1) && k-1 != sthai) && (!iface.isHaiAnpai(0, k+2) && k+2 != sthai)){
						if(nerai!=5 || g>1){
							use_hai[k-1] = true;
							shuntsu_flag2[k-1] += 4 - visible_hais[k-1];
						}
						if(nerai!=5 || g<6){
							use_hai[k+2] = true;
							shuntsu_flag2[k] += 4 - visible_hais[k+2];
						}
						max += 4;
					}
				}else if(nerai!=5){
					if(g==7){
						if(!iface.isHaiAnpai(0, k-1) && k-1 != sthai){
							use_hai[k-1] = true;
							shuntsu_flag2[k-1] += 4 - visible_hais[k-1];
						}
					}else{
						if(!iface.isHaiAnpai(0, k+2) && k+2 != sthai){
							use_hai[k+2] = true;
							shuntsu_flag2[k] += 4 - visible_hais[k+2];
						}
					}
				}
			}
		}
		max += a;
		// Each wanted live tile adds twice its unseen copies; for example, 3 unseen add 6.
		for(k=0; k<34; k++){
			if(!use_hai[k]) continue;
			if(sthai == k) continue;
			if(!iface.isHaiAnpai(0, k)) max += 2*(4-visible_hais[k]);
		}
		if(menzen && nerai<=0){	
			if(hayaagari_flag) return max;
			// A completed run counts 12; partial credit is added again where run plus partial
			// exceed 12.
			for(k=0; k<25; k++) if(shuntsu_flag[k]*12+shuntsu_flag2[k]>12) max += shuntsu_flag2[k];
			// Straight
			i = 0;
			// Checks run starts at ranks 1, 4 and 7 of each suit. For example, two completed runs
			// plus a partial worth 3 give 27, adding 17.
			for(k=0; k<27; k+=9){
				int i1, i2, i3; 
				if(shuntsu_flag[k]  >0) i1=12; else i1=shuntsu_flag2[k];
				if(shuntsu_flag[k+3]>0) i2=12; else i2=shuntsu_flag2[k+3];
				if(shuntsu_flag[k+6]>0) i3=12; else i3=shuntsu_flag2[k+6];
				if(i1==0 || i2==0 || i3==0) continue;
				if(i<i1+i2+i3) i = i1+i2+i3;
			}
			if(i>=16) max += i-10;
			// Mixed triple sequence
			if(nerai_isshoku<0){
				// The same run start in all three suits; this is skipped under a one-group aim.
				i = 0;
				for(k=0; k<7; k++){
					int i1, i2, i3; 
					if(shuntsu_flag[k]  >0) i1=12; else i1=shuntsu_flag2[k];
					if(shuntsu_flag[k+9]>0) i2=12; else i2=shuntsu_flag2[k+9];
					if(shuntsu_flag[k+18]>0)i3=12; else i3=shuntsu_flag2[k+18];
					if(i1==0 || i2==0 || i3==0) continue;
					if(i<i1+i2+i3) i = i1+i2+i3;
				}
				if(i>=16) max += i-10;
			}
		}
		return max;
	}
	
	// Picks the best discard; returns its position in the hand or 13 for the drawn tile
	private int calc_sutehai(MJITehai tehai, MJIHaiReader tsumohai){		
		MJIHaiReader tehais[] = tehai.getTehai();
		int max = -1;
		int tehai_max = -1;
		int sute = 0;
		// Tries each tile number once, not each copy, skipping those the interface forbids.
		for(int i=0; i<34; i++){
			if(te_cnt[i]==0 || !iface.isHaiThrowable(i)) continue;
			te_cnt[i]--;
			sthai = i;
			int tehai_s = eval_tehai();
			int s = tehai_s + eval_sutehai(i);
			// Prefer keeping red fives
			boolean flag = false;
			// The +1 goes to tiles that are not rank 5 or have a copy lacking attribute 1, so on
			// equal scores such a tile is thrown first.
			if(i>=27 || i%9!=4) flag = true;
			else{
				for(int j=tehais.length-1; j>=0; j--){
					if(tehais[j].getHaiNo()==i && !tehais[j].hasAttribute(1)){
						flag = true;
						break;
					}
				}
				if(!flag){
					if(tsumohai!=null && tsumohai.getHaiNo()==i && !tsumohai.hasAttribute(1)) flag = true;
				}
			}
			if(flag) s++;
			// Strict comparison keeps the lowest tile number on ties.
			if(s>max){
				max  = s;
				tehai_max = tehai_s;
				sute = i;
			}
			te_cnt[i]++;
		}
		// Baseline that koe_req must beat for a call to be made.
		tehai_score = tehai_max;
		int sutepos = search(tehai, sute);
		// If the first hand copy found has attribute 1 and the draw has the same number, the draw
		// is thrown instead; a tile not found in the hand also yields 13.
		if(sutepos>=0 && sutepos<tehais.length && tsumohai!=null && tehais[sutepos].getHaiNo() == tsumohai.getHaiNo()
		 && tehais[sutepos].hasAttribute(1)) return 13;
		else if(sutepos>=0 && sutepos<13) return sutepos;
		else return 13;
	}
	
	/**
	 * Recursion score plus per-tile value. The shuntsu arrays exist only inside this call, so
	 * eval_tehai_sub must be reached through it.
	 */
	private int eval_tehai(){
		int point = 0;
		shuntsu_flag  = new int[25];
		shuntsu_flag2 = new int[25];
		point += eval_tehai_sub(false);
		for(int i=0; i<34; i++){
			if(te_cnt[i]==0) continue;
			point += eval_hai(i) * te_cnt[i];
		}
		shuntsu_flag = null;
		shuntsu_flag2 = null;
		return point;
	}
	
	// Value of a single tile for the current aim
	private int eval_hai(int i){
		// Example: under nerai_isshoku 0, concealed tile 4 matching one dora scores 1+10+1+1 = 13.
		int point = 0;
		if(i<27){
			if(nerai==5){
				if(i%9>0 && i%9<8) point++;
			}else point++;
		}else{
			if(nerai==3 && i>30) point+=10;
			if(nerai==4 && i<31 && i>=27) point+=10;
			if(hayaagari_flag && nerai!=5 && iface.getVisibleHais(i)==0){
				if(i>30 || i==27+iface.getCha() || i==27+(iface.getKyoku()/4)) point++;
			}
		}
		if(nerai_isshoku>=0){
			if(i/9==nerai_isshoku) point+=10;
			else if(i>26 && nerai_honitsu_flag) point+=8;
		}
		int dora[] = iface.getDora();
		for(int j=0; j<dora.length; j++) if(i==dora[j]) point++;
		if(menzen && i<27){
			if(i%9>0 && i%9<8) point++;
		}
		return point;
	}
	
	// Safety of discarding a tile against the other players
	private int eval_sutehai(int hainum){
		int hai_point = 0;
		for(int i=1; i<4; i++){
			int count = 0;
			boolean reach_flag = iface.isPlayerReached(i);
			// A seat adds danger only while it has reached, or while this player is folding, and
			// only for tiles that seat has not discarded.
			if(betaori_flag || reach_flag){
				if(!iface.isHaiAnpai(i, hainum)){
					if(hainum<27){
						count++;
						int g = hainum%9;
						boolean an_flag = true;
						// Suit tiles add 1 more unless the tiles three ranks away on each existing
						// side are safe against that seat; for rank 5 both 2 and 8 must be.
						if(g>2){
							if(!iface.isHaiAnpai(i, hainum-3)) an_flag = false;
						}
						if(an_flag && g<6){
							if(!iface.isHaiAnpai(i, hainum+3)) an_flag = false;
						}
						if(!an_flag) count++;
					}else{
						// An honor counts as dangerous only when no copy outside own hand is
						// visible. The copy being thrown is out of te_cnt but still in visible_hais.
						if(visible_hais[hainum] - te_cnt[hainum]==1){
							count++;
						}
					}
					if(reach_flag){
						int dora[] = iface.getDora();
						for(int j=dora.length-1; j>=0; j--) if(dora[j]==hainum) count++;
						count *= 3;
						if(ippatsu_flag[i]) count*=2;
					}
				}
			}
			hai_point += count;
		}
		// Example: a reached seat with ippatsu, a suit tile lacking safe sides and no dora gives
		// 2×3×2 = 12, so 40-12 = 28; folding raises that to 112.
		hai_point = 40-hai_point;
		if(betaori_flag) hai_point *= 4;
		if(tsuppari_flag) hai_point/=4;
		return hai_point;
	}
	
	/**
	 * 256 and 512 leave the switch to be handled as discards. 131072 returns ron only for another
	 * seat's own tile in machi and otherwise joins the call codes, which match koe_req's pon and
	 * chi results. Any call clears every ippatsu flag and returns 0.
	 */
	public int onAction(int action, int WHO, int from, MJIHaiReader kawahai){
		switch(action){
			case 256:
				break;
			case 512:
				if(WHO>0 && no_muri_flag) betaori_flag = true;
				break;
			case 131072:
				if(WHO!=0 && WHO==from && machi[kawahai.getHaiNo()]) return 524288;
				// falls through
			case 8192:
			case 16384:
			case 32768:
			case 65536:
				if(WHO==0) {
					menzen = false;
					nakiok_flag = true;
					if(anyoneIsIppatsu()) iface.showMessage("\u79d8\u6280\u30fb\u4e00\u767a\u6d88\u3057\uff01");
				}
				for(int i=0; i<4; i++) ippatsu_flag[i] = false;
				// falls through
			default:
				return 0;
		}
		// A discard, with or without reach
		ippatsu_flag[WHO] = (action==512);
		if(WHO==0){
			tenpai_flag = iface.getMachi(machi);
			// Late and not tenpai: drops the aim to 0 and allows calls, except under no_muri or
			// aims 1, 3 and 4.
			if(!no_muri_flag && !tenpai_flag && iface.getHaiRemain()<15 && (nerai<=0 || nerai == 2 || nerai==5)){
				nakiok_flag = true;
				nerai = 0;
			}
			return 0;
		}
		// Another seat's plain or reach discard may be claimed.
		return koe_req(kawahai, WHO);
	}
	
	private boolean anyoneIsIppatsu(){
		for(int i=1; i<4; i++) if(ippatsu_flag[i]) return true;
		return false;
	}
	
	// Decides on ron, pon or chi for another player's discard
	private int koe_req(MJIHaiReader kawahai, int WHO){
		int choice = 0;
		int num = kawahai.getHaiNo();
		int i,k,t;
		MJITehaiReader tehai = iface.getTehai();
		// Reloads te_cnt from the real hand, discarding any scratch left by earlier evaluations.
		set_te_cnt(tehai);
		// Ron
		if(machi[num]){
			// Furiten
			for(k=0; k<34; k++) if(machi[k] && iface.isHaiAnpai(0, k)) return 0;			
			int s = iface.getAgariScore();
			if(s>0){
				// After own reach, any win is taken.
				if(iface.isPlayerReached(0)) return 524288;
				s += iface.getHonba()*300;
				// With the honba bonus added, at least target_score wins outright.
				if(s>=target_score) return 524288;
				else{
					// Win only if it improves the ranking
					int gaku[] = new int[4];
					for(i=0; i<4; i++) gaku[i] = iface.getScore(i);
					// Example: own 20000, discarder 25000, others 30000 and 22000, ron 3900. One
					// then holds 23900 against 21100, and players ahead drop from 3 to 1, so the
					// win is taken.
					int t1 = 0;
					for(i=1; i<4; i++) if(gaku[i]>gaku[0]) t1++;
					gaku[0] += (s + iface.getReachBou()*1000);
					gaku[WHO] -= s;
					int t2 = 0;
					for(i=1; i<4; i++) if(gaku[i]>gaku[0]) t2++;
					if(t2<t1) return 524288;
					else return 0;
				}
			}
		}
		if(betaori_flag) return 0;
		if(nerai==1) return 0;
		// While tenpai, calls are made only open, under a one-group aim, and while some tile lies
		// outside that group.
		if(tenpai_flag){
			if(menzen) return 0;
			if(nerai_isshoku<0) return 0;
			for(i=33; i>=0; i--){
				if(te_cnt[i]<=0) continue;
				if(nerai_isshoku!=i/9) break;
		    }
		    if(i<0) return 0;
		}
		// No tile is being thrown during call evaluation.
		sthai = -1;
		// Pon
		int naki_score = tehai_score;
		// A call that breaks an opponent's ippatsu is valued higher.
		int point = (anyoneIsIppatsu())? 36:24;
		if(te_cnt[num]>=2){
			if(num>=27){
				// Honour pon needs exactly two copies. It is taken when calls are allowed or the
				// aim favours honours, or for dragons, 27+cha or 27+kyoku/4 under hayaagari or
				// when the tile is dora.
				if(te_cnt[num]==2 && nerai!=5){
					if(nakiok_flag || nerai==4 || nerai_isshoku==3 || nerai_honitsu_flag) return 8192;
					if(nerai==3 && num>=31) return 8192;
					if(num>=31 || num-27==iface.getCha() || num-27==iface.getKyoku()/4){
						if(hayaagari_flag) return 8192;
						int dora[] = iface.getDora();
						for(k=dora.length-1; k>=0; k--) if(dora[k]==num) return 8192;
					}
				}
			}
			else{
				k = num%9;
				// Suit pon compares the open hand without the two copies, plus three times the
				// tile value and the bonus, against tehai_score.
				if((nerai_isshoku<0 || nerai_isshoku==(num/9)) && nakiok_flag && (nerai!=5 || (k>0 && k<8))){
					te_cnt[num] -= 2;
					int pon_s = eval_tehai_on_naki();
					te_cnt[num] += 2;
					k = pon_s + eval_hai(num)*3 + point;
					if(k>naki_score) return 8192;
				}
			}
		}
		if(nerai==2) return 0;
		if(!nakiok_flag) return 0;
		// Chi is considered only for discards from seat 3.
		if(WHO!=3) return 0;
		// Chi
		if(num>=27) return 0;
		if(nerai_isshoku>=0 && nerai_isshoku!=(num/9)) return 0;
		k = num%9;
		if(nerai==5 && (k==0 || k==8)) return 0;
		choice = 0;
		int eval_max = naki_score;
		// Three shapes are tried: the tile in the middle (65536), lowest (16384) and highest
		// (32768). A later shape replaces an earlier one only with a strictly higher score, and
		// under aim 5 every tile must be of rank 2–8.
		if(k>0 && k<8 && te_cnt[num-1]>0 && te_cnt[num+1]>0){
			if(nerai!=5 || (k>1 && k<7)){
				te_cnt[num-1]--;
				te_cnt[num+1]--;
				t = eval_tehai_on_naki();
				t += eval_hai(num) + eval_hai(num+1) + eval_hai(num-1) + point;
				te_cnt[num-1]++;
				te_cnt[num+1]++;
				if(t>eval_max){
					eval_max = t;
					choice   = 65536;
				}
			}
		}
		if(k<7 && te_cnt[num+1]>0 && te_cnt[num+2]>0){
			if(nerai!=5 || k<6){
				te_cnt[num+1]--;
				te_cnt[num+2]--;
				t = eval_tehai_on_naki();
				t += eval_hai(num) + eval_hai(num+1) + eval_hai(num+2) + point;
				te_cnt[num+1]++;
				te_cnt[num+2]++;
				if(t>eval_max){
					eval_max = t;
					choice   = 16384;
				}
			}
		}
		if(k>1 && te_cnt[num-1]>0 && te_cnt[num-2]>0){
			if(nerai!=5 || k>2){
				te_cnt[num-1]--;
				te_cnt[num-2]--;
				t = eval_tehai_on_naki();
				t += eval_hai(num) + eval_hai(num-1) + eval_hai(num-2) + point;
				te_cnt[num-1]++;
				te_cnt[num-2]++;
				if(t>eval_max){
					eval_max = t;
					choice   = 32768;
				}
			}
		}
		return choice;
	}
	
	/**
	 * Values the hand as if open, which removes the concealed-only bonuses in eval_hai and
	 * eval_tehai_sub, then restores menzen.
	 */
	private int eval_tehai_on_naki(){
		boolean temp_menzen = menzen;
		menzen = false;
		int a = eval_tehai();
		menzen = temp_menzen;
		return a;
	}
	
	public void onStartKyoku(int kyoku, int cha){
		MJITehaiReader tehai_r = iface.getTehai();
		set_te_cnt(tehai_r);
		tenpai_flag = iface.getMachi(tehai_r, machi);
		menzen = true;
		nakiok_flag = false;
		sthai = -1;
		for(int i=0; i<4; i++) ippatsu_flag[i] = false;
		nerai = -1;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		betaori_flag = false;
		for(int i=0; i<4; i++) enable_col[i] = true;
		// Standing against the other players
		int a = iface.getScore(0);
		int b = 0;
		for(int i=1; i<4; i++) if(iface.getScore(i)>a) b++;
		int c = 0;
		for(int i=1; i<4; i++) c += iface.getScore(i);
		// c is the sum of own lead over each opponent; for example, 30000 against 25000 ×3 gives
		// 15000.
		c = 3*a-c;
		hayaagari_flag = false;
		// Dealer, or at most one opponent ahead with a lead over 15000.
		if(cha==0) hayaagari_flag = true;
		else if(b<=1 && c>15000) hayaagari_flag = true;
		no_muri_flag  = true;
		// no_muri mode only when nobody is ahead and the total lead is at least 48000.
		if(b!=0 || c<48000)    no_muri_flag = false;
		// Number of the last round
		int last_kyoku = 7;
		// Last round index from rule settings 18 and 9: 3, 7 or 15.
		if(iface.getRule(18)==0) last_kyoku = 3;
		else if(iface.getRule(9)!=0) last_kyoku = 15;
		// All-out mode when last in the final round or trailing by over 32000 in total.
		tsuppari_flag = (b==3 && last_kyoku==kyoku) || c<-32000;
		target_score = 1;
		if(b>0 && !hayaagari_flag){
			c = 0;
			for(int i=1; i<4; i++){
				int d = iface.getScore(i)-a;
				if(d>c) c = d;
			}
			// Largest deficit spread over the remaining rounds; for example, 12000 in round 5 of 7
			// gives 4000.
			target_score = c/(last_kyoku-kyoku+1);
		}
		tehai_score = eval_tehai();
	}
	
	/**
	 * Rebuilds state from the current hand, treating it as open when any called set exists, then
	 * sets an aim before the baseline is computed.
	 */
	public boolean onExchange(int kyoku){
		MJITehaiReader tehai_r = iface.getTehai();
		set_te_cnt(tehai_r);
		tenpai_flag = iface.getMachi(tehai_r, machi);
		menzen = (tehai_r.getMinshuns().length==0 && tehai_r.getMinkos().length==0 && tehai_r.getMinkans().length==0);
		nakiok_flag = !menzen;
		sthai = -1;
		nerai = -1;
		nerai_isshoku = -1;
		nerai_honitsu_flag = false;
		for(int i=0; i<4; i++) enable_col[i] = true;
		set_nerai(tehai_r);
		hayaagari_flag = false;
		no_muri_flag   = false;
		target_score = 1;
		tehai_score = eval_tehai();
		return true;
	}
	
	public boolean isExchangeable(){
		return true;
	}

	// Position of a tile number in the hand, 13 if absent
	private int search(MJITehaiReader tehai, int hainum){
		MJIHaiReader tehais[] = tehai.getTehai();
		int len = tehais.length;
		for(int i=0; i<len; i++){
			if(tehais[i].getHaiNo()==hainum) return i;
		}
		return 13;
	}
	private int kan_check(MJITehaiReader tehai){
		if(betaori_flag) return 0;
		if(nerai==1) return 0;
		if(no_muri_flag) return 0;
		int i;
		MJIHaiReader minkos[][] = tehai.getMinkos();
		for(i=0; i<34; i++){
			int tesu = te_cnt[i];
			// Only four concealed copies, or one copy matching a called pon, qualify.
			if(tesu == 0 || (tesu>1 && tesu<4)) continue;
			// A single tile can only extend an open pon
			if(tesu==1){
				int j=minkos.length-1;
				for(; j>=0; j--) if(minkos[j][0].getHaiNo()==i) break;
				if(j<0) continue;
			}
			// Compares the hand value before and after removing all copies; afterwards it gains 2,
			// another 24 for four copies, and the removed tiles' value.
			int ex_org = eval_tehai();
			te_cnt[i] = 0;
			int ex = eval_tehai() + 2;
			if(tesu==4) ex += 24;
			ex += eval_hai(i) * tesu;
			te_cnt[i] = tesu;
			// Acts on the lowest qualifying tile number, with the number in the low bits of the
			// code.
			if(ex > ex_org) return 0x400 | i;
		}
		return 0;
	}
}
