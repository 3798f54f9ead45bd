/*
 * Wraps the drift (book lending) calls to the v1 endpoints as static methods that share no state.
 * Each method builds its request from a DriftScoreInfo or GroupInfo through one of that model's
 * toGet... methods, sends it with HttpUtil.httpGet (query appended verbatim to the path) or
 * HttpUtil.postForm, and parses the reply. Every method returns null when
 * ParsingJsonString.parsingV1 rejects the reply. Otherwise it maps "result" either with Gson or by
 * copying single fields, and some methods also filter or group the entries by their "status"
 * value. Action calls return only the string "success", so callers tell success from failure by
 * null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.model.DriftTypeList;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriftApi extends BaseDao {

    /**
     * 获取漂流账户信息
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftScoreInfo getDriftScore(DriftScoreInfo driftScoreInfo) throws Exception{
		String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/score/get" + driftScoreInfo.toGetDriftScoreGet());
		JSONObject result = new JSONObject(resultStr);
		if(!ParsingJsonString.parsingV1(result))
    		return null;
		Gson gson = new Gson();
		// Gson builds a new DriftScoreInfo from the "result" object, so the argument is used only
		// for the query and is left unchanged.
		driftScoreInfo = gson.fromJson(result.getJSONObject("result").toString(), DriftScoreInfo.class);
    	return driftScoreInfo;
    }
    
    /**
     * 获取（借入、归还）图书的详情
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftTypeList getDriftBookDetail(DriftScoreInfo driftScoreInfo, String status) throws Exception{
    	// getDriftBookDetailWithSeries sends this same request but groups the entries by status
    	// instead of filtering them.
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/book/detail" + driftScoreInfo.toGetDriftScoreDriftDetail());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
		Gson gson = new Gson();
		DriftTypeList typeList = new DriftTypeList();
		typeList.bookInfo = gson.fromJson(result.getJSONObject("result").getJSONObject("book").toString(), BookInfo.class);
		typeList.types = new ArrayList<DriftType>();
		DriftType returnDriftType = new DriftType();
		returnDriftType.list = new ArrayList<DriftInfo>();
		// The reply must contain "result.book" and "result.list", or getJSONObject or getJSONArray
		// throws.
		int listSize = result.getJSONObject("result").getJSONArray("list").length();
		for(int i = 0; i < listSize; ++i){
			// status must not be null, because equals is called on it. optString turns a numeric
			// status into its text, so a stored 1 still matches "1".
			if (status.equals(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("status")))
			{
				DriftInfo itemDrift = gson.fromJson(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).toString(), DriftInfo.class);
				returnDriftType.list.add(itemDrift);
			}
		}
		// Exactly one DriftType is added, even when it holds no entries, so callers can always
		// read types.get(0).
		typeList.types.add(returnDriftType);
		// total counts every entry in the list, not only the matching ones. Example: five entries
		// with two matching give a list of 2 and a total of 5.
		typeList.total = listSize;
    	
    	return typeList;
    }
    
    /**
     * 获取热门的漂流书列表
     * @param groupInfo
     * @return
     * @throws Exception
     */
    public static List<BookInfo> getHotDriftBooks(GroupInfo groupInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/book/get/hot" + groupInfo.toGetDriftBookGetHot());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	List<BookInfo> list = new ArrayList<BookInfo>();
    	// Here "result" is read as an array of books rather than an object.
    	JSONArray jResult = result.getJSONArray("result");
    	int size = jResult.length();
    	for(int i = 0; i< size; ++i){
    		BookInfo book = new Gson().fromJson(jResult.getJSONObject(i).toString(), BookInfo.class);
    		list.add(book);
    	}
    	return list;
    }
    
    
    /**
     * 提现（兑换贝壳）
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static String drawDriftScore(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/score/draw", driftScoreInfo.toGetDriftScoreDraw());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else
    		return "success";
    }
    
    /**
     * 积分详情列表
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static List<DriftInfo> getDriftScoreDetail(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/score/detail" + driftScoreInfo.toGetDriftScoreDetail());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		List<DriftInfo> list = new ArrayList<DriftInfo>();
    		// Each score entry is copied field by field: "remark" goes into title, "score" into
    		// brief and "createTime" into create_time.
    		int size = result.getJSONArray("result").length();
    		for(int i = 0; i < size; ++i){
    			DriftInfo tempData = new DriftInfo();
    			tempData.title = result.getJSONArray("result").getJSONObject(i).optString("remark");
    			tempData.brief = result.getJSONArray("result").getJSONObject(i).optString("score");
    			tempData.create_time = result.getJSONArray("result").getJSONObject(i).optString("createTime");
    			list.add(tempData);
    		}
    		return list;
    	}
    }
    
    /**
     * 漂流二维码生成
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftScoreInfo setDriftQr(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/qr/set", driftScoreInfo.toGetDriftQrSet());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		// The returned object is built anew from "result", holding whatever the server sends
    		// back for the set QR code.
    		driftScoreInfo = new Gson().fromJson(result.getJSONObject("result").toString(), DriftScoreInfo.class);
        	return driftScoreInfo;
    	}
    }
    
    /**
     * 扫描读书会二维码
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftScoreInfo scanDriftReadGroupQr(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/readgroup/qr/scan" + driftScoreInfo.toGetDriftScoreScan());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		driftScoreInfo = new Gson().fromJson(result.getJSONObject("result").toString(), DriftScoreInfo.class);
        	return driftScoreInfo;
    	}
    }
    
    /**
     * 获取读书会中某本书的详情
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftType getDriftReadGroupDetail(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/score/readgroup/detail" + driftScoreInfo.toGetDriftGroupDetail());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		DriftType driftType = new DriftType();
    		driftType.list = new ArrayList<DriftInfo>();
    		// optInt gives 0 when "score" is missing or not numeric, and the concatenation turns
    		// it into text. Example: 12 becomes "12".
    		driftType.score = "" + result.getJSONObject("result").optInt("score");
    		int size = result.getJSONObject("result").getJSONArray("list").length();
    		for(int i = 0; i < size; ++i){
    			DriftInfo tempData = new DriftInfo();
    			tempData.title = result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("remark");
    			tempData.brief = result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("score");
    			tempData.create_time = result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("createTime");
    			// Entries use the same field mapping as getDriftScoreDetail, and "userNick" is
    			// also copied into holder_name.
    			tempData.holder_name = result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("userNick");
    			driftType.list.add(tempData);
    		}
    		return driftType;
    	}
    }
    
    /**
     * 添加书香帐号（做借阅人）
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static String addDriftReader(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/reader/add", driftScoreInfo.toGetDriftReaderAdd());
    	JSONObject result = new JSONObject(resultStr);
    	// A successful check is the only result, so the returned "success" carries no data from
    	// the reply.
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else
    		return "success";
    }
    
    /**
     * 获取借阅人信息
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static UserData getDriftReader(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/reader/get", driftScoreInfo.toGetDriftReaderGet());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		UserData tempUser = new UserData();
    		// "result.member" is required and getJSONObject throws without it, while "reader" is
    		// optional and read only when present.
    		tempUser.avatar = result.getJSONObject("result").getJSONObject("member").optString("avatar");
    		tempUser.nickname = result.getJSONObject("result").getJSONObject("member").optString("nickName");
    		tempUser.mobile = result.getJSONObject("result").getJSONObject("member").optString("mobile");
    		if(result.getJSONObject("result").optJSONObject("reader") != null){
    			tempUser.full_name = result.getJSONObject("result").optJSONObject("reader").optString("name");
    			// Without a "reader" object, full_name and brief are left as the new UserData has
    			// them.
    			tempUser.brief = result.getJSONObject("result").optJSONObject("reader").optString("brief");
    		}
    		
    		return tempUser;
    	}
    }
    
    /**
     * 检测是否有书香帐号
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static String checkDriftReader(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/reader/check", driftScoreInfo.toGetDriftReaderCheck());
    	JSONObject result = new JSONObject(resultStr);
    	// The answer to the check comes only from whether the reply passes parsingV1, as "success"
    	// or null.
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else
    		return "success";
    }
    
    /**
     * 获取漂流账务详情
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftType getDriftLogs(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/drift/log/get", driftScoreInfo.toGetDriftLogGet());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		Gson gson = new Gson();
        	DriftType driftType = new DriftType();
        	driftType.list = new ArrayList<DriftInfo>();
        	int size = result.getJSONArray("result").length();
        	for(int i = 0; i < size; ++i){
        		DriftInfo driftInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftInfo.class);
        		driftType.list.add(driftInfo);
        	}
        	// pageTotal is read from the top level of the reply, not from "result". optInt gives 0
        	// when it is missing.
        	driftType.pageTotal = result.optInt("pageTotal");
        	return driftType;
    	}
    }
    
    /**
     * 发起漂流
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static String publishDrift(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/pub", driftScoreInfo.toGetDriftPub());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else
    		return "success";
    }
    
    /**
     * 扫描漂流二维码
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftInfo scanDrift(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/scan" + driftScoreInfo.toGetDriftScan());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		// The scanned drift is built anew by Gson from the "result" object.
    		DriftInfo driftInfo = new Gson().fromJson(result.getJSONObject("result").toString(), DriftInfo.class);
        	return driftInfo;
    	}
    }
    
    /**
     * 获取漂流借书、还书记录
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftType getDriftRecordList(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/record/get", driftScoreInfo.toGetDriftRecord());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		Gson gson = new Gson();
        	DriftType driftType = new DriftType();
        	driftType.list = new ArrayList<DriftInfo>();
        	int size = result.getJSONArray("result").length();
        	for(int i = 0; i < size; ++i){
        		DriftInfo driftInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftInfo.class);
        		driftType.list.add(driftInfo);
        	}
        	// total is read from the top level of the reply, beside the "result" array, and
        	// defaults to 0 when missing.
        	driftType.total = result.optInt("total");
        	return driftType;
    	}
    }
    
    /**
     * 获取漂流赠送列表
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static DriftType getDriftDonations(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/donate/get" + driftScoreInfo.toGetDriftDonate());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		Gson gson = new Gson();
        	DriftType driftType = new DriftType();
        	driftType.list = new ArrayList<DriftInfo>();
        	int size = result.getJSONArray("result").length();
        	for(int i = 0; i < size; ++i){
        		DriftInfo driftInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftInfo.class);
        		driftType.list.add(driftInfo);
        	}
        	// The reply has the same shape as in getDriftRecordList: a "result" array of drift
        	// entries plus a top-level total.
        	driftType.total = result.optInt("total");
        	return driftType;
    	}
    }
    
    /**
     * 获取用户所设置漂流二维码所在读书会列表
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static List<GroupInfo> getDriftUserReadGroups(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/user/readgroup/get" + driftScoreInfo.toGetDriftUserReadGroup());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else{
    		Gson gson = new Gson();
        	List<GroupInfo> list = new ArrayList<GroupInfo>();
        	int size = result.getJSONArray("result").length();
        	for(int i = 0; i < size; ++i){
        		// Each read group is built by Gson from one entry of the "result" array. An empty
        		// array gives an empty list.
        		GroupInfo tempInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), GroupInfo.class);
        		list.add(tempInfo);
        	}
        	return list;
    	}
    }
    
    /**
     * 发起读书会漂流
     * @param driftScoreInfo
     * @return
     * @throws Exception
     */
    public static String publishDriftReadGroup(DriftScoreInfo driftScoreInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/drift/readgroup/pub", driftScoreInfo.toGetDriftReadGroupPub());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result))
    		return null;
    	else
    		return "success";
    }

	/**
	 * 获取贝壳充值记录（仅状态为1的记录）
	 * @param driftScoreInfo
	 * @return
	 * @throws Exception
	 */
	public static List<DriftScoreInfo> getDriftScoreRecords(DriftScoreInfo driftScoreInfo) throws Exception{
		String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/score/record" + driftScoreInfo.toGetDriftScoreRecord());
		JSONObject result = new JSONObject(resultStr);
		if(!ParsingJsonString.parsingV1(result))
			return null;
		else{
			Gson gson = new Gson();
			List<DriftScoreInfo> list = new ArrayList<DriftScoreInfo>();
			int size = result.getJSONArray("result").length();
			for(int i = 0; i < size; ++i){
				// Only records whose status reads as "1" are kept. optString also matches a
				// numeric 1, and records with any other status are dropped.
				if ("1".equals(result.getJSONArray("result").getJSONObject(i).optString("status"))){
					DriftScoreInfo tempInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftScoreInfo.class);
					list.add(tempInfo);
				}
			}
			return list;
		}
	}

	/**
	 * 贝壳充值回调
	 * @param driftScoreInfo
	 * @return
	 * @throws Exception
	 */
	public static String callbackDriftScore(DriftScoreInfo driftScoreInfo) throws Exception{
		String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/score/callback" + driftScoreInfo.toGetDriftScoreCallback());
		JSONObject result = new JSONObject(resultStr);
		// Only the outcome of the check is reported to the caller.
		if(!ParsingJsonString.parsingV1(result))
			return null;
		else
			return "success";
	}

	/**
	 * 获取（借入、归还）图书的详情及丛书列表
	 * @param driftScoreInfo
	 * @return
	 * @throws Exception
     */
	public static DriftTypeList getDriftBookDetailWithSeries(DriftScoreInfo driftScoreInfo) throws Exception{
		String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/book/detail" + driftScoreInfo.toGetDriftScoreDriftDetail());
		JSONObject result = new JSONObject(resultStr);
		if(!ParsingJsonString.parsingV1(result))
			return null;
		else
		{
			Gson gson = new Gson();
			DriftTypeList typeList = new DriftTypeList();
			typeList.bookInfo = gson.fromJson(result.getJSONObject("result").getJSONObject("book").toString(), BookInfo.class);
			typeList.types = new ArrayList<DriftType>();
			typeList.seriesList = new ArrayList<BookInfo>();
			DriftType returnDriftType = new DriftType();
			returnDriftType.list = new ArrayList<DriftInfo>();
			DriftType lendDriftType = new DriftType();
			lendDriftType.list = new ArrayList<DriftInfo>();
			// Entries with status "1" go into returnDriftType and entries with status "2" into
			// lendDriftType. Any other status is left out of both groups, but it still counts in
			// total.
			int listSize = result.getJSONObject("result").getJSONArray("list").length();
			for(int i = 0; i < listSize; ++i){
				if ("1".equals(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("status")))
				{
					DriftInfo itemDrift = gson.fromJson(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).toString(), DriftInfo.class);
					returnDriftType.list.add(itemDrift);
				} else if ("2".equals(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).optString("status"))) {
					DriftInfo itemDrift = gson.fromJson(result.getJSONObject("result").getJSONArray("list").getJSONObject(i).toString(), DriftInfo.class);
					lendDriftType.list.add(itemDrift);
				}

			}
			// Empty groups are not added, so types can hold zero, one or two groups, and the
			// return group always comes first. Example: statuses 2 and 2 give a single group at
			// index 0 that holds the lend entries, so an index alone does not tell which group it
			// is.
			if (0 != returnDriftType.list.size())
				typeList.types.add(returnDriftType);
			if (0 != lendDriftType.list.size())
				typeList.types.add(lendDriftType);

			// "seriesList" is optional. Without it, seriesList stays an empty list rather than
			// null.
			if(result.getJSONObject("result").has("seriesList")){
				int length = result.getJSONObject("result").getJSONArray("seriesList").length();
				for(int i = 0; i < length; ++i){
					BookInfo item = gson.fromJson(result.getJSONObject("result").getJSONArray("seriesList").getJSONObject(i).toString(), BookInfo.class);
					typeList.seriesList.add(item);
				}
			}
			// Example: statuses 1, 2, 3 and 2 give one return entry, two lend entries and a total
			// of 4.
			typeList.total = listSize;

			return typeList;
		}
	}

	/**
	 * 获取用户的漂流服务中的内容推荐书籍
	 * @param driftScoreInfo
	 * @return
	 * @throws Exception
     */
	public static List<BookInfo> getRecommendedDriftBooks(DriftScoreInfo driftScoreInfo) throws Exception{
		String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/drift/book/recommend/get" + driftScoreInfo.toGetDriftBookRecommendGet());
		JSONObject result = new JSONObject(resultStr);
		if(!ParsingJsonString.parsingV1(result))
			return null;
		else
		{
			Gson gson = new Gson();
			List<BookInfo> list = new ArrayList<BookInfo>();
			// Here "result" is an array, and each entry is mapped to a BookInfo by Gson.
			int length = result.getJSONArray("result").length();
			for(int i = 0; i < length; ++i){
				BookInfo item = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), BookInfo.class);
				list.add(item);
			}
			return list;
		}
	}
}
