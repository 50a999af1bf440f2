package com.lorlerex.soccerphotoquiz;

// One player of the server's top 20 list, filled by Gson from SearchResponse's top20
public class top20 {

		String rank;
		String name;
		String score;

		public String getRank(){
		    return rank;
		    }

		public String getName(){
		    return name;
		    }

		public String getScore(){
		    return score;
		    }
		}
