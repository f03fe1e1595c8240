/*
 * Static helpers for device and network lookups, images kept in a gameImage folder under external
 * storage, APK installation and screen size. The three image helpers share resolveImageFile, which
 * maps a name to a file inside that folder. It returns null for any name whose canonical path
 * leaves the folder, so saving is skipped, the existence check reads false and the path comes back
 * null.
 */
package com.talrotia.gameclubandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class ShareMethod {


    /**
     * Walks every interface in enumeration order and returns the first non-loopback address, IPv4
     * or IPv6. Returns null when there is none or the lookup throws SocketException.
     */
    public static String getLocalIpAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress(); }
                }
            }
        }
        catch (SocketException ex) { Log.e("getLocalIpAddress", ex.toString()); }
        return null;
    }

    /**
     * 取得會員IP位置
     */
    public static JSONObject GetIPAddress() {
        // Reads the whole response, joining lines with no separators, and parses it as one JSON
        // object. Any failure, network or parse, returns null.
        JSONObject jObj = null;
        try {
            String newjson = "" ;
            URL urls = new URL("https://m.gameclub.example/");
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urls.openStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null;) {
                    newjson = newjson+line;
                }
                jObj = new JSONObject(newjson);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jObj;
    }

    public static String GetToken() {
        String result="";
        try {
            URL urls = new URL("https://m.gameclub.example/");
            String top_domain=urls.getProtocol()+"://"+urls.getHost();

            if (top_domain.contains("/m.")){
                top_domain=top_domain.replace("/m.","/player.");
                top_domain=top_domain+"/pub/get_player_token";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A random (version 4) UUID in its 36-character text form.
     */
    public static String GetUUID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the folder if needed and replaces any file of that name with a PNG; the quality
     * argument has no effect for PNG. Write errors are only printed, and a name that resolves
     * outside the folder writes nothing.
     */
    public static void SaveImage(Bitmap finalBitmap,String imageName) {

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/gameImage");
        myDir.mkdirs();

        File file = resolveImageFile(myDir, imageName);
        if (file == null) return;
        if (file.exists ()) file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also creates the folder as a side effect, unlike getGameImagePath.
     */
    public static boolean isExistImage(String imageName){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/gameImage");
        myDir.mkdirs();
        File file = resolveImageFile(myDir, imageName);

        return file != null && file.exists();
    }

    /**
     * Returns null when the name resolves outside the folder. The activity passes the result
     * straight to the decoders.
     */
    public static String getGameImagePath(String imageName){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = resolveImageFile(new File(root + "/gameImage"), imageName);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Compares canonical paths, so "a.png" gives gameImage/a.png, while "../a.png" resolves above
     * the folder and gives null. The separator appended to base stops a sibling folder such as
     * gameImage2 from passing the prefix test. An IOException during canonicalization also gives
     * null.
     */
    private static File resolveImageFile(File dir, String imageName) {
        try {
            File file = new File(dir, imageName);
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the system installer for the APK at path; from API 24 on, through the app's
     * FileProvider.
     */
    public static void installNormal(AppCompatActivity context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if no provider with this authority
            // covers the file.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void removeFile(String path) {
        new File(path).delete();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics(). widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

}
