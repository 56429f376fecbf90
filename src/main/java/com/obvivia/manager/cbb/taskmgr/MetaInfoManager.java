package com.obvivia.manager.cbb.taskmgr;

import java.util.List;

/**
 * 类描述： MetaInfoManager
 */
public interface MetaInfoManager {

    /**
     * 获取指定场景的详细信息
     * 
     * @param scene
     * @return
     */
    List<StageMeta> getStageInfos(String scene);

    /**
     * 获取action的详细信息
     * 
     * @param actionName
     * @return
     */
    ActionMeta getActionInfo(String actionName);

    /**
     * 根据场景及STAGE名字获取STAGE的配置信息
     * 
     * @param scene
     * @param stageName
     * @return
     */
    StageMeta getStageMeta(String scene, String stageName);
}
