/*
 * Builds the plugin setup for YMSDK: it learns which plugin classes to load for each type, creates
 * them by reflection, and parses pay-point data into PayParams. The type-to-class-names table
 * supportedPlugins is filled either by loadPluginInfo from the plugin_config.xml asset or by
 * loadplugininfo from the YMSDK USER_PLUGINS and PAY_PLUGINS strings. User plugins go under key 1
 * and pay plugins under key 2. One of these loaders must run before initPlugin, which otherwise
 * returns null. loadPluginInfoExt separately sets three YMSDK flags from a properties file, and
 * getPayParams reads lcpay.xml into the PayParams singleton.
 */
package com.ym.sdk.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ym.sdk.YMSDK;
import com.ym.sdk.utils.SDKTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("UseSparseArrays")
public class PluginFactory{
    private String[] productname;
    /**
     * Product count from the productnum tag of lcpay.xml; it stays 0 until that tag is read and
     * bounds the loops over codes, names and game codes.
     */
    private int productnumber;
    private String[] lcpaycode;
    private String[] comandappname;
    /**
     * Scratch holder for the zero-padded game code built in the last loop of getPayParams.
     */
    private String key;
    /**
     * Scratch list reused for each plugin tag in loadPluginInfo; it is cleared per tag and
     * deep-copied before being stored.
     */
    private List<String> pluginnamestmp = new ArrayList<>();
    private List<String> paypluginnames = new ArrayList<String>();
    private List<String> userpluginnames = new ArrayList<String>();
    /**
     * Maps plugin type 1 or 2 to the class names to load; each stored list is the same object as
     * userpluginnames or paypluginnames at the time it was put.
     */
    private Map<Integer, List<String>> supportedPlugins = new HashMap<Integer, List<String>>();

    /**
     * Classes and created instances for each type; initPlugin clears and refills the pair for its
     * type and returns the instance list itself.
     */
    private List<Class> sdkt1s = new ArrayList<Class>();
    private List<Class> sdkt2s = new ArrayList<Class>();
    private List<Object> sdkt1Objects = new ArrayList<Object>();
    private List<Object> sdkt2Objects = new ArrayList<Object>();

    /**
     * Filled by getPayParams and passed by reference to PayParams; they are never cleared, so
     * repeated calls overwrite the same keys and keep any others.
     */
    private Map<String,String> jidiunicode = new HashMap<String,String>();
    private Map<String,String> caanset = new HashMap<String,String>();
    private Map<String,String> pnset = new HashMap<String,String>();
    private Map<String,String> lcpcset = new HashMap<String,String>();

    private static PluginFactory instance;

    private PluginFactory() {
        // Every size logged here is zero, since field initialisers run before the constructor
        // body.
        Log.e("YMMID", "listeners size is " + pluginnamestmp.size() + "\n"
                + "activityCallbacks size is " + supportedPlugins.size() + "\n"
                + "applicationListeners size is " + sdkt1s.size() + "\n"
                + "platformsettingListeners size is " + sdkt1Objects.size());
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }

