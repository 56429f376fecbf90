/*
 * Loads the cluster's node list from a Kubernetes-style API and then fills the tenant, database,
 * application and application-resource holders that share this object. initialize runs node
 * discovery first; it needs a local node to be found before any holder parses its JSON. There are
 * two discovery modes. With no namespace tokens configured, one unauthenticated node request goes
 * to the in-cluster service address and its items are parsed by doGetNodesFromCFE. Otherwise, one
 * request is made per namespace to an address taken from the environment or the kubeletcfg file,
 * and the items are parsed inline.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.alarm.FortifyTool;
import com.obvivia.manager.cbb.commonutil.IpUtil;
import com.obvivia.manager.cbb.commonutil.JSONArray;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCipherUtils;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParamsMgr;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.CommonHttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns one instance of each holder, and each holder gets a back-reference to this object, so the
 * getters below only return useful data once initialize has returned 0.
 */
class DeployContextHolder {
    private final static OssLog logger = OssLogFactory.getLog(DeployContextHolder.class);

    /**
     * Database nodes are found by a label key ending in this suffix; the first discovery mode also
     * builds the exact key as namespace plus this suffix.
     */
    private final static String DB_NODE_LABEL_SUFFIX = ".dbagent";
    private final static String DB_NODE_LABEL_VALUE = "dbagent";
    /**
     * Label holding a node's availability zone; when it is missing or empty, a fixed default zone
     * value is used.
     */
    private final static String DB_NODE_LABEL_AZNAME = "kubernetes.io/availablezone";

    /**
     * These two headers are sent only on the per-namespace requests; the single-request mode sends
     * an empty header map.
     */
    private final static String HEADER_CONTENT_TYPE = "application/json";
    private final static String HEADER_ACCEPT = "application/json;charset=utf8";

    private TenantHolder tenantHolder = new TenantHolder(this);
    private NodeHolder nodeHolder = new NodeHolder(this);
    private DBServerHolder dbServerHolder = new DBServerHolder(this);
    private AppHolder appHolder = new AppHolder(this);
    private AppResourceHolder appResourceHolder = new AppResourceHolder(this);

    /**
     * Uses whatever cache parameters DeployCacheParamsMgr already holds and leaves them unchanged.
     */
    public int initialize() {
        return this.initializeInternal(DeployCacheParamsMgr.getCacheParams());
    }

    /**
     * Stores the parameters globally before initializing, so later readers of DeployCacheParamsMgr
     * see the same flags this run used.
     */
    public int initialize(DeployCacheParams cacheParams) {
        DeployCacheParamsMgr.setCacheParams(cacheParams);
        return this.initializeInternal(cacheParams);
    }

    /**
     * Returns "host:port" of the API server from kubeletcfg under APP_ROOT, or "" if the file is
     * empty or the markers are not found.
     */
    private String getCfeApi() {
        // 首先，获取 APP_ROOT环境变量值
        String root = SYSCommonUtils.getEnv("APP_ROOT");
        String path = SYSFileUtils.getFormatPath(root, "etc", "sysconf", "kubeletcfg");
        String content = SYSFileUtils.getFileContent(path);
        if (content.isEmpty()) {
            return "";
        }
        int start = content.indexOf("--api-servers=https://");
        int end = content.indexOf("--node-ip=");
        if (-1 != start && -1 != end && start < end) {
            return content.substring(start, end).trim().replace("--api-servers=https://", "");
        }
        return "";
    }

    /**
     * Reads this host's node IP from the same kubeletcfg file; it is used to recognise the local
     * node among the discovered nodes.
     */
    private String getLocalNodeIp() {
        // 首先，获取 APP_ROOT环境变量值
        String root = SYSCommonUtils.getEnv("APP_ROOT");
        String path = SYSFileUtils.getFormatPath(root, "etc", "sysconf", "kubeletcfg");
        String content = SYSFileUtils.getFileContent(path);
        if (content.isEmpty()) {
            return "";
        }
        int start = content.indexOf("--node-ip=");
        int end = content.indexOf("--address");
        if (-1 != start && -1 != end && start < end) {
            return content.substring(start, end).trim().replace("--node-ip=", "");
        }
        return "";
    }

