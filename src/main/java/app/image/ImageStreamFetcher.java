/*
 * Opens an InputStream for an image URI by dispatching on its scheme: HTTP(S) through
 * HttpURLConnection with redirect following, files, content providers, assets, drawable resource
 * ids and installed packages. Some sources are rendered rather than read as bytes: APK and app
 * icons, video thumbnails and drawable resources become a Bitmap that is re-encoded as PNG into an
 * in-memory stream. openStream picks the path from the scheme alone, while openStreamWithOption
 * and openUri can force APK-icon or video-thumbnail handling for file URIs. Unknown schemes, and
 * several sources that yield no bitmap, give null instead of an exception.
 */
package app.image;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.evrarel.frame.http.image.Scheme;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Default fetcher implementation base on plain old URLConnection and local content providers.
 */
public class ImageStreamFetcher {

    /**
     * The application context is stored, so the fetcher does not keep a reference to an activity.
     */
    protected final Context appContext;

    protected final PackageManager packageManager;

    /**
     * Timeouts are in milliseconds; the one-argument constructor uses 5000 to connect and 20000 to
     * read.
     */
    protected final int connectTimeout;
    
    protected final int readTimeout;
    
    public ImageStreamFetcher(Context ctx) {
        this(ctx, 5000, 20000);
    }
    
    public ImageStreamFetcher(Context ctx, int connectTimeout, int readTimeout) {
        appContext = ctx.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.packageManager = ctx.getPackageManager();
    }

    private HttpURLConnection openHttpConnection(String url) throws IOException {
        // Percent-encodes every character outside the allowed list, so reserved URL characters and
        // existing % escapes pass through unchanged while spaces and non-ASCII characters are
        // encoded.
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        URL urlObj = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // The timeouts are set before connecting because they apply to this call and to the reads
        // that follow.
        conn.connect();
        return conn;
    }

    public InputStream openStream(String uri) throws IOException {
        InputStream stream;
        switch (Scheme.ofUri(uri)) {
        case HTTP:
        case HTTPS:
            stream = openHttpStream(uri);
            break;
        case FILE:
            stream = openFileStream(uri);
            break;
        case CONTENT:
            stream = openContentStream(uri);
            break;
        case ASSETS:
            stream = openAssetStream(uri);
            break;
        case DRAWABLE:
            stream = openDrawableStream(uri);
            break;
        case PACKAGE:
            stream = openPackageStream(packageManager, uri);
            break;
        default:
            // Unrecognised schemes give null rather than throwing, so callers must check for null.
            stream = null;
        }
        return stream;
    }

    /**
     * Follows at most 5 redirects.
     */
    protected InputStream openHttpStream(String uri) throws IOException {
        HttpURLConnection conn = openHttpConnection(uri);

        int faults = 0;
        final int maxFaults = 5;
        boolean redirect = true;
        // Each 3xx response opens a new connection to its Location header and counts one fault.
        // For example, 301 then 200 stops after one redirect. After five redirects the loop stops
        // and the last connection's stream is returned even if it is itself a redirect. Any other
        // status, including 4xx and 5xx, ends the loop, and getInputStream throws for error codes.
        while (redirect && faults < maxFaults) {
            int res = conn.getResponseCode();
            switch (res / 100) {
            case 3:
                redirect = true;
                String loc = conn.getHeaderField("Location");
                conn = openHttpConnection(loc);
                faults++;
                break;
            default:
                redirect = false;
                break;
            }
        }

        return new BufferedInputStream(conn.getInputStream(), 8 * 1024);
    }

    /**
     * 打开流
     * @param uri : 相对路径或者绝对路径
     * @param streamOption : 0 : normal , 2 : application icon , 3 : video (file uris only)
     * @return stream
     * @throws IOException 
     */
    public InputStream openUri(Uri uri, int streamOption) throws IOException {
        return openStreamWithOption(uri.toString(), streamOption);
    }

    /**
     * A non-zero streamOption only matters for file URIs. Other schemes fall back to openStream.
     */
    public InputStream openStreamWithOption(String uri, int streamOption) throws IOException {
        // Option 0 takes the normal path whatever the scheme.
        if(streamOption == 0) {
            return openStream(uri);
        }

        InputStream stream;
        // Only file URIs honour the option; every other scheme goes through openStream as if the
        // option were 0.
        switch (Scheme.ofUri(uri)) {
            case FILE: stream = openFileStreamWithOption(uri, streamOption);
            break;
            default: stream = openStream(uri);
            break;
        }

        return stream;
    }
    
