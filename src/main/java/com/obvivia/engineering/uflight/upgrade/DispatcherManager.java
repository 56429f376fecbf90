/*
 * Maintains urlconfig.xml in the uflight app directory: a dispatcher element holding one app
 * element per registered URL and port, with process id, handle, host and port attributes.
 * addToFile takes an exclusive lock on a file in the dispatcher conf directory. addToFileImpl then
 * creates the XML with an empty root if it is missing, and addElement reads it, appends apps not
 * yet listed and writes the whole document back. getRoot parses the file afresh on every call, so
 * each step sees what the previous write left on disk, and all errors are logged and swallowed.
 */
package com.obvivia.engineering.uflight.upgrade;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DispatcherManager
{
    private static final String FILE_NAME = "urlconfig.xml";

    /**
     * This file is used only as a lock target. It is opened in append mode so taking the lock
     * never truncates it.
     */
    private static final String LOCK_FILE_NAME = "log4j.properties";

    private static final String ROOTNAME = "dispatcher";

    private static final String APP = "app";

    private static final String PROCID = "procid";

    private static final String PROCHANDLE = "prochandle";

    private static final String URL = "url";

    private static final String HOSTID = "host";

    private static final String PORT = "port";

    private static Logger logger = LoggerFactory.getLogger(DispatcherManager.class);

    private DispatcherManager()
    {}

    /**
     * The lock spans the whole read, merge and write, so separate processes deploying at the same
     * time through this method cannot interleave their file updates. The lock is released in
     * finally before the stream is closed.
     */
    static void addToFile(List<AppEntity> appList, String nodeHost, int httpPort)
    {
        FileOutputStream outputStream = null;
        FileLock fileLock = null;
        try
        {
            outputStream = new FileOutputStream(Util.getDispatcherLog4jPath() + LOCK_FILE_NAME, true);
            fileLock = outputStream.getChannel().lock();
            addToFileImpl(appList, nodeHost, httpPort);
        }
        catch (Exception e)
        {
            logger.error("get file lock fail.", e);
        }
        finally
        {
            try
            {
                if (fileLock != null)
                {
                    fileLock.release();
                }
            }
            catch (IOException e)
            {
                logger.error("release fileLock Fail.", e);
            }
            closeStream(outputStream);
        }
    }

    private static void addToFileImpl(List<AppEntity> appList, String nodeHost, int httpPort)
    {
        File file = new File(Util.getUFlightAppPath() + File.separator + FILE_NAME);
        if (!file.exists())
        {
            try
            {
                // createNewFile returns false when the file already exists by then, and its
                // content is kept. The empty dispatcher root is written only when this call
                // created the file.
                boolean isCreate = file.createNewFile();
                if (isCreate)
                {
                    Document document = DocumentHelper.createDocument();
                    Element root = document.addElement(ROOTNAME);
                    writeFile(root);
                }
            }
            catch (Exception e)
            {
                try
                {
                    logger.error("Create file fail, filename=" + file.getCanonicalPath(), e);
                }
                catch (IOException ex)
                {
                    logger.error("getCanonicalPath error ");
                }
            }
        }
        // Runs even when creation failed; getRoot then returns null and nothing is written.
        addElement(appList, nodeHost, httpPort);
    }

    private static void addElement(List<AppEntity> appList, String nodeHost, int httpPort)
    {
        Element root = getRoot();
        // Keys are URL and port concatenated; for example, url /uflight on port 8080 gives
        // /uflight8080. The set reflects the file as read before this loop.
        HashSet<String> portSet = getPortSet();
        if (null != root)
        {
            for (AppEntity appEntity : appList)
            {
                String appUrl = appEntity.getAppUrl();
                if (null == appUrl || appUrl.trim().isEmpty())
                {
                    logger.warn("the url is null, appEntity=" + appEntity);
                    continue;
                }

                // nodeHost is the same for every entity, so a blank host skips the whole list,
                // logging once per entity.
                if (null == nodeHost || nodeHost.trim().isEmpty())
                {
                    logger.warn("the ip is null, appEntity=" + appEntity);
                    continue;
                }

                if (portSet.contains(appEntity.getAppUrl() + httpPort))
                {
                    continue;
                }

                // dom4j appends to the parsed tree in memory, and nothing reaches disk until
                // writeFile below.
                Element app = root.addElement(APP);
                logger.info("Add dispatcher info:" + appEntity);
                app.addAttribute(PROCID, String.valueOf(appEntity.getProcID()));
                app.addAttribute(PROCHANDLE, String.valueOf(appEntity.getProcHandle()));
                app.addAttribute(URL, appUrl);
                app.addAttribute(HOSTID, nodeHost);
                app.addAttribute(PORT, String.valueOf(httpPort));
            }

            // Written even when every entity was skipped, which rewrites the file with the same
            // content.
            writeFile(root);
        }
    }

    private static HashSet<String> getPortSet()
    {
        HashSet<String> portSet = new HashSet<>();
        Element root = getRoot();
        if (null != root)
        {
            List<Element> nodes = root.elements();
            if (null != nodes)
            {
                // Order does not matter here since only set membership is used. An element missing
                // url or port contributes the text null, e.g. /uflightnull.
                for (int index = nodes.size() - 1; index >= 0; index--)
                {
                    Element node = nodes.get(index);
                    String url = node.attributeValue(URL);
                    String port = node.attributeValue(PORT);
                    portSet.add(url + port);
                }
            }
        }

        return portSet;
    }

    /**
     * Overwrites urlconfig.xml with pretty-printed XML. A root not yet attached to a document is
     * wrapped in a new one; roots from getRoot or DocumentHelper already have one.
     */
    private static void writeFile(Element rootElement)
    {
        FileOutputStream outputStream = null;
        try
        {
            XMLWriter out = new XMLWriter(OutputFormat.createPrettyPrint());
            outputStream = new FileOutputStream(Util.getUFlightAppPath() + File.separator + FILE_NAME);

            if (null == rootElement.getDocument())
            {
                Document doc = DocumentHelper.createDocument();
                doc.add(rootElement);
                out.setOutputStream(outputStream);
                out.write(doc);
            }
            else
            {
                out.setOutputStream(outputStream);
                out.write(rootElement.getDocument());
            }
        }
        catch (Exception e)
        {
            logger.error("writeFile fail, filename=" + Util.getUFlightAppPath() + File.separator + FILE_NAME, e);
        }
        finally
        {
            if (null != outputStream)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    logger.error("Cloase Stream Fail.", e);
                }
            }
        }
    }

    private static Element getRoot()
    {
        InputStream inputStream = null;
        try
        {
            // Names the JDK's internal Xerces parser class explicitly. The features below make
            // parsing reject DOCTYPE declarations and not resolve external entities.
            SAXReader builder = new SAXReader("com.sun.org.apache.xerces.internal.parsers.SAXParser");

            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            inputStream = new FileInputStream(Util.getUFlightAppPath() + File.separator + FILE_NAME);
            // Returns null on a missing or unparsable file, which callers treat as nothing to add.
            return builder.read(inputStream).getRootElement();
        }
        catch (Exception e)
        {
            logger.error("Exception occurs.", e);
            return null;
        }
        finally
        {
            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                logger.error("Exception occurs.", e);
            }
        }
    }

    private static void closeStream(Closeable stream)
    {
        if (null != stream)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                logger.error("Cloase Stream Fail.", e);
            }
        }
    }
}
