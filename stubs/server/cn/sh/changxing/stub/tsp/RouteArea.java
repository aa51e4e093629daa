/*
 * Part of the cloud stand-in (TspServer): self-drive routes (lists, search, nearby, detail, visits,
 * favourites, sharing), route opinions with their comments and upvotes, footprints and their
 * permission. The routes come from the data file's "routes" (each read as the app's list and detail
 * entities), seed opinions from "routeOpinions" and seed footprints from "footprints" (by user id);
 * everything users write is kept in memory, per user.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.CommentEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusReqEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetNearbyRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetOpinionCommListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteFavouriteResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetSearchRouteListByKeyReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionUpvoteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ReleaseOpinionResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteFavouriteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteTipEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.SetOpinionCommentBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteRequestEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ShareRouteResponseEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetMyTraceRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserTraceListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

class RouteArea implements TspServer.Area {

	/** Routes farther than this from the position (km) are not nearby. */
	private static final double NEARBY_KM = 50;
	/** Upvote flags of route/opinionflgset. */
	private static final String PRAISE = "1";
	private static final String PRAISE_CANCEL = "2";
	/** Favourite flags of route/routefavourite. */
	private static final String FAVOURITE = "1";
	private static final String FAVOURITE_CANCEL = "2";
	/** Opinion status that lets the app upvote it: published. */
	private static final String PUBLISHED = "4";
	/** Report flag of a comment: kept, but not listed. */
	private static final String COMMENT_REPORT = "2";
	/** userType of route/share to road pals, and the push command type of a route share. */
	private static final String ROAD_PALS = "1";
	private static final int ROUTELINE = 25;

	/** The routes, by id in data file order, as list entries and as details. */
	private final Map<String, RecentlyRouteEntity> routes = new LinkedHashMap<String, RecentlyRouteEntity>();
	private final Map<String, GetRouteDetailResBodyEntity> details = new HashMap<String, GetRouteDetailResBodyEntity>();
	/** Opinions, newest first. */
	private final List<OpinionEntity> opinions = new ArrayList<OpinionEntity>();
	/** Users who upvoted, by opinion id. */
	private final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();
	/** Comments (reports included) by opinion id, newest first. */
	private final Map<String, List<CommentEntity>> comments = new HashMap<String, List<CommentEntity>>();
	/** Per user id: favourite and visited route ids (newest first), footprints. */
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private final Map<String, List<String>> visits = new HashMap<String, List<String>>();
	private final Map<String, List<Trace>> traces = new HashMap<String, List<Trace>>();
	/** Users whose footprints are closed to others. */
	private final Set<String> closedTraces = new HashSet<String>();

	@Override
	public void register(final TspServer server) throws IOException {
		// the areas outlive a server: each new one starts from the data file
		for (Map<?, ?> map : Arrays.<Map<?, ?>>asList(routes, details, praises, comments, favourites, visits, traces)) {
			map.clear();
		}
		opinions.clear();
		closedTraces.clear();
		List<RecentlyRouteEntity> routeList = server.data("routes", new TypeReference<List<RecentlyRouteEntity>>() { });
		List<GetRouteDetailResBodyEntity> detailList = server.data("routes",
				new TypeReference<List<GetRouteDetailResBodyEntity>>() { });
		for (int i = 0; i < routeList.size(); i++) {
			routes.put(routeList.get(i).getRouteId(), routeList.get(i));
			details.put(routeList.get(i).getRouteId(), detailList.get(i));
		}
		List<OpinionEntity> seedOpinions = server.data("routeOpinions", new TypeReference<List<OpinionEntity>>() { });
		if (seedOpinions != null) {
			opinions.addAll(seedOpinions);
			Collections.sort(opinions, NEWEST_FIRST);
		}
		Map<String, List<Trace>> seedTraces = server.data("footprints", new TypeReference<Map<String, List<Trace>>>() { });
		if (seedTraces != null) {
			traces.putAll(seedTraces);
		}

		server.route("route/recommend", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				List<RouteEntity> list = new ArrayList<RouteEntity>();
				for (RecentlyRouteEntity route : routes.values()) {
					if ("1".equals(route.getRouteCommendFlag())) {
						list.add(entry(route));
					}
				}
				return routeList(list, list.size());
			}
		});
		server.route("route/ad", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				List<RouteEntity> list = new ArrayList<RouteEntity>();
				for (RecentlyRouteEntity route : routes.values()) {
					if (route.getRouteAdverId() != null) {
						list.add(entry(route));
					}
				}
				return routeList(list, list.size());
			}
		});
		server.route("route/getrouteinfo", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetRouteListReqBodyEntity request = call.body(GetRouteListReqBodyEntity.class);
				Failure.require(request);
				int min = number(request.getRouteDurationMin(), 0);
				int max = number(request.getRouteDurationMax(), Integer.MAX_VALUE);
				List<RouteEntity> list = new ArrayList<RouteEntity>();
				for (RecentlyRouteEntity route : routes.values()) {
					int days = number(route.getRouteDuration(), 0);
					if (days >= min && days <= max && (empty(request.getDestination())
							|| placesOf(route).contains(request.getDestination().trim()))) {
						list.add(entry(route));
					}
				}
				return routeList(page(list, request.getPageIndex(), request.getPageSize()), list.size());
			}
		});
		server.route("route/getnearrouteinfo", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetNearbyRouteListReqBodyEntity request = call.body(GetNearbyRouteListReqBodyEntity.class);
				Failure.require(request, request.getPosition());
				final double lat = coordinate(request.getPosition().getLat());
				final double lon = coordinate(request.getPosition().getLon());
				List<RecentlyRouteEntity> list = new ArrayList<RecentlyRouteEntity>();
				for (RecentlyRouteEntity route : routes.values()) {
					if (distance(route, lat, lon) <= NEARBY_KM) {
						list.add(route);
					}
				}
				Collections.sort(list, new Comparator<RecentlyRouteEntity>() {

					@Override
					public int compare(RecentlyRouteEntity a, RecentlyRouteEntity b) {
						return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
					}
				});
				return recentList(list, list.size());
			}
		});
		server.route("route/getrouteinfobykeyword", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetSearchRouteListByKeyReqBodyEntity request = call.body(GetSearchRouteListByKeyReqBodyEntity.class);
				Failure.require(request, request.getKeyWord());
				List<RecentlyRouteEntity> list = new ArrayList<RecentlyRouteEntity>();
				for (RecentlyRouteEntity route : routes.values()) {
					GetRouteDetailResBodyEntity detail = details.get(route.getRouteId());
					if ((placesOf(route) + detail.getRouteSummary()).contains(request.getKeyWord().trim())) {
						list.add(route);
					}
				}
				return recentList(page(list, request.getPageIndex(), request.getPageSize()), list.size());
			}
		});
		server.route("route/getroutedetailinfo", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetRouteDetailReqBodyEntity request = call.body(GetRouteDetailReqBodyEntity.class);
				Failure.require(request, request.getRouteId());
				return detail(request.getRouteId());
			}
		});
		server.route("route/routevisitelogadd", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				RouteEntity request = call.body(RouteEntity.class);
				Failure.require(request, request.getRouteId());
				GetRouteDetailResBodyEntity route = detail(request.getRouteId());
				synchronized (RouteArea.this) {
					List<String> list = listOf(visits, user.userId);
					list.remove(route.getRouteId());
					list.add(0, route.getRouteId());
					Trace trace = new Trace();
					trace.setRouteId(route.getRouteId());
					trace.setTraceTime(now());
					trace.setPicId(route.getRouteFaceImg());
					trace.setLocation(route.getScenicList().get(0).getScenicLocation());
					listOf(traces, user.userId).add(trace);
				}
				return new EmptyBody();
			}
		});
		server.route("route/getroutevisitloginfo", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetRouteListReqBodyEntity request = call.body(GetRouteListReqBodyEntity.class);
				List<RecentlyRouteEntity> list = new ArrayList<RecentlyRouteEntity>();
				synchronized (RouteArea.this) {
					for (String id : listOf(visits, user.userId)) {
						list.add(routes.get(id));
					}
				}
				return request == null ? recentList(list, list.size())
						: recentList(page(list, request.getPageIndex(), request.getPageSize()), list.size());
			}
		});
		server.route("route/routefavourite", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				RouteFavouriteReqBodyEntity request = call.body(RouteFavouriteReqBodyEntity.class);
				Failure.require(request, request.getRouteId(), request.getFlg());
				String id = detail(request.getRouteId()).getRouteId();
				synchronized (RouteArea.this) {
					List<String> list = listOf(favourites, user.userId);
					if (FAVOURITE.equals(request.getFlg())) {
						if (!list.contains(id)) {
							list.add(0, id);
						}
					} else if (FAVOURITE_CANCEL.equals(request.getFlg())) {
						list.remove(id);
					} else {
						throw Failure.parameter();
					}
				}
				return new EmptyBody();
			}
		});
		server.route("route/getroutefavourite", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				User user = call.user();
				GetRouteFavouriteResBodyEntity body = new GetRouteFavouriteResBodyEntity();
				body.setRouteList(new ArrayList<RouteEntity>());
				synchronized (RouteArea.this) {
					for (String id : listOf(favourites, user.userId)) {
						body.getRouteList().add(entry(routes.get(id)));
					}
				}
				return body;
			}
		});
		server.route("route/share", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				ShareRouteRequestEntity request = call.body(ShareRouteRequestEntity.class);
				Failure.require(request, request.getRouteId());
				String id = detail(request.getRouteId()).getRouteId();
				if (ROAD_PALS.equals(request.getUserType())) {
					// the route share (ShareRouteLine) to each road pal or group chat picked
					List<String> ids = new ArrayList<String>();
					for (UserInfo pal : request.getUserList() == null ? new ArrayList<UserInfo>() : request.getUserList()) {
						ids.add(pal.getUserId());
					}
					Map<String, Object> message = new LinkedHashMap<String, Object>();
					message.put("commandType", ROUTELINE);
					message.put("roadMsgId", id);
					message.put("time", ShareArea.now());
					server.together.send(user, ids, message);
				}
				ShareRouteResponseEntity body = new ShareRouteResponseEntity();
				body.setRouteShareUrl("http://" + call.header("Host") + "/route/page?routeId=" + id + "&from=" + user.userId);
				return body;
			}
		});
		server.route("route/page", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String id = query(exchange.getRequestURI(), "routeId");
				GetRouteDetailResBodyEntity route = id == null ? null : details.get(id);
				if (route == null) {
					Call.send(exchange, 404, "text/plain; charset=utf-8", "没有该路线".getBytes("UTF-8"));
					return;
				}
				StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
						.append(route.getRouteName()).append("</title></head><body><h1>").append(route.getRouteName())
						.append("</h1><p>").append(route.getRouteSummary()).append("</p><ol>");
				for (ScenicEntity scenic : route.getScenicList()) {
					page.append("<li>").append(scenic.getScenicName()).append("</li>");
				}
				Call.send(exchange, 200, "text/html; charset=utf-8", page.append("</ol></body></html>").toString()
						.getBytes("UTF-8"));
			}
		});

		server.route("route/opinionadd", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				ReleaseOpinionReqBodyEntity request = call.body(ReleaseOpinionReqBodyEntity.class);
				Failure.require(request, request.getRouteId());
				String routeId = detail(request.getRouteId()).getRouteId();
				boolean noPicture = request.getImageIdList() == null || request.getImageIdList().isEmpty();
				if (empty(request.getOpinionInfo()) && noPicture) {
					throw new Failure(Failure.PARAMETER, "请输入内容或添加图片");
				}
				if (!noPicture) {
					for (String picture : request.getImageIdList()) {
						if (server.getFile(picture) == null) {
							throw Failure.parameter();
						}
					}
				}
				OpinionEntity opinion = new OpinionEntity();
				opinion.setOpinionId(server.newId());
				opinion.setRouteId(routeId);
				opinion.setUser(userInfo(user));
				opinion.setPublishTime(empty(request.getPublishTime()) ? now() : request.getPublishTime());
				opinion.setOpinionInfo(request.getOpinionInfo() == null ? "" : request.getOpinionInfo().trim());
				opinion.setOpinionImageList(noPicture ? new ArrayList<String>()
						: new ArrayList<String>(request.getImageIdList()));
				opinion.setLocation(request.getLocation());
				opinion.setPraiseCount("0");
				opinion.setCommendCount("0");
				opinion.setStatus(PUBLISHED);
				synchronized (RouteArea.this) {
					opinions.add(0, opinion);
					Collections.sort(opinions, NEWEST_FIRST);
					if (request.getLocation() != null && !empty(request.getLocation().getLat())) {
						Trace trace = new Trace();
						trace.setRouteId(routeId);
						trace.setOpinionId(opinion.getOpinionId());
						trace.setTraceTime(opinion.getPublishTime());
						trace.setPicId(noPicture ? null : request.getImageIdList().get(0));
						trace.setLocation(request.getLocation());
						listOf(traces, user.userId).add(trace);
					}
				}
				ReleaseOpinionResBodyEntity body = new ReleaseOpinionResBodyEntity();
				body.setOpinionId(opinion.getOpinionId());
				return body;
			}
		});
		server.route("route/opinionlistget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetRouteOpinionListReqBodyEntity request = call.body(GetRouteOpinionListReqBodyEntity.class);
				Failure.require(request, request.getRouteId());
				return opinionList(call, request, request.getRouteId(), null);
			}
		});
		server.route("route/myopinionlistget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetRouteOpinionListReqBodyEntity request = call.body(GetRouteOpinionListReqBodyEntity.class);
				return opinionList(call, request, null, user.userId);
			}
		});
		server.route("route/opinioninfoget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetRouteOpinionItemReqBodyEntity request = call.body(GetRouteOpinionItemReqBodyEntity.class);
				Failure.require(request, request.getOpinionId());
				User user = call.userOrNull();
				synchronized (RouteArea.this) {
					return shown(opinion(request.getOpinionId()), user);
				}
			}
		});
		server.route("route/opinionflgset", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				OpinionUpvoteReqBodyEntity request = call.body(OpinionUpvoteReqBodyEntity.class);
				Failure.require(request, request.getOpinionId(), request.getPraiseFlg());
				synchronized (RouteArea.this) {
					OpinionEntity opinion = opinion(request.getOpinionId());
					Set<String> users = praises.get(opinion.getOpinionId());
					if (users == null) {
						users = new HashSet<String>();
						praises.put(opinion.getOpinionId(), users);
					}
					boolean changed;
					if (PRAISE.equals(request.getPraiseFlg())) {
						changed = users.add(user.userId);
					} else if (PRAISE_CANCEL.equals(request.getPraiseFlg())) {
						changed = users.remove(user.userId);
					} else {
						throw Failure.parameter();
					}
					if (!changed) {
						throw new Failure(Failure.FAILED, "操作失败");
					}
					opinion.setPraiseCount(String.valueOf(number(opinion.getPraiseCount(), 0)
							+ (PRAISE.equals(request.getPraiseFlg()) ? 1 : -1)));
				}
				return new EmptyBody();
			}
		});
		server.route("route/opinioncommentadd", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SetOpinionCommentBodyEntity request = call.body(SetOpinionCommentBodyEntity.class);
				Failure.require(request, request.getOpinionId(), request.getCommentInfo());
				CommentEntity comment = new CommentEntity();
				comment.setUser(userInfo(user));
				comment.setCommentTime(empty(request.getCommentTime()) ? now() : request.getCommentTime());
				comment.setCommentInfo(request.getCommentInfo().trim());
				comment.setCommentFlg(empty(request.getCommentFlg()) ? "0" : request.getCommentFlg());
				if ("1".equals(comment.getCommentFlg())) {
					User replied = server.users.get(String.valueOf(request.getReplyCommentId()));
					if (replied == null) {
						throw Failure.parameter();
					}
					comment.setCommentAName(replied.nickName);
				}
				synchronized (RouteArea.this) {
					OpinionEntity opinion = opinion(request.getOpinionId());
					listOf(comments, opinion.getOpinionId()).add(0, comment);
					if (!COMMENT_REPORT.equals(comment.getCommentFlg())) {
						opinion.setCommendCount(String.valueOf(number(opinion.getCommendCount(), 0) + 1));
					}
				}
				return new EmptyBody();
			}
		});
		server.route("route/opinioncommentget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetOpinionCommListReqBodyEntity request = call.body(GetOpinionCommListReqBodyEntity.class);
				Failure.require(request, request.getOpinionId());
				List<CommentEntity> list = new ArrayList<CommentEntity>();
				int total = 0;
				synchronized (RouteArea.this) {
					String id = opinion(request.getOpinionId()).getOpinionId();
					int size = number(request.getPageSize(), Integer.MAX_VALUE);
					for (CommentEntity comment : listOf(comments, id)) {
						if (COMMENT_REPORT.equals(comment.getCommentFlg())) {
							continue;
						}
						total++;
						if (list.size() < size && (empty(request.getTimeStamp())
								|| comment.getCommentTime().compareTo(request.getTimeStamp()) < 0)) {
							list.add(comment);
						}
					}
				}
				GetOpinionCommListResBodyEntity body = new GetOpinionCommListResBodyEntity();
				body.setTotal(String.valueOf(total));
				body.setCommentList(list);
				return body;
			}
		});

		server.route("route/tracepermissionget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				FootprintOpenStatusReqEntity request = call.body(FootprintOpenStatusReqEntity.class);
				String id = request == null || empty(request.getUserId()) ? user.userId : request.getUserId();
				if (!server.users.containsKey(id)) {
					throw Failure.parameter();
				}
				FootprintOpenStatusEntity body = new FootprintOpenStatusEntity();
				synchronized (RouteArea.this) {
					body.setOpenFlg(closedTraces.contains(id) ? "0" : "1");
				}
				return body;
			}
		});
		server.route("route/tracepermissionset", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				FootprintOpenStatusEntity request = call.body(FootprintOpenStatusEntity.class);
				Failure.require(request, request.getOpenFlg());
				synchronized (RouteArea.this) {
					if ("0".equals(request.getOpenFlg())) {
						closedTraces.add(user.userId);
					} else if ("1".equals(request.getOpenFlg())) {
						closedTraces.remove(user.userId);
					} else {
						throw Failure.parameter();
					}
				}
				return new EmptyBody();
			}
		});
		server.route("get_my_foot_print", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetMyTraceRequest request = call.body(GetMyTraceRequest.class);
				return traceList(user.userId, request == null ? null : request.getPageIndex(),
						request == null ? null : request.getPageSize());
			}
		});
		server.route("get_friend_foot_print", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetUserTraceListRequest request = call.body(GetUserTraceListRequest.class);
				Failure.require(request, request.getUserId());
				if (!server.users.containsKey(request.getUserId())) {
					throw Failure.parameter();
				}
				synchronized (RouteArea.this) {
					if (!request.getUserId().equals(user.userId) && closedTraces.contains(request.getUserId())) {
						throw new Failure("2001", "对方未公开足迹");
					}
				}
				return traceList(request.getUserId(), request.getPageIndex(), request.getPageSize());
			}
		});
	}

	private static final Comparator<OpinionEntity> NEWEST_FIRST = new Comparator<OpinionEntity>() {

		@Override
		public int compare(OpinionEntity a, OpinionEntity b) {
			return b.getPublishTime().compareTo(a.getPublishTime());
		}
	};

	/** The route's detail; refused with code 2 when there is no such route. */
	private GetRouteDetailResBodyEntity detail(String routeId) {
		GetRouteDetailResBodyEntity detail = details.get(routeId);
		if (detail == null) {
			throw new Failure(Failure.PARAMETER, "没有该路线");
		}
		return detail;
	}

	private OpinionEntity opinion(String opinionId) {
		for (OpinionEntity opinion : opinions) {
			if (opinion.getOpinionId().equals(opinionId)) {
				return opinion;
			}
		}
		throw new Failure(Failure.PARAMETER, "没有该动态");
	}

	/** A copy of the opinion with the flag of the user's upvote. */
	private OpinionEntity shown(OpinionEntity opinion, User user) throws IOException {
		OpinionEntity copy = JsonUtils.fromJson(JsonUtils.toJson(opinion), OpinionEntity.class);
		Set<String> users = praises.get(opinion.getOpinionId());
		copy.setFlg(user != null && users != null && users.contains(user.userId) ? "1" : "0");
		return copy;
	}

	/** Opinions of a route or of a user, newest first, after the time stamp, one page. */
	private GetRouteOpinionListResBodyEntity opinionList(Call call, GetRouteOpinionListReqBodyEntity request,
			String routeId, String userId) throws IOException {
		User user = call.userOrNull();
		String stamp = request == null ? null : request.getTimeStamp();
		int size = request == null ? Integer.MAX_VALUE : number(request.getPageSize(), Integer.MAX_VALUE);
		List<OpinionEntity> list = new ArrayList<OpinionEntity>();
		int total = 0;
		synchronized (this) {
			for (OpinionEntity opinion : opinions) {
				if ((routeId == null || routeId.equals(opinion.getRouteId()))
						&& (userId == null || userId.equals(opinion.getUser().getUserId()))) {
					total++;
					if (list.size() < size && (empty(stamp) || opinion.getPublishTime().compareTo(stamp) < 0)) {
						list.add(shown(opinion, user));
					}
				}
			}
		}
		GetRouteOpinionListResBodyEntity body = new GetRouteOpinionListResBodyEntity();
		body.setTotal(String.valueOf(total));
		body.setOpinionList(list);
		return body;
	}

	/** The user's footprints, oldest first (as they are replayed), one page. */
	private GetTraceResponse traceList(String userId, String pageIndex, String pageSize) {
		List<Trace> list;
		synchronized (this) {
			list = new ArrayList<Trace>(listOf(traces, userId));
		}
		Collections.sort(list, new Comparator<Trace>() {

			@Override
			public int compare(Trace a, Trace b) {
				return a.getTraceTime().compareTo(b.getTraceTime());
			}
		});
		GetTraceResponse body = new GetTraceResponse();
		body.setTraceList(page(list, pageIndex, pageSize));
		return body;
	}

	/** The list entry of a route, as the route lists send it. */
	private static RouteEntity entry(RecentlyRouteEntity route) {
		RouteEntity entry = new RouteEntity();
		entry.setRouteId(route.getRouteId());
		entry.setRouteAdverId(route.getRouteAdverId());
		entry.setRouteCoverId(route.getRouteCoverId());
		entry.setRouteName(route.getRouteName());
		entry.setRouteDuration(route.getRouteDuration());
		entry.setRouteNewFlag(route.getRouteNewFlag());
		entry.setRouteCommendFlag(route.getRouteCommendFlag());
		entry.setRouteMileage(route.getRouteMileage());
		entry.setStickyFlg(route.getStickyFlg());
		return entry;
	}

	private static GetRouteListResBodyEntity routeList(List<RouteEntity> list, int total) {
		GetRouteListResBodyEntity body = new GetRouteListResBodyEntity();
		body.setTotal(String.valueOf(total));
		body.setRouteList(list);
		return body;
	}

	private static GetRecentlyRouteListResBodyEntity recentList(List<RecentlyRouteEntity> list, int total) {
		GetRecentlyRouteListResBodyEntity body = new GetRecentlyRouteListResBodyEntity();
		body.setTotal(String.valueOf(total));
		body.setRouteList(list);
		return body;
	}

	/** The text a route is searched by: its name, places and tips. */
	private String placesOf(RecentlyRouteEntity route) {
		StringBuilder text = new StringBuilder(route.getRouteName());
		GetRouteDetailResBodyEntity detail = details.get(route.getRouteId());
		for (ScenicEntity scenic : detail.getScenicList()) {
			text.append(' ').append(scenic.getScenicName()).append(' ').append(scenic.getScenicSummary());
			if (scenic.getScenicLocation() != null) {
				text.append(' ').append(scenic.getScenicLocation().getAddress());
			}
		}
		if (detail.getRouteTipList() != null) {
			for (RouteTipEntity tip : detail.getRouteTipList()) {
				text.append(' ').append(tip.getRouteTip());
			}
		}
		return text.toString();
	}

	/** Distance in km from the position to the nearest place of the route. */
	private double distance(RecentlyRouteEntity route, double lat, double lon) {
		double nearest = Double.MAX_VALUE;
		for (ScenicEntity scenic : details.get(route.getRouteId()).getScenicList()) {
			Location place = scenic.getScenicLocation();
			double dLat = Math.toRadians(coordinate(place.getLat()) - lat);
			double dLon = Math.toRadians(coordinate(place.getLon()) - lon);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(coordinate(place.getLat()))) * Math.pow(Math.sin(dLon / 2), 2);
			nearest = Math.min(nearest, 6371 * 2 * Math.asin(Math.sqrt(a)));
		}
		return nearest;
	}

	private static double coordinate(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			throw Failure.parameter();
		}
	}

	/** The page (1-based) of the list; the whole list when the request names no page size. */
	private static <T> List<T> page(List<T> list, String pageIndex, String pageSize) {
		int size = number(pageSize, 0);
		if (size <= 0) {
			return list;
		}
		int from = (Math.max(number(pageIndex, 1), 1) - 1) * size;
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private static int number(String value, int otherwise) {
		try {
			return empty(value) ? otherwise : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw Failure.parameter();
		}
	}

	private static boolean empty(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	private static UserInfo userInfo(User user) {
		return new UserInfo(user.userId, user.nickName, user.gender);
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String query(URI uri, String name) {
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
