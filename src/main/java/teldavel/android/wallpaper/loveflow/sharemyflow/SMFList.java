package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import teldavel.android.wallpaper.loveflow.ImageCache;
import teldavel.android.wallpaper.loveflow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists designs with their thumbnails. "flow_list_type" picks the list: SMF_LOADTYPE_USER_FLOW
 * the designs of "user_id", SMF_LOADTYPE_NEW_FLOW the newest, SMF_LOADTYPE_TIMELINE_FLOW those of
 * the users this user follows. A design record is: id, user id, user name, design name,
 * thumbnail URL.
 */
public class SMFList extends ListActivity {
	private ArrayAdapter<String[]> mAdapter;
	// Strong references to the thumbnails shown, which ImageCache holds only weakly.
	private final List<Bitmap> mThumbs = new ArrayList<Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ArrayAdapter<String[]>(this, R.layout.smf_list_row, R.id.row_text) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				String[] design = getItem(position);
				((TextView) row.findViewById(R.id.row_text)).setText(design[3] + "\n" + design[2]);
				((ImageView) row.findViewById(R.id.row_thumb)).setImageBitmap(mThumbs.get(position));
				return row;
			}
		};
		setListAdapter(mAdapter);

		new SMFUtility.PostTask() {
			@Override
			protected List<String[]> doInBackground(String... request) {
				List<String[]> designs = super.doInBackground(request);
				if (designs != null) {
					for (String[] design : designs) {
						Bitmap thumb = ImageCache.getImage(design[4]);
						if (thumb == null && design[4].length() > 0) {
							thumb = SMFUtility.getHttpImage(design[4]);
							if (thumb != null) ImageCache.setImage(design[4], thumb);
						}
						mThumbs.add(thumb);
					}
				}
				return designs;
			}

			@Override
			protected void onPostExecute(List<String[]> designs) {
				if (designs == null) {
					Toast.makeText(SMFList.this, R.string.msg_connect_failed, Toast.LENGTH_LONG).show();
				} else {
					mAdapter.addAll(designs);
				}
			}
		}.execute(getRequest());
	}

	// The URL to ask, then its name/value pairs.
	protected String[] getRequest() {
		int type = getIntent().getIntExtra("flow_list_type", SMFUtility.SMF_LOADTYPE_NEW_FLOW);
		if (type == SMFUtility.SMF_LOADTYPE_USER_FLOW) {
			return new String[] { SMFUtility.LOAD_USER_FLOW,
					"user_id", String.valueOf(getIntent().getIntExtra("user_id", SMFUtility.SMF_USER_ID)) };
		} else if (type == SMFUtility.SMF_LOADTYPE_TIMELINE_FLOW) {
			return new String[] { SMFUtility.TIMELINE,
					"user_id", String.valueOf(SMFUtility.SMF_USER_ID),
					"PHPSESSID", SMFUtility.SMF_USER_SESSION_ID };
		}
		return new String[] { SMFUtility.LOAD_NEW_LIST };
	}
}
