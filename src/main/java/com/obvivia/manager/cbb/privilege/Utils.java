/*
 * Helpers for owner-based filtering: they split comma-separated team or owner strings into sets,
 * and build SQL OR clauses with one placeholder per owner plus the matching parameter arrays.
 * Others parse and rebuild semicolon-separated key=value filter strings with URL decoding and
 * encoding. rebuildFilterParam ties the filter helpers together: it parses the filter, rewrites
 * the owner entry, re-encodes the values and serializes the result through toString. All methods
 * are static and keep no state.
 */
package com.obvivia.manager.cbb.privilege;

import com.obvivia.manager.cbb.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class Utils {

	public static final String OWNER_FIELD = "owner";
	
	public static final String OWNER = "owner";
	
	public static final String KEYWORD = "keyword";
	
	public static final String FILTER_QUERYPARAM_SPLIT = ";";
	
	public static final String OWNER_SPLIT = ",";
	
	/**
	 * 将owner字符串按“,”分割为owner set
	 * 
	 * @param owners
	 * @return
	 */
	public static Set<String> getOwnerSetSplitBy(String owners){
		Set<String> ownerSet = new HashSet<String>();
		// A null owners string throws NullPointerException here. "a,,b" yields "a", "" and "b",
		// because split keeps inner empty tokens, and duplicates collapse in the set.
		String[] ownerArr = owners.split(OWNER_SPLIT);
		
		for(String owner : ownerArr){
			ownerSet.add(owner);
		}
		return ownerSet;
	}
	
	/**
	 * 根据owner条件，生成where部分中按owner过滤的SQL片段，每个owner对应一个参数占位符
	 * @return
	 */
	public static String generateOwnerConditionSql(Set<String> ownerSet){
		
		// Example: a set of size 3 gives "(owner = ?or owner = ?or owner = ?)". An empty set still
		// yields one placeholder, so the caller must supply a matching parameter count.
		String filterSql = "(" +OWNER_FIELD+" = ?";
		for(int i=1; i < ownerSet.size();i++){
			filterSql += "or " + OWNER_FIELD + " = ?";
		}
		filterSql += ")";
		
		return filterSql;
	}
	
	/**
	 * Builds the same clause with each column qualified; alias "t" and two owners give "(t.owner =
	 * ?or t.owner = ?)".
	 */
	public static String generateOwnerConditionSql(String tableAlias,Set<String> ownerSet){
		
		String filterSql = "(" +tableAlias + "." + OWNER_FIELD+" = ?";
		for(int i=1; i < ownerSet.size();i++){
			filterSql += "or " + tableAlias + "." +OWNER_FIELD + " = ?";
		}
		filterSql += ")";
		
		return filterSql;
	}
	
	/**
	 * 重新构建 SQL参数，将 {@code owners}添加至{@code param}数组前端
	 * 
	 * @param owners
	 * @param param
	 * @return
	 */
	public static Object[] rebuildParam4SQL(Set<String> owners,Object[] param){
		
		// Owners go ahead of the other parameters, so the owner clause must precede any other
		// placeholders in the SQL. Example: owners {a,b} and param [5] give [a, b, 5] in set
		// order; a null param adds nothing.
		List<Object> listParams = new ArrayList<Object>();
		listParams.addAll(owners);
		if(null != param){
			for(int i=0;i<param.length;i++){
				listParams.add(param[i]);
			}
		}
		
		return listParams.toArray(new Object[0]);
	}
	
	public static Object[] rebuildArray(Object[] arr,Object ... objs){
		// Example: arr [1,2] and objs 3 give [1,2,3]; a null arr throws NullPointerException.
		int length = arr.length + objs.length;
		Object[] newArr = new Object[length];
		
		for(int i=0;i<length;i++){
			if(i < arr.length){
				newArr[i] = arr[i];
			}else{
				newArr[i] = objs[i-arr.length];
			}
		}
		return newArr;
	}
	
	/**
	 * 获取过滤字符串参数 map
	 * 
	 * @param filter
	 * @return
	 */
	public static  Map<String,String> getFilterParamMap(String filter){
		// Null or blank input yields an empty mutable map rather than null.
		if((null == filter) || (filter.trim().isEmpty())){
			return new HashMap<String, String>();
		}
		Map<String,String> filterCond = new HashMap<String, String>();
		String[] filterArr = filter.split(";");
		for(String cond : filterArr){
			// The first segment without "=" ends parsing, so later pairs are dropped: "a=1;b;c=2"
			// yields only a.
			if(!cond.contains("=")){
				break;
			}
			// Only the text between the first and second "=" becomes the value, so "k=x=y" stores
			// "x" and "k=" stores an empty string. A repeated key keeps its last value.
			String key = cond.split("=")[0];
			String value = "";
			if(cond.split("=").length>1){
				try {
					value = URLDecoder.decode(cond.split("=")[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					value = "";
				}
			}
			filterCond.put(key, value);
		}
		return filterCond;
	}
	
	/**
	 * Parses like getFilterParamMap but URL-encodes the values and returns the serialized string;
	 * pair order follows HashMap iteration, not input order.
	 */
	public static String encodeFiltersByWesite(String filter) {

		if ((null == filter) || (filter.trim().isEmpty())) {
			return "";
		}
		Map<String, String> filterCond = new HashMap<String, String>();
		String[] filterArr = filter.split(";");
		for (String cond : filterArr) {
			if (!cond.contains("=")) {
				break;
			}
			String key = cond.split("=")[0];
			String value = "";
			if (cond.split("=").length > 1) {
				try {
					value = URLEncoder.encode(cond.split("=")[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					value = "";
				}
			}
			filterCond.put(key, value);
		}
		return toString(filterCond);
	}
	
	/**
	 * A null or blank keyword gives "", otherwise the form-encoded keyword, e.g. "a b" becomes
	 * "a+b".
	 */
	public static String encodekeyWordByWesite(String keyWord) {
		
		if ((null == keyWord) || (keyWord.trim().isEmpty())) {
			return "";
		}
		String value = null;
		try {
			value = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 根据 base URI信息中的filter参数，和owner字符串，构建新的filter参数。
	 * 
	 * @param filter
	 * @param owners
	 * @return
	 */
	public static String rebuildFilterParam(String filter,String owners){
		Map<String,String> filterMap = new HashMap<String, String>();
		// A null filter skips all rewriting and yields "", whatever owners holds.
		if(null != filter){
			filterMap = getFilterParamMap(filter);
			// owners must not be null here, as splitting it would throw.
			Set<String> ownerSet = Utils.getOwnerSetSplitBy(owners);
			// The owner entry is replaced by owners only when the filter already had one and
			// owners lacks "system"; otherwise it is removed. Example: "owner=x;name=n" with
			// owners "t1,t2" yields owner=t1%2Ct2 and name=n, while owners "system" drops the
			// owner filter.
			if(filterMap.containsKey(Utils.OWNER) && (!ownerSet.contains("system"))){
				filterMap.put(Utils.OWNER, owners);
			}else{
				filterMap.remove(Utils.OWNER);
			}
			// The values were decoded above and are encoded again, so a decoded ";" or "=" cannot
			// make a pair of its own.
			filterMap.replaceAll((key, value) -> URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		return toString(filterMap);
	}
	
	/**
	 * Joins the pairs as key=value separated by ";" and strips the trailing separator; keys are
	 * written unencoded, in the map's iteration order.
	 */
	private static String toString(Map<String,String> filterMap){
		Set<String> keySet = filterMap.keySet();
		StringBuilder stringBuilder = new StringBuilder();
		for(String key : keySet){
			stringBuilder.append(key).append("=").append(filterMap.get(key)).append(FILTER_QUERYPARAM_SPLIT);
		}
		if(stringBuilder.length()>0){
			stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length()-1);
		}
		return stringBuilder.toString();
	}
	
	public static Set<String> getUserTeamFromHttpRequest(HttpServletRequest request) {
		// A missing or blank team string gives an empty set rather than null.
		Set<String> teams = new HashSet<String>();
		String teamStr = HttpUtil.getUserTeam(request);
		
		if (teamStr != null && !teamStr.trim().isEmpty()) {
			teams.addAll(Arrays.asList(teamStr.split(",")));
		}
		
		return teams;
	}
	
}
