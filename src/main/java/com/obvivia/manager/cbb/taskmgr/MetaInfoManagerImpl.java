/*
 * Loads action and stage metadata from JSON files in the application's etc/install directory and
 * answers lookups by action name, by scene, or by scene plus stage name. One instance is cached
 * per category. The "ALL" category reads every file ending in action_define.json or
 * stage_define.json, while any other category reads only its own two files, such as
 * "db_action_define.json" for category "db". The constructor fills the three maps once, reading
 * action files before stage files, and the lookup methods only read those maps afterwards,
 * returning null for unknown keys.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述： MetaInfoManagerImpl
 */
public final class MetaInfoManagerImpl implements MetaInfoManager {

    private static final OssLog logger = OssLogFactory.getLog(MetaInfoManagerImpl.class);

    private static final String ALL = "ALL";
    /**
     * Cache of instances by category; the no-argument getInstance uses the "ALL" key, so it shares
     * one instance with getInstance("ALL").
     */
    private static Map<String, MetaInfoManager> instanceMap = new ConcurrentHashMap<String, MetaInfoManager>();
    private static final Object LOCK = new Object();
    // 所有ACTION设置信息
    private Map<String, ActionMeta> actions = new HashMap<String, ActionMeta>();
    /**
     * Scene name to its stages in file order; stageMap indexes the same StageMeta objects by scene
     * + "_" + stage name, so a repeated scene and name replaces the stageMap entry but is still
     * appended to this list.
     */
    private Map<String, List<StageMeta>> stages = new HashMap<String, List<StageMeta>>();
    private Map<String, StageMeta> stageMap = new HashMap<String, StageMeta>();

    /**
     * 构造函数
     */
    private MetaInfoManagerImpl(final String catagory) {
        // The separator is appended so that the bare file names returned by list() can be
        // concatenated directly into full paths.
        String configFile = SYSCommonUtils.getAppPath("etc/install"); // location for all configuration files
        configFile += File.separator;

        // File.list returns null when the directory is missing or unreadable, which the null
        // checks below treat as "no files".
        String[] fl = new File(configFile).list(new FilenameFilter() {
            @Override
            public boolean accept(File f, String fname) {
                // In ALL mode the suffix match also accepts category-specific files, so
                // "db_action_define.json" and "action_define.json" are both loaded and merged.
                if (ALL.equals(catagory)) {
                    return fname.endsWith("action_define.json");
                } else {
                    return fname.equals(catagory + "_action_define.json");
                }
            }
        });

        if (fl != null) {
            for (String file : fl) {
                String fullpath = configFile + file;
                // All matched files feed one actions map, and a later file that defines the same
                // action name replaces the earlier entry; File.list gives no guaranteed order.
                readActionDefine(fullpath);
            }
        }
        fl = new File(configFile).list(new FilenameFilter() {
            @Override
            public boolean accept(File f, String fname) {
                if (ALL.equals(catagory)) {
                    return fname.endsWith("stage_define.json");
                } else {
                    return fname.equals(catagory + "_stage_define.json");
                }
            }
        });

        if (fl != null) {
            for (String file : fl) {
                String fullpath = configFile + file;
                readStageDefine(fullpath);
            }
        }
    }

    /**
     * Parses the whole file as one JSON object keyed by action name. A missing file returns early,
     * and a read or parse failure is logged and leaves the data null, which addAction ignores.
     */
    private void readActionDefine(String actionDefine) {
        Map<String, Object> actionDefineData = null;
        try {
            TypeReference<Map<String, Object>> actDefineTypeRef = new TypeReference<Map<String, Object>>() {};
            if (!SYSFileUtils.isFileExist(actionDefine)) {
                logger.error("action define not found in classpath");
                return;
            }
            StringReader r = new StringReader(SYSFileUtils.getFileContent(actionDefine));
            ObjectMapper mapper = new ObjectMapper();

            actionDefineData = mapper.readValue(r, actDefineTypeRef);

        } catch (IOException ex) {
            logger.error("Can not read role command order info", ex);
        }
        addAction(actionDefineData);
    }

