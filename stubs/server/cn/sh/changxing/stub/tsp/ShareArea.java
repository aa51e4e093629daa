/*
 * Part of the cloud stand-in (TspServer), not the real service: sharing to friends, and the sync of the
 * phone's contacts and of the map's address book (favourite places). The cloud keeps each user's
 * contacts and address book with a version; an upload is merged with what the cloud holds, against
 * the version the phone last downloaded (its snapshot), and the merged list is then downloaded.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookDownloadResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookQueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookUploadRequestBody;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PictureShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.SharePhoneNumItem;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.ChatInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.SharePOIMessageEntity;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.CheckMergeVersionRequest;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.CheckMergeVersionResponse;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Contact;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactsUploadRequestBody;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Phone;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.QueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.module.http.utils.JsonUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.type.TypeReference;

class ShareArea implements TspServer.Area {

	/** query_merge_status: no merge running (merges are done when the upload arrives). */
	static final String MERGE_FREE = "1";
	/** check_merge_version: the phone's md5 is that of the cloud's list, or not. */
	static final String VERSION_SAME = "1";
	static final String VERSION_DIFFERENT = "2";

	/** Contacts by user id. */
	final Map<String, Book<Contact>> contacts = new ConcurrentHashMap<String, Book<Contact>>();
	/** Address books by user id. */
	final Map<String, Book<FavoriteAddrEntity>> addressBooks = new ConcurrentHashMap<String, Book<FavoriteAddrEntity>>();

	@Override
	public void register(final TspServer server) throws IOException {
		contacts.clear();
		addressBooks.clear();
		Map<String, List<Contact>> heldContacts = server.data("contacts", new TypeReference<Map<String, List<Contact>>>() { });
		for (Map.Entry<String, List<Contact>> held : heldContacts.entrySet()) {
			contacts.put(held.getKey(), new Book<Contact>(held.getValue(), server.newId()));
		}
		Map<String, List<FavoriteAddrEntity>> heldPlaces = server.data("addressBooks",
				new TypeReference<Map<String, List<FavoriteAddrEntity>>>() { });
		for (Map.Entry<String, List<FavoriteAddrEntity>> held : heldPlaces.entrySet()) {
			addressBooks.put(held.getKey(), new Book<FavoriteAddrEntity>(sortPlaces(held.getValue()), server.newId()));
		}

		registerShares(server);
		server.route("contactsync/query_merge_status", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				call.user();
				QueryMergeStatusResponse body = new QueryMergeStatusResponse();
				body.setMergeState(MERGE_FREE);
				return body;
			}
		});
		server.route("contactsync/check_merge_version", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				CheckMergeVersionRequest request = call.body(CheckMergeVersionRequest.class);
				Failure.require(request, request.getMd5());
				CheckMergeVersionResponse body = new CheckMergeVersionResponse();
				body.setVerStatus(request.getMd5().equals(md5(contactsText(contactsOf(call.user()).items)))
						? VERSION_SAME : VERSION_DIFFERENT);
				return body;
			}
		});
		server.route("contactsync/upload_contacts", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				ContactsUploadRequestBody request = call.body(ContactsUploadRequestBody.class);
				Failure.require(request);
				List<Contact> phone = request.getContactList() == null ? new ArrayList<Contact>() : request.getContactList();
				for (Contact contact : phone) {
					Failure.require(contact.getContactName());
				}
				Book<Contact> book = contactsOf(call.user());
				synchronized (book) {
					book.raise(mergeContacts(book.base(request.getSnapshot()), phone, book.items), server.newId());
				}
				return null;
			}
		});
		server.route("contactsync/download_contacts", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				Book<Contact> book = contactsOf(call.user());
				ContactsUploadRequestBody body = new ContactsUploadRequestBody();
				synchronized (book) {
					body.setSnapshot(book.snapshot);
					body.setContactList(book.items);
				}
				return body;
			}
		});

		server.route("addressbook/sync_query_merge_status", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				call.user();
				AddressBookQueryMergeStatusResponse body = new AddressBookQueryMergeStatusResponse();
				body.setMergeState(MERGE_FREE);
				return body;
			}
		});
		server.route("addressbook/sync_check_merge_version", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				AddressBookCheckMergeVersionRequest request = call.body(AddressBookCheckMergeVersionRequest.class);
				Failure.require(request, request.getMd5());
				AddressBookCheckMergeVersionResponse body = new AddressBookCheckMergeVersionResponse();
				body.setVerStatus(request.getMd5().equals(md5(placesText(addressBookOf(call.user()).items)))
						? VERSION_SAME : VERSION_DIFFERENT);
				return body;
			}
		});
		server.route("addressbook/sync_upload", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				AddressBookUploadRequestBody request = call.body(AddressBookUploadRequestBody.class);
				Failure.require(request);
				List<FavoriteAddrEntity> phone = request.getAddressBookList() == null
						? new ArrayList<FavoriteAddrEntity>() : request.getAddressBookList();
				for (FavoriteAddrEntity place : phone) {
					Failure.require(place.getFavoriteName(), place.getPoiName(), place.getLatitude(), place.getLongitude());
				}
				Book<FavoriteAddrEntity> book = addressBookOf(call.user());
				synchronized (book) {
					book.raise(sortPlaces(mergePlaces(book.base(request.getSnapshot()), phone, book.items)), server.newId());
				}
				return null;
			}
		});
		server.route("addressbook/sync_download", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				Book<FavoriteAddrEntity> book = addressBookOf(call.user());
				AddressBookDownloadResponse body = new AddressBookDownloadResponse();
				synchronized (book) {
					body.setSnapshot(book.snapshot);
					body.setAddressBookList(book.items);
				}
				return body;
			}
		});
	}

	/** Push command types (ReceiveSocketMessageService) and chat message types (ChatInfoType). */
	static final int COMMAND_CHAT = 24;
	static final int COMMAND_POI = 26;
	static final String CHAT_PHOTO = "2";
	static final String CHAT_LOCATION = "5";

	private void registerShares(final TspServer server) {
		server.route("share/position", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User sender = call.user();
				PositionShare request = call.body(PositionShare.class);
				Failure.require(request, request.lat, request.lon, request.shareObjectList);
				if (request.shareObjectList.isEmpty()) {
					throw Failure.parameter();
				}
				Location location = new Location();
				location.setAddress(request.addr);
				location.setLat(request.lat);
				location.setLon(request.lon);
				location.setCoordinateType(request.coordinateFormat);
				ChatInfoMessageEntity chat = new ChatInfoMessageEntity();
				chat.setPromoter(sender.userId);
				chat.setMsgType(CHAT_LOCATION);
				chat.setMsgContent(JsonUtils.toJson(location));
				chat.setLocation(location);
				chat.setTime(now());
				PositionShareResponse body = new PositionShareResponse();
				body.setUnSendPhonList(new ArrayList<SharePhoneNumItem>());
				for (ShareTo object : request.shareObjectList) {
					Failure.require(object.shareNumber);
					User user = server.findUser(object.shareNumber);
					if (user != null) {
						server.pushTo(user, message(COMMAND_CHAT, chat));
					} else if (object.shareNumber.matches("1\\d{10}")) {
						// a phone number of no user: the app sends the message text by SMS
						SharePhoneNumItem unsent = new SharePhoneNumItem();
						unsent.setPhoneNumber(object.shareNumber);
						body.getUnSendPhonList().add(unsent);
					}
				}
				if (!body.getUnSendPhonList().isEmpty()) {
					body.setMessageContent((sender.nickName == null ? sender.userName : sender.nickName) + "与您分享了位置："
							+ (request.addr == null ? "" : request.addr) + "（" + request.lat + "," + request.lon + "）");
				}
				return body;
			}
		});
		server.route("share/poi", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User sender = call.user();
				PoiShare request = call.body(PoiShare.class);
				Failure.require(request, request.poiId, request.shareObjectList);
				SharePOIMessageEntity poi = new SharePOIMessageEntity();
				poi.setPoiID(request.poiId);
				poi.setPromoter(sender.userId);
				poi.setTime(now());
				for (User user : recipients(server, idsOf(request.shareObjectList))) {
					server.pushTo(user, message(COMMAND_POI, poi));
				}
				return null;
			}
		});
		server.route("share/picture", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User sender = call.user();
				PictureShareRequest request = call.body(PictureShareRequest.class);
				Failure.require(request, request.getPictureId(), request.getUserIdList());
				if (server.getFile(request.getPictureId()) == null) {
					throw Failure.parameter();
				}
				ChatInfoMessageEntity chat = new ChatInfoMessageEntity();
				chat.setPromoter(sender.userId);
				chat.setMsgType(CHAT_PHOTO);
				chat.setMsgContent(request.getPictureId());
				chat.setTime(now());
				for (User user : recipients(server, request.getUserIdList())) {
					server.pushTo(user, message(COMMAND_CHAT, chat));
				}
				return null;
			}
		});
	}

	/**
	 * The request bodies of SharePosition and SharePoi, whose recipient classes (ShareObject,
	 * PoiShareObject) the JSON reader cannot make: they have no constructor without arguments.
	 */
	static class PositionShare {
		public String addr;
		public String coordinateFormat;
		public String lon;
		public String lat;
		public List<ShareTo> shareObjectList;
	}

	static class PoiShare {
		public String poiId;
		public List<ShareTo> shareObjectList;
	}

	static class ShareTo {
		public String objectType;
		public String shareNumber;
		public String shareUserId;
	}

	private static List<String> idsOf(List<ShareTo> objects) {
		List<String> ids = new ArrayList<String>();
		for (ShareTo object : objects) {
			ids.add(object.shareUserId);
		}
		return ids;
	}

	/** The users of the ids; refused when there is none or an id is no user's. */
	private static List<User> recipients(TspServer server, List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			throw Failure.parameter();
		}
		List<User> users = new ArrayList<User>();
		for (String id : ids) {
			User user = id == null ? null : server.users.get(id);
			if (user == null) {
				throw Failure.parameter();
			}
			users.add(user);
		}
		return users;
	}

	/** A pushed message: the message entity's JSON with its command type. */
	@SuppressWarnings("unchecked")
	static String message(int commandType, Object entity) throws IOException {
		Map<String, Object> message = JsonUtils.fromJson(JsonUtils.toJson(entity), LinkedHashMap.class);
		message.put("commandType", commandType);
		return JsonUtils.toJson(message);
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * A user's list with its version: the snapshot the phone gets with a download and sends back with
	 * its next upload, and the list of every version it handed out, the base of later merges.
	 */
	static class Book<T> {
		List<T> items;
		String snapshot;
		final Map<String, List<T>> versions = new ConcurrentHashMap<String, List<T>>();

		Book(List<T> items, String snapshot) {
			raise(items, snapshot);
		}

		void raise(List<T> merged, String version) {
			items = merged;
			snapshot = version;
			versions.put(version, merged);
		}

		/** The list the phone last downloaded; null on its first sync (or an unknown snapshot). */
		List<T> base(String snapshot) {
			return snapshot == null ? null : versions.get(snapshot);
		}
	}

	Book<Contact> contactsOf(User user) {
		synchronized (contacts) {
			Book<Contact> book = contacts.get(user.userId);
			if (book == null) {
				book = new Book<Contact>(new ArrayList<Contact>(), "");
				contacts.put(user.userId, book);
			}
			return book;
		}
	}

	Book<FavoriteAddrEntity> addressBookOf(User user) {
		synchronized (addressBooks) {
			Book<FavoriteAddrEntity> book = addressBooks.get(user.userId);
			if (book == null) {
				book = new Book<FavoriteAddrEntity>(new ArrayList<FavoriteAddrEntity>(), "");
				addressBooks.put(user.userId, book);
			}
			return book;
		}
	}

	/**
	 * A three-way merge by key: what the phone changed since its base wins, what only the cloud
	 * changed is kept, what one side deleted since the base is dropped, and without a base (first
	 * sync) both sides are kept, each item once.
	 */
	abstract static class Merge<T> {

		abstract String key(T item);

		/** What the phone's md5 covers of an item: equal texts, the same item. */
		abstract String text(T item);

		/** The one item for an item both sides hold and both changed (or that has no base). */
		abstract T both(T phone, T cloud);

		List<T> merge(List<T> base, List<T> phone, List<T> cloud) {
			Map<String, T> bases = byKey(base == null ? new ArrayList<T>() : base);
			Map<String, T> phones = byKey(phone);
			Map<String, T> clouds = byKey(cloud);
			Map<String, T> merged = new LinkedHashMap<String, T>();
			for (String key : phones.keySet()) {
				merged.put(key, null);
			}
			for (String key : clouds.keySet()) {
				merged.put(key, null);
			}
			List<T> result = new ArrayList<T>();
			for (String key : merged.keySet()) {
				T b = bases.get(key);
				T p = phones.get(key);
				T c = clouds.get(key);
				if (p != null && c != null) {
					result.add(same(p, b) ? c : same(c, b) ? p : both(p, c));
				} else if (p != null) {
					if (b == null || !same(p, b)) {
						result.add(p);
					}
				} else if (b == null || !same(c, b)) {
					result.add(c);
				}
			}
			return result;
		}

		private Map<String, T> byKey(List<T> items) {
			Map<String, T> map = new LinkedHashMap<String, T>();
			for (T item : items) {
				T held = map.get(key(item));
				map.put(key(item), held == null ? item : both(item, held));
			}
			return map;
		}

		private boolean same(T item, T base) {
			return base != null && text(item).equals(text(base));
		}
	}

	/** Contacts: one person by name; one number by its digits (the phone's remark first). */
	static List<Contact> mergeContacts(List<Contact> base, List<Contact> phone, List<Contact> cloud) {
		return new Merge<Contact>() {

			@Override
			String key(Contact contact) {
				return contact.getContactName().trim();
			}

			@Override
			String text(Contact contact) {
				return contactsText(Collections.singletonList(contact));
			}

			@Override
			Contact both(Contact phone, Contact cloud) {
				Map<String, Phone> numbers = new LinkedHashMap<String, Phone>();
				for (Contact contact : new Contact[] { phone, cloud }) {
					if (contact.getPhoneList() != null) {
						for (Phone number : contact.getPhoneList()) {
							String digits = number.getPhone() == null ? "" : number.getPhone().replaceAll("\\D", "");
							if (digits.length() > 0 && !numbers.containsKey(digits)) {
								numbers.put(digits, number);
							}
						}
					}
				}
				Contact merged = new Contact();
				merged.setContactName(phone.getContactName());
				merged.setPhoneList(new ArrayList<Phone>(numbers.values()));
				return merged;
			}
		}.merge(base, phone, cloud);
	}

	/** Address book: one place by its name and position; the phone's entry where both changed it. */
	static List<FavoriteAddrEntity> mergePlaces(List<FavoriteAddrEntity> base, List<FavoriteAddrEntity> phone,
			List<FavoriteAddrEntity> cloud) {
		return new Merge<FavoriteAddrEntity>() {

			@Override
			String key(FavoriteAddrEntity place) {
				return place.getPoiName() + "@" + place.getLatitude() + "," + place.getLongitude();
			}

			@Override
			String text(FavoriteAddrEntity place) {
				return placesText(Collections.singletonList(place));
			}

			@Override
			FavoriteAddrEntity both(FavoriteAddrEntity phone, FavoriteAddrEntity cloud) {
				return phone;
			}
		}.merge(base, phone, cloud);
	}

	/** In the app's order (FavoriteAddrDbAdapter sorts by saved name), so that md5s of equal lists agree. */
	static List<FavoriteAddrEntity> sortPlaces(List<FavoriteAddrEntity> places) {
		Collections.sort(places, new Comparator<FavoriteAddrEntity>() {

			@Override
			public int compare(FavoriteAddrEntity lhs, FavoriteAddrEntity rhs) {
				return lhs.getFavoriteName().compareTo(rhs.getFavoriteName());
			}
		});
		return places;
	}

	/** The text whose md5 the app sends (AddressBookUtils.createString). */
	static String placesText(List<FavoriteAddrEntity> places) {
		StringBuilder text = new StringBuilder();
		for (FavoriteAddrEntity place : places) {
			text.append(place.getFavoriteName()).append(",").append(place.getPoiName()).append(",")
					.append(place.getAddr()).append(",1,").append(place.getLongitude()).append(",")
					.append(place.getLatitude()).append(",");
		}
		return text.length() == 0 ? "" : text.substring(0, text.length() - 1);
	}

	/** The text whose md5 the app sends (ContactUtils.createString). */
	static String contactsText(List<Contact> contacts) {
		StringBuilder text = new StringBuilder();
		for (Contact contact : contacts) {
			text.append(contact.getContactName()).append(",");
			if (contact.getPhoneList() != null) {
				for (Phone phone : contact.getPhoneList()) {
					if (phone.getPhone() != null && phone.getPhone().length() > 0) {
						text.append(phone.getPhone()).append(",").append(phone.getRemark()).append(",");
					}
				}
			}
		}
		return text.length() == 0 ? "" : text.substring(0, text.length() - 1);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
