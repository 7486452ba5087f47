/*
 * Stores chat contacts in the T_User table of the app's private database, opening and closing that
 * database within each save.
 */
package com.sd.soundapp.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sd.soundapp.R;
import com.sd.soundapp.chat.domain.User;

import java.util.List;

//联系人表 T_User 的读写
public class UserDao {
	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	//用新的联系人列表替换表中的内容
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = context.openOrCreateDatabase(context.getString(R.string.sd_database_name),
				Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists T_User(UserName text primary key, Nick text)");
		// Every row is deleted before the inserts, so an empty list leaves the table empty; a user
		// name repeated in the list makes its insert fail on the primary key.
		db.delete("T_User", null, null);
		for (User user : contactList) {
			db.execSQL("insert into T_User(UserName, Nick) values(?, ?)",
					new Object[] { user.getUsername(), user.getNick() });
		}
		db.close();
	}
}
