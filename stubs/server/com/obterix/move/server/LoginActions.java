package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Account actions beyond the start's 2001: 2005 find password (ResultData). The login, register and
 * logout answers themselves stay in {@link StartActions#login}.
 */
class LoginActions {

	static void register(MoveServer server) {
		server.register(2005, LoginActions::findPassword);
	}

	/**
	 * 2005 as ForgetPasswordActivity posts it: "mailaddress" (URL-encoded by the app). A known
	 * address gets a reset code mailed (kept in the store) and Status 1 with the notice the app
	 * shows in its dialog; an unknown one Status 0 with the refusal the app toasts.
	 */
	static Reply findPassword(Request request, ServerStore store) throws Exception {
		String mail = URLDecoder.decode(MoveServer.required(request, "mailaddress"), "UTF-8").trim();
		User user = store.userByMail(mail);
		Map<String, Object> data = new LinkedHashMap<>();
		if (user == null) {
			data.put("Status", 0);
			data.put("Success", 0);
			data.put("Description", "该邮箱未注册");
			return Reply.ok(data);
		}
		store.passwordResets.put(user.mailAddress, UUID.randomUUID().toString().substring(0, 6));
		data.put("Status", 1);
		data.put("Success", 1);
		data.put("Description", "重置密码的邮件已发送至" + user.mailAddress + "，请查收");
		return Reply.ok(data);
	}
}
