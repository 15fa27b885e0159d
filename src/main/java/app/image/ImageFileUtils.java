/*
 * Static helpers for image files: picking a file in the external or internal cache directory,
 * decoding a file into a Bitmap with any failure turned into null, and writing a Bitmap back as
 * JPEG or PNG. It also holds a numeric log-scale mapping that uses no files.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {
	public static double toLogScale(double x) {
   	 
       // Below 100 the mapping is linear, e.g. 85 gives -2.0; from 100 up it is the base-1.15
       // logarithm of x/100, e.g. 115 gives 1.0. The two pieces do not meet: 99.99 gives about -1
       // while 100 gives 0.
       if (x < 100) {
           return (x-100)/15.0 - 1.0;
       } else {
            // and more
            return Math.log(x/100)/Math.log(1.15);
        }
	}
	
	public static File getCacheFile(Context context, String fileName) {
        // External cache directory
        File cacheDir = null;

        // The external cache is used when storage is mounted or is not removable;
        // getExternalCacheDir can still return null, and the next check then falls back to the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()){
        	cacheDir = context.getExternalCacheDir();
        } 
        
        if (cacheDir == null){
            cacheDir = context.getCacheDir();
        }
        
        return new File(cacheDir, fileName);
	}
	
	public static final Bitmap decodeFile (File f) {
        Bitmap bitmap = null ;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream (f) ;
            bitmap = BitmapFactory.decodeStream(fileInputStream) ;
        }
        catch (Exception ignored) {
        	// an unreadable file yields a null bitmap
        }
        // Closed outside the try, so the stream is released even when decoding threw.
        if (fileInputStream != null) {
            try {
                fileInputStream.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return  bitmap ;
        
	}
	
	public static final void saveBitmap(File f, Bitmap bitmap) throws IOException {
        // Quality 60 applies only to the JPEG path; bitmaps with alpha go to PNG at 100.
        saveBitmapWithQuality(f, bitmap, 60) ;
	}
	
	public static final void saveBitmapWithQuality(File f, Bitmap bitmap, int quality) throws IOException {
        FileOutputStream fos = null;
        try {
            // A FileNotFoundException is only printed, so the caller gets no error and nothing is
            // written; other IOExceptions, such as one from createNewFile, propagate.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs() ;
            }

            f.createNewFile();
            fos = new FileOutputStream(f) ;
            // Opaque bitmaps are saved as lossy JPEG at the given quality; bitmaps with an alpha
            // channel use PNG so their transparency is kept.
            if (!bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos); 
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

}
