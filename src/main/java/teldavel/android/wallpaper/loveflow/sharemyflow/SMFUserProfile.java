/*
 * Shows one user's profile and offers a button that lists that user's designs. The user id comes
 * from the "user_id" extra and defaults to the signed-in SMF_USER_ID; the same id goes both into
 * the GET_USER_PROFILE request and into the SMFList intent with SMF_LOADTYPE_USER_FLOW.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import teldavel.android.wallpaper.loveflow.R;

import java.util.List;

/**
 * Shows the profile of "user_id" as GET_USER_PROFILE gives it (id, user name, real name, designs,
 * followers, following); its button lists that user's designs.
 */
public class SMFUserProfile extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smf_user_profile);
		final int userId = getIntent().getIntExtra("user_id", SMFUtility.SMF_USER_ID);

		findViewById(R.id.btn_user_designs).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(SMFUtility.PACKAGE_LOVEFLOW, SMFUtility.PACKAGE_SHAREMYFLOW + ".SMFList");
				intent.putExtra("flow_list_type", SMFUtility.SMF_LOADTYPE_USER_FLOW);
				intent.putExtra("user_id", userId);
				startActivity(intent);
			}
		});

		new SMFUtility.PostTask() {
			@Override
			protected void onPostExecute(List<String[]> records) {
				TextView text = (TextView) findViewById(R.id.profile_text);
				if (records == null || records.isEmpty()) {
					text.setText(R.string.msg_connect_failed);
					return;
				}
				String[] p = records.get(0);
				// A record with fewer than six fields is shown raw, joined with spaces, so a
				// refusal such as "NG no such user" reads as the server's answer and not as a
				// failed connection.
				if (p.length < 6) {
					text.setText(TextUtils.join(" ", p));
					return;
				}
				// Fields 1 to 5 fill profile_format; the id in field 0 is not shown.
				text.setText(getResources().getString(R.string.profile_format, p[1], p[2], p[3], p[4], p[5]));
			}
		}.execute(SMFUtility.GET_USER_PROFILE, "user_id", String.valueOf(userId));
	}
}
