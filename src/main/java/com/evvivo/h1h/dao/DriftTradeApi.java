/*
 * Wraps the borrow, return, record and score-purchase calls as static methods that share no state.
 * Each method signs its request through HttpUtil.postSigned to the gateway, with the parameters
 * built by one of DriftInfo's toGet... methods. Every method except borrowDrift checks the reply
 * with ParsingJsonString.parsing and returns null on failure. borrowDrift reads the status itself
 * so that it can report an insufficient-balance error as a value instead of null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriftTradeApi extends BaseDao {

    /**
     * 借用图书
     * @param driftInfo
     * @return
     * @throws Exception
     */
    public static DriftInfo borrowDrift(DriftInfo driftInfo) throws Exception{

    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", driftInfo.toGetDriftBorrow());

    	JSONObject result = new JSONObject(resultStr);

		// getString throws if "status" is missing, so a reply without it makes the method throw
		// rather than return null.
		String status = result.getString("status");

		DriftInfo tempInfo = new DriftInfo();

		// There are three outcomes. On success, a DriftInfo is built from "result" with status
		// "success". Error -179 gives a new, otherwise empty DriftInfo whose status holds the
		// insufficient-balance text. Any other error returns null after its "info" text is passed
		// to setStrError.
		if(status.equals("success")){
			Gson gson = new Gson();
			tempInfo = gson.fromJson(result.getJSONObject("result").toString(), DriftInfo.class);
			tempInfo.status = "success";
		}else{
			if(result.optInt("error") == -179)  //贝壳不足
				tempInfo.status = "贝壳不足";
			else{
				// getString throws if the error reply has no "info" field, so the method throws
				// instead of returning null.
				ParsingJsonString.setStrError(result.getString("info"));
				return null;
			}
		}

    	return tempInfo;
    }
    
    /**
     * 归还图书
     * @param driftInfo
     * @return
     * @throws Exception
     */
    public static String returnDrift(DriftInfo driftInfo) throws Exception{
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", driftInfo.toGetDriftBack());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else
    		return "success";
    }
    
    /**
     * 漂流帐号中的借书、还书记录
     * @param driftInfo
     * @return
     * @throws Exception
     */
    public static List<DriftInfo> getDriftRecords(DriftInfo driftInfo) throws Exception{
    	// getDriftRecordsByPeople differs from this method only in the parameters it sends, built
    	// by toGetDriftRecordPeople. An empty "result" array gives an empty list.
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", driftInfo.toGetDriftRecord());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else{
    		List<DriftInfo> list = new ArrayList<DriftInfo>();
    		int size = result.getJSONArray("result").length();
    		Gson gson = new Gson();
    		for(int i = 0; i < size; ++i){
    			DriftInfo tempInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftInfo.class);
    			list.add(tempInfo);
    		}
    		return list;
    	}
    }
    
    /**
     * 漂流帐号中的借书、还书记录
     * @param driftInfo
     * @return
     * @throws Exception
     */
    public static List<DriftInfo> getDriftRecordsByPeople(DriftInfo driftInfo) throws Exception{
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", driftInfo.toGetDriftRecordPeople());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else{
    		List<DriftInfo> list = new ArrayList<DriftInfo>();
    		int size = result.getJSONArray("result").length();
    		Gson gson = new Gson();
    		for(int i = 0; i < size; ++i){
    			DriftInfo tempInfo = gson.fromJson(result.getJSONArray("result").getJSONObject(i).toString(), DriftInfo.class);
    			list.add(tempInfo);
    		}
    		return list;
    	}
    }
    /**
     * 购买积分
     * @param driftInfo
     * @return
     * @throws Exception
     */
    public static OrderInfo buyDriftScore(DriftInfo driftInfo) throws Exception{
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", driftInfo.toGetDriftBuyScore());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else{
    		OrderInfo tempInfo;
    		Gson gson = new Gson();
    		// The purchase reply's "result" object is mapped to an OrderInfo, which is new and
    		// separate from the DriftInfo argument.
    		tempInfo = gson.fromJson(result.getJSONObject("result").toString(), OrderInfo.class);
    		return tempInfo;
    	}
    }
}
