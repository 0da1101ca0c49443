/*
 * Orders users by creation time, earliest first, using the natural order of getCreate_time's type.
 */
package com.lorlarix.jianlong.util;

import com.lorlarix.jianlong.entity.User;

import java.util.Comparator;

public class ComparatorUser implements Comparator<User> {

	public int compare(User user0, User user1) {
		return user0.getCreate_time().compareTo(user1.getCreate_time());
	}

}
