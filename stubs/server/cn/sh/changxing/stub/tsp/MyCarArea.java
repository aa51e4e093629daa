/*
 * Part of the cloud stand-in (TspServer): my cars and their binding to a vehicle's terminal, the
 * vehicle type list, a bound car's position, track and trips, its package, usage and bills, the
 * violation query by licence plate and the road-info page, and the car messages a user's app gets once
 * when it connects (violation warnings, last month's bills). The vehicles, types, violations and road
 * news come from the data file; a user's cars live in memory per user.
 */
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryReqEntity;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResEntity;
import cn.sh.changxing.mobile.mijia.illegalquery.entity.IllegalQueryResOffenceList;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarBillEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarMessageEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarMsgContentEntity;
import cn.sh.changxing.mobile.mijia.message.entity.MyCarViolationEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.AddBindVehicleResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.AddMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.BindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.DeleteMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.DetailInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.DetailInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitData;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.ModifyMyCarRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarListResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.UnbindVehicleRequestBody;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleMakerEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleModelEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleTypeResponseBody;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryReqEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResBillList;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.BillInquiryResLevelList;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceReqEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResItem;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResItem;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.type.TypeReference;

class MyCarArea implements TspServer.Area {

	/** The car does not exist (or is not the user's). */
	static final String NO_CAR = "4001";
	/** The licence place or number is not a plate. */
	static final String BAD_PLATE = "4002";
	/** No vehicle has that terminal number. */
	static final String NO_VEHICLE = "4003";
	/** The binding code is wrong. */
	static final String BAD_CODE = "4004";
	/** The vehicle is bound to another car. */
	static final String VEHICLE_TAKEN = "4005";
	/** The car is bound to no vehicle. */
	static final String NOT_BOUND = "4006";
	/** A date or time is malformed, or its range is. */
	static final String BAD_DATE = "4007";
	/** The engine number does not belong to the plate. */
	static final String BAD_ENGINE = "4008";

	/** The licence places: the short names of the provinces. */
	static final String PLACES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
	static final String TIME = "yyyyMMdd HHmmss";
	/** ReceiveSocketMessageService's command type of a car message, and its violation and bill types. */
	static final int MYCAR = 3;
	static final int VIOLATION = 1;
	static final int BILL = 3;

	/** A vehicle with its terminal (SIM number) and the code that binds it. */
	public static class Vehicle {
		public String mdn;
		public String bindCode;
		/** Its trips, each a list of points in time order. */
		public List<Trip> trips;
		/** The package of its SIM: user type, packages, usage this month. */
		public String userType;
		public List<PackServiceResItem> packages;
		public List<PackServiceUseResItem> usage;
		/** First billed month, yyyyMM; each month since is billed. */
		public String since;
		/** The monthly bills by months before now, this month's first; older months repeat the list. */
		public List<Bill> bills;
	}

	/** A month's charges: the fee levels and the bill items, amounts in fen. */
	public static class Bill {
		public List<BillInquiryResLevelList> levelList;
		public List<BillInquiryResBillList> billList;
	}

	public static class Trip {
		public String beginAddress;
		public String endAddress;
		public List<Point> points;
	}

	public static class Point {
		/** yyyyMMdd HHmmss */
		public String time;
		public String lat;
		public String lon;
	}

	/** The violations recorded for a plate (place and number), with the plate's engine number. */
	public static class Violations {
		public String plate;
		public String engineNumber;
		public ArrayList<IllegalQueryResOffenceList> offenceList;
	}

	/** A user's cars as the data file holds them beforehand. */
	public static class Garage {
		public String userId;
		public List<MyCarInfo> cars;
	}

	/** A piece of road news of the road-info page. */
	public static class RoadNews {
		public String title;
		public String content;
		public String tel;
	}

	private final Map<String, Vehicle> vehicles = new ConcurrentHashMap<String, Vehicle>();
	/** Users whose app got the car messages. */
	private final Set<String> noticed = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** The cars of each user, by user id. */
	private final Map<String, List<MyCarInfo>> cars = new ConcurrentHashMap<String, List<MyCarInfo>>();

