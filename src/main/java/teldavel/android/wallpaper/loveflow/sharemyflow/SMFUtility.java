/*
 * Holds the server addresses, on-device image paths and process-wide login state used by this
 * package, plus helpers for fetching bytes or images over HTTP and posting form data.
 * getByteArrayFromURL does a GET and reads the whole body into memory. setHttpImage and
 * getHttpImage decode those bytes into a Bitmap. postRecords sends name/value pairs as a UTF-8
 * form POST and turns a tab-and-newline text reply into a list of string arrays, and PostTask runs
 * it on an AsyncTask worker thread.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import teldavel.android.wallpaper.loveflow.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SMFUtility {
	public static final String PACKAGE_LOVEFLOW = 
			"teldavel.android.wallpaper.loveflow";
	public static final String PACKAGE_SHAREMYFLOW = 
			"teldavel.android.wallpaper.loveflow.sharemyflow";

	public static final String HTTP_BASE_URL = "designportal.example/";
	public static final String HTTP_BASE_DIR = 
			"http://" + HTTP_BASE_URL + "smf.dir/";
	public static final String HTTP_USER_DIR = HTTP_BASE_DIR + "users/";
	
	public static final String SMF_WEB_TERMS = 
			"http://" + HTTP_BASE_URL + "terms";
	public static final String SMF_WEB_PRIVACY = 
			"http://" + HTTP_BASE_URL + "privacy";
	
	public static final String LOGIN_URL = 
			"https://" + HTTP_BASE_URL + "?api=login";
	public static final String CHECK_SESSION_URL = 
			"https://" + HTTP_BASE_URL + "?api=check_session_auth";
	public static final String SEARCH_FRIENDS = 
			"https://" + HTTP_BASE_URL + "?api=search_friends";
	public static final String GET_POPULARS = 
			"https://" + HTTP_BASE_URL + "?api=get_populars";
	public static final String ADD_DESIGN_LIKE = 
			"https://" + HTTP_BASE_URL + "?api=add_design_like";
	public static final String DELETE_DESIGN_LIKE = 
			"https://" + HTTP_BASE_URL + "?api=delete_design_like";
	public static final String GET_DESIGN_LIKE_LIST = 
			"https://" + HTTP_BASE_URL + "?api=get_design_like_list";
	public static final String GET_DESIGN_COMMENT_LIST = 
			"https://" + HTTP_BASE_URL + "?api=get_design_comment_list";
	public static final String ADD_DESIGN_COMMENT = 
			"https://" + HTTP_BASE_URL + "?api=add_design_comment";
	public static final String LOG_DOWNLOAD = 
			"https://" + HTTP_BASE_URL + "?api=log_download";
	public static final String UPLOAD_ICON = 
			"https://" + HTTP_BASE_URL + "?api=upload_icon";
	public static final String DELETE_DESIGN = 
			"https://" + HTTP_BASE_URL + "?api=delete_design";
	public static final String CHANGE_DESIGN_NAME = 
			"https://" + HTTP_BASE_URL + "?api=change_design_name";
	public static final String UPLOAD_PREF = 
			"https://" + HTTP_BASE_URL + "?api=upload_pref";
	public static final String REGISTER_USER = 
			"https://" + HTTP_BASE_URL + "?api=register_user";
	public static final String UPDATE_USER = 
			"https://" + HTTP_BASE_URL + "?api=update_user";
	public static final String LOAD_NEW_LIST = 
			"https://" + HTTP_BASE_URL + "?api=get_new_list";
	public static final String LOAD_USER_FLOW = 
			"https://" + HTTP_BASE_URL + "?api=get_user_designs";
	public static final String LOAD_DESIGN_DATA = 
			"https://" + HTTP_BASE_URL + "?api=get_design_data";
	public static final String GET_USER_PROFILE =
			"https://" + HTTP_BASE_URL + "?api=get_user_profile";
	public static final String TIMELINE =
			"https://" + HTTP_BASE_URL + "?api=user_timeline";
	public static final String FOLLOW_USER =
			"https://" + HTTP_BASE_URL + "?api=follow_user";
	public static final String UNFOLLOW_USER =
			"https://" + HTTP_BASE_URL + "?api=unfollow_user";
	public static final String GET_FOLLOWING_LIST =
			"https://" + HTTP_BASE_URL + "?api=get_following_list";
	public static final String GET_FOLLOWER_LIST =
			"https://" + HTTP_BASE_URL + "?api=get_follower_list";
	public static final String UPDATE_USER_NOTIFY =
			"https://" + HTTP_BASE_URL + "?api=update_user_notify";
	public static final String CHANGE_PASSWORD =
			"https://" + HTTP_BASE_URL + "?api=change_password";
	
	/**
	 * These constants form separate groups that reuse the same small values (0 to 1 here, 0 to 2
	 * below), so a value only has meaning within its own group.
	 */
	public static final int USERLIST_FOLLOWING = 0;
	public static final int USERLIST_FOLLOWER = 1;
	
	/**
	 * postRecords uses this tab to cut each reply line into fields.
	 */
	public static final String SPLIT_STRING = "\t";

	public static final int SMF_LOADTYPE_USER_FLOW = 0;
	public static final int SMF_LOADTYPE_NEW_FLOW = 1;
	public static final int SMF_LOADTYPE_TIMELINE_FLOW = 2;
	public static final int SMF_SEARCH_FRIENDS_BY_EMAIL = 0;
	public static final int SMF_SEARCH_FRIENDS_BY_USERNAME = 1;
	public static final int SMF_SEARCH_FRIENDS_BY_REALNAME = 2;

	/**
	 * The four names below share this prefix and are reused as .jpg file names in the ILoveFlow
	 * folder on external storage.
	 */
	public static final String KEY_SMF_PREF_PREFIX = "saved_smf_pref_data_";
	public static final String SMF_CURRENT_DESIGN_NAME =
			KEY_SMF_PREF_PREFIX + "current_design";
	public static final String SMF_CURRENT_DESIGN_THUMB_NAME =
			KEY_SMF_PREF_PREFIX + "current_design_thumb";
	public static final String SMF_CURRENT_DESIGN_NOCLOCKS_NAME =
			KEY_SMF_PREF_PREFIX + "current_design_noclocks";
	public static final String SMF_CURRENT_DESIGN_THUMB_NOCLOCKS_NAME =
			KEY_SMF_PREF_PREFIX + "current_design_thumb_noclocks";

	/**
	 * These paths are built once, when the class is initialised, so they keep the external storage
	 * directory as it was at that moment.
	 */
	public static final String SMF_CURRENT_DESIGN_PATH = 
			Environment.getExternalStorageDirectory() +
			"/ILoveFlow/" + SMF_CURRENT_DESIGN_NAME + ".jpg";
	public static final String SMF_CURRENT_DESIGN_THUMB_PATH = 
			Environment.getExternalStorageDirectory() +
			"/ILoveFlow/" + SMF_CURRENT_DESIGN_THUMB_NAME + ".jpg";
	public static final String SMF_CURRENT_DESIGN_NOCLOCKS_PATH = 
			Environment.getExternalStorageDirectory() +
			"/ILoveFlow/" + SMF_CURRENT_DESIGN_NOCLOCKS_NAME + ".jpg";
	public static final String SMF_CURRENT_DESIGN_THUMB_NOCLOCKS_PATH = 
			Environment.getExternalStorageDirectory() +
			"/ILoveFlow/" + SMF_CURRENT_DESIGN_THUMB_NOCLOCKS_NAME + ".jpg";

	/**
	 * These are mutable statics that any code in the process can read or write; none of the
	 * methods in this class touch them.
	 */
	public static String SMF_CURRENT_PREF_DATA = "";
	public static boolean CHANGE_PROFILE = false;
	
	/**
	 * The user id starts at -1 and the user strings start empty.
	 */
	public static int SMF_USER_ID = -1;
	public static String SMF_USER_NAME = "";
	public static String SMF_USER_EMAIL = "";
	public static String SMF_USER_SESSION_ID = "";


	// for HttpImage
	public static void setHttpImage(String uri, ImageView iv) {
		Bitmap b = null;

		try {
			// getByteArrayFromURL returns null on failure, so data.length throws; the empty catch
			// swallows that, and the ImageView is left unchanged.
			byte[] data = getByteArrayFromURL(uri);
			// BitmapFactory returns null for bytes it cannot decode, and that null is passed
			// straight to the ImageView.
			b = BitmapFactory.decodeByteArray(data, 0, data.length);
			iv.setImageBitmap(b);			
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null in two cases: when the download fails, because the null array throws inside the
	 * try, and when the bytes do not decode into an image.
	 */
	public static Bitmap getHttpImage(String uri) {
		Bitmap b = null;

		try {
			Const.Log("SMFUtility", "getHttpImage Start");
			
			byte[] data = getByteArrayFromURL(uri);
			Const.Log("SMFUtility", "getHttpImage getByteArrayFromURL");

			b = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
		}

		return b;
	}
	
	// Downloads the whole response body; returns null on failure
	public static byte[] getByteArrayFromURL(String strUrl) {
		URL url = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		HttpURLConnection con = null;
		byte[] byteArray = null;
		// The loop copies only readByte bytes per pass, so a short last read adds no stale buffer
		// bytes. For example, a 2500-byte body is read as 1024, 1024 and 452 bytes.
		byte[] b = new byte[1024];
		int readByte = 0;

		try {
			url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// For an error status, HttpURLConnection's getInputStream throws, so the method falls
			// through to the catch and returns null.
			con.connect();
			is = con.getInputStream();
			baos = new ByteArrayOutputStream();

			while ((readByte = is.read(b)) != -1) {
				baos.write(b, 0, readByte);
			}

			// byteArray is assigned only after the stream has been read to its end, so a failure
			// partway through still returns null rather than partial data.
			byteArray = baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are caught here on their own, so they cannot discard a
			// byteArray that has already been built.
			try {
				if (con != null) {
					con.disconnect();
				}

				if (is != null) {
					is.close();
				}

				if (baos != null) {
					baos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return byteArray;
	}
	
	/**
	 * Posts the name/value pairs form-encoded to url and splits the answer into records, one a
	 * line, fields split by SPLIT_STRING. Returns null when the request fails.
	 */
	public static List<String[]> postRecords(String url, String... nameValues) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The varargs are read as name, value, name, value. An odd trailing name is dropped:
			// for example, ("a", "1", "b") sends only a=1.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
			HttpPost method = new HttpPost(url);
			method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(method);
			int status = response.getStatusLine().getStatusCode();
			Const.Log("SMFUtility", url + " status = " + status);
			// A status other than 200 returns null, the same result as an exception, so the caller
			// sees no difference between the two.
			if (status != 200) return null;

			List<String[]> records = new ArrayList<String[]>();
			// Empty lines are skipped, so an empty body gives an empty list, not null.
			for (String line : EntityUtils.toString(response.getEntity(), "UTF-8").split("\n")) {
				// A limit of -1 keeps trailing empty fields. For example, "7\tabc\t" becomes ["7",
				// "abc", ""] rather than losing the final empty field.
				if (line.length() > 0) records.add(line.split(SPLIT_STRING, -1));
			}
			return records;
		} catch (Exception e) {
			Const.Log("SMFUtility", url + " : " + e.toString());
			return null;
		}
	}

	/**
	 * Runs postRecords off the main thread with the url first, then the name/value pairs; a
	 * subclass takes the records in onPostExecute.
	 */
	public static class PostTask extends AsyncTask<String, Void, List<String[]>> {
		@Override
		protected List<String[]> doInBackground(String... request) {
			// execute must be given at least the url; with no arguments, request[0] throws.
			// Everything after the url is passed on as the name/value pairs, for example
			// execute(LOGIN_URL, "email", e, "password", p).
			return postRecords(request[0], Arrays.copyOfRange(request, 1, request.length));
		}
	}
}
