/*
 * Part of the cloud stand-in (TspServer): mates (teams on a route, their members and comments), car team
 * mode and the members' positions (as upload_pos of AccountArea keeps them on the user), groups and group chat, private letters, friends and user info by id.
 * All of it is written by users and kept in memory; what one user sends to another is pushed to them
 * (ReceiveSocketMessageService's CHAT message).
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteMateItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GetFriendsListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupRealTimePositionEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberPublishMateTeamEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.TogetherCommentaryEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionForGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.ExitGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetCarTeamModleUserListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupUserInfoRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserInfoByUserIDRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MemberPublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MotorcadeModelUserStatusRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishMateRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.OperatingGroupMemberRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupNameRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupOwerRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherCommentRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CreateGroupResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionForGroupResponses;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionResponses;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetCarTeamModleUserListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupChatListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupUserInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoByUserIdResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MemberPublishMateResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MineMateListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MotorcadeModelUserStatusResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MyMineJoinMateListResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.PrivateLetterListResponses;
import cn.sh.changxing.mobile.mijia.cloud.together.response.PublishTeamResponse;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherCommentListResponses;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherResponses;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class TogetherArea implements TspServer.Area {

	/** ReceiveSocketMessageService's command type of a chat message. */
	static final int CHAT = 24;
	/** ChatInfoType values of the events the cloud sends on its own. */
	static final String SEND_CAR_MODE = "6";
	static final String ENTER_CAR_MODE = "7";
	static final String EXIT_CAR_MODE = "8";
	static final String GROUP_MEMBER_CHANGE = "9";
	static final String GROUP_OWNER_CHANGE = "10";
	static final String GROUP_NAME_CHANGE = "11";
	/** OperateType values of enter_fleet_model. */
	private static final String OPERATE_POST = "1";
	private static final String OPERATE_JOIN = "2";
	private static final String OPERATE_EXIT = "3";
	/** CommentTypeFlag of a report: kept, not listed. */
	private static final String COMMENT_REPORT = "2";
	/** Team status the app allows comments on. */
	private static final String TEAM_OPEN = "4";

	private TspServer server;
	/** Teams, newest last. */
	private final List<Team> teams = new CopyOnWriteArrayList<Team>();
	/** Route of each team, by team id. */
	private final Map<String, String> teamRoutes = new ConcurrentHashMap<String, String>();
	/** Comments of each team, oldest first, by team id. */
	private final Map<String, List<TogetherCommentaryEntity>> comments = new ConcurrentHashMap<String, List<TogetherCommentaryEntity>>();
	private final Map<String, GroupInfo> groups = new ConcurrentHashMap<String, GroupInfo>();
	/** Member ids of each group, by group id. */
	private final Map<String, Set<String>> groupMembers = new ConcurrentHashMap<String, Set<String>>();
	/** Chat messages sent to each group, by group id. */
	private final Map<String, List<ChatInfo>> groupChats = new ConcurrentHashMap<String, List<ChatInfo>>();
	/** Friend ids of each user, by user id. */
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
	/** Users in car team mode, by group id or, for two users, by fleetKey. */
	private final Map<String, Set<String>> fleets = new ConcurrentHashMap<String, Set<String>>();

	@Override
	public void register(final TspServer server) {
		this.server = server;
		registerTeams();
		registerFleets();
		registerGroups();
		registerLetters();
	}

	private void registerTeams() {
		server.route("add_team", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				PublishTeamRequest request = call.body(PublishTeamRequest.class);
				Failure.require(request, request.getRouteId(), request.getStartTime(), request.getEndTime(),
						request.getTeamInfo(), request.getLocation());
				Failure.require(request.getLocation().getAddress());
				Team team = new Team();
				team.setTeamId(server.newId());
				team.setPublisher(info(user));
				team.setStartTime(request.getStartTime());
				team.setEndTime(request.getEndTime());
				team.setPublishTime(now());
				team.setTeamInfo(request.getTeamInfo());
				team.setTeamImageList(new ArrayList<String>());
				team.setLocation(request.getLocation());
				team.setCommentCount("0");
				team.setMemberList(new CopyOnWriteArrayList<UserInfo>());
				team.setStatus(TEAM_OPEN);
				teams.add(team);
				teamRoutes.put(team.getTeamId(), request.getRouteId());
				comments.put(team.getTeamId(), new CopyOnWriteArrayList<TogetherCommentaryEntity>());
				return new PublishTeamResponse();
			}
		});
		server.route("get_team_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				TogetherRequest request = call.body(TogetherRequest.class);
				Failure.require(request, request.getRouteId());
				List<Team> found = new ArrayList<Team>();
				for (Team team : newestFirst(teams)) {
					if (request.getRouteId().equals(teamRoutes.get(team.getTeamId()))
							&& before(team.getPublishTime(), request.getTimeStamp())) {
						found.add(team);
					}
				}
				List<Team> page = found.subList(0, Math.min(found.size(), size(request.getPageSize())));
				TogetherResponses response = new TogetherResponses();
				response.setTeamList(new ArrayList<Team>(page));
				response.setRemainder(String.valueOf(found.size() - page.size()));
				return response;
			}
		});
		server.route("mate/teaminfoget", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetRouteMateItemReqBodyEntity request = call.body(GetRouteMateItemReqBodyEntity.class);
				Failure.require(request, request.getTeamId());
				return team(request.getTeamId());
			}
		});
		server.route("add_team_member", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				AddUserToTogetherListRequest request = call.body(AddUserToTogetherListRequest.class);
				Failure.require(request, request.getTeamId());
				Team team = team(request.getTeamId());
				if (team.getPublisher().getUserId().equals(user.userId)) {
					throw new Failure(Failure.FAILED, "不能加入自己发布的结伴");
				}
				if (team.getMemberList().contains(info(user))) {
					throw new Failure(Failure.FAILED, "已加入该结伴");
				}
				befriend(user.userId, team.getPublisher().getUserId());
				for (UserInfo member : team.getMemberList()) {
					befriend(user.userId, member.getUserId());
				}
				team.getMemberList().add(info(user));
				return null;
			}
		});
		server.route("add_team_comment", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				TogetherCommentRequest request = call.body(TogetherCommentRequest.class);
				Failure.require(request, request.getTeamId(), request.getCommentFlg(), request.getCommentInfo());
				Team team = team(request.getTeamId());
				List<TogetherCommentaryEntity> list = comments.get(team.getTeamId());
				TogetherCommentaryEntity comment = new TogetherCommentaryEntity();
				comment.setCommentId(server.newId());
				comment.setUser(info(user));
				comment.setCommentFlg(request.getCommentFlg());
				for (TogetherCommentaryEntity replied : list) {
					if (replied.getCommentId().equals(request.getReplyCommentId())) {
						comment.setCommentAId(replied.getUser().getUserId());
						comment.setCommentAName(replied.getUser().getNickName());
					}
				}
				comment.setCommentTime(now());
				comment.setCommentInfo(request.getCommentInfo());
				comment.setStatus("0");
				list.add(comment);
				team.setCommentCount(String.valueOf(listed(list).size()));
				return null;
			}
		});
		server.route("get_team_comment", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				TogetherCommentListRequest request = call.body(TogetherCommentListRequest.class);
				Failure.require(request, request.getTeamId());
				List<TogetherCommentaryEntity> list = listed(comments.get(team(request.getTeamId()).getTeamId()));
				List<TogetherCommentaryEntity> page = new ArrayList<TogetherCommentaryEntity>();
				for (TogetherCommentaryEntity comment : newestFirst(list)) {
					if (page.size() < size(request.getPageSize())
							&& before(comment.getCommentTime(), request.getTimeStamp())) {
						page.add(comment);
					}
				}
				TogetherCommentListResponses response = new TogetherCommentListResponses();
				response.setTotal(String.valueOf(list.size()));
				response.setCommentList(page);
				return response;
			}
		});
		server.route("get_my_publish_team_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				MyPublishMateRequest request = call.body(MyPublishMateRequest.class);
				List<Team> mine = new ArrayList<Team>();
				for (Team team : newestFirst(teams)) {
					if (team.getPublisher().getUserId().equals(user.userId)) {
						mine.add(team);
					}
				}
				MineMateListResponse response = new MineMateListResponse();
				response.setTotal(String.valueOf(mine.size()));
				response.setTeamList(page(mine, request == null ? null : request.getPageIndex(),
						request == null ? null : request.getPageSize()));
				return response;
			}
		});
		server.route("get_my_attend_team_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				MyPublishMateRequest request = call.body(MyPublishMateRequest.class);
				List<Team> joined = new ArrayList<Team>();
				for (Team team : newestFirst(teams)) {
					if (team.getMemberList().contains(info(user))) {
						team.setUser(team.getPublisher());
						joined.add(team);
					}
				}
				MyMineJoinMateListResponse response = new MyMineJoinMateListResponse();
				response.setTotal(String.valueOf(joined.size()));
				response.setTeamList(page(joined, request == null ? null : request.getPageIndex(),
						request == null ? null : request.getPageSize()));
				return response;
			}
		});
		server.route("get_light_friend_publish_info", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				call.user();
				MemberPublishTeamRequest request = call.body(MemberPublishTeamRequest.class);
				Failure.require(request, request.getMemberId());
				List<MemberPublishMateTeamEntity> list = new ArrayList<MemberPublishMateTeamEntity>();
				for (Team team : newestFirst(teams)) {
					if (team.getPublisher().getUserId().equals(request.getMemberId())) {
						MemberPublishMateTeamEntity entity = new MemberPublishMateTeamEntity();
						entity.setTeamId(team.getTeamId());
						entity.setPublisherId(team.getPublisher());
						entity.setStartTime(team.getStartTime());
						entity.setEndTime(team.getEndTime());
						entity.setPublishTime(team.getPublishTime());
						entity.setTeamInfo(team.getTeamInfo());
						entity.setLocation(team.getLocation());
						entity.setCommentCount(team.getCommentCount());
						entity.setMemberList(team.getMemberList());
						entity.setStatus(team.getStatus());
						list.add(entity);
					}
				}
				MemberPublishMateResponse response = new MemberPublishMateResponse();
				response.setTeamList(page(list, request.getPageIndex(), request.getPageSize()));
				return response;
			}
		});
	}

	private void registerFleets() {
		server.route("enter_fleet_model", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				CarTeamStateChangeRequest request = call.body(CarTeamStateChangeRequest.class);
				Failure.require(request, request.getOperateType());
				String operate = request.getOperateType();
				String type = OPERATE_POST.equals(operate) ? SEND_CAR_MODE : OPERATE_JOIN.equals(operate)
						? ENTER_CAR_MODE : OPERATE_EXIT.equals(operate) ? EXIT_CAR_MODE : null;
				if (type == null) {
					throw Failure.parameter();
				}
				String key;
				List<User> others = new ArrayList<User>();
				String promoter;
				if (request.getGroupId() != null) {
					key = request.getGroupId();
					for (String id : members(key, user)) {
						if (!id.equals(user.userId)) {
							others.add(server.users.get(id));
						}
					}
					promoter = user.userId + "(" + key + ")";
				} else {
					User other = other(request.getUesrId());
					key = fleetKey(user.userId, other.userId);
					others.add(other);
					promoter = user.userId;
					befriend(user.userId, other.userId);
				}
				Set<String> fleet = fleet(key);
				if (EXIT_CAR_MODE.equals(type)) {
					fleet.remove(user.userId);
				} else {
					fleet.add(user.userId);
				}
				for (User other : others) {
					server.pushTo(other, chat(promoter, type, name(user), null));
				}
				return null;
			}
		});
		server.route("get_fleet_members", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetCarTeamModleUserListRequest request = call.body(GetCarTeamModleUserListRequest.class);
				Failure.require(request, request.getGroupId());
				members(request.getGroupId(), user);
				List<UserInfo> list = new ArrayList<UserInfo>();
				for (String id : fleet(request.getGroupId())) {
					list.add(info(server.users.get(id)));
				}
				GetCarTeamModleUserListResponse response = new GetCarTeamModleUserListResponse();
				response.setUserList(list);
				return response;
			}
		});
		server.route("get_fleet_members_status", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				MotorcadeModelUserStatusRequest request = call.body(MotorcadeModelUserStatusRequest.class);
				Failure.require(request);
				MotorcadeModelUserStatusResponse response = new MotorcadeModelUserStatusResponse();
				if (request.getGroupId() != null) {
					members(request.getGroupId(), user);
					response.setStatus(fleet(request.getGroupId()).isEmpty() ? "2" : "1");
				} else {
					User other = other(request.getUserId());
					Set<String> fleet = fleet(fleetKey(user.userId, other.userId));
					boolean mine = fleet.contains(user.userId);
					boolean theirs = fleet.contains(other.userId);
					response.setStatus(mine && theirs ? "1" : mine ? "11" : theirs ? "12" : "2");
				}
				return response;
			}
		});
		server.route("down_load_pos", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				DownLoadRealTimePositionRequest request = call.body(DownLoadRealTimePositionRequest.class);
				Failure.require(request);
				User other = other(request.getUserId());
				if (!fleet(fleetKey(user.userId, other.userId)).contains(other.userId)) {
					throw new Failure(Failure.FAILED, "对方未在车队模式中");
				}
				DownLoadRealTimePositionResponses response = new DownLoadRealTimePositionResponses();
				response.setRealTimePosition(location(other));
				response.setTime(now());
				return response;
			}
		});
		server.route("down_load_group_pos", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				DownLoadRealTimePositionForGroupRequest request = call.body(DownLoadRealTimePositionForGroupRequest.class);
				Failure.require(request, request.getGroupId());
				members(request.getGroupId(), user);
				List<GroupRealTimePositionEntity> list = new ArrayList<GroupRealTimePositionEntity>();
				for (String id : fleet(request.getGroupId())) {
					if (!id.equals(user.userId)) {
						GroupRealTimePositionEntity entity = new GroupRealTimePositionEntity();
						entity.setUserId(id);
						entity.setRealTimePosition(location(server.users.get(id)));
						entity.setTime(now());
						list.add(entity);
					}
				}
				DownLoadRealTimePositionForGroupResponses response = new DownLoadRealTimePositionForGroupResponses();
				response.setPositionList(list);
				return response;
			}
		});
	}

	private void registerGroups() {
		server.route("create_group", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				CreateGroupRequest request = call.body(CreateGroupRequest.class);
				Failure.require(request, request.getMemberList());
				Set<String> members = new LinkedHashSet<String>();
				members.add(user.userId);
				members.addAll(ids(request.getMemberList()));
				if (members.size() < 2) {
					throw Failure.parameter();
				}
				GroupInfo group = new GroupInfo();
				group.setGroupId(server.newId());
				group.setGroupOwnerID(user.userId);
				groups.put(group.getGroupId(), group);
				groupMembers.put(group.getGroupId(), Collections.synchronizedSet(members));
				groupChats.put(group.getGroupId(), new CopyOnWriteArrayList<ChatInfo>());
				befriendAll(members);
				toGroup(group.getGroupId(), user, GROUP_MEMBER_CHANGE, name(user));
				CreateGroupResponse response = new CreateGroupResponse();
				response.setGroupId(group.getGroupId());
				return response;
			}
		});
		server.route("get_group_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				List<GroupInfo> list = new ArrayList<GroupInfo>();
				for (GroupInfo group : groups.values()) {
					if (groupMembers.get(group.getGroupId()).contains(user.userId)) {
						list.add(group);
					}
				}
				GetGroupInfoResponse response = new GetGroupInfoResponse();
				response.setGroupList(list);
				return response;
			}
		});
		server.route("get_group_member", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				GetGroupUserInfoRequest request = call.body(GetGroupUserInfoRequest.class);
				Failure.require(request, request.getGroupId());
				List<UserInfo> list = new ArrayList<UserInfo>();
				for (String id : members(request.getGroupId(), user)) {
					list.add(info(server.users.get(id)));
				}
				GetGroupUserInfoResponse response = new GetGroupUserInfoResponse();
				response.setMemberList(list);
				return response;
			}
		});
		server.route("add_group_member", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				OperatingGroupMemberRequest request = call.body(OperatingGroupMemberRequest.class);
				Failure.require(request, request.getGroupId(), request.getMemberList());
				Set<String> members = members(request.getGroupId(), user);
				for (String id : ids(request.getMemberList())) {
					members.add(id);
				}
				befriendAll(members);
				toGroup(request.getGroupId(), user, GROUP_MEMBER_CHANGE, name(user));
				return null;
			}
		});
		server.route("delete_group_member", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				OperatingGroupMemberRequest request = call.body(OperatingGroupMemberRequest.class);
				Failure.require(request, request.getGroupId(), request.getMemberList());
				Set<String> members = members(request.getGroupId(), user);
				owner(request.getGroupId(), user);
				List<String> removed = ids(request.getMemberList());
				if (removed.contains(user.userId)) {
					throw Failure.parameter();
				}
				toGroup(request.getGroupId(), user, GROUP_MEMBER_CHANGE, name(user));
				members.removeAll(removed);
				fleet(request.getGroupId()).removeAll(removed);
				return null;
			}
		});
		server.route("group_owner_set", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SetGroupOwerRequest request = call.body(SetGroupOwerRequest.class);
				Failure.require(request, request.getGroupId(), request.getGroupOwnerID());
				Set<String> members = members(request.getGroupId(), user);
				GroupInfo group = owner(request.getGroupId(), user);
				if (!members.contains(request.getGroupOwnerID())) {
					throw Failure.parameter();
				}
				group.setGroupOwnerID(request.getGroupOwnerID());
				toGroup(request.getGroupId(), user, GROUP_OWNER_CHANGE, name(server.users.get(request.getGroupOwnerID())));
				return null;
			}
		});
		server.route("set_group_name", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SetGroupNameRequest request = call.body(SetGroupNameRequest.class);
				Failure.require(request, request.getGroupId(), request.getGroupName());
				members(request.getGroupId(), user);
				groups.get(request.getGroupId()).setGroupName(request.getGroupName());
				toGroup(request.getGroupId(), user, GROUP_NAME_CHANGE, request.getGroupName());
				return null;
			}
		});
		server.route("group_exit", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				ExitGroupRequest request = call.body(ExitGroupRequest.class);
				Failure.require(request, request.getGroupId());
				Set<String> members = members(request.getGroupId(), user);
				members.remove(user.userId);
				fleet(request.getGroupId()).remove(user.userId);
				GroupInfo group = groups.get(request.getGroupId());
				if (members.isEmpty()) {
					groups.remove(group.getGroupId());
				} else {
					if (user.userId.equals(group.getGroupOwnerID())) {
						group.setGroupOwnerID(members.iterator().next());
					}
					toGroup(group.getGroupId(), user, GROUP_MEMBER_CHANGE, name(user));
				}
				return null;
			}
		});
		server.route("send_group_chat", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SendGroupChatRequest request = call.body(SendGroupChatRequest.class);
				Failure.require(request, request.getGroupId(), request.getChatInfo());
				members(request.getGroupId(), user);
				ChatInfo chat = request.getChatInfo();
				Failure.require(chat.getChatType(), chat.getChatContent());
				groupChats.get(request.getGroupId()).add(chat);
				toGroup(request.getGroupId(), user, chat.getChatType(), chat.getChatContent());
				return null;
			}
		});
		server.route("get_group_chat", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				call.user();
				return new GetGroupChatListResponse();
			}
		});
		server.route("down_group_portrait", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = new Call(server, exchange);
				GroupPortrait request = call.body(GroupPortrait.class);
				GroupInfo group = request == null || request.groupId == null ? null : groups.get(request.groupId);
				User owner = group == null ? null : server.users.get(group.getGroupOwnerID());
				sendPicture(exchange, owner == null ? null : server.getFile(owner.headPicId));
			}
		});
	}

	private void registerLetters() {
		server.route("send_private_chat", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				SendPrivateLetterRequest request = call.body(SendPrivateLetterRequest.class);
				Failure.require(request, request.getUserId(), request.getChatInfo());
				ChatInfo chat = request.getChatInfo();
				Failure.require(chat.getChatType(), chat.getChatContent());
				User other = other(request.getUserId());
				befriend(user.userId, other.userId);
				server.pushTo(other, chat(user.userId, chat.getChatType(), chat.getChatContent(), chat.getChatTime()));
				return null;
			}
		});
		server.route("get_private_chat_message", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				call.user();
				return new PrivateLetterListResponses();
			}
		});
		server.route("get_friend_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				List<UserInfo> list = new ArrayList<UserInfo>();
				for (String id : friends(user.userId)) {
					list.add(info(server.users.get(id)));
				}
				GetFriendsListResponse response = new GetFriendsListResponse();
				response.setMemberList(list);
				return response;
			}
		});
		server.route("get_user_info_by_user_id", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				call.user();
				GetUserInfoByUserIDRequest request = call.body(GetUserInfoByUserIDRequest.class);
				Failure.require(request);
				GetUserInfoByUserIdResponse response = new GetUserInfoByUserIdResponse();
				response.setMemberInfo(info(other(request.getUserId())));
				return response;
			}
		});
		server.route("share/pic_upload", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				GetUserInfoResponse response = new GetUserInfoResponse();
				response.setUserInfo(info(call.user()));
				return response;
			}
		});
		server.route("down_friend_portrait", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = new Call(server, exchange);
				FriendPortrait request = call.body(FriendPortrait.class);
				User friend = request == null ? null : server.findUser(request.accountId);
				sendPicture(exchange, friend == null ? null : server.getFile(friend.headPicId));
			}
		});
	}

	/** The comments of a team, reports left out. */
	private static List<TogetherCommentaryEntity> listed(List<TogetherCommentaryEntity> list) {
		List<TogetherCommentaryEntity> listed = new ArrayList<TogetherCommentaryEntity>();
		for (TogetherCommentaryEntity comment : list) {
			if (!COMMENT_REPORT.equals(comment.getCommentFlg())) {
				listed.add(comment);
			}
		}
		return listed;
	}

	/** Body of down_friend_portrait (DownloadFriendPortraitReq). */
	static class FriendPortrait {
		public String accountId;
		public String portraitSign;
	}

	/** Body of down_group_portrait (GetFroupPortraitReq). */
	static class GroupPortrait {
		public String groupId;
		public String portraitSign;
	}

	/** Makes two users friends of each other. */
	void befriend(String one, String other) {
		if (!one.equals(other)) {
			friends(one).add(other);
			friends(other).add(one);
		}
	}

	private void befriendAll(Set<String> members) {
		for (String one : new ArrayList<String>(members)) {
			for (String other : new ArrayList<String>(members)) {
				befriend(one, other);
			}
		}
	}

	Set<String> friends(String userId) {
		Set<String> set = friends.get(userId);
		if (set == null) {
			set = Collections.synchronizedSet(new LinkedHashSet<String>());
			friends.put(userId, set);
		}
		return set;
	}

	/** The message ReceiveSocketMessageService dispatches as a chat from the promoter ("id" or "id(groupId)"). */
	static String chat(String promoter, String type, String content, String time) throws IOException {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("commandType", CHAT);
		message.put("promoter", promoter);
		message.put("msgType", type);
		message.put("msgContent", content);
		message.put("time", time == null ? now() : time);
		return JsonUtils.toJson(message);
	}

	/** Pushes a chat (or a group event) from the user to the other members of the group. */
	private void toGroup(String groupId, User from, String type, String content) throws IOException {
		String message = chat(from.userId + "(" + groupId + ")", type, content, null);
		for (String id : new ArrayList<String>(groupMembers.get(groupId))) {
			if (!id.equals(from.userId)) {
				server.pushTo(server.users.get(id), message);
			}
		}
	}

	/**
	 * Pushes a message from the user to recipients as the app addresses them: a user by id, a group chat
	 * by its group id (its other members get it from "id(groupId)"); refused when an id is neither.
	 */
	void send(User from, List<String> ids, Map<String, Object> message) throws IOException {
		if (ids == null || ids.isEmpty()) {
			throw Failure.parameter();
		}
		for (String id : ids) {
			if (id == null || !server.users.containsKey(id)) {
				members(id, from);
			}
		}
		for (String id : ids) {
			if (server.users.containsKey(id)) {
				message.put("promoter", from.userId);
				server.pushTo(server.users.get(id), JsonUtils.toJson(message));
				continue;
			}
			message.put("promoter", from.userId + "(" + id + ")");
			for (String member : new ArrayList<String>(groupMembers.get(id))) {
				if (!member.equals(from.userId)) {
					server.pushTo(server.users.get(member), JsonUtils.toJson(message));
				}
			}
		}
	}

	/** Members of the group; refused when there is no such group or the user is not in it. */
	private Set<String> members(String groupId, User user) {
		Set<String> members = groupId == null ? null : groupMembers.get(groupId);
		if (members == null || !groups.containsKey(groupId)) {
			throw new Failure(Failure.FAILED, "群组不存在");
		}
		if (!members.contains(user.userId)) {
			throw new Failure(Failure.FAILED, "您不是该群成员");
		}
		return members;
	}

	/** The group, refused when the user is not its owner. */
	private GroupInfo owner(String groupId, User user) {
		GroupInfo group = groups.get(groupId);
		if (!user.userId.equals(group.getGroupOwnerID())) {
			throw new Failure(Failure.FAILED, "只有群主可以进行此操作");
		}
		return group;
	}

	private Set<String> fleet(String key) {
		Set<String> fleet = fleets.get(key);
		if (fleet == null) {
			fleet = Collections.synchronizedSet(new LinkedHashSet<String>());
			fleets.put(key, fleet);
		}
		return fleet;
	}

	private static String fleetKey(String one, String other) {
		return one.compareTo(other) < 0 ? one + "|" + other : other + "|" + one;
	}

	private Team team(String teamId) {
		for (Team team : teams) {
			if (team.getTeamId().equals(teamId)) {
				return team;
			}
		}
		throw new Failure(Failure.FAILED, "结伴不存在");
	}

	/** Another registered user by id; refused with 2 when there is none. */
	private User other(String userId) {
		User user = userId == null ? null : server.users.get(userId);
		if (user == null) {
			throw Failure.parameter();
		}
		return user;
	}

	private List<String> ids(List<MemberId> list) {
		List<String> ids = new ArrayList<String>();
		for (MemberId member : list) {
			ids.add(other(member.getMemberId()).userId);
		}
		return ids;
	}

	static UserInfo info(User user) {
		return new UserInfo(user.userId, user.nickName, user.gender);
	}

	private static String name(User user) {
		return user.nickName == null ? user.userName : user.nickName;
	}

	private Location location(User user) {
		Location location = new Location();
		location.setLat(String.valueOf(user.latitude));
		location.setLon(String.valueOf(user.longitude));
		return location;
	}

	private static void sendPicture(HttpExchange exchange, byte[] picture) throws IOException {
		if (picture == null) {
			Call.send(exchange, 404, "text/plain", new byte[0]);
		} else {
			Call.send(exchange, 200, "image/png", picture);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** True when there is no time stamp (the first page) or the time is older than it. */
	private static boolean before(String time, String stamp) {
		return stamp == null || stamp.length() == 0 || time.compareTo(stamp) < 0;
	}

	private static int size(String pageSize) {
		try {
			return pageSize == null ? Integer.MAX_VALUE : Integer.parseInt(pageSize);
		} catch (NumberFormatException e) {
			throw Failure.parameter();
		}
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** One page (pageIndex from 1) of the list. */
	private static <T> List<T> page(List<T> list, String pageIndex, String pageSize) {
		int size = size(pageSize);
		int index;
		try {
			index = pageIndex == null ? 1 : Integer.parseInt(pageIndex);
		} catch (NumberFormatException e) {
			throw Failure.parameter();
		}
		long from = Math.max(0, (long) (index - 1) * size);
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
	}
}