    /**
     * Produces the fallback bearer token used when no cfetoken variable is set. It returns "" when
     * the directory variable is unset, the token file is empty, or decryption yields null.
     */
    private String getDefKubernetToken() {
        // 首先，获取 KUBERNETES_SERVICE_TOKEN_DIR 环境变量值
        String root = SYSCommonUtils.getEnv("KUBERNETES_SERVICE_TOKEN_DIR");
        if (root.isEmpty()) {
            return "";
        }
        String path = SYSFileUtils.getFormatPath(root, "token");
        String content = SYSFileUtils.getFileContent(path);
        if (content.isEmpty()) {
            return "";
        }
        // token 文件内容为密文，需用公共密钥解密后才能使用
        char[] tokenChar = SYSCipherUtils.decryptByCommonKey(content.replace("\n", "").toCharArray());
        if(tokenChar == null){
            DeployContextHolder.logger.error("get Kubernet Token XXX >> tokenChar is null");
            return "";
        }
        return new String(tokenChar);
    }

    /**
     * Parses a node-list response into Node objects and appends them to nodeList. A problem in one
     * item is logged and that item is skipped, unless the helper check on a non-JSON exception
     * throws instead.
     */
    private Map<String, Object> doGetNodesFromCFE(String strCFENodes, Node localNode, List<Node> nodeList) {
        Map<String, Object> nodesParams = new HashMap<String, Object>();
        int iItemIndex = 0;
        int iAddrIndex = 0;
        JSONObject jsonObject = JSONObject.fromObject(strCFENodes);
        JSONArray itemArray = jsonObject.getJSONArray("items");
        StringBuffer noLableNodeNames = new StringBuffer();
        StringBuffer noAzNameNodeNames = new StringBuffer();
        StringBuffer loadNodeFromCfeIds = new StringBuffer();
        StringBuffer loadNodeFromCfeNames = new StringBuffer();
        StringBuffer loadNodeFromCfeAddrs = new StringBuffer();
        StringBuffer loadNodeFromCfeNamespaces = new StringBuffer();
        // Each item runs in its own try block, so one malformed node does not stop the rest from
        // loading.
        for (iItemIndex = 0; iItemIndex < itemArray.size(); iItemIndex++) {
            try {
                JSONObject jsonNode = itemArray.getJSONObject(iItemIndex);
                JSONObject jsonMetadata = jsonNode.getJSONObject("metadata");
                String strNodeName = jsonMetadata.getString("name");
                JSONObject jsonNodeLables = jsonMetadata.getJSONObject("labels");
                // The namespace comes from metadata, then from the project-name label. A value of
                // "default" is replaced by the omnamespace variable, which falls back to "om".
                String strNamespace = jsonMetadata.optString("namespace", "");
                if("".equals(strNamespace)){
                    strNamespace=jsonNodeLables.optString("com.huawei.project/name");
                }
                if("default".equals(strNamespace)){
                    strNamespace=SYSCommonUtils.getEnv("omnamespace", "om");
                }
                logger.info("doGetNodesFromCFE,the strNamespace is:{} ", strNamespace);
                String strDBLabelVal = jsonNodeLables.optString(strNamespace + DB_NODE_LABEL_SUFFIX);
                // A node is kept only when the label named namespace + ".dbagent" has the exact
                // value "dbagent"; for namespace "om" that is label "om.dbagent". Other nodes are
                // only collected for the warning below.
                if (null == strDBLabelVal || !strDBLabelVal.equals(DB_NODE_LABEL_VALUE)) {
                    noLableNodeNames.append(strNodeName);
                    noLableNodeNames.append(" ");
                    continue;
                }
                String strAzNameLabelVal = jsonNodeLables.optString(DB_NODE_LABEL_AZNAME);
                if (null == strAzNameLabelVal || strAzNameLabelVal.equals("")) {
                    noAzNameNodeNames.append(strNodeName);
                    noAzNameNodeNames.append(" ");
                    strAzNameLabelVal = "cn-global-1-a";
                }
                String strInterIPAddr = null;
                String strDataIPAddr = null;
                String strNodeId = null;
                String nodeId = null;
                JSONObject jsonStatus = jsonNode.getJSONObject("status");
                JSONArray addressArray = jsonStatus.getJSONArray("addresses");
                // If several entries share a type, the last one wins. An entry's nodeId field
                // overrides the derived id, whatever its type.
                for (iAddrIndex = 0; iAddrIndex < addressArray.size(); iAddrIndex++) {
                    JSONObject jsonAddr = addressArray.getJSONObject(iAddrIndex);

                    if ("DataIP".equals(jsonAddr.getString("type"))) {
                        strDataIPAddr = jsonAddr.getString("address");
                    }
                    if ("InternalIP".equals(jsonAddr.getString("type"))) {
                        strInterIPAddr = jsonAddr.getString("address");
                    }
                    if (jsonAddr.containsKey("nodeId")) {
                        nodeId = jsonAddr.getString("nodeId");
                    }
                }

                // A DataIP address is preferred over InternalIP. A node with neither is skipped
                // silently and does not appear in any warning list.
                String strNodeAddr = (strDataIPAddr != null) ? strDataIPAddr : strInterIPAddr;
                if (strNodeAddr == null) {
                    continue;
                }
                strNodeId = (nodeId != null) ? nodeId : strNodeAddr.replace('.', '_');

                loadNodeFromCfeIds.append(strNodeId);
                loadNodeFromCfeIds.append(" ");
                loadNodeFromCfeNames.append(strNodeName);
                loadNodeFromCfeNames.append(" ");
                loadNodeFromCfeAddrs.append(strNodeAddr);
                loadNodeFromCfeAddrs.append(" ");
                loadNodeFromCfeNamespaces.append(strNamespace);
                loadNodeFromCfeNamespaces.append(" ");

                // Nodes found in this mode get the APP and DATA roles. The per-namespace mode also
                // adds ACCESS.
                List<String> roleList = new ArrayList<String>();
                roleList.add("APP");
                roleList.add("DATA");

                String regionName = SYSCommonUtils.getEnv("REGION_NAME");
                if (null == regionName || "".equals(regionName)) {
                    regionName = "cn-global-1";
                }
                Node node = new Node(strNodeId, strNamespace, strNodeName,
                        "Deploy-Global-Primary-Node", roleList, strNodeAddr, strDataIPAddr, null,
                        2, strAzNameLabelVal, regionName, true);

                node.setStageName("Product");
                node.setDefaultStandby(false);

                // Every label is copied onto the node, not just the database and zone labels.
                JSONObject jsonLables = jsonMetadata.getJSONObject("labels");
                Iterator<String> lablesIte = jsonLables.keys();
                while (null != lablesIte && lablesIte.hasNext()) {
                    String key = lablesIte.next();
                    node.addLabel(key, jsonLables.optString(key, ""));
                }

                nodeList.add(node);

                // A node is local when its chosen address matches HOSTING_SERVER_IP or the
                // kubeletcfg node IP. It gains the MGR role, and if several nodes match, the last
                // one becomes the local node.
                if (strNodeAddr.equals(SYSCommonUtils.getEnv("HOSTING_SERVER_IP"))
                        || strNodeAddr.equals(this.getLocalNodeIp())) {
                    node.getNodeRolelist().add("MGR");
                    localNode = node;
                }
            }
            catch (JSONException exJSON) {
                logger.error("Parse json object catch an exception, " + exJSON.toString());
            }
            catch (Exception ex) {
                // When the helper check on the exception returns true, a message-less
                // IllegalArgumentException escapes and ends the whole parse. Otherwise the item is
                // logged and skipped.
                if (FortifyTool.notAvoidFortify(ex)) {
                    throw new IllegalArgumentException();
                }
                logger.error("Get node info from CFE result failed, " + ex.toString());
            }
        }

        logger.warn("Nodes: {} has no db label, ignore it", noLableNodeNames);
        logger.warn("Nodes: {} has no db azName, use default", noAzNameNodeNames);

        logger.warn("Load node from CFE, ids {} names {} addrs {} namespaces {} ", new Object[]{loadNodeFromCfeIds,
                loadNodeFromCfeNames, loadNodeFromCfeAddrs, loadNodeFromCfeNamespaces});
        // The local node is returned through the map because assigning the localNode parameter is
        // not visible to the caller. nodeList is both filled in place and returned.
        nodesParams.put("localNode", localNode);
        nodesParams.put("nodeList", nodeList);
        return nodesParams;
    }