    @SuppressWarnings("unchecked")
    private void addAction(Map<String, Object> actionDefineData) {
        if (actionDefineData == null || actionDefineData.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> iter : actionDefineData.entrySet()) {
            String actionName = iter.getKey();
            // Each action value must be a JSON object; Jackson maps objects to Map, arrays to List
            // and integers to Integer, which the casts below rely on.
            Map<String, Object> value = (Map<String, Object>) iter.getValue();

            ActionMeta info = new ActionMeta(actionName);

            if (value.containsKey(ActionMeta.ROLE)) {
                List<String> roles = (List<String>) value.get(ActionMeta.ROLE);
                if (roles.isEmpty()) {
                    logger.warn("action " + actionName + "roles is empty");
                }
                for (String role : roles) {
                    // Role names are trimmed and must match a NodeRole constant exactly; otherwise
                    // valueOf throws IllegalArgumentException, which stops this file's remaining
                    // entries from loading.
                    info.addRole(NodeRole.valueOf(role.trim()));
                }
            }

            if (value.containsKey(ActionMeta.TIMEOUT)) {
                // ActionMeta turns a timeout of 0 or less into 180 and a success factor of 0 or
                // less into 1, while absent keys leave both fields at 0.
                info.setTimeout((int) value.get(ActionMeta.TIMEOUT));
            }
            if (value.containsKey(ActionMeta.SUCCESSFACTOR)) {
                info.setSuccessFactor((int) value.get(ActionMeta.SUCCESSFACTOR));
            }
            if (value.containsKey(ActionMeta.TARGETTYPE)) {
                info.setTargetType(TargetHostType.valueOf((String) value.get(ActionMeta.TARGETTYPE)));
            }
            // "command" is required for every action; without it cmdLst is null and toArray
            // throws.
            List<String> cmdLst = (List<String>) value.get(ActionMeta.COMMAND);
            info.setCommand(cmdLst.toArray(new String[cmdLst.size()]));
            actions.put(actionName, info);
        }
    }

    @SuppressWarnings("unchecked")
    private void readStageDefine(String stageDefine) {
        Map<String, Object> stageDefineData = null;
        try {
            if (!SYSFileUtils.isFileExist(stageDefine)) {
                logger.error("stage define not found in classpath");
                return;
            }
            StringReader r = new StringReader(SYSFileUtils.getFileContent(stageDefine));
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<Map<String, Object>> actDefineTypeRef = new TypeReference<Map<String, Object>>() {};
            stageDefineData = mapper.readValue(r, actDefineTypeRef);

        } catch (IOException ex) {
            logger.error("Can not read role command order info", ex);
        }
        if (stageDefineData == null || stageDefineData.isEmpty()) {
            return;
        }
        // Top-level keys are scene names, each mapped to a list of stage objects that have a
        // "name" and an "actions" array, plus optional "timeout" and "successFactor".
        for (Map.Entry<String, Object> iter : stageDefineData.entrySet()) {
            String sceneName = iter.getKey();
            List<Map<String, Object>> value = (List<Map<String, Object>>) iter.getValue();

            for (Map<String, Object> map : value) {
                StageMeta info = new StageMeta((String) map.get("name"));
                List<String> actionLst = (List<String>) map.get("actions");
                info.setActionName(actionLst.toArray(new String[actionLst.size()]));
                if (map.containsKey("timeout")) {
                    info.setTimeout((int) map.get("timeout"));
                }
                if (map.containsKey("successFactor")) {
                    info.setSuccessFactor((int) map.get("successFactor"));
                }
                List<StageMeta> stageInfos = stages.get(sceneName);
                if (stageInfos == null) {
                    stageInfos = new ArrayList<StageMeta>();
                    stages.put(sceneName, stageInfos);
                }
                stageMap.put(sceneName + "_" + info.getName(), info);
                stageInfos.add(info);
            }
        }

    }

    /**
     * <p>
     * This method provides the single instance of this class.
     * </p>
     * 
     * @return MetaInfoManagerImpl metadata information
     */
    public static MetaInfoManager getInstance() {

        // The lock makes the check-and-create step atomic, so two threads asking for the same
        // category do not both read the files; if the constructor throws, nothing is cached and
        // the next call tries again.
        synchronized (LOCK) {
            if (null == instanceMap.get(ALL)) {
                MetaInfoManagerImpl instance = new MetaInfoManagerImpl(ALL);
                instanceMap.put(ALL, instance);
            }
            return instanceMap.get(ALL);
        }
    }

    /**
     * <p>
     * This method provides the single instance of this class.
     * </p>
     * 
     * @param catagory
     *            the catagory name
     * @return MetaInfoManagerImpl metadata information
     */
    public static MetaInfoManager getInstance(String catagory) {

        synchronized (LOCK) {
            if (null == instanceMap.get(catagory)) {
                MetaInfoManagerImpl instance = new MetaInfoManagerImpl(catagory);
                instanceMap.put(catagory, instance);
            }
            return instanceMap.get(catagory);
        }
    }

    @Override
    public List<StageMeta> getStageInfos(String scene) {
        return stages.get(scene);
    }

    @Override
    public ActionMeta getActionInfo(String actionName) {
        return actions.get(actionName);
    }

    @Override
    public StageMeta getStageMeta(String scene, String stageName) {
        // The key is built exactly as in readStageDefine, so scene "install" and stage "prepare"
        // look up "install_prepare".
        String key = scene + "_" + stageName;
        return stageMap.get(key);
    }
}
