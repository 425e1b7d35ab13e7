/*
 * Ranking response where Rows holds the ranked entries and OurKnightRank holds one further entry
 * of the same RankItem shape, kept apart from the list.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class RankListData extends BaseNdData{
	
	public RankItem OurKnightRank;
	
	public ArrayList<RankItem> Rows;
	
	/**
	 * Non-static inner class, so each RankItem needs an enclosing RankListData instance.
	 */
	public class RankItem implements Serializable{
		
		public int Age;
		
		public String NickName;
		
		public String Title;
		
		public int USex;
		
		public String Msg;
		
		public String TotalKilometers;
		
		public String UImg;
		
		public String TeamName;
		
		public int LevelID;
		
		public String TotalExperience;
		
		public String UID;
		
		public String City;
		
		public String Seq;
		
		public String TotalAverageRate;
	}
}
