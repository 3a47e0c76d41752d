/*
 * Shows a progress dialog, posts the current design to UPLOAD_PREF in the background, then shows
 * the server's answer in a toast and finishes. The request takes the user id, name, session,
 * design name and serialised settings from SMFUtility's static fields, and the image and thumbnail
 * files as Base64 text. The dialog is dismissed before the toast, and finish runs whether the
 * request failed or not.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import teldavel.android.wallpaper.loveflow.Const;
import teldavel.android.wallpaper.loveflow.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Sends the current design (SMFUtility.SMF_CURRENT_PREF_DATA) with the image files named by the
 * "pathImage" and "pathThumb" extras, where they exist, to UPLOAD_PREF; shows the answer, then
 * finishes.
 */
public class SMFUpload extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.title_connect_start);
		dialog.setMessage(getResources().getString(R.string.msg_connect_start));
		dialog.show();

		new SMFUtility.PostTask() {
			@Override
			protected void onPostExecute(List<String[]> records) {
				// A null or empty answer shows the connection-failed text; otherwise the first
				// record's fields are joined with spaces, so fields "OK" and "12" show as "OK 12".
				String answer = records == null || records.isEmpty()
						? getResources().getString(R.string.msg_connect_failed)
						: TextUtils.join(" ", records.get(0));
				Const.Log("SMFUpload", "answer : " + answer);
				dialog.dismiss();
				Toast.makeText(SMFUpload.this, answer, Toast.LENGTH_LONG).show();
				finish();
			}
		}.execute(SMFUtility.UPLOAD_PREF,
				"user_id", String.valueOf(SMFUtility.SMF_USER_ID),
				"user_name", SMFUtility.SMF_USER_NAME,
				"PHPSESSID", SMFUtility.SMF_USER_SESSION_ID,
				"design_name", SMFUtility.SMF_CURRENT_DESIGN_NAME,
				"pref_data", SMFUtility.SMF_CURRENT_PREF_DATA,
				"image", readBase64(getIntent().getStringExtra("pathImage")),
				"thumb", readBase64(getIntent().getStringExtra("pathThumb")));
	}

	// The file's bytes in Base64, or "" when there is no such file.
	private static String readBase64(String path) {
		// A null path, or one that is not a regular file, gives an empty string, so the upload
		// still goes out without that image.
		if (path == null || !new File(path).isFile()) return "";
		try {
			FileInputStream in = new FileInputStream(path);
			// The buffer is sized from the file length cast to int; the loop below reads until the
			// buffer is full or read returns 0 or -1.
			byte[] data = new byte[(int) new File(path).length()];
			int read = 0, n;
			while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) read += n;
			in.close();
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the posted
			// value.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any read error is logged and then treated like a missing file.
			Const.Log("SMFUpload", path + " : " + e.toString());
			return "";
		}
	}
}
