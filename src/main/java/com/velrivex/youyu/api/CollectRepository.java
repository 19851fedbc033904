/*
 * Fetches three lists from the user's collection on the server and turns each JSON reply into
 * beans: posts with images and labels, tracks with locations, and gathering places. Each public
 * fetch method builds request parameters, calls ApiClient.executeHttp under the tag
 * "My_Collect_Data", and passes a non-null response to a private parser that fills the caller's
 * list. Each parser reads items only when the reply's code equals "0". It also stores the returned
 * pageInfo cursor in CacheUtil under the user id plus a per-list suffix, and closes the response
 * body in its finally block. Read and JSON errors are printed and swallowed, so callers get
 * whatever was added before the failure, possibly an empty list.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods; the state it touches lives elsewhere: CacheUtil cursors,
 * RequestConfig.accessToken and stored preferences.
 */
public class CollectRepository {

	/**
	 * Requests one page of collected posts, with num as the page size sent as text and pageInfo as
	 * the cursor from the previous page. The parser saves the next cursor under userId +
	 * "collect_super_time", for example "42collect_super_time" for user "42".
	 */
	public static List<NoveltyTableBean> fetchFreshList(String userId, String accessToken, int num, String pageInfo) {
		Response response = ApiClient.executeHttp("My_Collect_Data", "/api/1.0/collection/myCollectionFreshList",
				new RequestConfig.ParamsBuilder()
						.addParam("id", userId)
						.addParam("access_token", accessToken)
						.addParam("num", String.valueOf(num))
						.addParam("pageInfo", pageInfo)
						.build());
		// The list is created before the null check, so a missing response gives the caller an
		// empty list rather than null.
		List<NoveltyTableBean> list = new ArrayList<>();
		if (response != null) {
			parseFreshList(response, list, userId);
		}
		return list;
	}

