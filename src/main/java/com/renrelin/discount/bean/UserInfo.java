/*
 * Holds a user's profile and counters as public fields, each also reachable through a getter and
 * setter pair that reads or writes the same field with no checks or conversion. Because the fields
 * are public, direct writes and setter calls are interchangeable, and neither notices the other.
 */
package com.renrelin.discount.bean;

public class UserInfo {
	
	public String uid;
	public String sex;
	public String avatar;
	public String nickname;
	public String signature;
	public String topic_num;
	public String like_num;
	public String my_like_num;
	public String follow_num;
	public String fans_num;
    public String draft_num;
    public String point_num;
	public String addtime;
	public String level;
	/**
	 * These two counters are ints that default to 0, while the other counts stay null strings
	 * until assigned.
	 */
	public int new_fans_num;
	public int new_message_num;
	public String fixed_points;
	public String province;
	public String city;
	
	/**
	 * Returns the stored string unchanged, or null if it was never set.
	 */
	public String getAddtime() {
		return addtime;
	}
	/**
	 * Stores the argument as given, null or empty included; nothing validates its format.
	 */
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * draft_num is a string here, so numeric use needs parsing.
	 */
	public String getDraft_num() {
		return draft_num;
	}
	public void setDraft_num(String draft_num) {
		this.draft_num = draft_num;
	}
	public String getFans_num() {
		return fans_num;
	}
	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}
	public String getFixed_points() {
		return fixed_points;
	}
	public void setFixed_points(String fixed_points) {
		this.fixed_points = fixed_points;
	}
	public String getFollow_num() {
		return follow_num;
	}
	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getLike_num() {
		return like_num;
	}
	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}
	public String getMy_like_num() {
		return my_like_num;
	}
	public void setMy_like_num(String my_like_num) {
		this.my_like_num = my_like_num;
	}
	/**
	 * Returns the raw int, so an unset value reads as 0, not as missing.
	 */
	public int getNew_fans_num() {
		return new_fans_num;
	}
	/**
	 * Accepts any int, negatives included; no bounds are enforced.
	 */
	public void setNew_fans_num(int new_fans_num) {
		this.new_fans_num = new_fans_num;
	}
	public int getNew_message_num() {
		return new_message_num;
	}
	public void setNew_message_num(int new_message_num) {
		this.new_message_num = new_message_num;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPoint_num() {
		return point_num;
	}
	public void setPoint_num(String point_num) {
		this.point_num = point_num;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getTopic_num() {
		return topic_num;
	}
	public void setTopic_num(String topic_num) {
		this.topic_num = topic_num;
	}
	/**
	 * uid is a string, so equality checks on it need equals, not ==.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
