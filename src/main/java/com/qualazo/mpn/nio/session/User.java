/*
 * Holds a logged-in user's id, style, token, profile fields, login time and the organ and group
 * ids the user belongs to. The main constructor parses comma-separated id lists into organList and
 * groupList. The Add and Remove methods then edit those lists, and isInOrgan and isInGroup scan
 * them to test membership.
 */
package com.qualazo.mpn.nio.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable{
	private String userId;
	private Integer userStyle;
	private String head;
	private String nickname;
	private String token;
	private Long loginTime;
	private List<String> organList = new ArrayList<String>();
	private List<String> groupList = new ArrayList<String>();
	public User(){}

	/**
	 * @param organIds format:ID1,ID2,...
	 * @param groupIds format:ID1,ID2,...
	 * @param loginTime not stored here; use setLgoinTime
	 */
	public User(String userId, Integer userStyle, String organIds, String groupIds, String token, Long loginTime){
		this.userId = userId;
		this.userStyle = userStyle;
		this.token = token;
		String words[];
		// Each id is trimmed after splitting, so "a, b,c" yields a, b and c. String.split drops
		// trailing empty pieces, so "a,b," gives two ids. A null list leaves its collection empty.
		if(organIds != null){
			words = organIds.split(",");
			for(int i = 0; i < words.length; i++)
				this.organList.add(words[i].trim());
		}
		if(groupIds != null){
			words = groupIds.split(",");
			for(int i = 0; i < words.length; i++)
				this.groupList.add(words[i].trim());
		}
	}
	
	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public Integer getUserStyle() {
		return userStyle;
	}


	public void setUserStyle(Integer userStyle) {
		this.userStyle = userStyle;
	}


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this user's organ membership.
	 */
	public List<String> getOrganList() {
		return organList;
	}
	
	public void AddOrgan(String organId) {
		organList.add(organId);
	}

	/**
	 * List.remove drops only the first matching entry. AddOrgan allows duplicates, so an id added
	 * twice needs two removals.
	 */
	public void RemoveOrgan(String organId) {
		organList.remove(organId);
	}
	
	

	public List<String> getGroupList() {
		return groupList;
	}

	public void AddGroup(String groupId) {
		groupList.add(groupId);
	}

	public void RemoveGroup(String groupId) {
		groupList.remove(groupId);
	}

	public Long getLoginTime() {
		return loginTime;
	}
	
	public void setLgoinTime(Long loginTime) {
		this.loginTime = loginTime;
	}

    /**
     * find if user is in group by groupId
     */
    public boolean isInGroup(String groupId){

        // Linear scan comparing with equals, so a null groupId never matches and the cost grows
        // with list size.
        for(int i=0; i < groupList.size(); i++){
            if(groupList.get(i).equals(groupId)){
                return  true;
            }
        }

        return false;
    }

    /**
     * find if user is in organ by organId
     */
    public boolean isInOrgan(String organId){
        for(int i=0; i < organList.size(); i++){
            if(organList.get(i).equals(organId)){
                return  true;
            }
        }

        return false;
    }

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
