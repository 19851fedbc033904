/*
 * Fetches data from the server through blocking ApiClient calls and turns the JSON replies into
 * app beans: area info, channels, hot chat topics, gathering notes and user points. Each method
 * builds its parameters with ParamsBuilder, runs the request, reads the body as a string, and
 * fills beans only when the reply's "code" is "0". The body is closed in a finally block. Two
 * methods write the shared static RequestConfig.accessToken before sending. fetchAreaInfo also
 * writes the static currentArea and a city id preference, and read or parse errors are printed,
 * not thrown.
 */
package com.velrivex.youyu.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.bean.FreshTopicBean;
import com.velrivex.youyu.bean.GoToBean;
import com.velrivex.youyu.bean.HotChatBean;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.bean.PagedResult;
import com.velrivex.youyu.bean.SelectableItem;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.RequestConfig.ParamsBuilder;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

public class DataLoader {
	// Last area info that was parsed without error
	public static PagedResult currentArea = null;
	
	/**
	 * Returns null when there is no response or when reading or parsing fails. Otherwise it
	 * returns a PagedResult whose cursor holds the reply code. For a non-"0" code only the cursor
	 * is set, so callers should check it before using the items.
	 */
	public static PagedResult fetchAreaInfo(String areaName) {
		Map<String, String> params = new ParamsBuilder().
				addParam("areaName", areaName).
				build();
		Response response = ApiClient.executeHttp("getAreData", "/api/1.0/locationArea/getAreaInfo", params);
		if (response != null) {
			PagedResult result = null;
			try {
				// The body can be read only once. The finally block closes it whether parsing
				// succeeds or not.
				String resultValue = response.body().string();
				JSONObject o = new JSONObject(resultValue);
				result = new PagedResult();
				if (!o.isNull("code")) {
					String code = o.getString("code");
					// The code is kept in the cursor field so the caller can tell a server refusal
					// from a success.
					result.setCursor(code);
					if ("0".equals(code)) {
						if (!o.isNull("data")) {
							JSONObject data = o.getJSONObject("data");
							if (!data.isNull("city")) {
								JSONObject cityObject = data.getJSONObject("city");
								// Area fields go into FreshTopicBean setters with unrelated names:
								// id to title, parentId to content, areaName to imageUrl, areaSort
								// to status, areaType to time. A missing field becomes "" or 0.
								FreshTopicBean city = new FreshTopicBean();
								if (null != cityObject) {
									if (!cityObject.isNull("id")) {
										city.setTitle(cityObject.getString("id"));
										// The city id is saved under "select_city_id" as soon as
										// it is read. A parse error later in the reply still
										// leaves this preference written while the method returns
										// null.
										PreferenceUtils.putString2(ActivityTracker.getContext(), "select_city_id", cityObject.getString("id"));
									} else {
										city.setTitle("");
									}
									if (!cityObject.isNull("parentId")) {
										city.setContent(cityObject.getString("parentId"));
									} else {
										city.setContent("");
									}
									if (!cityObject.isNull("areaName")) {
										city.setImageUrl(cityObject.getString("areaName"));
									} else {
										city.setImageUrl("");
									}
									if (!cityObject.isNull("areaSort")) {
										city.setStatus(cityObject.getInt("areaSort"));
									} else {
										city.setStatus(0);
									}
									if (!cityObject.isNull("areaType")) {
										city.setTime(cityObject.getString("areaType"));
									} else {
										city.setTime("");
									}
								}
								result.setCurrentItem(city);
							}
							if (!data.isNull("cityOpen")) {
								// The server's cityOpen flag is carried in the result's hasMore
								// field.
								result.setHasMore(data.getBoolean("cityOpen"));
							}
							if (!data.isNull("countyList")) {
								JSONArray countyArray = data.getJSONArray("countyList");
								List<FreshTopicBean> list = new ArrayList<FreshTopicBean>();
								// Each county is mapped exactly like the city above. A reply with
								// an empty countyList gives an empty list, not null.
								for (int i = 0; i < countyArray.length(); i++) {
									JSONObject countyObject = countyArray.getJSONObject(i);
									FreshTopicBean county = new FreshTopicBean();
									if (null != countyObject) {
										if (!countyObject.isNull("id")) {
											county.setTitle(countyObject.getString("id"));
										} else {
											county.setTitle("");
										}
										if (!countyObject.isNull("parentId")) {
											county.setContent(countyObject.getString("parentId"));
										} else {
											county.setContent("");
										}
										if (!countyObject.isNull("areaName")) {
											county.setImageUrl(countyObject.getString("areaName"));
										} else {
											county.setImageUrl("");
										}
										if (!countyObject.isNull("areaSort")) {
											county.setStatus(countyObject.getInt("areaSort"));
										} else {
											county.setStatus(0);
										}
										if (!countyObject.isNull("areaType")) {
											county.setTime(countyObject.getString("areaType"));
										} else {
											county.setTime("");
										}
										list.add(county);
									}
								}
								result.setItems(list);
							}
						}
					}
				}
				currentArea = result;
			} catch (IOException e) {
				e.printStackTrace();
				// On any read or parse error the method returns null. No partial result escapes,
				// and currentArea keeps its earlier value.
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (response.body() != null) {
					response.body().close();
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Always returns a list. It is empty when there is no response or the code is not "0". Note
	 * that the server key is "ChannelList" with a capital C. Fields missing from an item keep
	 * GoToBean's defaults.
	 */
	public static List<GoToBean> fetchChannelList(String cityId) {
		Map<String, String> params = new ParamsBuilder().
				addParam("cityId", cityId).
				build();
		Response response = ApiClient.executeHttp("getChannelList", "/api/1.0/channel/channelList", params);
		List<GoToBean> datas = new ArrayList<GoToBean>();
		if (response != null) {
			try {
				String resultValue = response.body().string();
				JSONObject o = new JSONObject(resultValue);
				if (!o.isNull("code")) {
					String code = o.getString("code");
					if ("0".equals(code)) {
						if (!o.isNull("data")) {
							JSONObject data = o.getJSONObject("data");
							if (!data.isNull("ChannelList")) {
								JSONArray array = data.getJSONArray("ChannelList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									GoToBean bean = new GoToBean();
									if (!item.isNull("name")) {
										bean.setName(item.getString("name"));
									}
									if (!item.isNull("assistantTitle")) {
										bean.setAssistantTitle(item.getString("assistantTitle"));
									}
									if (!item.isNull("imgUrl")) {
										bean.setImgUrl(item.getString("imgUrl"));
									}
									if (!item.isNull("channelSort")) {
										bean.setChannelSort(item.getString("channelSort"));
									}
									if (!item.isNull("classifyId")) {
										bean.setClassifyId(item.getString("classifyId"));
									}
									if (!item.isNull("provinceId")) {
										bean.setProvinceId(item.getString("provinceId"));
									}
									if (!item.isNull("cityId")) {
										bean.setCityId(item.getString("cityId"));
									}
									datas.add(bean);
								}
							}
						}
					}
				}
			} catch (IOException e) {
				// Channels added before the failure stay in the list, so a broken reply can still
				// give a partial result.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				response.body().close();
			}
		}
		// Sorts by GoToBean's natural ordering. This also runs after a partial parse, and a list
		// with zero or one entries is left as is.
		if (datas.size() > 1) {
			Collections.sort(datas);
		}
		return datas;
	}
	
	/**
	 * The token is stored in the static RequestConfig.accessToken, shared with any request that
	 * reads it. The city id is sent as "id" and the page number as "area".
	 */
	public static List<HotChatBean> fetchHotChatTopics(String cityId, String accessToken, String pageNum) {
		RequestConfig.accessToken = accessToken;
		Map<String, String> params = new ParamsBuilder()
				.addParam("id", cityId)
				.addParam("area", pageNum)
				.build();
		List<HotChatBean> datas = new ArrayList<HotChatBean>();
		Response response = ApiClient.executeHttp("getHotChatData", "/api/1.0/topic/hotChatTopic", params);
		if (response != null) {
			try {
				String resultValue = response.body().string();
				// JSON errors are caught in this inner block, so the outer catch handles only the
				// IOException from reading the body. Either way, beans added so far are returned.
				try {
					JSONObject o = new JSONObject(resultValue);
					if (!o.isNull("code")) {
						String code = o.getString("code");
						if ("0".equals(code)) {
							if (!o.isNull("data")) {
								JSONObject data = o.getJSONObject("data");
								if (!data.isNull("hotChatTopics")) {
									JSONArray array = data.getJSONArray("hotChatTopics");
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array.getJSONObject(i);
										HotChatBean bean = new HotChatBean();
										if (!item.isNull("content")) {
											bean.setContent(item.getString("content"));
										}
										if (!item.isNull("topicId")) {
											bean.setTopicId(item.getString("topicId"));
										}
										if (!item.isNull("cityId")) {
											bean.setCityId(item.getString("cityId"));
										}
										if (!item.isNull("provinceId")) {
											bean.setProvinceId(item.getString("provinceId"));
										}
										if (!item.isNull("coverImage")) {
											bean.setCoverImage(item.getString("coverImage"));
										}
										if (!item.isNull("freshCount")) {
											// freshCount is read with getInt. A value that is not
											// numeric throws JSONException, which ends the loop
											// but keeps earlier topics.
											bean.setFreshCount(item.getInt("freshCount"));
										}
										datas.add(bean);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				response.body().close();
			}
		}
		return datas;
	}
	
	/**
	 * Returns a list that may be empty or partial. All four arguments are sent as strings, and
	 * "id" is sent alongside the city, time and size values.
	 */
	public static List<PageQuery> fetchGatheringNotes(String cityId, String id, String time, String size) {
		Map<String, String> params = new ParamsBuilder()
				.addParam("cityId", cityId)
				.addParam("time", time)
				.addParam("size", size)
				.addParam("id", id)
				.build();
		List<PageQuery> datas = new ArrayList<PageQuery>();
		Response response = ApiClient.executeHttp("getGatherList", "/api/1.0/gathering/getGatheringNoteList", params);
		if (response != null) {
			try {
				String resultValue = response.body().string();
				try {
					JSONObject o = new JSONObject(resultValue);
					if (!o.isNull("code")) {
						String code = o.getString("code");
						if ("0".equals(code)) {
							if (!o.isNull("data")) {
								JSONObject data = o.getJSONObject("data");
								if (!data.isNull("noteList")) {
									JSONArray array = data.getJSONArray("noteList");
									for (int i = 0; i < array.length(); i++) {
										// Note fields are stored in PageQuery setters with
										// unrelated names: title to tag, id to cursorToken, url to
										// keyword, image url to sortField, width to pageNum,
										// height to pageSize, collectionFlag to pageStep. Callers
										// must read them back through the matching getters.
										PageQuery bean = new PageQuery();
										JSONObject item = array.getJSONObject(i);
										if (!item.isNull("title")) {
											bean.setTag(item.getString("title"));
										}
										if (!item.isNull("id")) {
											bean.setCursorToken(item.getString("id"));
										}
										if (!item.isNull("url")) {
											bean.setKeyword(item.getString("url"));
										}
										if (!item.isNull("image")) {
											// If "image" is absent, the image-derived fields keep
											// PageQuery's defaults.
											JSONObject image = item.getJSONObject("image");
											if (!image.isNull("url")) {
												bean.setSortField(image.getString("url"));
											}
											if (!image.isNull("width")) {
												bean.setPageNum(image.getInt("width"));
											}
											if (!image.isNull("height")) {
												bean.setPageSize(image.getInt("height"));
											}
										}
										if (!item.isNull("collectionFlag")) {
											bean.setPageStep(item.getInt("collectionFlag"));
										}
										datas.add(bean);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (response.body() != null) {
					response.body().close();
				}
			}
		}
		return datas;
	}
	
	/**
	 * Uses executeHttps, unlike the other methods. It sets the shared static access token first
	 * and always returns a SelectableItem. That item stays at its defaults on no response, an
	 * error or a non-"0" code.
	 */
	public static SelectableItem fetchUserPoint(String id, String accessToken) {
		RequestConfig.accessToken = accessToken;
		Response response = ApiClient.executeHttps("User_Point", "/api/1.0/point/userPoint", new ParamsBuilder().addParam("id", id).build());
		SelectableItem bean = new SelectableItem();
		if (response != null) {
			try {
				String resultValue = response.body().string();
				JSONObject o = new JSONObject(resultValue);
				if (!o.isNull("code")) {
					String code = o.getString("code");
					// Every reply code, "0" included, is passed to ResultCodeNotifier before the
					// success check, so non-success codes can be handled outside this method.
					ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
					if ("0".equals(code)) {
						if (!o.isNull("data")) {
							JSONObject data = o.getJSONObject("data");
							if (null != data) {
								if (!data.isNull("point")) {
									// The integer point is stored as text, for example 120 becomes
									// "120". A missing value gives "".
									bean.setLabel(String.valueOf(data.getInt("point")));
								} else {
									bean.setLabel("");
								}
								if (!data.isNull("userSignToday")) {
									// The userSignToday flag becomes the item's selected state and
									// defaults to false when it is absent.
									bean.setSelected(data.getBoolean("userSignToday"));
								} else {
									bean.setSelected(false);
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (response.body() != null) {
					response.body().close();
				}
			}
		}
		return bean;
	}
}
