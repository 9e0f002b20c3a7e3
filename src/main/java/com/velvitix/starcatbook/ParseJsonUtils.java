/*
 * Turns server JSON replies into beans or flags. Every method parses the whole string and swallows
 * exceptions, so malformed input yields null or false. Only keys that are present are copied, and
 * missing fields keep the bean's defaults. Payment replies use an errorCode envelope, where 0
 * means success, with a responseData object. Book replies use a code envelope, where 200 means
 * success, with a data object. A missing status key counts as success in both.
 */
package com.velvitix.starcatbook;

import com.velvitix.starcatbook.bean.BookCategoryBean;
import com.velvitix.starcatbook.bean.VideoBookDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJsonUtils {
	/**
	 * 解析当前APP最新版本信息
	 * 
	 * @param Jsonstr
	 * @return appversion
	 */
	public static AppVersionBean parseAppVersion(String Jsonstr,
			String language) {
		// Returns the first entry whose lang equals language, else the first "tw" entry among
		// those read, else null. Example with entries cn, tw, en: asking for "en" returns the
		// third entry; asking for "jp" returns the tw entry.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);

			if (jsonObject.has("data")) {
				// data must be an array; any other value throws and the method returns null.
				JSONArray jsonarrays = jsonObject.getJSONArray("data");	
				if (jsonarrays != null) {
					List<AppVersionBean> list = new ArrayList<AppVersionBean>();				
					for (int i = 0; i < jsonarrays.length(); i++) {					
						jsonObject = jsonarrays.getJSONObject(i);

						AppVersionBean appversion = new AppVersionBean();

						if (jsonObject.has("name")) {
							appversion.setName(jsonObject.getString("name"));
						}
						if (jsonObject.has("ver_code")) {
							appversion.setVersionCode(jsonObject
									.getString("ver_code"));
						}
						if (jsonObject.has("ver_name")) {
							appversion.setVersionName(jsonObject
									.getString("ver_name"));
						}

						if (jsonObject.has("lang")) {
							appversion.setLang(jsonObject.getString("lang"));
						}
						if (jsonObject.has("url")) {
							appversion.setUrl(jsonObject.getString("url"));
						}
						if (jsonObject.has("log")) {
							appversion.setLog(jsonObject.getString("log"));
						}
						if (jsonObject.has("publish_time")) {
							appversion.setPublishTime(jsonObject
									.getString("publish_time"));
						}						
										
					// The early return means entries after a match are never read.
					if (appversion.getLang().equals(language)) { // 取提和自己語言一致的對象
						return appversion;
												
					} else {					
						list.add(appversion);						
						
					}
											
				}
					
					// 沒有一致的語言時取 tw 版本
					for (int t=0; t<list.size(); t++) {											
						AppVersionBean bean = list.get(t);													
						// Entries are kept in server order, so the earliest tw entry wins.
						if (bean.getLang().equals("tw")) {
							return bean;
							
						}
						
					}
										
				}
			}

		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 解析微信支付信息
	 * 
	 * @param Jsonstr
	 * @return
	 */
	public static WeiXinPayConfigsInfo parseWeiXinPayConfigs(String Jsonstr) {
		// Reads the payment fields from responseData.app_response and out_trade_no from
		// responseData itself; a responseData without app_response still yields an info holding
		// only out_trade_no.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			// org.json's getInt also accepts a numeric string such as "0", while a non-numeric
			// errorCode throws and gives null.
			if (jsonObject.has("errorCode") && jsonObject.getInt("errorCode") != 0)
				return null;
			
			if (jsonObject.has("responseData")) {
				JSONObject responseData = jsonObject.getJSONObject("responseData");
				if (responseData != null) {
					WeiXinPayConfigsInfo info = new WeiXinPayConfigsInfo();
					if (responseData.has("app_response")) {
						JSONObject app_response = responseData.getJSONObject("app_response");
						
						if (app_response != null) {
							if (app_response.has("appid")) {
								info.setAppId(app_response.getString("appid"));
							}
							
							if (app_response.has("noncestr")) {
								info.setNoncestr(app_response.getString("noncestr"));
							}
							
							if (app_response.has("package")) {
								info.setPackage(app_response.getString("package"));
							}
							
							if (app_response.has("partnerid")) {
								info.setPartnerId(app_response.getString("partnerid"));
							}

							if (app_response.has("prepayid")) {
								info.setPrepayId(app_response.getString("prepayid"));
							}
							
							if (app_response.has("timestamp")) {
								info.setTimestamp(app_response.getString("timestamp"));
							}
							
							if (app_response.has("sign")) {
								info.setSign(app_response.getString("sign"));
							}
						}
					}
					
					// out_trade_no sits beside app_response, not inside it.
					if (responseData.has("out_trade_no")) {
						info.setOutTradeNo(responseData.getString("out_trade_no"));
					}
					
					return info;
				}
			}
				
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 解析支付寶支付信息
	 * @param Jsonstr
	 * @return
	 */
	public static AlipayConfigsInfo parseAlipayConfigs(String Jsonstr) {
		// Same envelope as the WeChat parser, but here app_response is a single string, stored
		// after passing through Util.toUtf8.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("errorCode") && jsonObject.getInt("errorCode") != 0)
				return null;
			
			if (jsonObject.has("responseData")) {
				JSONObject responseData = jsonObject.getJSONObject("responseData");
				if (responseData != null) {
					AlipayConfigsInfo info = new AlipayConfigsInfo();
					
					if (responseData.has("app_response")) {
						info.setAppResponse(Util.toUtf8(responseData.getString("app_response")));
					}
					
					if (responseData.has("out_trade_no")) {
						info.setOutTradeNo(responseData.getString("out_trade_no"));
					}
					
					return info;
				}
			}
				
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 获取电子书标题图片
	 * @param Jsonstr
	 * @return
	 */
	public static String getVideoBookTitleImage(String Jsonstr) {
		// Returns data.title_img through Util.toUtf8, or null when the code is not 200 or the key
		// is absent.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("code") && jsonObject.getInt("code") != 200)
				return null;
			
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data != null && data.has("title_img")) {
					return Util.toUtf8(data.getString("title_img"));
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取电子书目录
	 * @param Jsonstr
	 * @return
	 */
	public static List<BookCategoryBean> getCategoryList(String Jsonstr) {
		// Builds one BookCategoryBean per entry of data.list in server order; an empty array gives
		// an empty list rather than null.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("code") && jsonObject.getInt("code") != 200)
				return null;
			
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data != null && data.has("list")) {
					JSONArray list = data.getJSONArray("list");
					if (list != null) {
						List<BookCategoryBean> categories = new ArrayList<BookCategoryBean>();
						for (int i = 0; i < list.length(); i++) {
							// A non-object entry throws here, and the whole result becomes null
							// rather than a partial list.
							jsonObject = list.getJSONObject(i);
							
							BookCategoryBean bookCategoryBean = new BookCategoryBean();
							if (jsonObject.has("id")) {
								// getString coerces numbers, so a numeric id arrives as its string
								// form.
								bookCategoryBean.setId(jsonObject.getString("id"));
							}
							if (jsonObject.has("name")) {
								bookCategoryBean.setName(jsonObject.getString("name"));
							}
							if (jsonObject.has("article_id")) {
								bookCategoryBean.setArticleId(jsonObject.getString("article_id"));
							}
							if (jsonObject.has("img")) {
								bookCategoryBean.setImg(jsonObject.getString("img"));
							}
							if (jsonObject.has("img2")) {
								bookCategoryBean.setImg2(jsonObject.getString("img2"));
							}
							
							categories.add(bookCategoryBean);
						}
						
						return categories;
					}
				}
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取章节详情
	 * @param Jsonstr
	 * @return
	 */
	public static VideoBookDetailBean getVideoBookDetail(String Jsonstr) {
		// Reads the same eleven keys that getCategoryChapterList reads for each entry, but from
		// the single data object.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("code") && jsonObject.getInt("code") != 200)
				return null;
			
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data != null) {
					VideoBookDetailBean bookDetailBean = new VideoBookDetailBean();
					if (data.has("id")) {
						bookDetailBean.setId(data.getString("id"));
					}
					if (data.has("category_id")) {
						bookDetailBean.setCategoryId(data.getString("category_id"));
					}
					if (data.has("title")) {
						bookDetailBean.setTitle(data.getString("title"));
					}
					if (data.has("content")) {
						bookDetailBean.setContent(data.getString("content"));
					}
					if (data.has("favorite_num")) {
						bookDetailBean.setFavoriteNum(data.getString("favorite_num"));
					}
					if (data.has("type")) {
						bookDetailBean.setType(data.getString("type"));
					}
					if (data.has("url")) {
						bookDetailBean.setUrl(data.getString("url"));
					}
					if (data.has("img")) {
						bookDetailBean.setImg(data.getString("img"));
					}
					if (data.has("play_num")) {
						bookDetailBean.setPlayNum(data.getString("play_num"));
					}
					if (data.has("first_date")) {
						bookDetailBean.setFirstDate(data.getString("first_date"));
					}
					if (data.has("create")) {
						bookDetailBean.setCreate(data.getString("create"));
					}
					
					return bookDetailBean;
				}
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取电子书目录的章节列表
	 * @param Jsonstr
	 * @return
	 */
	public static List<VideoBookDetailBean> getCategoryChapterList(String Jsonstr) {
		// Builds one VideoBookDetailBean per entry of data.list; an empty array gives an empty
		// list, and any failing entry makes the whole result null.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("code") && jsonObject.getInt("code") != 200)
				return null;
			
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data != null && data.has("list")) {
					JSONArray list = data.getJSONArray("list");
					if (list != null) {
						List<VideoBookDetailBean> chapters = new ArrayList<VideoBookDetailBean>();
						for (int i = 0; i < list.length(); i++) {
							jsonObject = list.getJSONObject(i);
							
							VideoBookDetailBean videoBookDetailBean = new VideoBookDetailBean();
							if (jsonObject.has("id")) {
								videoBookDetailBean.setId(jsonObject.getString("id"));
							}
							if (jsonObject.has("category_id")) {
								videoBookDetailBean.setCategoryId(jsonObject.getString("category_id"));
							}
							if (jsonObject.has("title")) {
								videoBookDetailBean.setTitle(jsonObject.getString("title"));
							}
							if (jsonObject.has("content")) {
								videoBookDetailBean.setContent(jsonObject.getString("content"));
							}
							if (jsonObject.has("favorite_num")) {
								videoBookDetailBean.setFavoriteNum(jsonObject.getString("favorite_num"));
							}
							if (jsonObject.has("type")) {
								videoBookDetailBean.setType(jsonObject.getString("type"));
							}
							if (jsonObject.has("url")) {
								videoBookDetailBean.setUrl(jsonObject.getString("url"));
							}
							if (jsonObject.has("img")) {
								videoBookDetailBean.setImg(jsonObject.getString("img"));
							}
							if (jsonObject.has("play_num")) {
								videoBookDetailBean.setPlayNum(jsonObject.getString("play_num"));
							}
							if (jsonObject.has("first_date")) {
								videoBookDetailBean.setFirstDate(jsonObject.getString("first_date"));
							}
							if (jsonObject.has("create")) {
								videoBookDetailBean.setCreate(jsonObject.getString("create"));
							}
							
							chapters.add(videoBookDetailBean);
						}
						
						return chapters;
					}
				}
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 判断当前章节是否收藏
	 * @param Jsonstr
	 * @return
	 */
	public static boolean isFavor(String Jsonstr) {
		// True only when data.result is exactly 1; a non-200 code, a missing data or result key,
		// or unparseable input all give false.
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			
			if (jsonObject.has("code") && jsonObject.getInt("code") != 200)
				return false;
			
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data != null && data.has("result")) {
					return data.getInt("result") == 1;
				}
			}
			
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 收藏/取消收藏章节
	 * @param Jsonstr
	 * @return
	 */
	public static boolean favor(String Jsonstr) {
		try {
			JSONObject jsonObject = new JSONObject(Jsonstr);
			// Only the status is checked, so {"code":200} and {} both give true and {"code":500}
			// gives false.
			return !jsonObject.has("code") || jsonObject.getInt("code") == 200;
		} catch (Exception e) {
		}
		return false;
	}
}