        return instance;
    }

    private boolean isSupportPlugin(int type) {
        return supportedPlugins.containsKey(type);
    }

    private List<String> getPluginName(int type) {
        if (supportedPlugins.containsKey(type)) {
            return supportedPlugins.get(type);
        }

        return null;
    }

    /**
     * Returns the application metadata bundle, or a new empty Bundle when there is none or the
     * package lookup fails, so callers never get null.
     */
    public Bundle getMetaData(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return new Bundle();
    }

    public void loadPluginInfo(Context context) {
        // A null result from the asset read only logs and leaves supportedPlugins unchanged.
        String xmlPlugins = SDKTools.getAssetConfigs(context, "plugin_config.xml");
        if (xmlPlugins == null) {
            Log.e("YMMID", "fail to load plugin_config.xml");
        } else {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(xmlPlugins));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if ("plugin".equals(tag)) {
                                // Attributes are read by position, not name: the first must be the
                                // comma-separated class names and the second the type number, so
                                // their order in the tag matters. Empty entries, such as the
                                // middle of a,,b, are skipped.
                                String[] name = parser.getAttributeValue(0).split(",");
                                pluginnamestmp.clear();
                                for (String entity : name) {
                                    if (!TextUtils.isEmpty(entity)) {
                                        Log.e("YMMID", "add a new plugin: " + entity);
                                        pluginnamestmp.add(entity);
                                    }
                                }

                                // A non-numeric type attribute makes Integer.valueOf throw
                                // NumberFormatException out of this method, since the catch
                                // clauses below do not cover it.
                                Integer type = Integer.valueOf(parser.getAttributeValue(1));
                                Log.e("YMMID", "type value is " + type);
                                // Only types 1 and 2 are stored; other types are parsed and
                                // logged, then dropped. A later plugin tag of the same type
                                // replaces the earlier list.
                                if (type == 1) {
                                    try {
                                        // The copy detaches the stored list from pluginnamestmp,
                                        // which the next plugin tag clears. If the copy throws
                                        // ClassNotFoundException, the previous list for this type
                                        // is stored instead; an IOException ends parsing through
                                        // the outer catch.
                                        userpluginnames = deepCopy(pluginnamestmp);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    supportedPlugins.put(type, userpluginnames);
                                }
                                if (type == 2) {
                                    try {
                                        paypluginnames = deepCopy(pluginnamestmp);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    supportedPlugins.put(type, paypluginnames);
                                }

                                Log.d("YMMID", "Curr Supported Plugin: " + type + "; name:" + pluginnamestmp);
                                Log.d("YMMID", "supportedPlugins are: " + supportedPlugins.toString());
                            }

                            break;
                        default:
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the same tables from YMSDK.USER_PLUGINS and PAY_PLUGINS instead of the XML asset. It
     * appends to the current lists without clearing them, so calling it twice repeats every class
     * name, and names already loaded stay in place.
     */
    public void loadplugininfo() {
        String[] uname = YMSDK.USER_PLUGINS.split(",");
        for (String entity : uname) {
            if (!TextUtils.isEmpty(entity)) {
                Log.e("YMMID", "add a new plugin: " + entity);
                userpluginnames.add(entity);
            }
        }
        supportedPlugins.put(1, userpluginnames);
        String[] pname = YMSDK.PAY_PLUGINS.split(",");
        for (String entity : pname) {
            if (!TextUtils.isEmpty(entity)) {
                Log.e("YMMID", "add a new plugin: " + entity);
                paypluginnames.add(entity);
            }
        }
        supportedPlugins.put(2, paypluginnames);
        Log.d("YMMID", "supportedPlugins are: " + supportedPlugins.toString());
    }

    @SuppressLint("NewApi")
    public void loadPluginInfoExt(Application application) {
        Properties prop = new Properties();
        try {
            // getResourceAsStream looks the file up on the class path under /assets. If the file
            // is absent, the null stream makes the reader constructor throw, the catch swallows
            // the exception, and all three flags fall back to 000.
            InputStream inputStream = application.getClass().getResourceAsStream("/assets/plugin_config.ext");
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                prop.load(bf);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Keys missing from the file also default to 000, so each flag is non-null after this
        // method.
        YMSDK.APP_PROXY_NAME = prop.getProperty("APP_PROXY_NAME", "000");
        YMSDK.SDK_EXIT = prop.getProperty("SDK_EXIT", "000");
        YMSDK.SDK_EXITWITHJIDI = prop.getProperty("SDK_EXITWITHJIDI", "000");
    }

    /**
     * Returns the shared PayParams filled from lcpay.xml, or null when the asset read returns
     * null; a file that fails partway through parsing still returns the instance with whatever was
     * read.
     */
    public PayParams getPayParams(Context context) {
        PayParams payparams = PayParams.getInstance();
        String xmlPlugins = SDKTools.getAssetConfigs(context, "lcpay.xml");
        if (xmlPlugins == null) {
            Log.e("YMMID", "fail to load lcpay.xml");
            payparams = null;
        } else {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(xmlPlugins));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            // productnum must come before lcpaycodes and productnames, because
                            // their loops read productnumber; if it comes later, those loops use
                            // the earlier value, which is 0 on the first call.
                            if ("productnum".equals(tag)) {
                                productnumber = Integer.valueOf(parser.getAttributeValue(0));
                            }

                            if ("lcpaycodes".equals(tag)) {
                                lcpaycode = parser.getAttributeValue(0).split(",");
                                // Keys are 1-based strings: with productnum 3 and codes A,B,C, the
                                // map holds 1 to A, 2 to B and 3 to C. Fewer codes than productnum
                                // throws ArrayIndexOutOfBoundsException, which the catch clauses
                                // here do not cover.
                                for (int i = 1; i <= productnumber; i++) {
                                    lcpcset.put("" + i, lcpaycode[i - 1]);
                                    Log.e("YMMID", "getpayparam test: put in code " + lcpaycode[i - 1]);
                                }
                                payparams.setLCCode(lcpcset);
                            }

                            if ("productnames".equals(tag)) {
                                productname = parser.getAttributeValue(0).split(",");
                                // Same 1-based keying as the codes; the names attribute needs at
                                // least productnum entries.
                                for (int i = 1; i <= productnumber; i++) {
                                    pnset.put("" + i, productname[i - 1]);
                                    Log.e("YMMID", "getpayparam test: put in name " + productname[i - 1]);
                                }
                                payparams.setProductName(pnset);
                            }

                            if ("comandappnames".equals(tag)) {
                                comandappname = parser.getAttributeValue(0).split(",");
                                // Exactly six app names are read regardless of productnum, so the
                                // attribute needs at least six comma-separated entries.
                                for (int i = 1; i <= 6; i++) {
                                    caanset.put("" + i,comandappname[i-1]);
                                    Log.e("YMMID", "getcomandappnames test: put in name " + comandappname[i-1]);
                                }
                                payparams.setcomandappNameinSDK_LC(caanset);
                            }

                            break;
                        default:
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Game codes are zero-padded: i below 10 gets two zeros, so 7 becomes 007, and i of 10
            // or more gets one zero, so 12 becomes 012 and 100 becomes 0100.
            for (int i = 1; i <= productnumber; i++) {
                if (i < 10) {
                    key = "00" + i;
                } else {
                    key = "0" + i;
                }
                jidiunicode.put("" + i, key);
            }
            payparams.setLCAndGameUniCode(jidiunicode);
            // Logging always covers keys 1 to 6, whatever productnumber is.
            for (int i = 1; i <= 6; i++) {
                Log.e("YMMID", "jidiunicode is "+payparams.getLCAndGameUniCode("" + i));
                Log.e("YMMID", "compandappname is "+payparams.getcomandappNameinSDK_LC("" + i));
                Log.e("YMMID", "lccode is "+payparams.getLCCode("" + i));
                Log.e("YMMID", "productname is "+payparams.getProductName("" + i));
            }
        }
        return payparams;
    }
    /**
     * Returns the list of created plugin instances for type 1 or 2, typed as Object. It returns
     * null when the type is not in supportedPlugins or when any class name fails to load; such a
     * load failure leaves the class list partly filled.
     */
    public Object initPlugin(int type){
        Object iobject = null;
        try {
            if(!isSupportPlugin(type)) {
                Log.e("YMMID", "The config of the YMSDK is not support plugin type:" + type);
                return iobject;
            }
            List<String> pluginName = getPluginName(type);
            Log.e("YMMID", "pluginname list got is " + pluginName);
            // The class and object lists of the type are filled anew on every call.
            if (type == 1) {
                this.sdkt1s.clear();
                this.sdkt1Objects.clear();
            }
            if (type == 2) {
                this.sdkt2s.clear();
                this.sdkt2Objects.clear();
            }
            for(String name : pluginName) {
                if (type == 1) {
                    this.sdkt1s.add(Class.forName(name));
                }
                if (type == 2) {
                    this.sdkt2s.add(Class.forName(name));
                }
            }
            Log.e("YMMID","sdks list contain " + this.sdkt1s);
            Log.e("YMMID","sdks list contain " + this.sdkt2s);
        } catch (ClassNotFoundException e) {
            Log.e("YMMID","崩溃了="+e);
            e.printStackTrace();
            return iobject;
        }
        try {
            // Failures other than a throwing or missing constructor reach the outer catch, which
            // stops creating instances and leaves the result null. Examples are an
            // IllegalAccessException or a context that is not an Activity.
            if (type == 1) {
                for(Class plugin : sdkt1s) {
                    try {
                        // Each plugin needs a declared constructor taking Activity and receives
                        // YMSDK.getInstance().getContext(). A constructor that throws or is
                        // missing is logged and skipped.
                        sdkt1Objects.add(plugin.getDeclaredConstructor(Activity.class).newInstance(YMSDK.getInstance().getContext()));

                    }catch (InvocationTargetException | NoSuchMethodException ex) {
                        Log.e("YMMID",ex.toString());

                    }
                }
            }
            if (type == 2) {
                for(Class plugin : sdkt2s) {
                    // As with type 1, a failing constructor is logged and skipped.
                    try {
                        sdkt2Objects.add(plugin.getDeclaredConstructor(Activity.class).newInstance(YMSDK.getInstance().getContext()));
                    } catch (InvocationTargetException | NoSuchMethodException ex) {
                        Log.e("YMMID", ex.toString());
                    }
                }
            }

            if(sdkt1Objects != null) {
                Log.e("YMMID", "pluginfactory sdkobjects is " + sdkt1Objects.toString());
            }
            if(sdkt2Objects != null) {
                Log.e("YMMID", "pluginfactory sdkobjects is " + sdkt2Objects.toString());
            }
            // The list returned is the factory's own field, so the next initPlugin call for the
            // same type clears and refills the list the caller holds.
            if (type == 1) {
                iobject = sdkt1Objects;
            } else if (type == 2) {
                iobject = sdkt2Objects;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iobject;
    }

    /**
     * Copies the list by Java serialization, writing it to a byte array and reading it back. The
     * list and its elements must therefore be Serializable, and the result is a new list holding
     * new element objects.
     */
    public List deepCopy(List src) throws IOException, ClassNotFoundException{
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        Log.e("YMMID", "object out is " + out.toString());
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        Log.e("YMMID", "object in is " + in.toString());
        List dest = (List)in.readObject();
        return dest;
    }
}