    /**
     * Returns 0 after storing the local node and the node list in nodeHolder, or -1 on any
     * configuration, request or parse failure.
     */
    private int getNodesFromCFE() {
        String strCFEAddr = "";
        String strCFEPort = "";
        Map<String, String> namespaceToken = this.getCfeToken();
        // An empty token map selects the single-request mode. This happens when cfetoken is unset
        // and nodeNamespace is also unset.
        boolean isom = namespaceToken.isEmpty();
        logger.info("getNodesFromCFE,isom is: {}",isom);

        if (isom) {
            strCFEAddr = SYSCommonUtils.getEnv("KUBERNETES_SERVICE_HOST");
            strCFEPort = SYSCommonUtils.getEnv("KUBERNETES_SERVICE_PORT");

            // Both service variables must be set, and the port must parse as an integer, before
            // any request is made.
            if (strCFEAddr.isEmpty() || strCFEPort.isEmpty()) {
                logger.error("Faild to get CFE address ip={} port={}", strCFEAddr, strCFEPort);
                return -1;
            }

            int iCFEPort = -1;
            try {
                iCFEPort = Integer.parseInt(strCFEPort);
            }
            catch (NumberFormatException exNumForm) {
                logger.error("Failed to parse K8S port from {}", strCFEPort);
                return -1;
            }

            String strCFENodes = null;
            try {
                Map<String, String> headers = new HashMap<String,String>();
                // No Accept, Content-Type or Authorization headers are set in this mode, and the
                // cluster-wide nodes path is always used.
                strCFENodes = CommonHttpClientUtil.get(strCFEAddr, iCFEPort, "/api/v1/nodes", null,
                        headers, true);
                Node localNode = null;
                List<Node> nodeList = new ArrayList<Node>();
                try {
                    Map<String, Object> returnMap = this.doGetNodesFromCFE(strCFENodes, localNode, nodeList);
                    localNode = (Node)returnMap.get("localNode");
                    nodeList = (List<Node>)returnMap.get("nodeList");
                }
                catch (JSONException exJSON) {
                    logger.error("Parse json object catch an exception, " + exJSON.toString());
                    return -1;
                }
                catch (Exception ex) {
                    if (FortifyTool.notAvoidFortify(ex)) {
                        throw new IllegalArgumentException();
                    }
                    logger.error("Get node info from CFE result failed, " + ex.toString());
                    return -1;
                }
                // nodeHolder is updated only after a successful parse, so a failed request leaves
                // earlier holder contents unchanged.
                nodeHolder.setLocalNode(localNode);
                nodeHolder.setAllNodes(nodeList);
                return 0;
            }
            catch (OSSException exOSS) {
                logger.error("Exception to call CFE API, get ip {} port {} url {}, ", new Object[]{strCFEAddr,
                        strCFEPort, "/api/v1/nodes", exOSS});
                return -1;
            }
        } else {
            // The cfe_address variable takes priority over the kubeletcfg file as the API server
            // address.
            String cfeapi = SYSCommonUtils.getEnv("cfe_address");
            if (cfeapi.isEmpty()) {
                cfeapi = this.getCfeApi();
            }
            if (cfeapi.isEmpty()) {
                logger.error("Failed to get cfe api.");
                return -1;
            }
            // The first two elements of the split address are used as host and port; the port must
            // parse as an integer.
            String[] addrPort = IpUtil.getIpAndPort(cfeapi);
            strCFEAddr = addrPort[0];
            strCFEPort = addrPort[1];
            int iCFEPort = -1;
            try {
                iCFEPort = Integer.parseInt(strCFEPort);
            } catch (NumberFormatException exNumForm) {
                logger.error("Failed to parse K8S port from {}", strCFEPort);
                return -1;
            }

            Node localNode = null;
            List<Node> nodeList = new ArrayList<Node>();
            // Nodes from every namespace go into one shared list, one local-node slot and one set
            // of log buffers.
            Set<String> keyset = namespaceToken.keySet();
            int iItemIndex = 0;
            int iAddrIndex = 0;
            StringBuffer noLableNodeNames = new StringBuffer();
            StringBuffer noAzNameNodeNames = new StringBuffer();
            StringBuffer loadNodeFromCfeIds = new StringBuffer();
            StringBuffer loadNodeFromCfeNames = new StringBuffer();
            StringBuffer loadNodeFromCfeDataAddrs = new StringBuffer();
            StringBuffer loadNodeFromCfeInterAddrs = new StringBuffer();
            StringBuffer loadNodeFromCfeNamespaces = new StringBuffer();
            for (String namespace : keyset) {
                String token = namespaceToken.get(namespace);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", HEADER_ACCEPT);
                headers.put("Content-Type", HEADER_CONTENT_TYPE);
                String url = "/api/v1/nodes";
                // A non-empty token adds a bearer header and narrows the request to that
                // namespace's nodes path. An empty token falls back to the cluster-wide path with
                // no Authorization header.
                if (null != token && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                    url = "/api/v1/namespaces/" + namespace + "/nodes";
                }
                // 发送请求
                try {
                    String strCFENodes = CommonHttpClientUtil.get(strCFEAddr, iCFEPort, url, null, headers, true);
                    // 解析节点信息
                    JSONObject jsonObject = JSONObject.fromObject(strCFENodes);
                    JSONArray itemArray = jsonObject.getJSONArray("items");

                    // Unlike doGetNodesFromCFE, there is no per-item try block here. Any exception
                    // on one node ends the whole call with -1.
                    for (iItemIndex = 0; iItemIndex < itemArray.size(); iItemIndex++) {
                        JSONObject jsonNode = itemArray.getJSONObject(iItemIndex);
                        JSONObject jsonMetadata = jsonNode.getJSONObject("metadata");
                        String strNodeName = jsonMetadata.getString("name");
                        // The namespace is read only from metadata, with no label fallback as in
                        // the single-request mode.
                        String strNamespace = jsonMetadata.getString("namespace");
                        JSONObject jsonNodeLables = jsonMetadata.getJSONObject("labels");

                        // Any label key ending in ".dbagent" qualifies, and its value is not
                        // checked.
                        String dbagentLabelKey = this.getDBAgentLabel(jsonNodeLables);
                        if (null == dbagentLabelKey || dbagentLabelKey.isEmpty()) {
                            noLableNodeNames.append(strNodeName);
                            noLableNodeNames.append(" ");
                            continue;
                        }
                        // A "default" namespace is replaced by the text before the first dot of
                        // the database label key, so "prod.dbagent" gives "prod".
                        if ("default".equals(strNamespace)) {
                            strNamespace = dbagentLabelKey.split("\\.")[0];
                        }
                        String strAzNameLabelVal = jsonNodeLables.optString(DB_NODE_LABEL_AZNAME);
                        if (null == strAzNameLabelVal || strAzNameLabelVal.equals("")) {
                            noAzNameNodeNames.append(strNodeName);
                            noAzNameNodeNames.append(" ");
                            strAzNameLabelVal = "cn-global-1-a";
                        }
                        String strInterIPAddr = null;
                        String strDataIPAddr = null;
                        String strNodeId = null;
                        JSONObject jsonStatus = jsonNode.getJSONObject("status");
                        // A node whose status has no addresses key is dropped without being added
                        // to any warning list.
                        if (jsonStatus.containsKey("addresses")) {
                            JSONArray addressArray = jsonStatus.getJSONArray("addresses");
                            for (iAddrIndex = 0; iAddrIndex < addressArray.size(); iAddrIndex++) {
                                JSONObject jsonAddr = addressArray.getJSONObject(iAddrIndex);

                                if ("DataIP".equals(jsonAddr.getString("type"))) {
                                    strDataIPAddr = jsonAddr.getString("address");
                                }
                                if ("InternalIP".equals(jsonAddr.getString("type"))) {
                                    strInterIPAddr = jsonAddr.getString("address");
                                }
                            }
                            String strNodeAddr = (strDataIPAddr != null) ? strDataIPAddr : strInterIPAddr;
                            if (strNodeAddr == null) {
                                continue;
                            }
                            // In this mode the id is always derived from the address; a nodeId
                            // field in the address entries is ignored.
                            strNodeId = strNodeAddr.replace('.', '_');

                            loadNodeFromCfeIds.append(strNodeId);
                            loadNodeFromCfeIds.append(" ");
                            loadNodeFromCfeNames.append(strNodeName);
                            loadNodeFromCfeNames.append(" ");
                            // Both raw addresses are logged here, so a missing type shows up as
                            // "null" in the warning.
                            loadNodeFromCfeDataAddrs.append(strDataIPAddr);
                            loadNodeFromCfeDataAddrs.append(" ");
                            loadNodeFromCfeInterAddrs.append(strInterIPAddr);
                            loadNodeFromCfeInterAddrs.append(" ");
                            loadNodeFromCfeNamespaces.append(strNamespace);
                            loadNodeFromCfeNamespaces.append(" ");

                            List<String> roleList = new ArrayList<String>();
                            roleList.add("APP");
                            roleList.add("DATA");
                            roleList.add("ACCESS");

                            String regionName = SYSCommonUtils.getEnv("REGION_NAME");
                            if (null == regionName || "".equals(regionName)) {
                                regionName = "cn-global-1";
                            }

                            Node node = new Node(strNodeId, strNamespace, strNodeName,
                                    "Deploy-Global-Primary-Node", roleList, strNodeAddr, strDataIPAddr, null,
                                    2, strAzNameLabelVal, regionName, true);

                            node.setStageName("Product");
                            node.setDefaultStandby(false);

                            JSONObject jsonLables = jsonMetadata.getJSONObject("labels");
                            Iterator<String> lablesIte = jsonLables.keys();
                            while (null != lablesIte && lablesIte.hasNext()) {
                                String key = lablesIte.next();
                                node.addLabel(key, jsonLables.optString(key, ""));
                            }

                            nodeList.add(node);

                            if (strNodeAddr.equals(SYSCommonUtils.getEnv("HOSTING_SERVER_IP"))
                                    || strNodeAddr.equals(this.getLocalNodeIp())) {
                                node.getNodeRolelist().add("MGR");
                                localNode = node;
                            }
                        }
                    }
                    // The holder is overwritten after each namespace with the growing shared list,
                    // so after the last namespace it holds every node. If a later namespace fails,
                    // the method returns -1 while earlier nodes are already stored.
                    nodeHolder.setLocalNode(localNode);
                    nodeHolder.setAllNodes(nodeList);
                } catch (JSONException exJSON) {
                    logger.error("Parse json object catch an exception, " + exJSON.toString());
                    return -1;
                } catch (Exception ex) {
                    if (FortifyTool.notAvoidFortify(ex)) {
                        throw new IllegalArgumentException();
                    }
                    logger.error("Get node info from CFE result failed, " + ex.toString());
                    return -1;
                }
            }
            // These warnings are written only when every namespace succeeded, because each failure
            // returns before reaching them.
            logger.warn("Nodes {} has no db label, ignore it", noLableNodeNames);
            logger.warn("Nodes {} has no db azName, use default", noAzNameNodeNames);
            logger.warn("Load node from CFE, ids {} names {} data addrs {} inter addrs {} namespaces {}  ",
                    new Object[]{loadNodeFromCfeIds, loadNodeFromCfeNames, loadNodeFromCfeDataAddrs,
                    loadNodeFromCfeInterAddrs, loadNodeFromCfeNamespaces});
            return 0;
        }
    }

