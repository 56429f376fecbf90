/*
 * Fetches role data over HTTP through IRHttpClientUtil and turns the responses into string maps.
 * getAllRoles parses one paged JSON role listing into an id-to-name map. getRoleNameIdMap resolves
 * each given team to a role name, one request per distinct team. Neither method throws: failures
 * are logged, and the caller gets the map built so far, with the input value used where a name is
 * missing.
 */
package com.obvivia.manager.cbb.security;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RoleAdpterManager
 *
 */
public class RoleAdpterManager {

    private static OssLog logger = OssLogFactory.getLog(RoleAdpterManager.class);

    private static final String S_ROLE = "system";

    /**
     * 获取所有角色列表
     *
     */
    public static Map<String, String> getAllRoles() {
        Map<String, String> rolesMap = new HashMap<String, String>();
        Map<String, String> param = new HashMap<String, String>();
        // Only the first page of up to 100 roles is requested, so roles beyond that page do not
        // appear in the result.
        param.put("pageSize", "100");
        param.put("pageNo", "1");
        try {
            String response = IRHttpClientUtil.get("/rest/plat/uam/v1/roles/page/page", param);
            ObjectMapper mapper = new ObjectMapper();
            JsonFactory factory = mapper.getFactory();
            JsonParser jp = factory.createParser(response);
            JsonNode jsonNode = mapper.readTree(jp);
            if (jsonNode == null) {
                logger.error("get all role list failed");
                return rolesMap;
            }
            // path returns a missing node rather than null when there is no data field, so the
            // isArray test is what sends such a response to the empty-map return.
            JsonNode dataNode = jsonNode.path("data");
            if (null == dataNode || !dataNode.isArray()) {
                return rolesMap;
            }
            Iterator<JsonNode> records = dataNode.iterator();
            while (records.hasNext()) {
                JsonNode recordNode = records.next();
                JsonNode idNode = recordNode.get("id");
                if (idNode == null) {
                    continue;
                }
                // asInt gives 0 for values it cannot read as a number, so such records land under
                // key "0" and overwrite each other.
                String id = String.valueOf(idNode.asInt());
                // The record with id 1 is stored under the key "system" with the value "system",
                // and its name is ignored. Every other record maps its id text to its name, and
                // records that lack a name are skipped.
                if("1".equals(id)){
                    rolesMap.put(S_ROLE, S_ROLE);
                } else {
                    JsonNode nameNode = recordNode.get("name");
                    if (nameNode == null) {
                        continue;
                    }
                    rolesMap.put(id, nameNode.asText());
                }
            }
        } catch (OSSException e) {
            logger.error("get all role list failed", e);
        } catch (JsonParseException e) {
            logger.error("get all role list failed", e);
        } catch (IOException e) {
            logger.error("get all role list failed", e);
        }
        return rolesMap;
    }

    /**
     * teams must not be null. A repeated team is skipped through containsKey, so each distinct
     * team costs one request: ["a","b","a"] makes two requests and yields two entries.
     */
    public static Map<String, String> getRoleNameIdMap(List<String> teams) {
        Map<String, String> teamMap = new HashMap<String, String>();
        for (String team : teams) {
            try {
                if (teamMap.containsKey(team)) {
                    continue;
                }
                String roleName = IRHttpClientUtil.get("/rest/plat/uam/v1/roles/rolename/" + team, null);
                // A null or empty response maps the team to itself, and so does a failed request
                // below, so every distinct team ends up as a key.
                if (null == roleName || roleName.isEmpty()) {
                    teamMap.put(team, team);
                } else {
                    teamMap.put(team, roleName);
                }
            } catch (OSSException e) {
                logger.error("get role name failed" + team);
                teamMap.put(team, team);
            }
        }
        return teamMap;
    }

}
