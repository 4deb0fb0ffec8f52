/*
 * Reads the bundled assets.json into a JSONObject, builds the font list from its "Fonts" section,
 * and maps remote asset URLs and SVG asset names to local file locations. The two path helpers
 * prefer app-specific external storage and fall back to internal storage when that step throws.
 * They only work out a File and make its parent folders, never creating or downloading the file
 * itself, so callers check exists() and fill it in.
 */
package com.vellefen.emojistudio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.filepicker.model.Font;
import com.vellefen.emojistudio.filepicker.model.baseElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deals with loading static assets from resources
 */
public class AssetManager {
    /**
     * Loads assets from resources file into a JSONObject
     * @param ctx  Context from which to load resources
     * @return  JSONObject containing asset definitions
     */
    public static JSONObject LoadAssets(Context ctx){
        // A null context yields null without touching resources, and so does any failure to open,
        // read or parse the file, since the catch only prints the stack trace.
        if(ctx!=null) {
            android.content.res.AssetManager manager = ctx.getAssets();

            try {
                InputStream is = manager.open("assets.json");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the stream one byte at a time until read() returns -1 at end of file,
                // then decodes the whole buffer at once with the platform default charset.
                int readVal = is.read();
                while (readVal != -1) {
                    byteArrayOutputStream.write(readVal);
                    readVal = is.read();
                }
                is.close();

                return new JSONObject(byteArrayOutputStream.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  null;
    }

    public static File getAssetFromUrl(Uri url,Activity activity){
        // Only the URL's path is kept, so a URL whose path is /emoji/smile.png maps to
        // emoji/smile.png under the external files directory, and host and query are dropped.
        String filename = url.getPath();
        File rtn = new File(activity.getExternalFilesDir(null), filename);
        try {
            // An existing file is returned at once as a cache hit; otherwise only its parent
            // folders are made so a later download can write there.
            if (rtn.exists()) {
                return rtn;
            } else {
                File parent = rtn.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }
        }
        catch(Exception e){
            // Any exception above switches to the same relative path under internal storage;
            // failures while making folders there are ignored and the File is returned anyway.
            rtn = new File(activity.getFilesDir(), filename);
            try {
                File parent = rtn.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }catch(Exception e2){

            }
        }
        return  rtn;
    }

    public static File getImageFromSvgAsset(String asset,Activity activity){
        // Every ".svg" in the name becomes ".png", e.g. faces/smile.svg becomes faces/smile.png.
        String filename = asset.replace(".svg",".png");
        File rtn = new File(activity.getExternalFilesDir(null), filename);
        try {
            if (rtn.exists()) {
                return rtn;
            } else {
                File parent = rtn.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }
        }
        catch(Exception e){
            // The same .png name is used under internal storage.
            rtn = new File(activity.getFilesDir(), filename);
            try {
                File parent = rtn.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }catch(Exception e2){

            }
        }
        return  rtn;
    }



    /**
     * Returns an array of Font objects from the Context from which to load assets
     * @param ctx Context from which to load assets
     * @return ArrayList of Fonts
     */

    public static ArrayList<baseElement> getFonts(Context ctx){
        ArrayList<baseElement> rtn = new ArrayList<baseElement>();
        // When LoadAssets returns null the first lookup throws, the error is logged and an empty
        // list comes back; a bad item likewise stops the loop but keeps fonts already added.
        JSONObject object = LoadAssets(ctx);
        try {
            JSONObject fonts = object.getJSONObject("Fonts");
            String basePath = fonts.getString("Path");
            JSONArray fontItems = fonts.getJSONArray("items");
            for(int i = 0; i < fontItems.length();i++){
                JSONObject c = fontItems.getJSONObject(i);
                Font element = new Font();
                element.setName(c.getString("Name"));
                // Thumb and Path are relative to the section's shared Path prefix, and Name
                // doubles as the id.
                element.setThumbPath(basePath + c.getString("Thumb"));
                element.setId(c.getString("Name"));
                element.setPath(basePath + c.getString("Path"));
                rtn.add(element);

            }
        }catch(Exception e){
            Crashlytics.logException(e);
        }
        return rtn;
    }


}