    /**
     * Returns the first label key found ending in ".dbagent", or null if there is none. The caller
     * treats null and "" the same way.
     */
    private String getDBAgentLabel(JSONObject labels){
        Iterator<String> lablesIte = labels.keys();
        while(null!=lablesIte && lablesIte.hasNext()){
            String key = lablesIte.next();
            if(key.endsWith(DB_NODE_LABEL_SUFFIX)){
                return key;
            }
        }
        return null;
    }

    /**
     * Builds a map from namespace to bearer token. It comes from the cfetoken variable when that
     * is set, otherwise from the decrypted default token stored under the nodeNamespace variable.
     */
    private Map<String, String> getCfeToken() {
        Map<String, String> cfetokenMap = new HashMap<String, String>();
        String cfetoken = SYSCommonUtils.getEnv("cfetoken");
        if (null != cfetoken && !cfetoken.isEmpty()) {
            // cfetoken must be a JSON object of namespace to token; for example
            // {"ns1":"t1","ns2":"t2"} gives two entries and so two requests.
            JSONObject namespace2token = JSONObject.fromObject(cfetoken);
            Set<String> tokensKey = namespace2token.keySet();
            for (String namespace : tokensKey) {
                cfetokenMap.put(namespace, namespace2token.getString(namespace));
            }
            return cfetokenMap;
        } else {
            // The default token may be "", for example when decryption fails. The entry is still
            // added, which leads to an unauthenticated cluster-wide request for that namespace.
            cfetoken = this.getDefKubernetToken();
            String nodeNamespace = SYSCommonUtils.getEnv("nodeNamespace");
            if (null != nodeNamespace && !nodeNamespace.isEmpty()) {
                cfetokenMap.put(nodeNamespace, cfetoken);
            }
            return cfetokenMap;
        }
    }