	/**
	 * Maps each infoList entry to a NoveltyTableBean, filling an empty string or a fixed default
	 * for every missing field, and builds the nested image and label beans beneath it.
	 */
	private static void parseFreshList(Response response, List<NoveltyTableBean> list, String userId) {
		try {
			// The body can be read only once, so all further parsing works from this string.
			String outString = response.body().string();
			if (AppUtil.allNotEmpty(outString)) {
				JSONObject jsonObject = new JSONObject(outString);
				if (!jsonObject.isNull("code")) {
					String resultCode = jsonObject.getString("code");
					if ("0".equals(resultCode)) {
						if (!jsonObject.isNull("data")) {
							JSONObject resultObject = jsonObject.getJSONObject("data");
							if (!resultObject.isNull("pageInfo")) {
								// The cursor is saved even when infoList is absent, so the next
								// page request can still continue from it.
								CacheUtil.getInstance().put(userId + "collect_super_time",
										resultObject.getString("pageInfo"));
							}
							if (!resultObject.isNull("infoList")) {
								JSONArray jsonArray = resultObject.getJSONArray("infoList");
								if (jsonArray != null) {
									int jsonArrayLen = jsonArray.length();
									for (int i = 0; i < jsonArrayLen; i++) {
										JSONObject jsonObjectFresh = jsonArray.getJSONObject(i);
										// A bean is created for every entry, but the check after
										// the field mapping drops any that end up without images.
										NoveltyTableBean noveltyTableBean = new NoveltyTableBean();
										if (jsonObjectFresh != null) {
											if (!jsonObjectFresh.isNull("fresh_id")) {
												noveltyTableBean.setNoveltyId(jsonObjectFresh.getString("fresh_id"));
											} else {
												noveltyTableBean.setNoveltyId("");
											}

											if (!jsonObjectFresh.isNull("viewNumber")) {
												// Integer fields are turned into text by
												// concatenation, for example 12 becomes "12"; a
												// missing view count defaults to "0" while most
												// other missing fields become "".
												noveltyTableBean.setViewNumber("" + jsonObjectFresh.getInt("viewNumber"));
											} else {
												noveltyTableBean.setViewNumber("0");
											}

											if (!jsonObjectFresh.isNull("fresh_content")) {
												noveltyTableBean.setFreshContent(jsonObjectFresh.getString("fresh_content"));
											} else {
												noveltyTableBean.setFreshContent("");
											}

											if (!jsonObjectFresh.isNull("user_id")) {
												noveltyTableBean.setUserId(jsonObjectFresh.getString("user_id"));
											} else {
												noveltyTableBean.setUserId("");
											}
											if (!jsonObjectFresh.isNull("user_nickname")) {
												noveltyTableBean.setUserNickName(jsonObjectFresh.getString("user_nickname"));
											} else {
												noveltyTableBean.setUserNickName("");
											}
											if (!jsonObjectFresh.isNull("user_img_url")) {
												String userImgUrl = jsonObjectFresh.getString("user_img_url");
												// An empty user_img_url is treated the same as a
												// missing one and stored as "".
												if (userImgUrl != null && userImgUrl.length() > 0) {
													noveltyTableBean.setUserHeadUrl(jsonObjectFresh.getString("user_img_url"));
												} else {
													noveltyTableBean.setUserHeadUrl("");
												}

											} else {
												noveltyTableBean.setUserHeadUrl("");
											}

											if (!jsonObjectFresh.isNull("user_type")) {
												noveltyTableBean.setUserType("" + jsonObjectFresh.getInt("user_type"));
											} else {
												noveltyTableBean.setUserType("");
											}
											if (!jsonObjectFresh.isNull("remark_name")) {
												noveltyTableBean.setUserRemarkName(jsonObjectFresh.getString("remark_name"));
											} else {
												noveltyTableBean.setUserRemarkName("");
											}

											if (!jsonObjectFresh.isNull("pri_type")) {
												noveltyTableBean.setPriType("" + jsonObjectFresh.getInt("pri_type"));
											} else {
												noveltyTableBean.setPriType("");
											}
											if (!jsonObjectFresh.isNull("pri_user_ids")) {
												noveltyTableBean.setPriUserIds(jsonObjectFresh.getString("pri_user_ids"));
											} else {
												noveltyTableBean.setPriUserIds("");
											}
											if (!jsonObjectFresh.isNull("type")) {
												noveltyTableBean.setPublishType("" + jsonObjectFresh.getInt("type"));
											} else {
												noveltyTableBean.setPublishType("");
											}
											if (!jsonObjectFresh.isNull("time")) {
												noveltyTableBean.setPublishTime(jsonObjectFresh.getString("time"));
											} else {
												noveltyTableBean.setPublishTime("");
											}
											if (!jsonObjectFresh.isNull("contentType")) {
												noveltyTableBean.setContentType("" + jsonObjectFresh.getInt("contentType"));
											} else {
												// A missing contentType becomes "-1", which never
												// matches the "2" checked in the video branch
												// further down.
												noveltyTableBean.setContentType("-1");
											}
											if (!jsonObjectFresh.isNull("praised")) {
												noveltyTableBean.setNoveltyFlag("" + jsonObjectFresh.getInt("praised"));
											} else {
												noveltyTableBean.setNoveltyFlag("");
											}

											// The image list is read with getString and parsed
											// again as a JSONArray before its elements are walked.
											if (!jsonObjectFresh.isNull("fresh_img_list")) {
												String fresh_img_list = jsonObjectFresh.getString("fresh_img_list");
												JSONArray jsonArrayImage = new JSONArray(fresh_img_list);
												List<NoveltyImageBean> imageBeanList = new ArrayList<>();
												NoveltyImageBean noveltyImageBean = null;
												int jsonArrayImageLen = jsonArrayImage.length();
												for (int j = 0; j < jsonArrayImageLen; j++) {
													JSONObject jsonObjectImage = jsonArrayImage.getJSONObject(j);
													if (jsonObjectImage != null) {
														// Each image bean gets a null id and copies the
														// parent's id and bean type, which are then handed
														// on to every label made for this image.
														noveltyImageBean = new NoveltyImageBean();
														noveltyImageBean.setId(null);
														noveltyImageBean.setFreshId(noveltyTableBean.getNoveltyId());
														noveltyImageBean.setNoveltyBeanType(noveltyTableBean.getBeanType());

														if (!jsonObjectImage.isNull("index")) {
															noveltyImageBean.setImageTag(jsonObjectImage.getInt("index"));
														} else {
															noveltyImageBean.setImageTag(0);
														}
														// Height and width stay 0 when absent, and the image
														// setters are then not called; fractional sizes are
														// truncated by the int cast, so 720.9 becomes 720.
														int height = 0;
														int width = 0;
														if (!jsonObjectImage.isNull("height")) {
															height = (int) jsonObjectImage.getDouble("height");
															noveltyImageBean.setImageHeight(height);
														}

														if (!jsonObjectImage.isNull("width")) {
															width = (int) jsonObjectImage.getDouble("width");
															noveltyImageBean.setImageWidth(width);
														}
														if (!jsonObjectImage.isNull("imgName")) {
															noveltyImageBean.setInternetImageUrl(jsonObjectImage.getString("imgName"));
														} else {
															noveltyImageBean.setInternetImageUrl("");
														}
														// Every parsed image gets type "0" and an empty
														// local path.
														noveltyImageBean.setType("0");
														noveltyImageBean.setLocalImageUrl("");
														// Labels, and the extra video entry below, are built
														// only when labelList is present; without it the
														// image's label list is set to null.
														if (!jsonObjectImage.isNull("labelList")) {
															JSONArray jsonArrayLabel = jsonObjectImage.getJSONArray("labelList");
															List<TagViewBean> tagList = new ArrayList<>();
															TagViewBean tagViewBean = null;
															if (jsonArrayLabel != null) {
																int jsonArrayLabelLen = jsonArrayLabel.length();
																for (int k = 0; k < jsonArrayLabelLen; k++) {
																	JSONObject jsonObjectLabel = jsonArrayLabel.getJSONObject(k);
																	if (jsonObjectLabel != null) {
																		tagViewBean = new TagViewBean();
																		tagViewBean.setId(null);
																		tagViewBean.setFreshId(noveltyImageBean.getFreshId());
																		tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
																		// This index from the image is replaced a few lines
																		// down by the label's pic_index, or by 0 when that
																		// is missing.
																		tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
																		//花名册的宽高就是图片的宽高
																		tagViewBean.setWidth(width);
																		tagViewBean.setHeight(height);
																		if (!jsonObjectLabel.isNull("id")) {
																			tagViewBean.setTabId(jsonObjectLabel.getString("id"));
																		} else {
																			tagViewBean.setTabId("");
																		}
																		if (!jsonObjectLabel.isNull("content")) {
																			tagViewBean.setTabMessage(jsonObjectLabel.getString("content"));
																		} else {
																			tagViewBean.setTabMessage("");
																		}
																		if (!jsonObjectLabel.isNull("pic_index")) {
																			tagViewBean.setPicIndex(jsonObjectLabel.getInt("pic_index"));
																		} else {
																			tagViewBean.setPicIndex(0);
																		}
																		if (!jsonObjectLabel.isNull("x")) {
																			// Coordinates are stored as floats and default to 0
																			// when missing.
																			tagViewBean.setXFloat((float) jsonObjectLabel.getDouble("x"));
																		} else {
																			tagViewBean.setXFloat(0);
																		}
																		if (!jsonObjectLabel.isNull("y")) {
																			tagViewBean.setYFloat((float) jsonObjectLabel.getDouble("y"));
																		} else {
																			tagViewBean.setYFloat(0);
																		}
																		if (!jsonObjectLabel.isNull("direction")) {
																			tagViewBean.setDirection(jsonObjectLabel.getInt("direction"));
																		} else {
																			tagViewBean.setDirection(0);
																		}
																		tagList.add(tagViewBean);
																	}
																}
															}

															// For contentType "2" one more TagViewBean is
															// appended after the real labels, so a post with
															// three labels yields four entries. The last one
															// carries the video string as its message, the video
															// size in place of the image size when given, and
															// the duration in direction.
															if ("2".equals(noveltyTableBean.getContentType())) {
																tagViewBean = new TagViewBean();
																tagViewBean.setId(null);
																tagViewBean.setFreshId(noveltyImageBean.getFreshId());
																tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
																tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
																tagViewBean.setWidth(width);
																tagViewBean.setHeight(height);
																//视频地址、宽高和时长放在图片对象上，时长存入 direction
																if (!jsonObjectImage.isNull("video")) {
																	tagViewBean.setTabMessage(jsonObjectImage.getString("video"));
																}

																// When videoHeight or videoWidth is absent, the
																// image height or width set just above is kept.
																if (!jsonObjectImage.isNull("videoHeight")) {
																	tagViewBean.setHeight((int) jsonObjectImage.getDouble("videoHeight"));
																}
																if (!jsonObjectImage.isNull("videoWidth")) {
																	tagViewBean.setWidth((int) jsonObjectImage.getDouble("videoWidth"));
																}
																if (!jsonObjectImage.isNull("duration")) {
																	tagViewBean.setDirection(jsonObjectImage.getInt("duration"));
																}
																//放入列表中
																tagList.add(tagViewBean);
															}
															noveltyImageBean.setTagViewBeanList(tagList);
														} else {
															noveltyImageBean.setTagViewBeanList(null);
														}
														imageBeanList.add(noveltyImageBean);
													}
												}
												// If every element of the image array was null, this
												// list is empty and the post is dropped below.
												noveltyTableBean.setImageBeanList(imageBeanList);
											} else {
												noveltyTableBean.setImageBeanList(null);
											}
											if (!jsonObjectFresh.isNull("praise_num")) {
												noveltyTableBean.setFabulousNum("" + jsonObjectFresh.getInt("praise_num"));
											} else {
												noveltyTableBean.setFabulousNum("");
											}
											if (!jsonObjectFresh.isNull("comment_num")) {
												noveltyTableBean.setCommentNum("" + jsonObjectFresh.getInt("comment_num"));
											} else {
												noveltyTableBean.setCommentNum("");
											}
											if (!jsonObjectFresh.isNull("hotFlag")) {
												noveltyTableBean.setHotTip("" + jsonObjectFresh.getInt("hotFlag"));
											} else {
												noveltyTableBean.setHotTip("0");
											}
										}
										// Posts with a null or empty image list are left out, so
										// ten entries of which three lack fresh_img_list yield
										// seven beans; a null entry also has no images and is
										// skipped here.
										if (noveltyTableBean.getImageBeanList() != null && noveltyTableBean.getImageBeanList().size() > 0) {
											list.add(noveltyTableBean);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// A JSONException partway through the loop stops parsing; posts already added stay in
			// the caller's list.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The body is closed whether parsing succeeded or threw.
			if (response.body() != null) {
				response.body().close();
			}
		}
	}

	/**
	 * Unlike the other two fetches, the access token is written into the shared static
	 * RequestConfig.accessToken before the call rather than sent as a parameter. The page size is
	 * fixed at 15.
	 */
	public static List<TrackBean> fetchPrintFootList(String userId, String accessToken, String pageInfo) {
		RequestConfig.accessToken = accessToken;
		Response response = ApiClient.executeHttp("My_Collect_Data", "/api/1.0/collection/myCollectionPrintFootList",
				new RequestConfig.ParamsBuilder()
						.addParam("id", userId)
						.addParam("num", "15")
						.addParam("pageInfo", pageInfo)
						.build());
		List<TrackBean> list = new ArrayList<>();
		if (response != null) {
			parsePrintFootList(response, list, userId);
		}
		return list;
	}

	/**
	 * Besides filling the list, this parser forwards every result code, zero or not, to
	 * ResultCodeNotifier before checking for success. The next cursor is saved under userId +
	 * "collect_track".
	 */
	private static void parsePrintFootList(Response response, List<TrackBean> list, String userId) {
		try {
			String outString = response.body().string();
			if (AppUtil.allNotEmpty(outString)) {
				JSONObject jsonObject = new JSONObject(outString);
				if (!jsonObject.isNull("code")) {
					String resultCode = jsonObject.getString("code");
					ResultCodeNotifier.sendCode(ActivityTracker.getContext(), resultCode);
					if ("0".equals(resultCode)) {
						if (!jsonObject.isNull("data")) {
							JSONObject resultObject = jsonObject.getJSONObject("data");
							if (resultObject != null) {
								if (!resultObject.isNull("pageInfo")) {
									CacheUtil.getInstance().put(userId + "collect_track",
											resultObject.getString("pageInfo"));
								}
								if (!resultObject.isNull("infoList")) {
									JSONArray jsonArray = resultObject.getJSONArray("infoList");
									// An empty infoList skips the loop, leaving the caller's list
									// unchanged.
									if (jsonArray != null && jsonArray.length() > 0) {
										int jsonArrayLen = jsonArray.length();
										for (int i = 0; i < jsonArrayLen; i++) {
											JSONObject jsonObjectTrack = (JSONObject) jsonArray.get(i);
											if (jsonObjectTrack != null) {
												TrackBean trackBean = new TrackBean();
												if (!jsonObjectTrack.isNull("name")) {
													trackBean.setName(jsonObjectTrack.getString("name"));
												} else {
													trackBean.setName("");
												}
												if (!jsonObjectTrack.isNull("coverImgUrl")) {
													trackBean.setCoverImage(jsonObjectTrack.getString("coverImgUrl"));
												} else {
													trackBean.setCoverImage("");
												}
												if (!jsonObjectTrack.isNull("description")) {
													trackBean.setDescription(jsonObjectTrack.getString("description"));
												} else {
													trackBean.setDescription("");
												}
												if (!jsonObjectTrack.isNull("address")) {
													trackBean.setAddress(jsonObjectTrack.getString("address"));
												} else {
													trackBean.setAddress("");
												}
												if (!jsonObjectTrack.isNull("freshNum")) {
													trackBean.setFreshNum("" + jsonObjectTrack.getInt("freshNum"));
												} else {
													trackBean.setFreshNum("0");
												}
												if (!jsonObjectTrack.isNull("id")) {
													trackBean.setTrackId(jsonObjectTrack.getString("id"));
												} else {
													trackBean.setTrackId("");
												}
												// The area name takes the first non-empty value
												// among businessAreaName, countyName and cityName.
												// For example, an empty business area with county
												// "Xihu" gives "Xihu", and all three missing or
												// empty gives "".
												String businessName = "";
												if (!jsonObjectTrack.isNull("businessAreaName")) {
													businessName = jsonObjectTrack.getString("businessAreaName");
												}
												if (businessName.length() == 0) {
													if (!jsonObjectTrack.isNull("countyName")) {
														businessName = jsonObjectTrack.getString("countyName");
													}
												}
												if (businessName.length() == 0) {
													if (!jsonObjectTrack.isNull("cityName")) {
														businessName = jsonObjectTrack.getString("cityName");
													}
												}
												if (businessName.length() > 0) {
													trackBean.setAreaName(businessName);
												} else {
													trackBean.setAreaName("");
												}

												if (!jsonObjectTrack.isNull("classifyNames")) {
													String classifyNames = jsonObjectTrack.getString("classifyNames");
													// Comma-separated names become a list, so "a,b"
													// gives [a, b]; a value of only commas splits into
													// zero parts, and the classify list is then left
													// unset.
													String[] classify = classifyNames.split(",");
													if (classify.length > 0) {
														List classList = new ArrayList<>();
														classList.addAll(Arrays.asList(classify));
														trackBean.setClassifyName(classList);
													}
												}
												if (!jsonObjectTrack.isNull("cost")) {
													// Cost arrives as text and is parsed to a double; a
													// value that cannot be parsed leaves the cost unset
													// and only prints the error.
													String cost = jsonObjectTrack.getString("cost");
													try {
														trackBean.setCost(Double.parseDouble(cost));
													} catch (NumberFormatException e) {
														e.printStackTrace();
													}
												}

												// The point is read as [longitude, latitude] and
												// used only when it has exactly two elements.
												if (!jsonObjectTrack.isNull("point")) {
													JSONArray jsonLocal = jsonObjectTrack.getJSONArray("point");
													if (jsonLocal != null && jsonLocal.length() == 2) {
														double lng = jsonLocal.getDouble(0);
														double lat = jsonLocal.getDouble(1);

														String cityLngStr = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lng", "0");
														String cityLatStr = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lat", "0");
														// Distance is computed only when both stored city
														// coordinates differ from "0", which is also the
														// value returned when none were saved.
														if (!"0".equals(cityLatStr) && !"0".equals(cityLngStr)) {
															trackBean.setDistance(AppUtil.distanceMeters(cityLngStr, cityLatStr, lng, lat));
														}
													}

												}
												// Every non-null track entry is added, with no
												// filter like the image check applied to posts.
												list.add(trackBean);
											}
										}
									}
								}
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
			// The finally block closes the body after success or a caught exception.
			if (response != null) {
				response.body().close();
			}
		}
	}


	/**
	 * Requests one page of collected gathering places, 15 at a time, with the access token sent as
	 * a parameter. The parser saves the next cursor under userId + "collect_special".
	 */
	public static List<PageQuery> fetchGatheringPlaceList(String userId, String accessToken, String pageInfo) {
		Response response = ApiClient.executeHttp("My_Collect_Data", "/api/1.0/collection/myCollectionGatheringPlaceList",
				new RequestConfig.ParamsBuilder()
						.addParam("id", userId)
						.addParam("access_token", accessToken)
						.addParam("num", "15")
						.addParam("pageInfo", pageInfo)
						.build());
		List<PageQuery> list = new ArrayList<>();
		if (response != null) {
			parseGatheringPlaceList(response, list,userId);
		}
		return list;
	}

	private static void parseGatheringPlaceList(Response response, List<PageQuery> list,String userId) {
		try {
			String outString = response.body().string();
			if (AppUtil.allNotEmpty(outString)) {
				JSONObject jsonObject = new JSONObject(outString);
				if (!jsonObject.isNull("code")) {
					String resultCode = jsonObject.getString("code");
					if ("0".equals(resultCode)) {
						if (!jsonObject.isNull("data")) {
							JSONObject resultObject = jsonObject.getJSONObject("data");
							if (resultObject != null) {
								if (!resultObject.isNull("pageInfo")) {
									CacheUtil.getInstance().put(userId + "collect_special",
											resultObject.getString("pageInfo"));
								}
								if (!resultObject.isNull("infoList")) {
									JSONArray jsonArray = resultObject.getJSONArray("infoList");
									if (jsonArray != null && jsonArray.length() > 0) {
										int jsonArrayLen = jsonArray.length();
										for (int i = 0; i < jsonArrayLen; i++) {
											JSONObject jsonObjectSpecial = (JSONObject) jsonArray.get(i);
											if (jsonObjectSpecial != null) {
												// Results are carried in PageQuery's own fields:
												// title goes into tag, coverImg into sortField, id
												// into cursorToken and url into keyword. Readers of
												// this list must use the same getters to get those
												// values back.
												PageQuery pageQuery = new PageQuery();
												if (!jsonObjectSpecial.isNull("title")) {
													pageQuery.setTag(jsonObjectSpecial.getString("title"));
												} else {
													pageQuery.setTag("");
												}
												if (!jsonObjectSpecial.isNull("coverImg")) {
													pageQuery.setSortField(jsonObjectSpecial.getString("coverImg"));
												} else {
													pageQuery.setSortField("");
												}
												if (!jsonObjectSpecial.isNull("id")) {
													pageQuery.setCursorToken(jsonObjectSpecial.getString("id"));
												} else {
													pageQuery.setCursorToken("");
												}
												if (!jsonObjectSpecial.isNull("url")) {
													pageQuery.setKeyword(jsonObjectSpecial.getString("url"));
												} else {
													pageQuery.setKeyword("");
												}
												// Every non-null entry is added, and each missing
												// field is stored as "".
												list.add(pageQuery);
											}
										}
									}
								}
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
			if (response != null) {
				response.body().close();
			}
		}
	}
}
