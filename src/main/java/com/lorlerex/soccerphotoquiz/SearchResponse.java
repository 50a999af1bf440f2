/*
 * Gson fills this class from the server's JSON replies by matching field names. Fields missing
 * from a reply keep their defaults, 0 or null, and callers test for those, as Preferences does
 * with getMsg. Each field except top20 is read through its getter. top20 is public and read
 * directly.
 */
package com.lorlerex.soccerphotoquiz;

import java.util.List;

public class SearchResponse {

		/**
		 * Preferences treats 1 as success.
		 */
		int code;
		String user_id;
		String name;
		String session_key;
		String session_secret;
		String msg;
		int count;
		int has_image;
		String question_body;
		int question_count;
		String answer1;
		String answer2;
		String answer3;
		String answer4;
		String info_header;
		String info_all;
		int rank;
		String hash;
		String data;

		
		/**
		 * Public and without a getter, so callers read it directly.
		 */
		public List<top20> top20;
			

		public int getcode(){
	    return code;
	    }
		
		public int getRank(){
		    return rank;
		    }

		public String getUser_id(){
		    return user_id;
		    }

		public String getName(){
		    return name;
		    }
		
		public String getSession_key(){
		    return session_key;
		    }
		
		public String getSession_secret(){
		    return session_secret;
		    }

		public String getMsg(){
		    return msg;
		}
		
		public int getQuestioncount(){
		    return question_count;
		}
		
		public int getCount(){
		    return count;
		}

		public int getHas_image(){
		    return has_image;
		}
		
		public String getQuestion_body(){
		    return question_body;
		}
		
		public String getAnswer1(){
		    return answer1;
		}
		
		public String getAnswer2(){
		    return answer2;
		}
		
		public String getAnswer3(){
		    return answer3;
		}
		
		public String getAnswer4(){
		    return answer4;
		}
		
		public String getHash() {
			return hash;
		}

		public String getInfo_header() {
			return info_header;
		}
		
		public String getInfo_all() {
			return info_all;
		}
		
		public String getdata() {
			return data;
		}
		

		
		
		}
