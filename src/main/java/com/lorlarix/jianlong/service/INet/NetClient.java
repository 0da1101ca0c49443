/*
 * Contract for the remote account calls: login, registration, one-key registration, server lookup,
 * user update and query, and feedback, each passing entity objects.
 */
package com.lorlarix.jianlong.service.INet;

import com.lorlarix.jianlong.entity.FeedBack;
import com.lorlarix.jianlong.entity.Server;
import com.lorlarix.jianlong.entity.User;

public interface NetClient {
	public User login(User user);

	public User register(User user);

	public User oneKeyRegister(String userName, String pwd, String appid,
			String appkey);

	public Server getServer();

	public User modifyUser(User user);

	public FeedBack addSug(FeedBack fb);

	public User queryUser(User u);
}
