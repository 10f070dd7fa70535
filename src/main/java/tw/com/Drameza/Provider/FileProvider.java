package tw.com.Drameza.Provider;

/**
 * Shares the saved check result images through content URIs of the authority
 * "tw.com.Drameza.Provider.FILEPROVIDER". The support library does all the work.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
