/*
 * Holds a single string constant that names a content provider authority.
 */
package client.provider;

public class FokusOnContentProvider {

    public static final String CONTENT_AUTHORITY = "com.fokuson.android.boingo.FokusOnContentProvider";
}
