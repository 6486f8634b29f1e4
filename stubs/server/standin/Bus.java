/*
 * Part of the stand-in for the Payism server (which cannot be had): the bus booking calls
 * (AbhiBus*) of BusTicketActivity, AvailableBusesActivity, SeatReservationActivity, the boarding
 * and dropping point screens, BusPassengerDetailsActivity, BusTicketViewOrCancelActivity and
 * BusBookingMarkUpsActivity. No bus operator stands behind it: stations, services, seat layouts and
 * points come from bus.json; the tickets sold, the seats they take and the retailers' markups are
 * kept per State in Bookings below.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class Bus {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** bus.json. */
    static class Seed {
        List<Station> stations;
        List<Service> services;
    }

    static class Station {
        String id;
        String name;
    }

    static class Service {
        String serviceKey, serviceNumber, serviceName, operatorId, operator, busType, source, dest;
        String start, arrival, travelTime, fare, serviceTax, layoutId, ac, rtc, amenities;
        Layout layout;
        List<String> taken;
        List<Point> boarding;
        List<Point> dropping;
        List<Charge> cancellation;
    }

    static class Layout {
        int lowerRows, lowerCols, upperRows, upperCols, lowerDivider, upperDivider, maxSeats;
        List<String> lower;
        List<String> upper;
    }

    static class Point {
        String id, name, time, near;
    }

    static class Charge {
        int hours;
        int charge;
    }

    /** One ticket sold. */
    static class Ticket {
        String number, pnr, userKey;
        Service service;
        String date;
        Point boarding, dropping;
        String mobile;
        List<String> seats, names, genders, ages;
        BigDecimal total;
        LocalDateTime bookedAt;
        boolean cancelled;
    }

    /** The tickets, taken seats and markups of one server State. */
    static class Bookings {
        private static final Map<State, Bookings> BY_STATE = new WeakHashMap<>();

        /** Seats sold by this server, by service key + "|" + journey date. */
        final Map<String, Set<String>> sold = new HashMap<>();
        final List<Ticket> tickets = new ArrayList<>();
        /** {type F/P, value, last updated} by UserKey. */
        final Map<String, String[]> markups = new HashMap<>();

        static Bookings of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Bookings());
            }
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed = loadSeed();
        Bookings bookings = Bookings.of(state);
        Gson gson = new Gson();

        // "100" + {"status":"success","stations":[{Source_ID, Station_Name}]} (BusTicketActivity).
        server.handle("AbhiBusGetAllStations", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> stations = new ArrayList<>();
            for (Station s : seed.stations) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("Source_ID", s.id);
                m.put("Station_Name", s.name);
                stations.add(m);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("stations", stations);
            return "100" + gson.toJson(reply);
        });

        // "100" + {"status","services":[...]}: the services of the route on that date, with the
        // retailer's markup in RetailerFare (AvailableBusesActivity).
        server.handle("AbhiBusGetAvailableService", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            LocalDate date = date(p.get("JourneyDate"));
            if (date == null) {
                return "Invalid Input";
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            List<Map<String, Object>> services = new ArrayList<>();
            reply.put("status", date.isBefore(LocalDate.now()) ? "failed" : "success");
            reply.put("services", services);
            if (date.isBefore(LocalDate.now())) {
                return "100" + gson.toJson(reply);
            }
            String jdate = date.format(DATE);
            for (Service s : seed.services) {
                if (!s.source.equals(p.get("SourceStationID")) || !s.dest.equals(p.get("DestStationID"))) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("operatorId", s.operatorId);
                m.put("Service_key", s.serviceKey);
                m.put("layout_id", s.layoutId);
                m.put("Fare", s.fare);
                m.put("RetailerFare", plain(withMarkup(bookings, a, new BigDecimal(s.fare))));
                m.put("Service_Name", s.serviceName);
                m.put("Service_Number", s.serviceNumber);
                m.put("Traveler_Agent_Name", s.operator);
                m.put("Bus_Type_Name", s.busType);
                m.put("Start_time", s.start);
                m.put("Arr_time", s.arrival);
                m.put("TravelTime", s.travelTime);
                m.put("Source_ID", s.source);
                m.put("Destination_ID", s.dest);
                int free = 0;
                for (String seat : seats(s)) {
                    free += taken(bookings, s, jdate).contains(seat.split(",")[0]) ? 0 : 1;
                }
                m.put("available_seats", String.valueOf(free));
                m.put("jdate", jdate);
                m.put("BUS_START_DATE", jdate);
                m.put("Amenities", s.amenities);
                List<String> boarding = new ArrayList<>();
                for (Point b : s.boarding) {
                    boarding.add(b.name + "^" + b.time + "^" + b.id + "^" + b.near);
                }
                List<String> dropping = new ArrayList<>();
                for (Point d : s.dropping) {
                    dropping.add(d.id + "^" + d.name + "^" + d.time);
                }
                m.put("boarding_info", boarding);
                m.put("dropping_info", dropping);
                m.put("Cancellationpolicy", policy(s));
                m.put("isRtc", s.rtc);
                services.add(m);
            }
            return "100" + gson.toJson(reply);
        });

        // "100" + {"status","seatlayout":{...}}: both decks with each seat's availability on that
        // date, and the retailer's markup (SeatReservationActivity).
        server.handle("AbhiBusGetSeatLayout", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Service s = service(seed, p);
            LocalDate date = date(p.get("JourneyDate"));
            if (s == null || date == null) {
                return "100{\"status\":\"failed\"}";
            }
            String jdate = date.format(DATE);
            Set<String> taken = taken(bookings, s, jdate);
            Layout l = s.layout;
            Map<String, Object> layout = new LinkedHashMap<>();
            layout.put("operatorId", s.operatorId);
            layout.put("sourceStationID", s.source);
            layout.put("destinationStationID", s.dest);
            layout.put("route", s.serviceName);
            layout.put("JourneyDate", jdate);
            layout.put("ServiceID", s.serviceKey);
            layout.put("SeatLayoutID", s.layoutId);
            layout.put("upperTotalRows", String.valueOf(l.upperRows));
            layout.put("upperTotalColumns", String.valueOf(l.upperCols));
            layout.put("lowerTotalRows", String.valueOf(l.lowerRows));
            layout.put("lowerTotalColumns", String.valueOf(l.lowerCols));
            layout.put("lowerDividerRow", String.valueOf(l.lowerDivider));
            layout.put("upperDividerRow", String.valueOf(l.upperDivider));
            layout.put("maxNumberOfSeats", String.valueOf(l.maxSeats));
            layout.put("tentativeSeats", "");
            Map<String, List<String>> seatList = new LinkedHashMap<>();
            seatList.put("lowerdeck_seat_nos", seatRecords(s, l.lower, taken));
            seatList.put("upperdeck_seat_nos", seatRecords(s, l.upper, taken));
            layout.put("TotalSeatList", seatList);
            layout.put("seatLayoutUniqueId", s.serviceKey + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE));
            layout.put("isAcSeat", s.ac);
            String[] markup;
            synchronized (bookings) {
                markup = bookings.markups.get(a.userKey);
            }
            Map<String, String> margin = new LinkedHashMap<>();
            margin.put("margineType", markup == null ? "-1" : markup[0]);
            margin.put("margineValue", markup == null ? "-1" : markup[1]);
            layout.put("retailerMargineDetails", margin);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("seatlayout", layout);
            return "100" + gson.toJson(reply);
        });

        // "100" + {"status","boarding_info":{"boarding_info":["point^time^id^near"]},
        // "dropping_info":{"dropping_info":["id^point^time"]}} (boarding and dropping point screens).
        server.handle("AbhiBusBoardingPoints", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Service s = service(seed, p);
            if (s == null) {
                return "100{\"status\":\"failed\"}";
            }
            List<String> boarding = new ArrayList<>();
            for (Point b : s.boarding) {
                boarding.add(b.name + "^" + b.time + "^" + b.id + "^" + b.near);
            }
            List<String> dropping = new ArrayList<>();
            for (Point d : s.dropping) {
                dropping.add(d.id + "^" + d.name + "^" + d.time);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("boarding_info", Collections.singletonMap("boarding_info", boarding));
            reply.put("dropping_info", Collections.singletonMap("dropping_info", dropping));
            return "100" + gson.toJson(reply);
        });

        // "100" + ticket number: the seats must be free; TotalAmount (fare + service fee + the
        // retailer's markup) is debited (BusPassengerDetailsActivity).
        server.handle("AbhiBusBookTicket", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Service s = service(seed, p);
            LocalDate date = date(p.get("JourneyDate"));
            Point boarding = s == null ? null : point(s.boarding, p.get("BoardingPointID"));
            Point dropping = s == null ? null : point(s.dropping, p.get("DroppingPointID"));
            List<String> seats = list(p.get("SeatNumbers"));
            List<String> names = list(p.get("Names"));
            List<String> genders = list(p.get("Genders"));
            List<String> ages = list(p.get("Ages"));
            BigDecimal total = number(p.get("TotalAmount"));
            if (boarding == null || dropping == null || date == null || date.isBefore(LocalDate.now()) || seats.isEmpty()
                    || names.size() != seats.size() || genders.size() != seats.size() || ages.size() != seats.size()
                    || total == null || empty(p.get("MobileNumber"))) {
                return "Invalid Input";
            }
            List<String> layoutSeats = new ArrayList<>();
            for (String record : seats(s)) {
                layoutSeats.add(record.split(",")[0]);
            }
            BigDecimal price = new BigDecimal(s.fare).add(new BigDecimal(s.serviceTax)).multiply(BigDecimal.valueOf(seats.size()));
            if (!layoutSeats.containsAll(seats) || new HashSet<>(seats).size() != seats.size() || total.compareTo(price) < 0) {
                return "Invalid Input";
            }
            String jdate = date.format(DATE);
            Ticket t = new Ticket();
            synchronized (state) {
                Set<String> taken = taken(bookings, s, jdate);
                List<String> gone = new ArrayList<>(seats);
                gone.retainAll(taken);
                if (!gone.isEmpty()) {
                    return "Seat(s) " + String.join(",", gone) + " already booked. Please select other seats.";
                }
                if (a.balance.compareTo(total) < 0) {
                    return "Insufficient Balance";
                }
                State.Transaction tx = new State.Transaction();
                tx.userId = a.userId;
                tx.type = "BusBooking";
                tx.number = p.get("MobileNumber");
                tx.prodKey = s.operatorId;
                tx.prodName = s.operator;
                tx.amount = total;
                tx.status = "Success";
                tx.balanceBefore = a.balance;
                a.balance = a.balance.subtract(total);
                tx.balanceAfter = a.balance;
                state.addTransaction(tx);
                synchronized (bookings) {
                    bookings.sold.computeIfAbsent(s.serviceKey + "|" + jdate, k -> new HashSet<>()).addAll(seats);
                    t.number = "PYB" + (4000001 + bookings.tickets.size());
                    t.pnr = s.operatorId + "-" + (700001 + bookings.tickets.size());
                    t.userKey = a.userKey;
                    t.service = s;
                    t.date = jdate;
                    t.boarding = boarding;
                    t.dropping = dropping;
                    t.mobile = p.get("MobileNumber");
                    t.seats = seats;
                    t.names = names;
                    t.genders = genders;
                    t.ages = ages;
                    t.total = total;
                    t.bookedAt = LocalDateTime.now();
                    bookings.tickets.add(t);
                }
            }
            state.sms(t.mobile, "Bus ticket " + t.number + " (PNR " + t.pnr + "), " + s.operator + ", " + jdate + " " + s.start
                    + ", seats " + String.join(",", seats) + ", boarding " + boarding.name + ".");
            return "100" + t.number;
        });

        // "100" + {"status","ticketInfo":{...}} for a ticket this retailer sold
        // (BusTicketViewOrCancelActivity; its Send M-Ticket calls this too).
        server.handle("AbhiBusGetTicketDetailsByTicketNumber", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Ticket t = ticket(bookings, a, p.get("TicketNo"), null);
            if (t == null) {
                return "100{\"status\":\"failed\"}";
            }
            Service s = t.service;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("CreatedTime", t.bookedAt.format(TIME));
            info.put("bustype", s.busType);
            info.put("Boarding_Place_Name", t.boarding.name);
            info.put("Arr_Time", s.arrival);
            info.put("Adult_Seats", String.join(",", t.seats));
            info.put("Board_Halt_Time", t.boarding.time);
            info.put("CancellationString", policy(s));
            info.put("BookedStatus", t.cancelled ? "Cancelled" : "Booked");
            info.put("CreatedOn", t.bookedAt.format(DATE));
            info.put("Reporting_Time", t.boarding.time);
            info.put("Journey_Date", t.date);
            info.put("GenderType", t.genders.get(0));
            info.put("Name", t.names.get(0));
            info.put("TicketFare", State.money(t.total));
            info.put("Start_Time", s.start);
            info.put("Ticket_no", t.number);
            info.put("operator_pnr", t.pnr);
            info.put("dest_name", station(seed, s.dest));
            info.put("landmark", t.boarding.near);
            info.put("servicename", s.serviceName);
            info.put("source_name", station(seed, s.source));
            info.put("operatorname", s.operator);
            info.put("serviceno", s.serviceNumber);
            List<Map<String, String>> passengers = new ArrayList<>();
            for (int i = 0; i < t.seats.size(); i++) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("GENDER_TYPE", t.genders.get(i));
                m.put("Age", t.ages.get(i));
                m.put("Passenger_Name", t.names.get(i));
                m.put("Seat_Num", t.seats.get(i));
                passengers.add(m);
            }
            info.put("ticket_det", passengers);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("ticketInfo", info);
            return "100" + gson.toJson(reply);
        });

        // "100" + {"status","can_ret_amt","Collect_amt","canncellation_charges","return_amount"}:
        // what cancelling now would return, by the service's policy (BusTicketViewOrCancelActivity).
        server.handle("AbhiBusPreCancellation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Ticket t = ticket(bookings, a, p.get("TicketNo"), p.get("MobileNumber"));
            if (t == null || t.cancelled) {
                return "100{\"status\":\"failed\"}";
            }
            int charge = chargePercent(t);
            BigDecimal charges = charges(t, charge);
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("can_ret_amt", String.valueOf(100 - charge));
            reply.put("Collect_amt", State.money(t.total));
            reply.put("canncellation_charges", State.money(charges));
            reply.put("return_amount", State.money(t.total.subtract(charges)));
            return "100" + gson.toJson(reply);
        });

        // "100" + {"status","message","return_amount"}: cancels the whole ticket, frees its seats
        // and credits the return amount (BusTicketViewOrCancelActivity).
        server.handle("AbhiBusCancelTicket", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Ticket t = ticket(bookings, a, p.get("TicketNo"), p.get("MobileNumber"));
            if (t != null && (!"0".equals(p.get("PartialCancellation")) || !list(p.get("AdultSeats")).equals(t.seats))) {
                return "Invalid Input";
            }
            BigDecimal refund;
            synchronized (state) {
                if (t == null || t.cancelled) {
                    return "100{\"status\":\"failed\",\"message\":\"Ticket not found or already cancelled\"}";
                }
                refund = t.total.subtract(charges(t, chargePercent(t)));
                State.Transaction tx = new State.Transaction();
                tx.userId = a.userId;
                tx.type = "BusCancellation";
                tx.number = t.mobile;
                tx.prodKey = t.service.operatorId;
                tx.prodName = t.service.operator;
                tx.amount = refund;
                tx.status = "Success";
                tx.balanceBefore = a.balance;
                a.balance = a.balance.add(refund);
                tx.balanceAfter = a.balance;
                state.addTransaction(tx);
                synchronized (bookings) {
                    t.cancelled = true;
                    bookings.sold.get(t.service.serviceKey + "|" + t.date).removeAll(t.seats);
                }
            }
            state.sms(t.mobile, "Bus ticket " + t.number + " cancelled. Refund Rs " + State.money(refund) + ".");
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("message", "Ticket cancelled successfully.");
            reply.put("return_amount", State.money(refund));
            return "100" + gson.toJson(reply);
        });

        // "100" + {"margineType","margineValue","description"[,"lastUpdatedDate"]}; type "-1" while
        // none is set (BusBookingMarkUpsActivity).
        server.handle("AbhiBusGetMarginDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String[] markup;
            synchronized (bookings) {
                markup = bookings.markups.get(a.userKey);
            }
            Map<String, String> reply = new LinkedHashMap<>();
            if (markup == null) {
                reply.put("margineType", "-1");
                reply.put("margineValue", "0");
                reply.put("description", "No markup is set for bus booking.");
            } else {
                reply.put("margineType", markup[0]);
                reply.put("margineValue", markup[1]);
                reply.put("description", "Markup added to the fare of each seat.");
                reply.put("lastUpdatedDate", markup[2]);
            }
            return "100" + gson.toJson(reply);
        });

        // "100" + message: sets the retailer's markup, F (rupees) or P (percent of the fare), per seat.
        server.handle("AbhiBusSetRetailerMargin", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String type = p.get("MarginType");
            BigDecimal value = number(p.get("MarginValue"));
            if (!("F".equals(type) || "P".equals(type)) || value == null || value.signum() < 0
                    || ("P".equals(type) && value.compareTo(BigDecimal.valueOf(100)) > 0)) {
                return "Invalid Input";
            }
            synchronized (bookings) {
                bookings.markups.put(a.userKey, new String[]{type, plain(value), LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))});
            }
            return "100Bus booking markup updated successfully.";
        });
    }

    /** The service of ServiceId on the route of SourceStationID/DestStationID (and OperatorId when sent), or null. */
    private static Service service(Seed seed, Map<String, String> p) {
        for (Service s : seed.services) {
            if (s.serviceKey.equals(p.get("ServiceId")) && s.source.equals(p.get("SourceStationID"))
                    && s.dest.equals(p.get("DestStationID")) && (p.get("OperatorId") == null || s.operatorId.equals(p.get("OperatorId")))) {
                return s;
            }
        }
        return null;
    }

    private static List<String> seats(Service s) {
        List<String> all = new ArrayList<>(s.layout.lower);
        all.addAll(s.layout.upper);
        return all;
    }

    /** Seat records as the app parses them: name,row,col,type,avail,gender,fare,typeId,serviceTax. */
    private static List<String> seatRecords(Service s, List<String> deck, Set<String> taken) {
        List<String> records = new ArrayList<>();
        for (String seat : deck) {
            String[] f = seat.split(",");
            records.add(f[0] + "," + f[1] + "," + f[2] + "," + f[3] + "," + (taken.contains(f[0]) ? "N" : "Y") + "," + f[4]
                    + "," + s.fare + "," + f[5] + "," + s.serviceTax);
        }
        return records;
    }

    /** The seats of the service not for sale on that date: the seed's taken ones and those sold here. */
    private static Set<String> taken(Bookings bookings, Service s, String jdate) {
        Set<String> taken = new HashSet<>(s.taken);
        synchronized (bookings) {
            taken.addAll(bookings.sold.getOrDefault(s.serviceKey + "|" + jdate, new HashSet<>()));
        }
        return taken;
    }

    /** A fare with the retailer's markup: F adds the value, P adds value % of the fare. */
    private static BigDecimal withMarkup(Bookings bookings, State.Account a, BigDecimal fare) {
        String[] markup;
        synchronized (bookings) {
            markup = bookings.markups.get(a.userKey);
        }
        if (markup == null) {
            return fare;
        }
        BigDecimal value = new BigDecimal(markup[1]);
        return fare.add(markup[0].equals("F") ? value : fare.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    /** "head1#*#*head2--text1#*#*text2", as the app shows a cancellation policy. */
    private static String policy(Service s) {
        List<String> heads = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < s.cancellation.size(); i++) {
            Charge c = s.cancellation.get(i);
            heads.add(c.hours > 0 ? c.hours + " hours or more before departure"
                    : i > 0 ? "Less than " + s.cancellation.get(i - 1).hours + " hours before departure" : "Any time");
            texts.add(c.charge + "% cancellation charge");
        }
        return String.join("#*#*", heads) + "--" + String.join("#*#*", texts);
    }

    /** The charge (%) for cancelling this ticket now: the first window it is still before. */
    private static int chargePercent(Ticket t) {
        LocalDateTime departure = LocalDate.parse(t.date, DATE).atTime(LocalTime.parse(t.service.start, TIME));
        long hours = Duration.between(LocalDateTime.now(), departure).toHours();
        for (Charge c : t.service.cancellation) {
            if (hours >= c.hours) {
                return c.charge;
            }
        }
        return 100;
    }

    private static BigDecimal charges(Ticket t, int percent) {
        return t.total.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /** The ticket with this number sold by this retailer (to this mobile, when given), or null. */
    private static Ticket ticket(Bookings bookings, State.Account a, String number, String mobile) {
        synchronized (bookings) {
            for (Ticket t : bookings.tickets) {
                if (t.number.equalsIgnoreCase(number == null ? "" : number.trim()) && t.userKey.equals(a.userKey)
                        && (mobile == null || t.mobile.equals(mobile))) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Point point(List<Point> points, String id) {
        for (Point point : points) {
            if (point.id.equals(id)) {
                return point;
            }
        }
        return null;
    }

    private static String station(Seed seed, String id) {
        for (Station s : seed.stations) {
            if (s.id.equals(id)) {
                return s.name;
            }
        }
        return id;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text == null ? "" : text.trim(), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A comma list's trimmed items; empty for an empty or missing text. */
    private static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        if (text != null && !text.trim().isEmpty()) {
            for (String item : Arrays.asList(text.split(","))) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    private static Seed loadSeed() {
        InputStream in = Bus.class.getResourceAsStream("bus.json");
        if (in == null) {
            throw new IllegalStateException("standin/bus.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