	@Override
	public void register(final TspServer server) throws IOException {
		vehicles.clear();
		cars.clear();
		noticed.clear();
		for (Vehicle vehicle : server.data("vehicles", new TypeReference<List<Vehicle>>() { })) {
			vehicles.put(vehicle.mdn, vehicle);
		}
		for (Garage garage : server.data("garages", new TypeReference<List<Garage>>() { })) {
			cars.put(garage.userId, new CopyOnWriteArrayList<MyCarInfo>(garage.cars));
		}
		final List<VehicleMakerEntity> types = server.data("vehicleTypes",
				new TypeReference<List<VehicleMakerEntity>>() { });
		final List<Violations> violations = server.data("violations", new TypeReference<List<Violations>>() { });
		final List<RoadNews> news = server.data("roadInfo", new TypeReference<List<RoadNews>>() { });

		server.route("mycar/get_car_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				MyCarListResponseBody body = new MyCarListResponseBody();
				body.setCarList(new ArrayList<MyCarInfo>(carsOf(call.user())));
				return body;
			}
		});
		server.route("mycar/get_car_info", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				DetailInfoRequestBody request = call.body(DetailInfoRequestBody.class);
				Failure.require(request);
				MyCarInfo car = car(call.user(), request.getCarNumber());
				DetailInfoResponseBody body = new DetailInfoResponseBody();
				body.setCarNumber(car.getCarNumber());
				body.setLicenseBelong(car.getLicenseBelong());
				body.setLicenseNumber(car.getLicenseNumber());
				body.setCarName(car.getCarName());
				body.setEngineNumber(car.getEngineNumber());
				body.setBindFlg(car.getBindFlg());
				body.setModelCode(car.getModelCode());
				body.setModelName(car.getModelName());
				body.setMdn(car.getMdn());
				return body;
			}
		});
		server.route("mycar/add_car", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				AddMyCarRequestBody request = call.body(AddMyCarRequestBody.class);
				Failure.require(request);
				checkPlate(request.getLicenseBelong(), request.getLicenseNumber());
				MyCarInfo car = newCar(server, user);
				car.setLicenseBelong(request.getLicenseBelong());
				car.setLicenseNumber(request.getLicenseNumber());
				car.setCarName(request.getVehicleName());
				car.setEngineNumber(request.getEngineNumber());
				return null;
			}
		});
		server.route("mycar/update_mycar", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				ModifyMyCarRequestBody request = call.body(ModifyMyCarRequestBody.class);
				Failure.require(request);
				MyCarInfo car = car(call.user(), request.getCarNumber());
				checkPlate(request.getLicenseBelong(), request.getLicenseNumber());
				car.setLicenseBelong(request.getLicenseBelong());
				car.setLicenseNumber(request.getLicenseNumber());
				car.setCarName(request.getVehicleName());
				car.setEngineNumber(request.getEngineNumber());
				return null;
			}
		});
		server.route("mycar/delete_car", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				DeleteMyCarRequestBody request = call.body(DeleteMyCarRequestBody.class);
				Failure.require(request, request.getCarList());
				List<MyCarInfo> deleted = new ArrayList<MyCarInfo>();
				for (DeleteMyCarRequestBody.CarInfo item : request.getCarList()) {
					deleted.add(car(user, item.getCarNumber()));
				}
				carsOf(user).removeAll(deleted);
				return null;
			}
		});
		server.route("mycar/get_navitype_list", new TspServer.Route() {

			@Override
			public Object answer(Call call) {
				call.user();
				VehicleTypeResponseBody body = new VehicleTypeResponseBody();
				body.setMakerList(types);
				return body;
			}
		});
		server.route("mycar/add_bind_vehicle", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				User user = call.user();
				AddBindVehicleRequestBody request = call.body(AddBindVehicleRequestBody.class);
				Failure.require(request, request.getModelCode(), request.getMdn(), request.getMdnVcode());
				VehicleModelEntity model = model(types, request.getModelCode());
				Vehicle vehicle = vehicleToBind(null, request.getMdn(), request.getMdnVcode());
				MyCarInfo car = newCar(server, user);
				bind(car, vehicle, model);
				AddBindVehicleResponseBody body = new AddBindVehicleResponseBody();
				body.setCarNumber(car.getCarNumber());
				body.setBindFlg(car.getBindFlg());
				body.setModelCode(car.getModelCode());
				body.setModelName(car.getModelName());
				return body;
			}
		});
		server.route("mycar/bind_vehicle", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				BindVehicleRequestBody request = call.body(BindVehicleRequestBody.class);
				Failure.require(request, request.getModelCode(), request.getMdn(), request.getMdnVcode());
				MyCarInfo car = car(call.user(), request.getCarNumber());
				VehicleModelEntity model = model(types, request.getModelCode());
				bind(car, vehicleToBind(car, request.getMdn(), request.getMdnVcode()), model);
				return null;
			}
		});
		server.route("mycar/unbind_vehicle", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				UnbindVehicleRequestBody request = call.body(UnbindVehicleRequestBody.class);
				Failure.require(request);
				MyCarInfo car = car(call.user(), request.getCarNumber());
				bound(car);
				car.setBindFlg("0");
				car.setMdn(null);
				car.setModelCode("");
				car.setModelName("");
				return null;
			}
		});
		server.route("mycar/get_car_pos", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				LocationInfoRequestBody request = call.body(LocationInfoRequestBody.class);
				Failure.require(request);
				Vehicle vehicle = bound(car(call.user(), request.getCarNumber()));
				Trip last = null;
				for (Trip trip : vehicle.trips) {
					if (last == null || end(trip).time.compareTo(end(last).time) > 0) {
						last = trip;
					}
				}
				LocationInfoResponseBody body = new LocationInfoResponseBody();
				if (last != null) {
					body.setLat(end(last).lat);
					body.setLon(end(last).lon);
					body.setTime(end(last).time);
					body.setAddress(last.endAddress);
				}
				return body;
			}
		});
		server.route("mycar/get_car_track", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				HisOrbitRequestBody request = call.body(HisOrbitRequestBody.class);
				Failure.require(request, request.getBeginTime(), request.getEndTime());
				Vehicle vehicle = bound(car(call.user(), request.getCarNumber()));
				String begin = time(request.getBeginTime(), TIME);
				String end = time(request.getEndTime(), TIME);
				if (end.compareTo(begin) < 0) {
					throw new Failure(BAD_DATE, "结束时间早于开始时间");
				}
				List<Point> points = new ArrayList<Point>();
				for (Trip trip : vehicle.trips) {
					for (Point point : trip.points) {
						if (point.time.compareTo(begin) >= 0 && point.time.compareTo(end) <= 0) {
							points.add(point);
						}
					}
				}
				Collections.sort(points, new Comparator<Point>() {

					@Override
					public int compare(Point a, Point b) {
						return a.time.compareTo(b.time);
					}
				});
				List<HisOrbitData> track = new ArrayList<HisOrbitData>();
				for (Point point : points) {
					HisOrbitData data = new HisOrbitData();
					data.setLat(point.lat);
					data.setLon(point.lon);
					track.add(data);
				}
				HisOrbitResponseBody body = new HisOrbitResponseBody();
				body.setHistoryDataList(track);
				return body;
			}
		});
		server.route("mycar/get_car_trip", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				TravelInfoRequestBody request = call.body(TravelInfoRequestBody.class);
				Failure.require(request);
				Vehicle vehicle = bound(car(call.user(), request.getCarNumber()));
				// empty dates: no bound on that side
				String from = isEmpty(request.getBeginDate()) ? "" : time(request.getBeginDate(), "yyyyMMdd");
				String to = isEmpty(request.getEndDate()) ? "" : time(request.getEndDate(), "yyyyMMdd");
				if (!to.isEmpty() && to.compareTo(from) < 0) {
					throw new Failure(BAD_DATE, "结束日期早于开始日期");
				}
				List<MyCarTravelInfo> trips = new ArrayList<MyCarTravelInfo>();
				for (Trip trip : vehicle.trips) {
					String day = trip.points.get(0).time.substring(0, 8);
					if (day.compareTo(from) >= 0 && (to.isEmpty() || day.compareTo(to) <= 0)) {
						trips.add(travel(trip, request.getCoordinateFormat()));
					}
				}
				// the newest first
				Collections.sort(trips, new Comparator<MyCarTravelInfo>() {

					@Override
					public int compare(MyCarTravelInfo a, MyCarTravelInfo b) {
						return b.getBeginTime().compareTo(a.getBeginTime());
					}
				});
				int size = number(request.getPageSize(), trips.size());
				int index = number(request.getPageIndex(), 1);
				if (size < 1 || index < 1) {
					throw Failure.parameter();
				}
				TravelInfoResponseBody body = new TravelInfoResponseBody();
				body.setTravelInfoList(new ArrayList<MyCarTravelInfo>(trips.subList(
						Math.min(trips.size(), (index - 1) * size), Math.min(trips.size(), index * size))));
				return body;
			}
		});

		server.route("packagequery/querysetinfo", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				PackServiceReqEntity request = call.body(PackServiceReqEntity.class);
				Failure.require(request);
				Vehicle vehicle = vehicleOf(call.user(), request.getType(), request.getNumber());
				PackServiceResEntity body = new PackServiceResEntity();
				body.setUserType(vehicle.userType);
				body.setPackageList(vehicle.packages);
				return body;
			}
		});
		server.route("packagequery/queryusage", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				PackServiceReqEntity request = call.body(PackServiceReqEntity.class);
				Failure.require(request);
				Vehicle vehicle = vehicleOf(call.user(), request.getType(), request.getNumber());
				PackServiceUseResEntity body = new PackServiceUseResEntity();
				body.setUserType(vehicle.userType);
				body.setUsageList(vehicle.usage);
				return body;
			}
		});
		server.route("packagequery/querybill", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				BillInquiryReqEntity request = call.body(BillInquiryReqEntity.class);
				Failure.require(request, request.getBillDate());
				Vehicle vehicle = vehicleOf(call.user(), request.getType(), request.getNumber());
				String month = time(request.getBillDate(), "yyyyMM");
				if (month.compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) > 0) {
					throw new Failure(BAD_DATE, "该月账单尚未生成");
				}
				return bill(vehicle, month);
			}
		});
		server.onConnect(new TspServer.Notices() {

			@Override
			public void connected(User user) throws IOException {
				if (noticed.add(user.userId)) {
					notices(server, user, violations);
				}
			}
		});

		server.route("illegal_query", new TspServer.Route() {

			@Override
			public Object answer(Call call) throws IOException {
				IllegalQueryReqEntity request = call.body(IllegalQueryReqEntity.class);
				Failure.require(request, request.getProvince(), request.getCarLicenseNo());
				String plate = request.getProvince() + request.getCarLicenseNo().toUpperCase();
				IllegalQueryResEntity body = new IllegalQueryResEntity();
				body.setOffenceList(new ArrayList<IllegalQueryResOffenceList>());
				for (Violations item : violations) {
					if (item.plate.equals(plate)) {
						if (!isEmpty(request.getCarEngineNo()) && !item.engineNumber.equalsIgnoreCase(request.getCarEngineNo())) {
							throw new Failure(BAD_ENGINE, "发动机号与车牌不符");
						}
						body.setOffenceList(item.offenceList);
					}
				}
				return body;
			}
		});

		server.route("service/road_info", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
						+ "<title>路况资讯</title></head><body>\n");
				for (RoadNews item : news) {
					page.append("<h3>").append(item.title).append("</h3>\n<p>").append(item.content);
					if (item.tel != null) {
						page.append(" <a href=\"tel:").append(item.tel).append("\">").append(item.tel).append("</a>");
					}
					page.append("</p>\n");
				}
				page.append("</body></html>\n");
				Call.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes("UTF-8"));
			}
		});
	}

	/** The vehicle's bill of the month (yyyyMM); an empty one before its first billed month. */
	private static BillInquiryResEntity bill(Vehicle vehicle, String month) {
		BillInquiryResEntity body = new BillInquiryResEntity();
		body.setBillDate(month);
		body.setUserType(vehicle.userType);
		if (month.compareTo(vehicle.since) < 0) {
			body.setTotalAmount("0");
			body.setOwnCharge("0");
			return body;
		}
		Calendar now = Calendar.getInstance();
		int monthsBefore = (now.get(Calendar.YEAR) - Integer.parseInt(month.substring(0, 4))) * 12
				+ now.get(Calendar.MONTH) + 1 - Integer.parseInt(month.substring(4, 6));
		Bill bill = vehicle.bills.get(monthsBefore % vehicle.bills.size());
		long levels = 0;
		for (BillInquiryResLevelList level : bill.levelList) {
			levels += Long.parseLong(level.getAmount());
		}
		long items = 0;
		for (BillInquiryResBillList item : bill.billList) {
			items += Long.parseLong(item.getAmount());
		}
		body.setLevelList(bill.levelList);
		body.setBillList(bill.billList);
		body.setAmount(String.valueOf(items));
		body.setTotalAmount(String.valueOf(levels));
		body.setOwnCharge(String.valueOf(levels));
		return body;
	}

	/**
	 * The car messages the platform sends a user's app once: a violation warning for the bound cars whose
	 * plate has violations, and a bill reminder with each bound car's bill of last month.
	 */
	private void notices(TspServer server, User user, List<Violations> violations) throws IOException {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String month = new SimpleDateFormat("yyyyMM").format(last.getTime());
		List<MyCarViolationEntity> warnings = new ArrayList<MyCarViolationEntity>();
		List<MyCarBillEntity> bills = new ArrayList<MyCarBillEntity>();
		for (MyCarInfo car : carsOf(user)) {
			Vehicle vehicle = car.getMdn() == null ? null : vehicles.get(car.getMdn());
			if (!"1".equals(car.getBindFlg()) || vehicle == null) {
				continue;
			}
			int count = 0;
			for (Violations item : violations) {
				if (item.plate.equals(car.getLicenseBelong() + car.getLicenseNumber())) {
					for (IllegalQueryResOffenceList offence : item.offenceList) {
						count += offence.getOffenceDetailList().size();
					}
				}
			}
			if (count > 0) {
				MyCarViolationEntity warning = new MyCarViolationEntity();
				warning.setCarNumber(car.getCarNumber());
				warning.setCarName(car.getCarName());
				warning.setLicenseNumber(car.getLicenseBelong() + car.getLicenseNumber());
				warning.setViolationCount(String.valueOf(count));
				warnings.add(warning);
			}
			BillInquiryResEntity bill = bill(vehicle, month);
			MyCarBillEntity reminder = new MyCarBillEntity();
			reminder.setCarNumber(car.getCarNumber());
			reminder.setMdn(car.getMdn());
			reminder.setCarName(car.getCarName());
			reminder.setBillDate(month.substring(0, 4) + "-" + month.substring(4));
			reminder.setTotalAmount(Double.parseDouble(bill.getTotalAmount()));
			reminder.setOwnCharge(Double.parseDouble(bill.getOwnCharge()));
			bills.add(reminder);
		}
		if (!warnings.isEmpty()) {
			MyCarMsgContentEntity content = new MyCarMsgContentEntity();
			content.setViolationList(warnings);
			server.pushTo(user, carMessage(VIOLATION, content));
		}
		if (!bills.isEmpty()) {
			MyCarMsgContentEntity content = new MyCarMsgContentEntity();
			content.setBillList(bills);
			server.pushTo(user, carMessage(BILL, content));
		}
	}

	/** A car message (ReceiveSocketMessageService's MYCAR) from the platform. */
	private static String carMessage(int type, MyCarMsgContentEntity content) throws IOException {
		MyCarMessageEntity message = new MyCarMessageEntity();
		message.setCommandType(MYCAR);
		message.setMsgType(type);
		message.setMsgContent(content);
		message.setTime(ShareArea.now());
		message.setPromoter(AppArea.PLATFORM);
		return JsonUtils.toJson(message);
	}

	private List<MyCarInfo> carsOf(User user) {
		List<MyCarInfo> list = cars.get(user.userId);
		if (list == null) {
			list = new CopyOnWriteArrayList<MyCarInfo>();
			cars.put(user.userId, list);
		}
		return list;
	}

	private MyCarInfo car(User user, String carNumber) {
		Failure.require(carNumber);
		for (MyCarInfo car : carsOf(user)) {
			if (carNumber.equals(car.getCarNumber())) {
				return car;
			}
		}
		throw new Failure(NO_CAR, "车辆不存在");
	}

	private MyCarInfo newCar(TspServer server, User user) {
		MyCarInfo car = new MyCarInfo();
		car.setCarNumber(server.newId());
		car.setBindFlg("0");
		carsOf(user).add(car);
		return car;
	}

	/** The vehicle a car is bound to; refused when it is bound to none. */
	private Vehicle bound(MyCarInfo car) {
		Vehicle vehicle = car.getMdn() == null ? null : vehicles.get(car.getMdn());
		if (!"1".equals(car.getBindFlg()) || vehicle == null) {
			throw new Failure(NOT_BOUND, "车辆未绑定车载终端");
		}
		return vehicle;
	}

	/** The vehicle of the terminal number, when the code is its own and no other car is bound to it. */
	private Vehicle vehicleToBind(MyCarInfo binding, String mdn, String code) {
		Vehicle vehicle = vehicles.get(mdn);
		if (vehicle == null) {
			throw new Failure(NO_VEHICLE, "车载终端不存在");
		}
		if (!vehicle.bindCode.equals(code)) {
			throw new Failure(BAD_CODE, "验证码错误");
		}
		for (List<MyCarInfo> list : cars.values()) {
			for (MyCarInfo car : list) {
				if (car != binding && mdn.equals(car.getMdn()) && "1".equals(car.getBindFlg())) {
					throw new Failure(VEHICLE_TAKEN, "该车载终端已绑定其他车辆");
				}
			}
		}
		return vehicle;
	}

	private static void bind(MyCarInfo car, Vehicle vehicle, VehicleModelEntity model) {
		car.setMdn(vehicle.mdn);
		car.setBindFlg("1");
		car.setModelCode(model.getModelCode());
		car.setModelName(model.getModelName());
	}

	private static VehicleModelEntity model(List<VehicleMakerEntity> types, String code) {
		for (VehicleMakerEntity maker : types) {
			for (VehicleModelEntity model : maker.getModelList()) {
				if (model.getModelCode().equals(code)) {
					return model;
				}
			}
		}
		throw new Failure(Failure.PARAMETER, "车型不存在");
	}

	/** The vehicle whose package is asked: by the user's car (type 1) or by its SIM number (type 2). */
	private Vehicle vehicleOf(User user, String type, String number) {
		Failure.require(number);
		if (PackServiceReqEntity.TYPE_SIM_NUMBER.equals(type)) {
			for (MyCarInfo car : carsOf(user)) {
				if (number.equals(car.getMdn())) {
					return bound(car);
				}
			}
			throw new Failure(NO_CAR, "车辆不存在");
		}
		return bound(car(user, number));
	}

	private static void checkPlate(String place, String number) {
		if (isEmpty(place)) {
			throw new Failure(BAD_PLATE, "请选择车牌归属地");
		}
		if (isEmpty(number)) {
			throw new Failure(BAD_PLATE, "请输入车牌号码");
		}
		if (place.length() != 1 || PLACES.indexOf(place) < 0) {
			throw new Failure(BAD_PLATE, "车牌归属地不正确");
		}
		if (!number.matches("[A-Z][A-Z0-9]{5,6}")) {
			throw new Failure(BAD_PLATE, "车牌号码格式不正确");
		}
	}

	/** The value checked against its pattern, as is; refused when it is no such date or time. */
	private static String time(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			if (value.length() == pattern.length() && format.format(format.parse(value)).equals(value)) {
				return value;
			}
		} catch (java.text.ParseException e) {
			// refused below
		}
		throw new Failure(BAD_DATE, "日期格式不正确");
	}

	private static MyCarTravelInfo travel(Trip trip, String coordinateFormat) {
		Point begin = trip.points.get(0);
		Point end = end(trip);
		MyCarTravelInfo info = new MyCarTravelInfo();
		info.setBeginTime(begin.time);
		info.setEndTime(end.time);
		info.setBeginAddress(trip.beginAddress);
		info.setEndAddress(trip.endAddress);
		info.setBeginLat(begin.lat);
		info.setBeginLon(begin.lon);
		info.setEndLat(end.lat);
		info.setEndLon(end.lon);
		info.setCoordinateFormat(isEmpty(coordinateFormat) ? "1" : coordinateFormat);
		return info;
	}

	private static Point end(Trip trip) {
		return trip.points.get(trip.points.size() - 1);
	}

	private static int number(String value, int empty) {
		if (isEmpty(value)) {
			return empty;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw Failure.parameter();
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
