/*
 * Searches users through SEARCH_FRIENDS and opens the profile of a tapped user. The search button
 * reads the trimmed keyword and the checked radio button, maps the button to a search mode, and
 * posts the request with search_type and keyword. The answer's records refill mUsers and the
 * adapter's display strings in the same loop, so row i of the list is record i of mUsers. A tap
 * uses that shared index to take the record's id and start SMFUserProfile with it.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import teldavel.android.wallpaper.loveflow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds users by e-mail, user name or real name through SEARCH_FRIENDS; a user record is: id, user
 * name, real name. A tap opens that user's profile.
 */
public class SMFSearchFriends extends ListActivity {
	/**
	 * Records kept in the same order as the adapter's rows; onListItemClick reads the user id from
	 * here by row position, so both lists must be cleared and filled together.
	 */
	private final List<String[]> mUsers = new ArrayList<String[]>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smf_search_friends);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);

		findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String keyword = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
				// An empty or whitespace-only keyword sends no request at all.
				if (keyword.length() == 0) return;
				int checked = ((RadioGroup) findViewById(R.id.search_mode)).getCheckedRadioButtonId();
				// Any checked id other than e-mail or real name, including -1 when nothing is
				// checked, falls to the user-name mode.
				int mode = checked == R.id.search_by_email ? SMFUtility.SMF_SEARCH_FRIENDS_BY_EMAIL
						: checked == R.id.search_by_realname ? SMFUtility.SMF_SEARCH_FRIENDS_BY_REALNAME
						: SMFUtility.SMF_SEARCH_FRIENDS_BY_USERNAME;

				new SMFUtility.PostTask() {
					@Override
					protected void onPostExecute(List<String[]> users) {
						// Both lists are emptied before the null check, so a failed search also
						// removes the previous results.
						mUsers.clear();
						mAdapter.clear();
						if (users == null) {
							Toast.makeText(SMFSearchFriends.this, R.string.msg_connect_failed, Toast.LENGTH_LONG).show();
							return;
						}
						for (String[] user : users) {
							mUsers.add(user);
							mAdapter.add(user[1] + " (" + user[2] + ")");
						}
					}
				}.execute(SMFUtility.SEARCH_FRIENDS, "search_type", String.valueOf(mode), "keyword", keyword);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClassName(SMFUtility.PACKAGE_LOVEFLOW, SMFUtility.PACKAGE_SHAREMYFLOW + ".SMFUserProfile");
		// The id arrives as text in the record's first field, and parseInt needs it to be a
		// decimal integer.
		intent.putExtra("user_id", Integer.parseInt(mUsers.get(position)[0]));
		startActivity(intent);
	}
}
