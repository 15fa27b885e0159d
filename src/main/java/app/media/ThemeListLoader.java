/*
 * Fetches a JSON list of theme skins over HTTP, caches the raw text in a file under the app's
 * files directory, and parses it into ThemeInfo objects. requestThemes runs loadThemes on
 * TaskExecutor and posts the result to a weakly held listener through the application's main
 * handler, with the requesting flag dropping calls that overlap. loadThemes uses the cache unless
 * it is forced or the cache is empty, and downloadThemeList in turn falls back to the cache when
 * the request fails.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.ThemeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.file.FileUtils;
import app.util.Logger;
import app.util.TaskExecutor;

public class ThemeListLoader {
	private static ThemeListLoader instance;
    /**
     * The last parsed list; null before any load and after a load that found no text.
     */
    private List<ThemeInfo> themes;
    /**
     * Set on the calling thread and cleared on the worker before the listener is posted.
     */
    private boolean requesting;

    private ThemeListLoader(){
        MyApplication.getInstance();
    }

    public static ThemeListLoader getInstance(){
        if(instance == null){
            synchronized(ThemeListLoader.class){
                instance = new ThemeListLoader();
            }
        }

        return instance;
    }

    /**
     * Maps screen density to an image suffix: up to 1 gives _m.jpg, up to 1.5 gives _h.jpg, up to
     * 2 gives _x.jpg, and anything higher gives plain .jpg, so a density of 3.0 yields .jpg.
     */
    private String getImageSuffix(){
        String suffix = "";
        MyApplication context = MyApplication.getInstance();
        float fRate = context.getResources().getDisplayMetrics().density;
        if(fRate <= 1){
            suffix = "_m";
        }else if(fRate <= 1.5){
            suffix = "_h";
        }else if(fRate <= 2){
            suffix = "_x";
        }

        suffix += ".jpg";
        return suffix;
    }

	/**
	 * getPackageInfo throws when the package is absent, and any exception is read as not
	 * installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try{
			PackageManager manager = context.getPackageManager();
			manager.getPackageInfo(packageName, 0);
			return true;
		}catch(Exception e){
			return false;
		}
	}

    public interface ThemeListener{
        void onThemesLoaded(List<ThemeInfo> themes);
    }

    /**
     * A non-200 response or an exception falls back to the cached copy. A non-empty body
     * overwrites the cache. Lines are joined without newlines.
     */
    private String downloadThemeList(){
        String json = "";
        HttpURLConnection urlConnection = null;
        InputStream inStream = null;
        try {
            // The system property theme.list.url points runs and tests at another server, such as
            // the stand-in in stubs/theme-server.
            URL url = new URL(System.getProperty("theme.list.url", "https://www.skins.example/apps/skin/theme_list.json"));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(20000);
            // getResponseCode sends the request and waits for the status line.
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == 200){
                inStream = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(inStream);
                BufferedReader reader = new BufferedReader(isr);

                String str;
                while ((str = reader.readLine()) != null){
                    json += str;
                }

                // A 200 response with an empty body returns an empty string and leaves the cache
                // as it was.
                if(!TextUtils.isEmpty(json)){
                    saveThemeList(json);
                }
            }else{
                json = readCachedList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = readCachedList();
        } finally{
            if(inStream != null){
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }

        return json;
    }

    /**
     * With force set, the short-circuit skips the cache read and goes straight to the download.
     * Empty text returns null before any parsing.
     */
    private List<ThemeInfo> loadThemes(boolean force){
        String json;
        if(force || TextUtils.isEmpty(json = readCachedList())){
            json = downloadThemeList();
        }

        if(TextUtils.isEmpty(json))
            return null;
        List<ThemeInfo> previews = new ArrayList<ThemeInfo>();
        String suffix = getImageSuffix();
        //json parser.
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // opt returns null when there is no skin key, so length throws and the catch leaves an
            // empty list; an entry that is not an object stops the loop, keeping the entries
            // parsed before it.
            JSONArray jsonArray = (JSONArray)jsonObject.opt("skin");

            int cnt = jsonArray.length();
            for(int i = 0; i < cnt; i++){
                JSONObject objSkin = (JSONObject)jsonArray.get(i);
                ThemeInfo preview = new ThemeInfo();
                preview.name = objSkin.optString("name");
                // The density suffix is appended to each pic value; missing keys give empty
                // strings and zero numbers.
                preview.pic = objSkin.optString("pic") + suffix;
                preview.pkgName = objSkin.optString("pkgName");
                preview.size = objSkin.optInt("size");
                preview.version = objSkin.optInt("version");
                preview.main_version = objSkin.optInt("main_version");
                previews.add(preview);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Stored even when empty, so a reply that fails to parse replaces the earlier list.
        themes = previews;
        return previews;
    }

    /**
     * Writes the text as UTF-8, truncating any earlier cache; failures are only printed.
     */
    private void saveThemeList(String list) {
        FileOutputStream fos = null;

        try {
            Context context = MyApplication.getInstance();
            String dirPath = new File(context.getFilesDir(), "evrarel").getAbsolutePath();
            FileUtils.createDir(dirPath);
            File file = new File(dirPath, "theme_list.txt");
            fos = new FileOutputStream(file);
            byte[] data = list.getBytes("UTF-8");
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<ThemeInfo> getThemes() {
        return themes;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Returns an empty string when the cache file is missing or cannot be read, which makes
     * loadThemes download.
     */
    public String readCachedList(){
        String dirPath;
        FileInputStream fis = null;
        String list = "";
        try {
            Context context = MyApplication.getInstance();
            dirPath = new File(context.getFilesDir(), "evrarel").getAbsolutePath();
            FileUtils.createDir(dirPath);
            File file = new File(dirPath, "theme_list.txt");
            if(file.exists()) {
                fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(isr);

                String str;
                while ((str = reader.readLine()) != null){
                    list += str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * A listener that has been collected, or a null reference, means the result is dropped; the
     * listener may receive null.
     */
    public void requestThemes(final boolean force, final WeakReference<ThemeListener> listener) {
	    if(requesting) {
            Logger.logInfo("current is requesting theme list, return");
            return;
        }

        requesting = true;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // themes is assigned again here, so a null from loadThemes clears the previous
                // list.
                themes = loadThemes(force);
                // Cleared before the post, so a new request can start before the listener has run.
                requesting = false;
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            ThemeListener l = listener.get();
                            if(l != null) {
                                l.onThemesLoaded(themes);
                            }
                        }
                    }
                });
            }
        });
    }
}