    /**
     * A BitmapDrawable is returned as it is and maxLength is ignored. Other drawables are drawn
     * into a square whose side is min(maxLength, intrinsic width), or maxLength when there is no
     * intrinsic width (-1, or 0 for an adaptive icon of colour layers).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int maxLength) {
        // The drawable's own bitmap is returned directly and maxLength is ignored.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int img_width = drawable.getIntrinsicWidth();
        // Example: intrinsic width 512 with maxLength 256 gives a 256-pixel square, width 48 gives
        // 48, and width -1 gives 256. The drawable is stretched to fill the square, so a
        // non-square drawable is distorted.
        int length = img_width > 0 ? Math.min(maxLength, img_width) : maxLength;

        Bitmap bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap apkIconToBitmap(PackageManager packageManager, String apkPath) {
        Bitmap bitmap;
        try {

            int flags = PackageManager.GET_ACTIVITIES;
            // Reads the archive's manifest, and the source paths are pointed at the APK so
            // loadIcon can read its resources. A bad path leaves packageInfo null; the resulting
            // exception is caught and null is returned.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                    flags);

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            Drawable drawable = appInfo.loadIcon(packageManager);

            bitmap = drawableToBitmap(drawable, 256);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    public static Bitmap appIconToBitmap(PackageManager packageManager, String packageName) {
        Bitmap bitmap;
        try {

            // An uninstalled package throws NameNotFoundException, which is printed, and null is
            // returned.
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            bitmap = drawableToBitmap(drawable, 256);

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public static InputStream bitmapToStream(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so quality 0 has no effect; a null bitmap throws here, and null is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            // a null bitmap yields no stream
        }
        return null;
    }
    
    public static InputStream openPackageStream(PackageManager packageManager, String packageName) {
        // The package scheme prefix is cut off, so only the bare package name is looked up.
        Bitmap thumbBitmap = appIconToBitmap(packageManager, Scheme.PACKAGE.crop(packageName));
        return bitmapToStream(thumbBitmap);
    }

    @TargetApi(14)
    public static InputStream openContactPhoto(Context cc, Uri contactUri) {
        ContentResolver cr = cc.getContentResolver();
        InputStream input = null;
        
        // From API 14 the high-resolution photo is preferred when one exists.
        if (Build.VERSION.SDK_INT >= 14) {
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true);
        } else {
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
        }
        
        // A contact without a photo gives a null stream.
        if (input == null) {
            return null;
        }
        
        return new BufferedInputStream(input, 8 * 1024);
    }

    private ByteArrayInputStream videoThumbnailStream(String filePath) {
        // Asks for the full-screen kind, a larger thumbnail than the mini kind used for content
        // URIs; a null thumbnail gives a null stream.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
            return new ByteArrayInputStream(os.toByteArray());
        }

        return null;
    }
    
    private boolean isVideoUri(Uri uri) {
        ContentResolver cr = appContext.getContentResolver();
        boolean isVideo = false;

        String mimeType = cr.getType(uri);
        // The type comes from the provider; a provider that reports no MIME type counts as not
        // video.
        if (mimeType != null && mimeType.startsWith("video/")) {
            isVideo = true;
        }

        return isVideo;
    }
    
    private boolean isVideoUrl(String url) {
        // The type is guessed from the URL's file extension alone, e.g. ".mp4" maps to video/mp4.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return (mimeType != null && mimeType.startsWith("video/"));
    }

    protected InputStream openAssetStream(String uri) throws IOException {
        String assetsPath = Scheme.ASSETS.crop(uri);
        return new BufferedInputStream(appContext.getAssets().open(assetsPath), 8 * 1024);
    }

    protected InputStream openContentStream(String uri) throws FileNotFoundException {
        ContentResolver cr = appContext.getContentResolver();
        Uri contactUri;

        contactUri = Uri.parse(uri);

        if (isVideoUri(contactUri)) {
            // The last path segment must be the numeric media id; a non-numeric segment throws
            // NumberFormatException.
            long id = Long.valueOf(contactUri.getLastPathSegment());

            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bitmap != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
                return new ByteArrayInputStream(os.toByteArray());
            }
        } else if (uri.startsWith("content://com.android.contacts/")) {
            return openContactPhoto(appContext, contactUri);
        }

        return new BufferedInputStream(cr.openInputStream(contactUri), 8 * 1024);
    }

    protected InputStream openDrawableStream(String uri) {
        String drawableIdString = Scheme.DRAWABLE.crop(uri);
        // The rest of the URI must be a decimal resource id; parseInt throws on anything else.
        int drawableId = Integer.parseInt(drawableIdString);
        Drawable drawable = appContext.getResources().getDrawable(drawableId);

        // Only bitmap resources pass this cast; any other drawable type throws ClassCastException.
        Bitmap thumbBitmap = ((BitmapDrawable) drawable).getBitmap();

        return bitmapToStream(thumbBitmap);
    }

    /**
     * 打开文件流
     * @param uri 相对路径或者绝对路径
     * @return file stream
     * @throws FileNotFoundException
     */
    protected InputStream openFileStream(String uri) throws FileNotFoundException {
        // The path is percent-decoded after the scheme is cut off, so encoded spaces become real
        // ones.
        String filePath = Uri.decode(Scheme.FILE.crop(uri));

        // An .apk file yields its icon rendered to PNG, not the archive bytes.
        if (filePath.endsWith(".apk")) {
            Bitmap bitmap = apkIconToBitmap(packageManager, filePath);
            return bitmapToStream(bitmap);
        }

        // The video check runs on the still-encoded URI, while the thumbnail is made from the
        // decoded path.
        if (isVideoUrl(uri)) {
            return videoThumbnailStream(filePath);
        }

        return new BufferedInputStream(new FileInputStream(filePath), 8 * 1024);
    }

    protected InputStream openFileStreamWithOption(String uri, int streamOption) throws FileNotFoundException {
        String filePath = Uri.decode(Scheme.FILE.crop(uri));

        // Option 2 treats the file as an APK and option 3 as a video whatever its extension; any
        // other value falls back to openFileStream's own extension checks.
        switch (streamOption) {
            case 2: {
                Bitmap bitmap = apkIconToBitmap(packageManager, filePath);
                return bitmapToStream(bitmap);
            }
            case 3: {
                return videoThumbnailStream(filePath);
            }
            default: return openFileStream(uri);
        }
    }
}
