/*
 * Static helpers for the beauty filters. They resolve the app's filter data folder and build a
 * FilterChain from a FilterResource's rules by reflection. They also assemble a user-agent string
 * from the SDK init config and device fields, and upload a Bitmap as a GL texture. createFilter
 * falls back to a plain BeautyFilter when no resource exists for the type, when both of its files
 * are missing, or when no rule produces a filter.
 */
package com.mm.beauty.filter3;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.text.TextUtils;

import com.galravan.beauty.CosmosBeautySDK;
import com.galravan.beauty.module.filter.SimpleFilterType;
import com.mm.beauty.filter2.Filter;
import com.mm.beauty.pipeline.BeautyFilter;
import com.mm.beauty.filter2.FilterChain;
import com.mm.beauty.pipeline.RuddyFilter;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterUtils {
    public static Map<SimpleFilterType , FilterResource> filterGroups;

    /**
     * Returns the filterData folder under the app's files directory, creating it and any missing
     * parents when it is absent; AppContext must already hold a Context.
     */
    public static File getFilterDataDir() {
        File filterDir = new File(FilterUtils.getFilesDir(), "filterData");
        if (!filterDir.exists()) {
            filterDir.mkdirs();
        }
        return filterDir;
    }

    public static File getFilesDir(){
        return AppContext.getContext().getFilesDir();
    }

    /**
     * Rules become filters in list order, and that order is kept in the resulting chain.
     */
    public static Filter createFilter(SimpleFilterType filterType, Map<SimpleFilterType, FilterResource> filterResources) {
        FilterResource filterResource = filterResources.get(filterType);
        if (filterResource == null) {
            return new BeautyFilter();
        }
        // Entered when either path is set; a null path counts as a missing file. The fallback
        // applies only if neither file exists.
        if (filterResource.lutPath != null || filterResource.dataPath != null) {
            // File's constructor throws NullPointerException on a null path, so null becomes an
            // empty string before the existence check.
            File lutFile = new File(filterResource.lutPath == null ? "" : filterResource.lutPath);
            File dataFile = new File(filterResource.dataPath == null ? "" : filterResource.dataPath);
            if (!lutFile.exists() && !dataFile.exists()) {
                return new BeautyFilter();
            }
        }

        // Precondition: units is non-null, or the loop below throws NullPointerException; the
        // no-argument constructors leave it null.
        Collection<FilterRule> units = filterResource.units;
        Context context = AppContext.getContext();

        List<Filter> filters = new ArrayList<>();
        for (FilterRule unit : units) {
            if (unit.isSkipped()) {
                continue;
            }
            try {
                // className must name a Filter class with an accessible no-argument constructor; a
                // class that is not a Filter throws an uncaught ClassCastException.
                Class<?> filterClass = Class.forName(unit.className);
                Filter filter = (Filter) filterClass.newInstance();
                Map<String, Object> params = unit.params;
                if (null != params) {
                    // each key names a setter on the filter class, invoked with its value
                    for (String setterName : params.keySet()) {
                        // The setter is found by its exact key and a parameter type taken from
                        // PrimitiveTypes.toPrimitiveClass of the value; getDeclaredMethod sees
                        // only methods declared on filterClass itself, so an inherited setter
                        // raises NoSuchMethodException.
                        Method method = filterClass.getDeclaredMethod(setterName, PrimitiveTypes.toPrimitiveClass(params.get(setterName)));
                        method.invoke(filter, params.get(setterName));
                    }
                }
                // A path affects only a RuddyFilter: light_room_filters/x is loaded through
                // loadLightRoomFilters, and any other path is stored as its dataPath.
                if (unit.path != null) {
                    if (filter instanceof RuddyFilter) {
                        if (unit.path.startsWith("light_room_filters")){
                            ((RuddyFilter) filter).loadLightRoomFilters(context,unit.path);
                        }else {
                            ((RuddyFilter) filter).dataPath = unit.path;
                        }
                    }

                }
                filters.add(filter);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (filters.size() == 0) {
            filters.add(new BeautyFilter());
        }
        return new FilterChain(filters);
    }



    /**
     * With versionName 2.3 and versionCode 23, this gives e.g. CosmosBeauty/1.0.0/2.3
     * Android/4000/23 (ModelX; Android 13; Gapps 1; en_US; 1; Maker); it throws
     * IllegalArgumentException when the SDK has no init config.
     */
    public static String getUserAgent() {
        if (CosmosBeautySDK.INSTANCE.getInitConfig() != null) {
            String appName = "CosmosBeauty";
            String appVersion = "1.0.0";
            String appSubversion = CosmosBeautySDK.INSTANCE.getInitConfig().getUserVersionName();
            int appSubversionInt = CosmosBeautySDK.INSTANCE.getInitConfig().getUserVersionCode();

            StringBuffer buffer = new StringBuffer();
            buffer.append(appName).append("/").append(appVersion).append("/").append(appSubversion).append(" ");
            buffer.append("Android").append("/").append(4000).append("/").append(appSubversionInt).append(" ");
            buffer.append("(");
            // An empty model becomes unknown; a model containing control or non-ASCII characters
            // is URL-encoded so the string stays ASCII.
            buffer.append(TextUtils.isEmpty(Build.MODEL) ? "unknown" : (containsNonAscii(Build.MODEL) ? urlEncode(Build.MODEL) : Build.MODEL)).append(";").append(" ");
            buffer.append("Android ").append(Build.VERSION.RELEASE).append(";").append(" ");
            boolean exist = false;
            // Gapps is 1 only if the maps class loads; any Throwable leaves it at 0.
            try {
                Class.forName("com.google.android.maps.MapActivity");
                exist = true;
            } catch (Throwable e) {
            }
            buffer.append("Gapps ").append(exist ? 1 : 0).append(";").append(" ");
            buffer.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).append(";").append(" ");
            buffer.append("1").append(";").append(" ");
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) manufacturer = "unknow manufacturer";
            if (containsNonAscii(manufacturer)) manufacturer = urlEncode(manufacturer);
            buffer.append(manufacturer).append(")");

            try {
                // Re-reads the default-charset bytes as UTF-8, which leaves the text unchanged
                // when the default charset is UTF-8; on failure the buffer is returned as is.
                return new String(buffer.toString().getBytes(), "UTF-8");
            } catch (Exception e) {
                return buffer.toString();
            }
        } else throw new IllegalArgumentException("need call " + "BeautySDKInnerConfig" + ".init");
    }

    /**
     * Form-encodes str as UTF-8, so a space becomes + and é becomes %C3%A9; any exception yields
     * unknown.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e1) {
            return "unknown";
        }
    }

    /**
     * True if any char is 0x1F or below, or 0x7F or above; for example "Zé" is true because é is
     * 0xE9, and null or empty input gives false.
     */
    public static boolean containsNonAscii(String str) {
        if (!TextUtils.isEmpty(str))
        {
            for (char c : str.toCharArray())
            {
                if (c <= 0x1f || c >= 0x7f)
                    return true;
            }
        }
        return false;
    }


    /**
     * Needs a current GL context on the calling thread; returns the new texture name, which is
     * left bound to GL_TEXTURE_2D.
     */
    public static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        //设置放大过滤为线性过滤，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置缩小过滤为线性过滤，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // With a null bitmap, the texture name is still returned, but no image is uploaded to
        // level 0.
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return textures[0];
    }
}
