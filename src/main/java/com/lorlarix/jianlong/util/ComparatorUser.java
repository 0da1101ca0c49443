package com.lorlarix.jianlong.util;

import com.lorlarix.jianlong.entity.User;

import java.util.Comparator;

public class ComparatorUser implements Comparator {

	/**
	 * Orders users by getCreate_time() ascending. A null value on the first user throws.
	 */
	public int compare(Object arg0, Object arg1) {
		User user0 = (User) arg0;
		User user1 = (User) arg1;
		return user0.getCreate_time().compareTo(user1.getCreate_time());
	}

}
