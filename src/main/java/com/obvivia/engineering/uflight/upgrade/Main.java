/*
 * Command-line entry that turns its arguments into one AppEntity and hands it to
 * AppManager.deployApp. The log output location and log4j2 configuration are set up before the
 * first logger is created.
 */
package com.obvivia.engineering.uflight.upgrade;

import com.huawei.wrap.WrapUtil;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static Logger logger;
    static {
        // Runs in static initialization before main, so TRACE_DIR is already set when the log4j2
        // configuration is loaded below. Outside the cloud environment it points to the logs
        // directory under the IMAP_ROOT environment variable.
        if (WrapUtil.isCloudSOPEnv()) {
            System.setProperty("TRACE_DIR", WrapUtil.getAppLogDir());
        } else {
            String defaultdir = System.getenv("IMAP_ROOT") + "/var/logs";
            System.setProperty("TRACE_DIR", defaultdir);
        }
    }
    public static void main(String[] args) {

        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        try {
            // The resource name is relative, so log4j2.xml is looked up next to this class in its
            // package. Without it the current logging configuration stays in place.
            URL resURL = Main.class.getResource("log4j2.xml");
            if (null != resURL) {
                context.setConfigLocation(resURL.toURI());
            }
        } catch (URISyntaxException e) {
            logger.error("load log4j2.xml fail," + e);
        }

        logger = LoggerFactory.getLogger(Main.class);

        logger.info("input the args:" + Arrays.asList(args));

        // Required order: procID, procHandle, config file path, root URL, node host; the instance
        // directory name and HTTP port are optional.
        if (args.length < 5) {
            logger.error("Input params error, pls input params list:procID,procHandle,appCfgFilePath,appRootUrl,nodeIP[,instanceDirName,httpPort]");
            return;
        }
        try {
            int procID = Integer.parseInt(args[0]);
            int procHandle = Integer.parseInt(args[1]);
            String appCfgFilePath = args[2].trim();
            String appRootUrl = args[3].trim();
            String nodeHost = args[4].trim();
            String instanceDirName = null;
            // -1 means no web port unless deployApp substitutes the default instance's port. For
            // example, five arguments deploy into the default instance.
            int httpPort = -1;
            if (args.length > 5) {
                instanceDirName = args[5].trim();
            }
            
            if(args.length > 6) {
                httpPort = Integer.parseInt(args[6].trim());
            }

            List<AppEntity> appEntityLst = new ArrayList<AppEntity>();

            AppEntity appEntity = new AppEntity(appCfgFilePath, appRootUrl, procID, procHandle);
            appEntityLst.add(appEntity);
            AppManager.deployApp(appEntityLst, instanceDirName, nodeHost, httpPort);
        } catch (Exception e) {
            logger.error("Input params error, pls input params list:procID,procHandle,appCfgFilePath,appRootUrl,nodeIP[,instanceDirName,httpPort]");
            logger.error("upgrade uflight app fail, the args:" + Arrays.asList(args), e);
        }
    }
}
