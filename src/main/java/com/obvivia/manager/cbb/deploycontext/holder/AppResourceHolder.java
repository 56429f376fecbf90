/*
 * Builds an in-memory table of application descriptions per tenant, application, version and
 * language from each tenant's published app folders, and answers lookups with an en_US fallback.
 * parseAppResourcesFromJson clears the table and walks the etc/pub subfolders of every listed
 * tenant. For each folder, the English text comes from pub/app_define.json, and each locale
 * subfolder under pub/i18n adds its own text from app_define.properties. Every stored text passes
 * through setAppDescription, which truncates it and builds the composite key that
 * getAppDescription rebuilds for lookup.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.commonutil.SYSPropertyUtils;
import com.obvivia.manager.cbb.commonutil.SYSStringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppResourceHolder extends DeployHolderBase
{
    private static final OssLog logger = OssLogFactory.getLog(AppResourceHolder.class);

    private static final int DESCRIPTION_MAX_LENGTH = 1024;

    /**
     * Keys have the form "tenant|app|version|language", for example "t1|shop|1.0|en_US"; values
     * are descriptions already truncated to DESCRIPTION_MAX_LENGTH.
     */
    private Map<String, String> appDescriptionMap;

    public AppResourceHolder(DeployContextHolder deployContextHolder)
    {
        super(deployContextHolder);
        appDescriptionMap = new HashMap<>();
    }

    public void parseAppResourcesFromJson(List<String> tenantNameList)
    {
        // Clearing first makes each call a full rebuild, so apps removed from disk stop being
        // found.
        appDescriptionMap.clear();
        for (String tenantName : tenantNameList)
        {
            parseAppResourcesOfTenant(tenantName);
        }
    }

    private void parseAppResourcesOfTenant(String tenantName)
    {
        String appspath = SYSCommonUtils.getTenantPath(tenantName, "etc/pub");
        List<String> fileNameList = SYSFileUtils.getSubFileNameList(appspath, null);
        for (String fileName : fileNameList)
        {
            parseAppResourceOfTenant(tenantName, fileName);
        }
    }

    private void parseAppResourceOfTenant(String tenantName, String fileName)
    {
        try
        {
            String appDefinePath = SYSCommonUtils.getTenantPath(
                    tenantName,
                    "etc/pub/" + fileName + "/pub/app_define.json");
            JSONObject appjson = SYSJsonUtils.loadJsonObjectFromFile(appDefinePath, true);
            if (null == appjson)
            {
                logger.error("appdefine file {} of tenant {} not exist or invalid.",
                        fileName,
                        tenantName);
                return;
            }

            String appName = appjson.getString("name").trim();
            String appVersion = "";
            if (appjson.containsKey("version"))
            {
                appVersion = appjson.getString("version").trim();
            }
            else
            {
                // When "version" is missing, the segment between the first and second dash of the
                // folder name is used. "shop-1.0" gives "1.0", "shop-1.0-beta" also gives "1.0",
                // and "shop" leaves the version empty.
                String[] tmpStr = fileName.split("-");
                if (tmpStr.length > 1)
                {
                    appVersion = tmpStr[1];
                }
            }
            String description = appjson.getString("description").trim();
            // The JSON description is stored under en_US, which is the language getAppDescription
            // falls back to.
            setAppDescription(tenantName, appName, appVersion, "en_US", description);

            String i18nPath = SYSCommonUtils.getTenantPath(tenantName, "etc/pub/" + fileName
                    + "/pub/i18n/");
            // Without an i18n folder, only the en_US entry exists for this app.
            if (!SYSFileUtils.isDirectoryExist(i18nPath))
            {
                logger.info("App resource path {} not exist.", fileName);
                return;
            }
            List<String> fileNameList = SYSFileUtils.getSubFileNameList(i18nPath, null);
            for (String localeName : fileNameList)
            {
                String resFilePath = SYSCommonUtils.getTenantPath(tenantName, "etc/pub/"
                        + fileName
                        + "/pub/i18n/"
                        + localeName
                        + "/app_define.properties");
                if (!SYSFileUtils.isFileExist(resFilePath))
                {
                    logger.info("resource file {} does not exist.", fileName);
                    continue;
                }

                // A properties file without a description key stores an empty string for that
                // locale, and that empty string then wins over the en_US fallback in
                // getAppDescription. A locale folder named en_US replaces the text taken from the
                // JSON file.
                description = SYSPropertyUtils.getProperty(
                        resFilePath,
                        "UTF-8",
                        "description",
                        "").trim();
                setAppDescription(tenantName, appName, appVersion, localeName, description);
            }
        } catch (JSONException e)
        {
            // A JSONException ends work on this app only: descriptions stored before it stay in
            // the table, and the remaining apps are still parsed.
            logger.error("Parse app resource {}.{} catch an exception.", tenantName, fileName);
        }
    }

    private String formatKey(String tenantName, String appName, String appVersion,
            String language)
    {
        return String.format("%s|%s|%s|%s", tenantName, appName, appVersion, language);
    }

    private void setAppDescription(String tenantName, String appName, String appVersion,
            String language, String description)
    {
        // Truncation happens before storage, so lookups never need to re-check the length limit.
        description = SYSStringUtils.truncateUTF8String(description, DESCRIPTION_MAX_LENGTH);
        String key = formatKey(tenantName, appName, appVersion, language);
        appDescriptionMap.put(key, description);
    }

    public String getAppDescription(String tenantName, String appName, String appVersion,
            String language)
    {
        // Tries the exact language first, then en_US. For example, a request for "zh_CN" when only
        // English was loaded returns the English text, and an app that was never loaded gives "".
        String key = formatKey(tenantName, appName, appVersion, language);
        if (appDescriptionMap.containsKey(key))
        {
            return appDescriptionMap.get(key);
        }
        // otherwise, try use default language(en_US) instead
        key = formatKey(tenantName, appName, appVersion, "en_US");
        if (appDescriptionMap.containsKey(key))
        {
            return appDescriptionMap.get(key);
        }
        return "";
    }

    @Override
    protected String getCompareString()
    {
        // Returns a constant, so description contents never affect the compare string this holder
        // reports.
        return "";
    }
}
