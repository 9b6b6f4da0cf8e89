/*
 * Keeps small key-value settings in three stores: Properties files in DiskCache's times directory
 * (readProperty, saveProperty), Properties files in its des directory (loadProperties,
 * saveProperties), and the app-private SharedPreferences file "config". Times-directory names go
 * through FileNameUtil.encode, while des-directory names are used as given. Instance methods run
 * on one lazily created shared instance, and only saveProperty touches its values map.
 * deleteExpiredFiles prunes the times directory by file age.
 */
package com.sellevo.dr.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.FileNameUtil;
import com.sellevo.dr.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 配置管理
 * 主要用于配置文件的存取，读写
 */
public class ConfigStore {
    /**
     * Grows with every pair passed to saveProperty, whatever the file name, and saveProperty
     * writes the whole map into each file it saves.
     */
    private Map values = new HashMap();
    /**
     * volatile so the double-checked locking in getInstance cannot publish a reference to a
     * half-built instance.
     */
    private static volatile ConfigStore instance = null;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * A file is deleted once it was last modified more than DRConfig.CACHE_EXPIRE_TIME ago, which
     * is compared against a millisecond difference. The method returns at once when storage is not
     * mounted, because getTimesDir then yields an empty string.
     */
    public static void deleteExpiredFiles() {
        String path = DiskCache.getTimesDir();
        if (DRUtil.isEmpty(path)) return;
        File fileDir = new File(path);
        if (fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                long lastModifyTime = file.lastModified();
                if (System.currentTimeMillis() - lastModifyTime > DRConfig.CACHE_EXPIRE_TIME) {
                    file.delete();
                }
            }
        }
    }

    /**
     * GetValues 获得values
     *
     * @return Map
     */
    private Map getValues() {
        return values;
    }

    /**
     * setValues 设置values
     *
     * @param values Map
     */
    private void setValues(Map values) {
        this.values = values;
    }

    /**
     * Returns null when the file is missing or lacks the key. A read error is only logged, which
     * leaves the Properties empty, so the result is null then as well.
     */
    public static String readProperty(String filename, String key) {
        filename = FileNameUtil.encode(filename);
        String path = DiskCache.getTimesDir() + filename;
        if (!DiskCache.fileExists(path)) {
            return null;
        }
        Properties pps = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            pps.load(in);
            in.close();
        } catch (IOException e) {
            Logger.error("读取文件失败：" + e);
        }
        return pps.getProperty(key);
    }

    /**
     * The file is opened, and so truncated, before anything is set, and its old contents are never
     * read. The new pair goes into the shared values map and the whole map is stored. So after
     * saveProperty("a", "k1", "1") and then saveProperty("b", "k2", "2"), file b holds both k1 and
     * k2.
     */
    public final void saveProperty(String filename, String key, String value) {
        filename = FileNameUtil.encode(filename);
        String path = DiskCache.getTimesDir() + filename;
        Properties pps = new Properties();
        try {
            OutputStream out = new FileOutputStream(path);
            pps.setProperty(key, value);
            Iterator it = pps.keySet().iterator();
            while (it.hasNext()) {
                Object currentNext = it.next();
                String v = pps.get(currentNext).toString();
                values.put(currentNext.toString(), v);
            }
            values.put(key, value);
            pps.putAll(values);
            pps.store(out, "author: sample.sdk");
            out.close();
        } catch (IOException e) {
            Logger.error("写入文件失败" + e);
        }
    }

    /**
     * 存放配置信息
     *
     * @param context App context
     * @param key     配置key
     * @param value   配置值
     */
    public final synchronized void putPreference(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply() exists only from API 9 (GINGERBREAD), so older devices use the blocking
        // commit(), while newer ones write to disk asynchronously.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * 获得配置信息
     *
     * @param context App context
     * @param key     配置key
     * @return 对应key的配置值
     */
    public final synchronized String getPreference(Context context, String key) {
        // A null context and an absent key both give the empty string, so callers cannot tell a
        // stored empty value from a missing one.
        if (context == null) {
            return "";
        }
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * 删除配置信息
     *
     * @param context App context
     * @param key     配置key
     */
    public final synchronized void removePreference(Context context, String key) {
        // context must be non-null here, because this call dereferences it without a check.
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * 加载配置文件
     *
     * @param filename 配置文件名
     * @return 配置属性，文件不存在时返回null
     */
    public static Properties loadProperties(String filename) {
        // The name is appended to the des directory without encoding. A failed read is only
        // printed, and the possibly partly filled Properties is still returned, so null means only
        // that the file is absent.
        String realPath = DiskCache.getDescDir() + filename;
        File file = new File(realPath);
        if (!file.exists()) return null;
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * 保存配置文件，与已有的配置属性合并
     *
     * @param filename   配置文件名
     * @param properties 要写入的配置属性
     */
    public static void saveProperties(String filename, Properties properties) {
        // Existing entries go in first and the new ones overwrite them. A file holding a=1, b=2
        // that is saved with b=3, c=4 ends as a=1, b=3, c=4. The casts require every key and value
        // to be a String.
        Map map = new HashMap();
        String realPath = DiskCache.getDescDir() + filename;
        Properties p = loadProperties(filename);
        if (p != null) {
            for (Iterator it = p.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                map.put(key, (String) p.get(key));
            }
        }
        for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            map.put(key, (String) properties.get(key));
        }

        // false truncates the file, and the merged map is copied into a fresh Properties before it
        // is stored.
        try (FileOutputStream out = new FileOutputStream(realPath, false)) {
            p = new Properties();
            p.putAll(map);
            p.store(out, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
