/*
 * Stand-in for the Payism server (which cannot be had), part of it: the hotel (Oyo) calls of
 * SearchForHotelActivity, AvailableHotelsActivity, SearchAvailableHotelsActivity,
 * HotelBookingActivity, RetailerMyBookingsActivity and HotelBookingMarkUpsActivity, answered from
 * the hotels in hotels.json and the markups and bookings kept in HotelDesk below. No hotel
 * operator stands behind it: a booking is priced, confirmed and cancelled here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

class Hotels {

    static final String CANCELLATION_POLICY = "Free cancellation until 24 hours before check-in (12:00 noon);"
            + " later, one night's room charge is kept.";

    /** One hotel of hotels.json: rate and inflatedRate are per room and night. */
    static final class Hotel {
        String HotelID, HotelKey, city, HotelName, HotelAddress, rate, inflatedRate, mealPlan;
        List<String> images, restrictions, policies, amenities, notes;
    }

    static final class Booking {
        String id, userId, externalReferenceId, firstName, lastName, email, mobile, checkIn, checkOut;
        Hotel hotel;
        int rooms, guests, nights;
        BigDecimal payismPrice, retailerPrice;
        /** Provisional, then "Confirm Booking", then Cancelled. */
        String status = "Provisional";
    }

    /** The hotel markup ({type F or P, value, set on}) of each retailer, and the bookings, of one State. */
    static final class HotelDesk {
        private static final Map<State, HotelDesk> BY_STATE = new WeakHashMap<>();

        final Map<String, String[]> markups = new HashMap<>();
        final Map<String, Booking> bookings = new LinkedHashMap<>();

        static HotelDesk of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new HotelDesk());
            }
        }
    }

    private static final List<Hotel> HOTELS = load();

    private static List<Hotel> load() {
        try (Reader in = new InputStreamReader(Hotels.class.getResourceAsStream("hotels.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<List<Hotel>>() {}.getType());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/hotels.json is not readable", e);
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        HotelDesk desk = HotelDesk.of(state);
        Gson gson = new Gson();

        // A bare array, no "100": [{HotelCity}].
        server.handle("ShowCityList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> cities = new ArrayList<>();
            for (String city : new TreeSet<String>(cities())) {
                cities.add(single("HotelCity", city));
            }
            return gson.toJson(cities);
        });

        // "100" + {hotelAvailabilitydetails:[the first HotelsCount hotels], HotelsCount:{hotelscount: how many are left}}.
        server.handle("searchHotel", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            int nights = nights(p.get("CheckInDate"), p.get("CheckOutDate"));
            int rooms = number(p.get("NoOfRooms"));
            int count = number(p.get("HotelsCount"));
            if (nights < 1 || rooms < 1 || count < 1 || !cities().contains(p.get("CityName"))) {
                return "Invalid Input";
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Hotel h : HOTELS) {
                if (h.city.equals(p.get("CityName"))) {
                    found.add(offer(h, a, desk, rooms, nights));
                }
            }
            int shown = Math.min(count, found.size());
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("hotelAvailabilitydetails", found.subList(0, shown));
            reply.put("HotelsCount", single("hotelscount", String.valueOf(found.size() - shown)));
            return "100" + gson.toJson(reply);
        });

        // "100" + [hotel...] of the city whose name holds the text.
        server.handle("SearchByHotelName", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            int nights = nights(p.get("CheckInDate"), p.get("CheckOutDate"));
            int rooms = number(p.get("NoOfRooms"));
            String name = p.getOrDefault("HotelName", "").trim().toLowerCase();
            if (nights < 1 || rooms < 1 || name.isEmpty()) {
                return "Invalid Input";
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Hotel h : HOTELS) {
                if (h.city.equals(p.get("CityName")) && h.HotelName.toLowerCase().contains(name)) {
                    found.add(offer(h, a, desk, rooms, nights));
                }
            }
            return found.isEmpty() ? "No hotel found" : "100" + gson.toJson(found);
        });

        // "100" + {hoteldetails:{HotelName}, booking:{id, guest_phone, guest_email, external_reference_id, status},
        // pricesInfo:{payismPrice, retailerMarkedUpPayismPrice}}: the room price for the nights, plus the markup amount given.
        server.handle("ProvisionalBooking", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Hotel h = hotel(p.get("HotelId"));
            int nights = nights(p.get("CheckInDate"), p.get("CheckOutDate"));
            int single = number(p.get("SingleRm"));
            int dbl = number(p.get("DoubleRm"));
            int extra = number(p.get("ExtraBed"));
            BigDecimal markup = amount(p.get("MarkupRate"));
            if (h == null || nights < 1 || single < 0 || dbl < 0 || extra < 0 || markup == null || markup.signum() < 0
                    || blank(p.get("FirstName")) || blank(p.get("LastName")) || !p.getOrDefault("EmailId", "").contains("@")
                    || !p.getOrDefault("MobileNo", "").matches("[6-9][0-9]{9}")) {
                return "Invalid Input";
            }
            Booking b = new Booking();
            b.userId = a.userId;
            b.hotel = h;
            b.firstName = p.get("FirstName");
            b.lastName = p.get("LastName");
            b.email = p.get("EmailId");
            b.mobile = p.get("MobileNo");
            b.checkIn = p.get("CheckInDate");
            b.checkOut = p.get("CheckOutDate");
            b.nights = nights;
            b.rooms = Math.max(1, single + dbl);
            b.guests = Math.max(1, single + 2 * dbl + extra);
            b.payismPrice = new BigDecimal(h.rate).multiply(BigDecimal.valueOf((long) b.rooms * nights)).setScale(2, RoundingMode.HALF_UP);
            b.retailerPrice = b.payismPrice.add(markup).setScale(2, RoundingMode.HALF_UP);
            synchronized (desk) {
                b.id = String.valueOf(40000001 + desk.bookings.size());
                b.externalReferenceId = "PYH" + b.id;
                desk.bookings.put(b.id, b);
            }
            Map<String, Object> booking = new LinkedHashMap<>();
            booking.put("id", b.id);
            booking.put("guest_phone", b.mobile);
            booking.put("guest_email", b.email);
            booking.put("external_reference_id", b.externalReferenceId);
            booking.put("status", b.status);
            Map<String, Object> prices = new LinkedHashMap<>();
            prices.put("payismPrice", State.money(b.payismPrice));
            prices.put("retailerMarkedUpPayismPrice", State.money(b.retailerPrice));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("hoteldetails", single("HotelName", h.HotelName));
            reply.put("booking", booking);
            reply.put("pricesInfo", prices);
            return "100" + gson.toJson(reply);
        });

        // "100..." once the balance pays the room price.
        server.handle("ConfirmProvisionalBooking", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Booking b = booking(desk, a, p.get("BookingId"));
                if (b == null) {
                    return "Error: booking not found";
                }
                if (!b.status.equals("Provisional") || !b.externalReferenceId.equals(p.get("ExternalReferenceId"))) {
                    return "Invalid Input";
                }
                if (a.balance.compareTo(b.payismPrice) < 0) {
                    return "Insufficient balance";
                }
                State.Transaction t = transaction(a, b, "HotelBooking", b.payismPrice);
                a.balance = a.balance.subtract(b.payismPrice);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                b.status = "Confirm Booking";
            }
            return "100Hotel booking confirmed";
        });

        // "100" + {hoteldetails:{HotelName, HotelAddress, ImageLink}, bookingdetails:{...}, retailerprice, cancellationpolicy, emailId}.
        server.handle("BookingConfirmDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Booking b;
            synchronized (state) {
                b = booking(desk, a, p.get("BookingId"));
            }
            if (b == null) {
                return "Error: booking not found";
            }
            Map<String, Object> hotel = new LinkedHashMap<>();
            hotel.put("HotelName", b.hotel.HotelName);
            hotel.put("HotelAddress", b.hotel.HotelAddress);
            hotel.put("ImageLink", b.hotel.images.get(0));
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("checkin", b.checkIn);
            details.put("checkout", b.checkOut);
            details.put("roomCount", String.valueOf(b.rooms));
            details.put("no_of_guest", String.valueOf(b.guests));
            details.put("id", b.id);
            details.put("guest_phone", b.mobile);
            details.put("guest_email", b.email);
            details.put("status", b.status);
            details.put("guest_name", b.firstName + " " + b.lastName);
            details.put("invoice", "INV" + b.id);
            details.put("external_reference_id", b.externalReferenceId);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("hoteldetails", hotel);
            reply.put("bookingdetails", details);
            reply.put("retailerprice", State.money(b.retailerPrice));
            reply.put("cancellationpolicy", CANCELLATION_POLICY);
            reply.put("emailId", b.email);
            return "100" + gson.toJson(reply);
        });

        // Plain JSON, no "100" (the caller parses it as it comes): {applicable_cancellation_charge}.
        server.handle("CancellationChargeDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Booking b = booking(desk, a, p.get("BookingId"));
                if (b == null || !b.status.equals("Confirm Booking")) {
                    return "Error: no confirmed booking";
                }
                return gson.toJson(single("applicable_cancellation_charge", State.money(charge(b))));
            }
        });

        // "100..." once the booking is cancelled and the room price less the charge is credited back.
        server.handle("BookingCancellation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Booking b = booking(desk, a, p.get("BookingId"));
                if (b == null) {
                    return "Error: booking not found";
                }
                if (!b.status.equals("Confirm Booking")) {
                    return "Booking " + b.id + " is not confirmed; it cannot be cancelled";
                }
                BigDecimal refund = b.payismPrice.subtract(charge(b));
                State.Transaction t = transaction(a, b, "HotelCancellation", refund);
                a.balance = a.balance.add(refund);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                b.status = "Cancelled";
                return "100Booking " + b.id + " cancelled, " + State.money(refund) + " refunded";
            }
        });

        // "100..." once the details are mailed (printed on the console, standing in for the mail server).
        server.handle("SendEmailForBooking", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Booking b;
            synchronized (state) {
                b = booking(desk, a, p.get("BookingId"));
            }
            if (b == null || !b.status.equals("Confirm Booking")) {
                return "Error: no confirmed booking";
            }
            String email = p.getOrDefault("Email", "");
            if (!email.contains("@")) {
                return "Invalid Input";
            }
            System.out.println("Mail to " + email + ": hotel booking " + b.id + ", " + b.hotel.HotelName + ", "
                    + b.checkIn + " to " + b.checkOut + ", " + b.rooms + " room(s), Rs " + State.money(b.retailerPrice));
            return "100Booking details sent to " + email;
        });

        // "100" + {markupType, amount, Updateon}, shown as is.
        server.handle("OyoGetCurrentMarkupSet", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String[] m;
            synchronized (desk) {
                m = desk.markups.get(a.userId);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("markupType", m == null ? "Not set" : m[0].equals("F") ? "Fixed" : "Percentage");
            reply.put("amount", m == null ? "0.00" : m[1]);
            reply.put("Updateon", m == null ? "-" : m[2]);
            return "100" + gson.toJson(reply);
        });

        server.handle("OyoSetMarkUp", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String type = p.getOrDefault("MarkupType", "");
            BigDecimal value = amount(p.get("MarkupValue"));
            if (!(type.equals("F") || type.equals("P")) || value == null || value.signum() < 0
                    || (type.equals("P") && value.compareTo(BigDecimal.valueOf(100)) > 0)) {
                return "Invalid Input";
            }
            synchronized (desk) {
                desk.markups.put(a.userId, new String[]{type, State.money(value),
                        new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())});
            }
            return "100Hotel markup updated successfully";
        });

        server.handle("ClearMarkUp", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (desk) {
                desk.markups.remove(a.userId);
            }
            return "100Hotel markup cleared";
        });
    }

    /** One hotel as the list screens parse it, priced for these rooms and nights with the retailer's markup. */
    private static Map<String, Object> offer(Hotel h, State.Account a, HotelDesk desk, int rooms, int nights) {
        BigDecimal units = BigDecimal.valueOf((long) rooms * nights);
        BigDecimal price = new BigDecimal(h.rate).multiply(units).setScale(2, RoundingMode.HALF_UP);
        String[] m;
        synchronized (desk) {
            m = desk.markups.get(a.userId);
        }
        BigDecimal markup = m == null ? BigDecimal.ZERO : m[0].equals("F") ? new BigDecimal(m[1])
                : price.multiply(new BigDecimal(m[1])).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("HotelName", h.HotelName);
        o.put("HotelAddress", h.HotelAddress);
        o.put("ImageLink", h.images.get(0));
        o.put("rate_per_night", h.rate);
        o.put("currency_code", "INR");
        o.put("HotelKey", h.HotelKey);
        o.put("HotelID", h.HotelID);
        o.put("CancellationPolicy", CANCELLATION_POLICY);
        o.put("mealPlan", h.mealPlan);
        o.put("RestrictionList", String.join("_SEP_", h.restrictions));
        o.put("HotelPolicies", list("policy", h.policies));
        Map<String, Object> priceInfo = new LinkedHashMap<>();
        priceInfo.put("markUpAmount", State.money(markup));
        priceInfo.put("markupType", m == null ? "NA" : m[0]);
        priceInfo.put("payismPrice", State.money(price));
        priceInfo.put("priceReceivedFromOyo", State.money(price));
        priceInfo.put("retailerMarkedUpInflatedPrice", State.money(new BigDecimal(h.inflatedRate).multiply(units).add(markup)));
        priceInfo.put("retailerMarkedUpPayismPrice", State.money(price.add(markup)));
        priceInfo.put("userKey", a.userKey);
        o.put("priceInfo", priceInfo);
        o.put("HotelAmenities", list("amenityName", h.amenities));
        o.put("HotelImages", list("ImageLink", h.images));
        o.put("notes", h.notes);
        return o;
    }

    /** Free until 24 hours before check-in at noon, then one night's share of the room price. */
    static BigDecimal charge(Booking b) {
        Calendar noon = Calendar.getInstance();
        noon.setTime(date(b.checkIn));
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.add(Calendar.DATE, -1);
        if (System.currentTimeMillis() < noon.getTimeInMillis()) {
            return BigDecimal.ZERO;
        }
        return b.payismPrice.divide(BigDecimal.valueOf(b.nights), 2, RoundingMode.HALF_UP);
    }

    private static State.Transaction transaction(State.Account a, Booking b, String type, BigDecimal amount) {
        State.Transaction t = new State.Transaction();
        t.userId = a.userId;
        t.type = type;
        t.number = b.mobile;
        t.prodKey = b.hotel.HotelID;
        t.prodName = b.hotel.HotelName;
        t.amount = amount;
        t.status = "Success";
        t.balanceBefore = a.balance;
        return t;
    }

    private static Booking booking(HotelDesk desk, State.Account a, String id) {
        synchronized (desk) {
            Booking b = desk.bookings.get(id == null ? "" : id.trim());
            return b != null && b.userId.equals(a.userId) ? b : null;
        }
    }

    private static Hotel hotel(String id) {
        for (Hotel h : HOTELS) {
            if (h.HotelID.equals(id)) {
                return h;
            }
        }
        return null;
    }

    private static List<String> cities() {
        List<String> cities = new ArrayList<>();
        for (Hotel h : HOTELS) {
            cities.add(h.city);
        }
        return cities;
    }

    private static List<Map<String, String>> list(String key, List<String> values) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String v : values) {
            list.add(single(key, v));
        }
        return list;
    }

    /** Nights between two dd/MM/yyyy dates, or 0 if either does not parse. */
    private static int nights(String checkIn, String checkOut) {
        Date in = date(checkIn);
        Date out = date(checkOut);
        return in == null || out == null ? 0 : (int) Math.round((out.getTime() - in.getTime()) / 86400000.0);
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.parse(text == null ? "" : text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A one-entry map, for Gson. */
    private static Map<String, String> single(String key, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
