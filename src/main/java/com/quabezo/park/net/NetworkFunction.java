/*
 * Builds requests for a backend and hands them to HttpClient.sendRequest, one static method per
 * request. Each method fills a MyJson envelope with some mix of a User credential block, a data
 * list holding one HashMap of fields, FilterInfo conditions (field, logic, value), SortInfo
 * orderings and a PageInfo window. Gson turns the envelope into text, which is stored as the _json
 * entry of an outer map next to opt (the operation) and hdr (the target name). The caller's
 * RequestCallBack is passed unchanged to the client. No method keeps state or returns a value, so
 * calls can be made in any order.
 */
package com.quabezo.park.net;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields and only static methods, so an instance created through the empty public
 * constructor carries nothing. Callers use the static methods directly.
 */
public class NetworkFunction {

    public NetworkFunction() {

    }

    /**
     * Asks for a verification code for a phone number without sending credentials, since the
     * envelope gets only a data list. The single data entry carries phone and an integer type of
     * 1. getVerifyCode sends the same opt/hdr pair, load on VerifyCode, but leaves type out, so
     * the two produce different JSON for the same phone.
     */
    public static void loadVerifyCode(HttpClient client, String phone,
                                      final RequestCallBack<String> requestCallBack) {
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("phone", phone);
        hashMap0.put("type", 1);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        // The field map is wrapped in a one-element list because MyJson takes its data as a list.
        // Every data-based method in this class follows the same pattern and adds exactly one map.
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setData(arrayList);

        Gson gson = new Gson();
        // Only the envelope is serialized. The outer map stays a Java map, and the JSON text is
        // carried inside it as an ordinary string value under _json.
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // opt and hdr are literal strings with no constants or checks in this class, so a misspelt
        // operation or target compiles fine and only shows up in the response.
        hashMap.put("opt", "load");
        hashMap.put("hdr", "VerifyCode");
        hashMap.put("_json", jsonStr);

        // 0 is passed through as sendRequest's first argument. Across this class some requests
        // pass 0 and others pass 1, and that choice is made per method rather than derived from
        // the request.
        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Logs in with a phone number and signText instead of a user name and password. The User block
     * carries phone, signText and userType set to the string "1". getUserInfo builds the same
     * login on Users but omits userType, which is the only difference in the JSON.
     */
    public static void loginByVerifyCode(HttpClient client, String phone,
                                         String signText, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setPhone(phone);
        user.setSignText(signText);
        user.setUserType("1");

        MyJson myJson = new MyJson();
        myJson.setUser(user);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "login");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Logs in with user name and password placed in the User block, under the same opt/hdr pair as
     * the phone-based login. Unlike loginByVerifyCode, it passes 1 rather than 0 as the first
     * argument to sendRequest.
     */
    public static void login(HttpClient client, String userName, String password,
                             final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setUserName(userName);
        user.setPwd(password);

        MyJson myJson = new MyJson();
        myJson.setUser(user);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "login");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }



    /**
     * Sends a reg operation on Users in which only the phone comes from the caller. pwd and
     * signText are fixed to the string "-1". register uses the same opt/hdr pair with
     * caller-supplied values in those two fields.
     */
    public static void getSignText(HttpClient client, String phone,
                                   final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setPhone(phone);
        // These two literals are what separate this request from a register call for the same
        // phone. Changing them changes what the reg request carries.
        user.setPwd("-1");
        user.setSignText("-1");

        MyJson myJson = new MyJson();
        myJson.setUser(user);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "reg");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends reg on Users with phone, password and signText in the User block. It differs from
     * getSignText only in that pwd and signText come from the arguments instead of being fixed to
     * "-1".
     */
    public static void register(HttpClient client, String phone, String password,
                                String signText, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setPhone(phone);
        user.setPwd(password);
        user.setSignText(signText);

        MyJson myJson = new MyJson();
        myJson.setUser(user);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "reg");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends an update on Users that authenticates with id and password in the User block. The data
     * entry stores registrationID under the key channel and clientType under client. The id
     * appears twice in the JSON, once in the User block and once in the data entry, and both
     * copies come from the same argument.
     */
    public static void sendChannelId(HttpClient client, int id, String password,
                                     String registrationID, int clientType, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(id);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("id", id);
        hashMap0.put("channel", registrationID);
        // clientType is stored as an Integer, so Gson writes it as a JSON number. For example, 2
        // becomes 2 and not "2", unlike FilterInfo values, which are strings.
        hashMap0.put("client", clientType);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "update");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads MyCar rows through a single filter userId = the given id, with no User block, so no
     * password goes with this request.
     */
    public static void getMyCars(HttpClient client, int userId,
                                 final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        // Concatenating with an empty string turns the int into its decimal text, because
        // FilterInfo values are set as strings. For example, a userId of 42 is sent as the value
        // "42" with logic "=".
        info0.setValue(userId + "");
        filterInfo.add(info0);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "MyCar");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Adds a car with an add operation on MyCar, authenticated by the User block. The data entry
     * holds the plate under carNumber. This request passes 1 to sendRequest.
     */
    public static void addCar(HttpClient client, int userId, String userPwd,
                              String carNumstr, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(userPwd);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        // model is sent as an empty string, so callers cannot supply a car model through this
        // method; only the plate varies.
        hashMap0.put("model", "");
        hashMap0.put("carNumber", carNumstr);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "add");
        hashMap.put("hdr", "MyCar");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Deletes with del on MyCar. The data entry's id is the car's id (carId), not the user's. The
     * user's id travels only in the User block alongside the password.
     */
    public static void deleteCar(HttpClient client, int userId, String userPwd,
                                 int carId, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(userPwd);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        // carId is an Integer in the map, so it is written as a JSON number. For example, car 15
        // becomes "id":15.
        hashMap0.put("id", carId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "del");
        hashMap.put("hdr", "MyCar");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads Advert rows matching two filters in one list, type = type and cityName = city, ordered
     * ascending by a field named sort. No credentials are attached, and the request passes 1 to
     * sendRequest.
     */
    public static void getAdvert(HttpClient client, int type, String city,
                                 final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("type");
        info0.setLogic("=");
        // type is converted to text the same way as the ids, so a type of 3 is sent as "3". city
        // is passed as given and is not trimmed or checked.
        info0.setValue(type + "");
        filterInfo.add(info0);

        FilterInfo info1 = new FilterInfo();
        info1.setField("cityName");
        info1.setLogic("=");
        info1.setValue(city);
        filterInfo.add(info1);

        ArrayList<SortInfo> sortInfo = new ArrayList<SortInfo>();
        SortInfo info2 = new SortInfo();
        info2.setField("sort");
        info2.setSort("ASC");
        sortInfo.add(info2);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);
        myJson.setSortInfo(sortInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "Advert");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Loads CouponsItem rows for the user. The status value is fixed to "2" and is not a
     * parameter, so a call for user 42 always sends userId = "42" and status = "2".
     */
    public static void getCoupons(HttpClient client, int userId,
                                  final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        info0.setValue(userId + "");
        filterInfo.add(info0);

        FilterInfo info1 = new FilterInfo();
        info1.setField("status");
        info1.setLogic("=");
        info1.setValue("2");
        filterInfo.add(info1);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "CouponsItem");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Uses a get operation on AvailableCoupons rather than load. userId and orderId go inside the
     * data entry rather than into filters, so Gson writes them as JSON numbers. For example, user
     * 42 and order 9 give {"userId":42,"orderId":9}, not the string values a filter would carry.
     */
    public static void getAvailableCoupons(HttpClient client, int userId,
                                           int orderId, final RequestCallBack<String> requestCallBack) {
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("userId", userId);
        hashMap0.put("orderId", orderId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "get");
        hashMap.put("hdr", "AvailableCoupons");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads ParkingCards with credentials in the User block and two filters: userId = the id as
     * text, and status fixed to "1". This fixed status differs from the "2" that getCoupons uses.
     */
    public static void getParkingCards(HttpClient client, int userId,
                                       String password, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        info0.setValue(userId + "");
        filterInfo.add(info0);

        FilterInfo info1 = new FilterInfo();
        info1.setField("status");
        info1.setLogic("=");
        info1.setValue("1");
        filterInfo.add(info1);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "ParkingCards");
        hashMap.put("_json", jsonStr);
        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads ParkingCardsSpaces for one card. The filter field is spelt cardsId and takes the card
     * id as text, for example card 3 gives "3". The user's id appears only in the User block, not
     * in a filter.
     */
    public static void getParkingCardsSpaces(HttpClient client, int userId,
                                             String password, int cardId, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("cardsId");
        info0.setLogic("=");
        info0.setValue(cardId + "");
        filterInfo.add(info0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "ParkingCardsSpaces");
        hashMap.put("_json", jsonStr);
        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Requests a verification code like loadVerifyCode, but the data entry holds only phone, with
     * no type key. Pick between the two by whether the server side needs type for the flow in use.
     */
    public static void getVerifyCode(HttpClient client, String phone,
                                     final RequestCallBack<String> requestCallBack) {
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("phone", phone);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "VerifyCode");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends login on Users with phone and signText, identical to loginByVerifyCode except that
     * userType is never set on the User.
     */
    public static void getUserInfo(HttpClient client, String phone,
                                   String signText, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setPhone(phone);
        user.setSignText(signText);

        MyJson myJson = new MyJson();
        myJson.setUser(user);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "login");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Changes a password through update on Users. The old password authenticates in the User
     * block, and the new one goes in the data entry. For example, id 5, old "a" and new "b" give a
     * User block of {id 5, pwd "a"} and data [{id 5, pwd "b"}]. Swapping the two arguments would
     * send the new password as the credential.
     */
    public static void modifyPwd(HttpClient client, int id, String oldPwd,
                                 String newPwd, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(id);
        user.setPwd(oldPwd);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("id", id);
        hashMap0.put("pwd", newPwd);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "update");
        hashMap.put("hdr", "Users");
        hashMap.put("_json", jsonStr);
        client.sendRequest(0, hashMap, requestCallBack);
    }

    // 获取账户
    public static void getMyAccounts(HttpClient client, int userId,
                                     String userPwd, final RequestCallBack<String> requestCallBack) {
        // Loads Accounts for the user with credentials and a userId filter. The filter list is
        // created before the User object, but both land in the same envelope, so the order of
        // these statements does not affect the JSON.
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        User user = new User();
        user.setId(userId);
        user.setPwd(userPwd);

        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        info0.setValue(userId + "");
        filterInfo.add(info0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "Accounts");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads AccountsItem rows for the user, newest first by time. row and pageSum are passed
     * through unchanged, as text, in PageInfo's row and size. For example, row 20 and pageSum 10
     * send "20" and "10". No range check is made, so zero or negative numbers are sent as they
     * are.
     */
    public static void getAccountsItem(HttpClient client, int userId,
                                       String userPwd, final int row, final int pageSum,
                                       final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        User user = new User();
        user.setId(userId);
        user.setPwd(userPwd);

        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        info0.setValue(userId + "");
        filterInfo.add(info0);

        ArrayList<SortInfo> sortInfo = new ArrayList<SortInfo>();
        SortInfo info1 = new SortInfo();
        info1.setField("time");
        info1.setSort("DESC");
        sortInfo.add(info1);

        PageInfo pageInfo = new PageInfo();
        // PageInfo takes strings, so the ints are concatenated with an empty string in the same
        // way as the filter values.
        pageInfo.setRow(row + "");
        pageInfo.setSize(pageSum + "");

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfo);
        myJson.setSortInfo(sortInfo);
        myJson.setPageInfo(pageInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "AccountsItem");
        hashMap.put("_json", jsonStr);
        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads ParkingLot rows near a position. lng, lat and distance filters are always sent, all
     * with logic "=". parkType may add one more filter. Results are sorted by distance ascending.
     * Longitude and latitude are strings passed through without parsing or checking.
     */
    public static void getParks(HttpClient client, boolean isLogin, int userId,
                                String userPwd, String longitude, String latitude, int parkType,
                                final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("lng");
        info0.setLogic("=");
        info0.setValue(longitude);
        filterInfo.add(info0);

        FilterInfo info1 = new FilterInfo();
        info1.setField("lat");
        info1.setLogic("=");
        info1.setValue(latitude);
        filterInfo.add(info1);

        FilterInfo info2 = new FilterInfo();
        info2.setField("distance");
        info2.setLogic("=");
        // The distance value is fixed at "3000" and is not a parameter, so every call sends the
        // same figure whatever the caller wants.
        info2.setValue("3000");
        filterInfo.add(info2);

        // Picks at most one extra filter. parkType 1 adds nature = "3", 2 adds the opposite nature
        // != "3", and 3 adds type != "4". Any other value, such as 0, adds nothing and leaves the
        // three base filters. Case 3 filters on type, not nature, so it can overlap with either of
        // the first two.
        switch (parkType) {
            case 1:
                FilterInfo info4 = new FilterInfo();
                info4.setField("nature");
                info4.setLogic("=");
                info4.setValue("3");
                filterInfo.add(info4);
                break;
            case 2:
                FilterInfo info5 = new FilterInfo();
                info5.setField("nature");
                info5.setLogic("!=");
                info5.setValue("3");
                filterInfo.add(info5);
                break;
            case 3:
                FilterInfo info6 = new FilterInfo();
                info6.setField("type");
                info6.setLogic("!=");
                info6.setValue("4");
                filterInfo.add(info6);

                break;

            default:
                break;
        }

        ArrayList<SortInfo> sortInfo = new ArrayList<SortInfo>();
        SortInfo info3 = new SortInfo();
        info3.setField("distance");
        info3.setSort("ASC");
        sortInfo.add(info3);

        MyJson myJson = new MyJson();
        // The User object is built on every call but is attached only when isLogin is true. When
        // isLogin is false, userId and userPwd are ignored and the envelope carries no User block.
        User user = new User();
        if (isLogin) {
            user.setId(userId);
            user.setPwd(userPwd);
            myJson.setUser(user);
        }
        myJson.setFilterInfo(filterInfo);
        myJson.setSortInfo(sortInfo);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "ParkingLot");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Loads SpacesLog by plate without credentials. It uses two filters: isOut fixed to "2", and
     * carNumber with logic "in" set to carNumStr. The whole string goes in as a single value, so
     * any list of plates must already be joined by the caller; nothing here splits or quotes it.
     * This overload passes 1 to sendRequest.
     */
    public static void getMyParkStatus(HttpClient client, String carNumStr,
                                       final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("isOut");
        info0.setLogic("=");
        info0.setValue("2");
        filterInfo.add(info0);

        FilterInfo info1 = new FilterInfo();
        info1.setField("carNumber");
        info1.setLogic("in");
        info1.setValue(carNumStr);
        filterInfo.add(info1);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "SpacesLog");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * This overload looks SpacesLog up by user instead of by plate. It sends credentials and a
     * userId filter but no isOut filter, so the two overloads filter differently, not just by key.
     * It passes 0 rather than 1.
     */
    public static void getMyParkStatus(HttpClient client, int userId,
                                       String password, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info1 = new FilterInfo();
        info1.setField("userId");
        info1.setLogic("=");
        info1.setValue(userId + "");
        filterInfo.add(info1);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "SpacesLog");
        hashMap.put("_json", jsonStr);
        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends update on MyCar with the plate and an integer lock value in the data entry,
     * authenticated by the User block. The lock value goes through unchanged as a JSON number,
     * with no check on its range.
     */
    public static void lock(HttpClient client, int userId, String userPwd,
                            String carNumStr, int lock, final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(userPwd);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("carNumber", carNumStr);
        hashMap0.put("lock", lock);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "update");
        hashMap.put("hdr", "MyCar");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    // 获取停车费用
    public static void getPaySum(HttpClient client, int userId,
                                 String password, int lotId, final int spacesId,
                                 final int spacesLogId, final RequestCallBack<String> requestCallBack) {
        // Sends getPaySum on Orders. The data entry repeats userId next to the User block and adds
        // lotId, spacesId and spacesLogId, all as JSON numbers. For example, lot 1, space 2 and
        // log 3 give {"userId":…,"lotId":1,"spacesId":2,"spacesLogId":3}. It passes 1 to
        // sendRequest.
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("userId", userId);
        hashMap0.put("lotId", lotId);
        hashMap0.put("spacesId", spacesId);
        hashMap0.put("spacesLogId", spacesLogId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "getPaySum");
        hashMap.put("hdr", "Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Calls the get operation on GetMgrBySpacesId with a single spacesId in the data entry and
     * credentials in the User block.
     */
    public static void getMgrBySpacesId(HttpClient client, int userId,
                                        String password, int spacesId,
                                        final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("spacesId", spacesId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "get");
        hashMap.put("hdr", "GetMgrBySpacesId");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Loads Notice rows for one city, newest first by time, paged by row and pageSum in the same
     * way as getAccountsItem. As in getParks, credentials are added only when isLogin is true.
     * Otherwise userId and userPwd have no effect.
     */
    public static void getNotice(HttpClient client, boolean isLogin,
                                 int userId, String userPwd, String cityName, final int row,
                                 final int pageSum, final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("cityName");
        info0.setLogic("=");
        info0.setValue(cityName);
        filterInfo.add(info0);

        ArrayList<SortInfo> sortInfo = new ArrayList<SortInfo>();
        SortInfo info1 = new SortInfo();
        info1.setField("time");
        info1.setSort("DESC");
        sortInfo.add(info1);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow(row + "");
        pageInfo.setSize(pageSum + "");

        MyJson myJson = new MyJson();
        User user = new User();
        if (isLogin) {
            user.setId(userId);
            user.setPwd(userPwd);
            myJson.setUser(user);
        }
        myJson.setFilterInfo(filterInfo);
        myJson.setSortInfo(sortInfo);
        myJson.setPageInfo(pageInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "Notice");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Loads Orders for a user, sorted by orderTime descending and paged through PageInfo. No User
     * block is sent, so the id appears only in the filter.
     */
    public static void getOrders(HttpClient client, int userId, int status,
                                 final int row, final int pageSum, final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("userId");
        info0.setLogic("=");
        info0.setValue(userId + "");
        filterInfo.add(info0);

        // A status of 0 means no status filter, so every status is returned. For example, status 0
        // sends only userId = "42", while status 3 also sends status = "3". Negative values are
        // not special and are filtered as given.
        if (status != 0) {
            FilterInfo info1 = new FilterInfo();
            info1.setField("status");
            info1.setLogic("=");
            info1.setValue(status + "");
            filterInfo.add(info1);
        }

        ArrayList<SortInfo> sortInfo = new ArrayList<SortInfo>();
        SortInfo info2 = new SortInfo();
        info2.setField("orderTime");
        info2.setSort("DESC");
        sortInfo.add(info2);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow(row + "");
        pageInfo.setSize(pageSum + "");

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);
        myJson.setSortInfo(sortInfo);
        myJson.setPageInfo(pageInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Uses the same load on Orders as getOrders, but filters on id = orderId, with no user,
     * status, sort or paging. For example, order 9 sends id = "9".
     */
    public static void getOrderDetail(HttpClient client, int orderId,
                                      final RequestCallBack<String> requestCallBack) {
        ArrayList<FilterInfo> filterInfo = new ArrayList<FilterInfo>();
        FilterInfo info0 = new FilterInfo();
        info0.setField("id");
        info0.setLogic("=");
        info0.setValue(orderId + "");
        filterInfo.add(info0);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfo);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "load");
        hashMap.put("hdr", "Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Pays an order with pay on Orders and credentials in the User block. The data entry holds the
     * order id and a payType, and it holds payAccount only when the type is not 6. It passes 1 to
     * sendRequest.
     */
    public static void payOrder(HttpClient client, int userId,
                                String password, String payAccount, int payType, int orderId,
                                final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        // With payType 6 the payAccount argument is ignored and the key is left out. For example,
        // order 12 gives {payType 6, id 12}, while payType 2 with "acct" gives {payAccount "acct",
        // payType 2, id 12}.
        if (payType == 6) {
            hashMap0.put("payType", 6);
        } else {
            hashMap0.put("payAccount", payAccount);
            hashMap0.put("payType", payType);
        }
        hashMap0.put("id", orderId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "pay");
        hashMap.put("hdr", "Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Sends update on Spaces with no User block. userId appears only inside the data entry, next
     * to spacesLogId, lotId, spacesId, carNumber, optTime and type 8. optTime is passed through as
     * a string without parsing.
     */
    public static void selfPay(HttpClient client, final int userId,
                               final int spacesLogId, final int lotId, final int spacesId,
                               String carNumber, String optTime,
                               final RequestCallBack<String> requestCallBack) {
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("userId", userId);
        hashMap0.put("spacesLogId", spacesLogId);
        hashMap0.put("lotId", lotId);
        hashMap0.put("spacesId", spacesId);
        hashMap0.put("carNumber", carNumber);
        hashMap0.put("optTime", optTime);
        // type 8 is what separates this request from selfPark, which sends the same update on
        // Spaces with type 9.
        hashMap0.put("type", 8);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        final MyJson myJson = new MyJson();
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "update");
        hashMap.put("hdr", "Spaces");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Sends update on Spaces with type 9, carNumber and codeText in the data entry and credentials
     * in the User block. codeText is passed through unchanged.
     */
    public static void selfPark(HttpClient client, int userId,
                                String password, String codeText, String carNumber,
                                final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("type", 9);
        hashMap0.put("carNumber", carNumber);
        hashMap0.put("codeText", codeText);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "update");
        hashMap.put("hdr", "Spaces");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Uses the same pay on Orders as payOrder, with payType fixed to 4. The voucher id goes under
     * the payAccount key as an Integer, so it is written as a JSON number, whereas payOrder sends
     * payAccount as a string.
     */
    public static void useVoucher(HttpClient client, int userId,
                                  String password, int orderId, int voucherId,
                                  final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("id", orderId);
        hashMap0.put("payAccount", voucherId);
        hashMap0.put("payType", 4);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "pay");
        hashMap.put("hdr", "Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(1, hashMap, requestCallBack);
    }

    /**
     * Sends add on Goods_Orders with goodsId, goodsType and num as JSON numbers, with credentials
     * in the User block. num is not checked, so zero or negative quantities are sent unchanged.
     */
    public static void addGoodsOrders(HttpClient client, int userId,
                                      String password, int goodsId, int goodsType, int num,
                                      final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("goodsId", goodsId);
        hashMap0.put("goodsType", goodsType);
        hashMap0.put("num", num);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "add");
        hashMap.put("hdr", "Goods_Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends pay on Goods_Orders with payType fixed to 6. Unlike payOrder, which leaves payAccount
     * out for type 6, this request always includes the payAccount key, set to an empty string.
     */
    public static void payGoodsOrders(HttpClient client, int userId,
                                      String password, int orderId,
                                      final RequestCallBack<String> requestCallBack) {
        User user = new User();
        user.setId(userId);
        user.setPwd(password);

        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("id", orderId);
        hashMap0.put("payType", 6);
        hashMap0.put("payAccount", "");

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "pay");
        hashMap.put("hdr", "Goods_Orders");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

    /**
     * Sends get on ParkingCardRemainNum with only lotId in the data entry and no credentials, so
     * any caller can make this request without a login.
     */
    public static void getParkingCardRemainNum(HttpClient client, int lotId,
                                               final RequestCallBack<String> requestCallBack) {
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("lotId", lotId);

        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(hashMap0);

        MyJson myJson = new MyJson();
        myJson.setData(arrayList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(myJson);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("opt", "get");
        hashMap.put("hdr", "ParkingCardRemainNum");
        hashMap.put("_json", jsonStr);

        client.sendRequest(0, hashMap, requestCallBack);
    }

}
