/*
 * Holds a software package's name, type and package info, and loads one from the repository REST
 * service by package id. getSoftwareMetaByPkgId passes the id to getSoftwareMetaInfoByPkgId, which
 * GETs the package record, parses the reply into a JSON tree and takes its "entity" node. It then
 * turns that node back into JSON text and binds it to a new SoftwareMeta. A null reply, unparsable
 * reply or missing entity yields null, while a network failure or a badly shaped entity raises
 * ServiceException. Equality and hashing both key on name plus version.
 */
package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.commonutil.ObjectMapperUtil;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.io.IOException;
import java.util.Objects;

public class SoftwareMeta {

    private String name;
    private PackageInfo packages;
    private String type;

    /**
     * Lazily creates an empty PackageInfo, so callers (including equals on the other object) never
     * receive null here.
     */
    public PackageInfo getPackages() {
        if (null == packages) {
            packages = new PackageInfo();
        }
        return packages;
    }

    public void setPackages(PackageInfo packages) {
        this.packages = packages;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {

        // Builds the same name-version key that equals compares, so equal objects hash alike; e.g.
        // name "app" with no version hashes "app-".
        String version = "";
        if (packages != null && packages.getVersion() != null) {
            version = packages.getVersion();
        }
        String id = getPkgNameAndVersion(name, version);

        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SoftwareMeta)) {
            return false;
        }
        SoftwareMeta softwareMeta = (SoftwareMeta) obj;
        String version = "";
        if (packages != null && packages.getVersion() != null) {
            version = packages.getVersion();
        }
        // The other object's name must be non-null, and its version must match this one's, with a
        // null version on either side treated as empty.
        return softwareMeta.getName().equals(name)
            && version.equals(Objects.toString(softwareMeta.getPackages().getVersion(), ""));
    }

    /**
     * Public entry point; all work happens in getSoftwareMetaInfoByPkgId.
     */
    public static SoftwareMeta getSoftwareMetaByPkgId(String pkgId) throws ServiceException {

        return getSoftwareMetaInfoByPkgId(pkgId);

    }

    private static SoftwareMeta getSoftwareMetaInfoByPkgId(String pkgId) throws ServiceException {
        String flag = "query";
        // The query flag is fixed to "query" and the id is appended to the path as given.
        String restUrl = "/rest/plat/repo/v1/main/pkginfo/" + pkgId + "?flag=" + flag;
        String reponse = null;

        try {
            reponse = IRHttpClientUtil.get(restUrl, null);
        } catch (OSSException e) {
            // Any OSSException from the GET surfaces to callers only as a ServiceException with
            // the key network.exception.
            throw new ServiceException("network.exception");
        }
        if (null == reponse) {
            return null;
        }

        JsonNode jsonNode = string2JsonNode(reponse);

        if (null == jsonNode) {
            return null;
        }

        JsonNode entity = jsonNode.get("entity");

        if (null == entity) {
            return null;
        }
        // Re-serializes the entity node to JSON text so it can be bound to SoftwareMeta through
        // readValue.
        String body = entity.toString();

        if (null == body) {
            return null;
        }

        return getSofwareFromJson(body);
    }

    /**
     * Joins with a hyphen, e.g. ("app", "1.0") gives "app-1.0"; a null argument appears as the
     * text "null".
     */
    public static String getPkgNameAndVersion(String pkgName, String version) {
        return pkgName + "-" + version;
    }

    /**
     * Swallows parse failures and returns null, which getSoftwareMetaInfoByPkgId treats as no
     * data.
     */
    public static JsonNode string2JsonNode(String json) {
        try {
            return ObjectMapperUtil.getObjectMapper().readTree(json);
        } catch (JsonProcessingException e) {
        	
            return null;
        } catch (IOException e) {
        	
            return null;
        }
    }

    /**
     * Every parse or mapping failure becomes the same ServiceException message, so callers cannot
     * tell them apart.
     */
    private static SoftwareMeta getSofwareFromJson(String json) throws ServiceException {
        try {
            return ObjectMapperUtil.getObjectMapper().readValue(json, SoftwareMeta.class);
        } catch (JsonParseException e) {
            throw new ServiceException("reponse data error");
        } catch (JsonMappingException e) {
            throw new ServiceException("reponse data error");
        } catch (IOException e) {
            throw new ServiceException("reponse data error");
        }

    }
}
