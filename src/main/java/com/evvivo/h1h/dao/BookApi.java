/*
 * Wraps the book-related server calls as static methods that share no state. Each method turns the
 * given BookInfo into request parameters through one of its toGet... methods, sends them, parses
 * the reply into a JSONObject and maps the reply's "result" part to model objects. The edit, ISBN
 * and search calls go through HttpUtil.postSigned to the gateway and are checked with
 * ParsingJsonString.parsing. The series calls use a plain GET or form POST to the v1 endpoints and
 * are checked with parsingV1. A failed check yields null, and a reply that is not JSON makes the
 * JSONObject constructor throw, which reaches the caller.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookApi extends BaseDao {

    /**
     * 编辑图书
     * @param bookInfo
     * @return
     * @throws Exception
     */
    public static String editBook(BookInfo bookInfo) throws Exception{
    	// Nothing in the reply is read past the status check, so the string "success" only tells
    	// the caller that the edit went through, and null means the check failed.
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", bookInfo.toGetBookEdit());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else
    		return "success";
    }

	/**
	 * 获取ISBN号对应的图书信息
	 * @param bookInfo
	 * @return
	 * @throws Exception
	 */
    public static BookInfo getBookByIsbn(BookInfo bookInfo) throws Exception{
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", bookInfo.toGetBookByIsbn());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))                  
    		return null;
    	else{
    		Gson gson = new Gson();
    		JSONObject jObject = result.getJSONObject("result");
    		// Gson builds a new BookInfo from the "result" object, so the argument only supplies
    		// the request parameters and the caller's object is left unchanged.
    		bookInfo = gson.fromJson(jObject.toString(), BookInfo.class);
    		return bookInfo;
    	}
    }

	/**
	 * 搜索书籍
	 * @param bookInfo
	 * @return
	 * @throws Exception
	 */
    public static List<SearchInfo> searchBooks(BookInfo bookInfo) throws Exception{
    	String resultStr = HttpUtil.postSigned("http://api.shelfapp.example/v3/gateway.php", bookInfo.toGetBookSearch());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsing(result))
    		return null;
    	else{
    		List<SearchInfo> list = new ArrayList<SearchInfo>();
    		// A reply that passes the check but has no "result" array makes getJSONArray throw. An
    		// empty array gives an empty list rather than null, so null always means a failed
    		// check.
    		int size = result.getJSONArray("result").length();
    		for(int i = 0; i < size; ++i){
    			SearchInfo tempData = new SearchInfo();
    			tempData.isbn = result.getJSONArray("result").getJSONObject(i).optString("isbn");
    			// The server's "title" goes into name and its "author" into brief. optString gives
    			// an empty string for a missing field, so an entry with gaps is still added rather
    			// than skipped.
    			tempData.name = result.getJSONArray("result").getJSONObject(i).optString("title");
    			tempData.brief = result.getJSONArray("result").getJSONObject(i).optString("author");
    			tempData.image = result.getJSONArray("result").getJSONObject(i).optString("image");
    			list.add(tempData);
    		}
    		return list;
    	}
    }
    
    /**
     * 获取图书的丛书列表
     * @param bookInfo
     * @return
     * @throws Exception
     */
    public static BookInfo getBookSeries(BookInfo bookInfo) throws Exception{
    	// The query string from toGetBookSeries is appended verbatim to the path, and
    	// getBookSeriesList sends the same request but keeps the whole series array.
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/book/get" + bookInfo.toGetBookSeries());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result)){
    		return null;
    	}else{
    		Gson gson = new Gson();
    		BookInfo item = new BookInfo();;
    		// Example: a "series" array with one entry returns that entry with isOneSeries true.
    		// An array with three entries, or with none, returns the "book" object instead with
    		// isOneSeries false. In both of these cases isSeries is set to true on the returned
    		// item.
    		if(result.getJSONObject("result").has("series")){
    			if(1 == result.getJSONObject("result").getJSONArray("series").length()){
    				item = gson.fromJson(result.getJSONObject("result").getJSONArray("series").getJSONObject(0).toString(), BookInfo.class);
        			item.isOneSeries = true;
    			}else{
    				item = gson.fromJson(result.getJSONObject("result").getJSONObject("book").toString(), BookInfo.class);
        			item.isOneSeries = false;
    			}
    			item.isSeries = true;
    		}else{
    			item.isSeries = false;
    			item = gson.fromJson(result.getJSONObject("result").getJSONObject("book").toString(), BookInfo.class);
    			// Without a series the book's own ISBN is copied into isbnExt, so that field is
    			// filled on this path as well.
    			item.isbnExt = item.isbn;
    		}
    		return item;
    	}
    }
    
    
    /**
     * 获取图书的丛书列表
     * @param bookInfo
     * @return
     * @throws Exception
     */
    public static List<BookInfo> getBookSeriesList(BookInfo bookInfo) throws Exception{
    	String resultStr = HttpUtil.httpGet("http://api2.shelfapp.example/v1/book/get" + bookInfo.toGetBookSeries());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result)){
    		return null;
    	}else{
    		List<BookInfo> list = new ArrayList<BookInfo>();
    		Gson gson = new Gson();
    		// A reply without a "series" key gives a length of 0 and so an empty list rather than
    		// null.
    		int length = result.getJSONObject("result").has("series") ? result.getJSONObject("result").getJSONArray("series").length() : 0;
    		for(int i =0; i < length; ++i){
    			BookInfo item = gson.fromJson(result.getJSONObject("result").getJSONArray("series").get(i).toString(), BookInfo.class);
    			list.add(item);
    		}
    		return list;
    	}
    }
    
    /**
     * 新增图书丛书列表
     * @param bookInfo
     * @return
     * @throws Exception
     */
    public static BookInfo addBookSeries(BookInfo bookInfo) throws Exception{
    	String resultStr = HttpUtil.postForm("http://api2.shelfapp.example/v1/book/series/add", bookInfo.toGetBookSeriesAdd());
    	JSONObject result = new JSONObject(resultStr);
    	if(!ParsingJsonString.parsingV1(result)){
    		return null;
    	}else{
    		Gson gson = new Gson();
    		// The added series is returned as a new BookInfo that Gson builds from the "result"
    		// object.
    		BookInfo item = gson.fromJson(result.getJSONObject("result").toString(), BookInfo.class);
    		return item;
    	}
    }
}
