/*
 * Deploys application config files into a uflight instance directory and, when a web port applies,
 * registers the apps with the dispatcher. deployApp picks the default or a named instance, and
 * copyAppCfgFile copies each entity's config into it. replaceMacrosInFile then writes the entity's
 * process ids into the copy, and DispatcherManager records the URLs. Failures during copying are
 * logged rather than thrown, so callers only learn about an empty input list.
 */
package com.obvivia.engineering.uflight.upgrade;

import com.huawei.wrap.WrapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppManager
{
    private static Logger logger = LoggerFactory.getLogger(AppManager.class);

    private static final String UFLIGHT_INSTANCE_NAME = "frame_uflight_server";

    /**
     * These are property keys that replaceMacrosInFile overwrites, and only when the copied file
     * already contains them.
     */
    private static final String URLPROCID = "UrlProcID";

    private static final String URLPROCHANDLE = "UrlProcHandle";

    private static final String PROCHANDLE = "ProcHandle";

    private AppManager()
    {}

    /**
     * Returns false only for a null or empty list; otherwise it returns true after the copies were
     * attempted. For a named instance the directory is created and config.ini is copied. The
     * built-in core, optional web and frame app configs are then copied before the caller's apps.
     */
    public static boolean deployApp(List<AppEntity> appEntityLst, String instanceDirName, String nodeHost, int httpPort)
    {
        logger.info("Start deployApp to Uflight...............");
        if (null == appEntityLst || appEntityLst.isEmpty())
        {
            logger.warn("The deployApp is empty, End deployApp.");
            return false;
        }

        String uflightInstanceDir = null;
        String binPath = Util.getUFlightAppPath();
        if (instanceDirName == null || instanceDirName.trim().isEmpty())
        {
            logger.info("the instanceDirName is null, use the uflight default instance dir.");
            uflightInstanceDir = binPath + File.separator + UFLIGHT_INSTANCE_NAME;
            // The default instance reuses the port recorded in the installed instance info file,
            // replacing whatever the caller passed. If none is found the port becomes -1.
            httpPort = Util.getUflightHttpPort();
        }
        else
        {
            instanceDirName = instanceDirName.trim();
            uflightInstanceDir = binPath + File.separator + instanceDirName;
            Util.createInstanceDir(uflightInstanceDir);
            copyInstanceFile(uflightInstanceDir);
            // Built-in apps get process handle -1. The web app config is included only when
            // httpPort is zero or more.
            copyAppCfgFile(Util.getUFlightAppLst(AppEntity.INVALIDATE_VALUE, Util.isNeedWebApp(httpPort)),
                uflightInstanceDir, nodeHost, httpPort);
        }
        copyAppCfgFile(appEntityLst, uflightInstanceDir, nodeHost, httpPort);
        logger.info("End deployApp to Uflight.............");
        return true;
    }

    private static void copyInstanceFile(String uflightInstanceDir)
    {
        try
        {
            Util.copyFile(Util.getUFlightConfPath() + File.separator + "config.ini",
                uflightInstanceDir + File.separator + "config.ini");
        }
        catch (Exception e)
        {
            logger.error("copyInstanceFile() Fail.", e);
        }
    }

    private static void copyAppCfgFile(List<AppEntity> appEntityLst, String uflightInstanceDir, String nodeHost,
        int httpPort)
    {
        try
        {
            logger.info("The app deploy web httpdIP=" + nodeHost + ",httpPort=" + httpPort);
            for (AppEntity appEntity : appEntityLst)
            {
                String appCfgFile = Util.replaceSeparator(appEntity.getCfgFilePath());
                // Takes the text after the last separator; with none, lastIndexOf gives -1 and the
                // whole path is kept. Example: /opt/u/bin/web_app.cfg becomes web_app.cfg in the
                // instance directory.
                String fileName = appCfgFile.substring(appCfgFile.lastIndexOf(File.separator) + 1);
                StringBuilder destFilePath = new StringBuilder();
                destFilePath.append(uflightInstanceDir).append(File.separator).append(fileName);
                Util.copyFile(appCfgFile, destFilePath.toString());
                // Each copied file is rewritten with the ids of the entity it came from.
                replaceMacrosInFile(appEntity, destFilePath.toString());
            }

            // Runs once per call with the whole list, so for a named instance deployApp registers
            // both the built-in list and the caller's list. Entries with a null URL are dropped
            // later by DispatcherManager.
            if (WrapUtil.isIMAPEnv() && Util.isNeedWebApp(httpPort))
            {
                DispatcherManager.addToFile(appEntityLst, nodeHost, httpPort);
            }
        }
        catch (Exception e)
        {
            logger.error("Copy application config file error.", e);
        }
    }

    private static void replaceMacrosInFile(AppEntity appEntity, String filename)
    {
        File file = new File(filename);
        if (!file.exists())
        {
            logger.error("file not found, return!");
            return;
        }
        InputStream stream = null;
        try
        {
            stream = Files.newInputStream(Paths.get(filename));
            Properties cfgPro = new Properties();
            cfgPro.load(stream);
            // Example: a copy holding UrlProcID=x and ProcHandle=y, for an entity with id 7 and
            // handle 9, ends up with UrlProcID=7 and ProcHandle=9. Keys absent from the file are
            // not added.
            if (cfgPro.containsKey(URLPROCID))
            {
                cfgPro.setProperty(URLPROCID, String.valueOf(appEntity.getProcID()));
            }
            if (cfgPro.containsKey(URLPROCHANDLE))
            {
                cfgPro.setProperty(URLPROCHANDLE, String.valueOf(appEntity.getProcHandle()));
            }
            if (cfgPro.containsKey(PROCHANDLE))
            {
                cfgPro.setProperty(PROCHANDLE, String.valueOf(appEntity.getProcHandle()));
            }
            // A file with none of the three keys is left untouched. Writing it back through
            // Properties.store would drop its comments and original ordering.
            if (cfgPro.containsKey(URLPROCID) || cfgPro.containsKey(URLPROCHANDLE)
                || cfgPro.containsKey(PROCHANDLE))
            {
                saveCfgFile(cfgPro, filename);
            }
        }
        catch (Exception ioe)
        {
            logger.error("Copy application config file error.", ioe);
        }
        finally
        {
            if (null != stream)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    logger.error("Close Stream Fail!", e);
                }
            }
        }
    }

    private static void saveCfgFile(Properties cfgPro, String filename)
    {
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(new File(filename));
            // Truncates and rewrites the whole file with the updated properties. A null comment
            // still leaves the date line that Properties.store writes first.
            cfgPro.store(out, null);
        }
        catch (Exception ioe)
        {
            logger.error("saveCfgFile application config file error.", ioe);
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    logger.error("Close OutputStream Fail.", e);
                }
            }
        }
    }
}