    /**
     * Node discovery must succeed and must find a local node before anything else is parsed. A
     * failure at either step returns -1 and leaves the other holders untouched.
     */
    private int initializeInternal(DeployCacheParams cacheParams) {
        if (0 != this.getNodesFromCFE()) {
            logger.error("Get nodes from CFE failed");
            return -1;
        }
        Node localNode = nodeHolder.getLocalNode();
        if (null == localNode) {
            logger.error("local node configuration not exist, return.");
            return -1;
        }
        logger.warn("localnodeid={}, localnoderole={}.", localNode.getNodeId(), localNode.getNodeRolelist());

        // Tenants are always parsed, because their names feed each optional parser below.
        tenantHolder.parseTenantsFromJson();
        List<String> tenantNameList = tenantHolder.getTenantNameList();

        // Each optional holder is filled only when its cache flag is set; otherwise it stays as
        // constructed.
        if (cacheParams.needCacheDatabase()) {
            logger.warn("cache database deploy information.");
            dbServerHolder.parseDBServersFromJson(tenantNameList);
        }

        if (cacheParams.needCacheApp()) {
            logger.warn("cache application deploy information.");
            appHolder.parseAppsFromJson(tenantNameList);
        }

        if (cacheParams.needCacheAppResources()) {
            logger.warn("cache application resource deploy information.");
            appResourceHolder.parseAppResourcesFromJson(tenantNameList);
        }

        return 0;
    }

    /**
     * Returns "" instead of null when no local node has been set, for example before initialize or
     * after it fails.
     */
    public String getLocalNodeId() {
        if (null != nodeHolder.getLocalNode()) {
            return nodeHolder.getLocalNode().getNodeId();
        }
        else {
            return "";
        }
    }

    public TenantHolder getTenantHolder() {
        return this.tenantHolder;
    }

    public NodeHolder getNodeHolder() {
        return this.nodeHolder;
    }

    public DBServerHolder getDBServerHolder() {
        return this.dbServerHolder;
    }

    public AppHolder getAppHolder() {
        return this.appHolder;
    }

    public AppResourceHolder getAppResourceHolder() {
        return this.appResourceHolder;
    }
}
