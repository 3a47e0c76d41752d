package teldavel.android.wallpaper.loveflow.sharemyflow;

/**
 * SMFList's list of designs, asked from GET_POPULARS.
 */
public class SMFPopular extends SMFList {

	@Override
	protected String[] getRequest() {
		return new String[] { SMFUtility.GET_POPULARS };
	}
}
