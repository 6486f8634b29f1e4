/*
 * Turns each public method's arguments into name and value pairs and passes them, with a namespace
 * and service path taken from ApiUtils, to call, which builds the envelope, posts it over
 * HttpURLConnection, parses the reply with a namespace-aware DOM parser and returns text. The
 * object keeps no state besides its ApiUtils instance, and each call opens and closes its own
 * connection. Calls block on the network for up to the connect and read timeouts, so callers run
 * them off the main thread, as ForgotPasswordActivity does in doInBackground. Callers tell
 * failures from answers by the text, such as a leading "Error".
 */
package com.bramerel.payism;

import android.content.Context;

import com.bramerel.payism.app.ApiUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 client for the Payism server: one public method per server call, each returning the
 * text of the server's {@code <MethodNameResult>} element, which the caller parses. Service path and
 * namespace come from ApiUtils by the call's family. A transport failure comes back as a reply that
 * starts with "Error" instead of an exception.
 *
 * The Java system property {@code payism.server} (for example {@code http://127.0.0.1:8090}), when
 * set, replaces the scheme and host of every service URL.
 */
public class WebServices {

    /**
     * SOAP 1.1 envelope namespace, bound to the soap prefix on the Envelope element.
     */
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Created once per WebServices object and read on each call for the default host, the
     * namespace and the service path.
     */
    private final ApiUtils apiUtils = new ApiUtils();

    /**
     * The context argument is neither used nor kept.
     */
    public WebServices(Context context) {
    }

    /**
     * Posts one SOAP call. nameValues holds the parameters as name, value, name, value, ... and
     * each becomes one child element of the method's element.
     */
    private String call(String namespace, String service, String method, String... nameValues) {
        // The method element declares the call's namespace as default, so the parameter elements
        // inherit it; with method GetBalance, namespace N and UserKey k, soap:Body holds
        // <GetBalance xmlns="N"><UserKey>k</UserKey></GetBalance>.
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append('<').append(method).append(" xmlns=\"").append(namespace).append("\">");
        // Walks the varargs two at a time; an odd count makes nameValues[i + 1] throw
        // ArrayIndexOutOfBoundsException here, before the try, so it reaches the caller as an
        // exception, not as an "Error" reply.
        for (int i = 0; i < nameValues.length; i += 2) {
            // A null value is sent as an empty element such as <TPin></TPin>, not left out.
            String value = nameValues[i + 1] == null ? "" : nameValues[i + 1];
            // Only values are escaped; element names and the namespace are written raw, so they
            // must already be valid XML.
            body.append('<').append(nameValues[i]).append('>').append(escape(value))
                    .append("</").append(nameValues[i]).append('>');
        }
        // Closes the method element, then Body and Envelope, the reverse of the order they were
        // opened in.
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");

        String host = System.getProperty("payism.server", apiUtils.LIVE_SOAP_BLOG).replaceAll("/+$", "");
        HttpURLConnection connection = null;
        try {
            // Host and service are joined as plain strings; a malformed result throws
            // MalformedURLException, which the catch below turns into an "Error: " reply.
            connection = (HttpURLConnection) new URL(host + service).openConnection();
            // Up to 15 seconds to connect and 60 to read; a timeout throws SocketTimeoutException
            // and comes back as "Error: java.net.SocketTimeoutException..." with its message.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Output must be enabled before the request body can be written to the connection.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 wants the action in double quotes; it is the namespace string and the
            // method name joined with nothing between, so namespace N and method GetBalance give
            // "NGetBalance".
            connection.setRequestProperty("SOAPAction", "\"" + namespace + method + "\"");
            // Encoded as UTF-8 to match both the XML declaration and the charset in Content-Type.
            byte[] request = body.toString().getBytes(StandardCharsets.UTF_8);
            // The body stream is closed before getResponseCode, so the request is complete when
            // the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            // For status 400 or above getInputStream throws, so the error stream is read instead;
            // a SOAP fault sent with status 500 is parsed from there for its faultstring.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream gives null when the server sent no body, so a bare 404 returns
            // "Error: HTTP 404".
            if (in == null) {
                return "Error: HTTP " + status;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                // read blocks until at least one byte or the end of the stream, so with an
                // 8192-byte buffer the loop stops only at -1, with the whole body collected.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Namespace awareness is needed for getElementsByTagNameNS to match at all; the "*"
            // wildcard then accepts the element under any namespace the server uses.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.toByteArray()));
            // Looks for the method name plus Result, e.g. GetBalanceResult, and takes the first
            // match in document order.
            NodeList result = document.getElementsByTagNameNS("*", method + "Result");
            if (result.getLength() > 0) {
                // getTextContent joins all text inside and decodes entities, so an escaped payload
                // such as "&lt;a&gt;" arrives as "<a>"; an empty element yields "".
                return result.item(0).getTextContent();
            }
            // With no Result element the reply counts as a failure: the faultstring text if there
            // is one, else the status, so a 200 reply lacking both gives "Error: HTTP 200".
            NodeList fault = document.getElementsByTagNameNS("*", "faultstring");
            return "Error: " + (fault.getLength() > 0 ? fault.item(0).getTextContent() : "HTTP " + status);
        } catch (Exception e) {
            // Any exception, including a parse failure on a non-XML body such as an HTML error
            // page, comes back as "Error: " plus its toString.
            return "Error: " + e;
        } finally {
            // Runs on each exit, including the early "Error: HTTP" return, and releases the
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Replaces & first so the ampersands of entities added afterwards are not escaped again:
     * "a<b&c" becomes "a&lt;b&amp;c", whereas replacing & last would give "a&amp;lt;b&amp;c".
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // Main service: ANDROID_SERVICE_NOV_2017
    public String AadhaarWalletBalance(String UserKey, String TPin) {
        // UserKey then TPin opens most bodies in this class; this call sends only that pair, and
        // its reply is the text of the element named after the method plus Result.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AadhaarWalletBalance", "UserKey", UserKey, "TPin", TPin);
    }

    public String AcceptPrivacyPolicy(String UserKey, String TPin) {
        // Same two-element body as the call above; only the method element and the SOAPAction tell
        // the server which call this is.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AcceptPrivacyPolicy", "UserKey", UserKey, "TPin", TPin);
    }

    public String AddbenefNano(String UserKey, String TPin, String Mobile, String Name, String AccountNumber, String AccountType, String IFSC) {
        // Seven elements, fourteen varargs; a null AccountType or IFSC goes out as an empty
        // element rather than being dropped.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AddbenefNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "Name", Name, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC);
    }

    public String AddBenefStep3(String UserKey, String TPin, String SenderMobile, String SenderID, String FirstName, String LastName, String BankID, String BranchID, String StateID, String CityID, String AccountNo, String BenefMobile, String IfscCode, String WithIfsc, String VerifyBenef) {
        // Fifteen elements, thirty varargs; each value is escaped, so a name such as "A & B" is
        // sent as "A &amp; B".
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AddBenefStep3", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "SenderID", SenderID, "FirstName", FirstName, "LastName", LastName, "BankID", BankID, "BranchID", BranchID, "StateID", StateID, "CityID", CityID, "AccountNo", AccountNo, "BenefMobile", BenefMobile, "IfscCode", IfscCode, "WithIfsc", WithIfsc, "VerifyBenef", VerifyBenef);
    }

    public String AddRecepient(String UserKey, String TPin, String Name, String BenefMobile, String BankCode, String IFSC, String Account, String SenderMobile) {
        // Wire names come from these string literals, not the Java parameter names: renaming a
        // parameter changes nothing sent, while editing a literal changes what the server
        // receives.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AddRecepient", "UserKey", UserKey, "TPin", TPin, "Name", Name, "BenefMobile", BenefMobile, "BankCode", BankCode, "IFSC", IFSC, "Account", Account, "SenderMobile", SenderMobile);
    }

    public String AEPSSendToBankStep1(String UserKey, String TPin, String Amount, String Channel) {
        // Sends the same four elements as the Step2 call below; only the method name tells the
        // server which step to run.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AEPSSendToBankStep1", "UserKey", UserKey, "TPin", TPin, "Amount", Amount, "Channel", Channel);
    }

    public String AEPSSendToBankStep2(String UserKey, String TPin, String Amount, String Channel) {
        // Body identical to Step1 apart from the method element, so this reply is read from its
        // own Result element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AEPSSendToBankStep2", "UserKey", UserKey, "TPin", TPin, "Amount", Amount, "Channel", Channel);
    }

    public String AEPSSendToTradingBalanceStep1(String UserKey, String TPin, String Amount) {
        // Amount is passed through as the caller's string; this class does no numeric check or
        // formatting.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AEPSSendToTradingBalanceStep1", "UserKey", UserKey, "TPin", TPin, "Amount", Amount);
    }

    public String AEPSSendToTradingBalanceStep2(String UserKey, String TPin, String Amount, String UniqueTransCode) {
        // UniqueTransCode is added after Amount, the one element beyond the Step1 call above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AEPSSendToTradingBalanceStep2", "UserKey", UserKey, "TPin", TPin, "Amount", Amount, "UniqueTransCode", UniqueTransCode);
    }

    public String AEPSWalletLedger(String UserKey, String TPin, String startDate, String endDate) {
        // The element names startDate and endDate are lower camel case; XML names are
        // case-sensitive, so they must match the server's exactly.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "AEPSWalletLedger", "UserKey", UserKey, "TPin", TPin, "startDate", startDate, "endDate", endDate);
    }

    public String BajajFinanceFetchBill(String UserKey, String TPin, String LoanAccountNumber, String CustomerMobile) {
        // Four elements; the bill reply comes back as unparsed text for the caller to read.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BajajFinanceFetchBill", "UserKey", UserKey, "TPin", TPin, "LoanAccountNumber", LoanAccountNumber, "CustomerMobile", CustomerMobile);
    }

    public String BajajFinancePayBill(String UserKey, String TPin, String LoanAccountNumber, String CustomerMobile, String Amount, String RequestID, String FetchID) {
        // Seven elements, with RequestID and FetchID last, in that order after Amount.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BajajFinancePayBill", "UserKey", UserKey, "TPin", TPin, "LoanAccountNumber", LoanAccountNumber, "CustomerMobile", CustomerMobile, "Amount", Amount, "RequestID", RequestID, "FetchID", FetchID);
    }

    public String BankGetAllBanks(String UserKey, String TPin) {
        // Credential pair only; two other bank-list calls further down use different method names,
        // and one of them also another service.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankGetAllBanks", "UserKey", UserKey, "TPin", TPin);
    }

    public String BankGetAllStates(String UserKey, String TPin) {
        // Credential pair only; GetStates further down asks for states with an empty method
        // element and no credentials.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankGetAllStates", "UserKey", UserKey, "TPin", TPin);
    }

    public String BankGetBranchList(String UserKey, String TPin, String BankID, String StateID, String CityID) {
        // Same five elements as GetBranchList further down; the two bodies differ only in the
        // method element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankGetBranchList", "UserKey", UserKey, "TPin", TPin, "BankID", BankID, "StateID", StateID, "CityID", CityID);
    }

    public String BankGetCityListByState(String UserKey, String TPin, String StateID) {
        // StateID is sent as given, with no check that it is numeric.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankGetCityListByState", "UserKey", UserKey, "TPin", TPin, "StateID", StateID);
    }

    public String BankGetIFSCCode(String UserKey, String TPin, String BankID, String StateID, String CityID, String BranchID) {
        // Six elements; BranchID comes last, after the three location elements the branch-list
        // call sends.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankGetIFSCCode", "UserKey", UserKey, "TPin", TPin, "BankID", BankID, "StateID", StateID, "CityID", CityID, "BranchID", BranchID);
    }

    public String BankItAddNewBeneficiary(String UserKey, String TPin, String SenderMobile, String Name, String BenefMobile, String IFSC, String Account) {
        // Seven elements in the main namespace and service; a similar add-beneficiary call further
        // down goes to the new service with its own namespace and an EnteredTPin element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItAddNewBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Name", Name, "BenefMobile", BenefMobile, "IFSC", IFSC, "Account", Account);
    }

    public String BankItAddNewRemitter(String UserKey, String TPin, String SenderMobile, String FirstName, String Address, String DOB, String OTP) {
        // Seven elements ending with OTP; an identically built body goes to the new service
        // through another method further down.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItAddNewRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "FirstName", FirstName, "Address", Address, "DOB", DOB, "OTP", OTP);
    }

    public String BANKITBankGetAllBanks(String UserKey, String TPin) {
        // Same credential-only body as BankGetAllBanks; only the method element differs, so how
        // the two lists differ is decided by the server.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BANKITBankGetAllBanks", "UserKey", UserKey, "TPin", TPin);
    }

    public String BankItCheckRemitter(String UserKey, String TPin, String SenderMobile) {
        // SenderMobile is not trimmed or checked here; whatever string the caller passes is
        // escaped and sent.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItCheckRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String BankItgenerateOTP(String UserKey, String TPin, String SenderMobile) {
        // Same three-element body as the remitter check above, under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItgenerateOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String BankItGetEKOBenef(String UserKey, String TPin, String SenderMobile) {
        // Three elements; the reply is the text of this method's Result element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItGetEKOBenef", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String BankItGetITZBeneficiary(String UserKey, String TPin, String SenderMobile) {
        // Payload identical to the two calls above; only the method element differs.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItGetITZBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String BankItProcessRefund(String UserKey, String TPin, String TransCode, String SenderMobile, String OTP) {
        // Five elements, OTP last after TransCode and SenderMobile.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItProcessRefund", "UserKey", UserKey, "TPin", TPin, "TransCode", TransCode, "SenderMobile", SenderMobile, "OTP", OTP);
    }

    public String BankItResendRefundOTP(String UserKey, String TPin, String TransCode) {
        // TransCode is the only element besides the credential pair.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItResendRefundOTP", "UserKey", UserKey, "TPin", TPin, "TransCode", TransCode);
    }

    public String BankItSearchTransaction(String UserKey, String TPin, String AccountNumber, String Date, String Amount) {
        // The element named Date holds the caller's string unchanged; no date format is applied
        // here.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItSearchTransaction", "UserKey", UserKey, "TPin", TPin, "AccountNumber", AccountNumber, "Date", Date, "Amount", Amount);
    }

    public String BankItShowConfirmation(String UserKey, String TPin, String BankName, String Amount, String Channel, String Account, String BenefName, String Ifsc, String CustomerMobile) {
        // Nine elements; Ifsc is written in mixed case here while several other calls use IFSC,
        // and element names are case-sensitive.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItShowConfirmation", "UserKey", UserKey, "TPin", TPin, "BankName", BankName, "Amount", Amount, "Channel", Channel, "Account", Account, "BenefName", BenefName, "Ifsc", Ifsc, "CustomerMobile", CustomerMobile);
    }

    public String BankItTransferMoney(String UserKey, String TPin, String BenefCode, String AccountNumber, String Channel, String CustomerMobile, String Amount) {
        // Seven elements, with Amount last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItTransferMoney", "UserKey", UserKey, "TPin", TPin, "BenefCode", BenefCode, "AccountNumber", AccountNumber, "Channel", Channel, "CustomerMobile", CustomerMobile, "Amount", Amount);
    }

    public String BankValidateIFSC(String UserKey, String TPin, String IFSC, String BankName) {
        // Four elements; ValidateIFSC further down checks a code without the BankName element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankValidateIFSC", "UserKey", UserKey, "TPin", TPin, "IFSC", IFSC, "BankName", BankName);
    }

    public String BillingFAQ(String UserKey, String TPin) {
        // Credential pair only; the reply text is handed back unparsed.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BillingFAQ", "UserKey", UserKey, "TPin", TPin);
    }

    public String CheckCustomerNumberNano(String UserKey, String TPin, String Mobile) {
        // The number travels in an element named Mobile, not SenderMobile as in the calls around
        // it.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "CheckCustomerNumberNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile);
    }

    public String checkMobile(String UserKey, String TPin, String SenderMobile) {
        // The method element starts in lower case; since XML names are case-sensitive, checkMobile
        // and CheckMobile would be different calls.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "checkMobile", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String CheckOTP(String UserKey, String OTP, String NewTPin, String GcmToken) {
        // No TPin element: the new PIN is sent as NewTPin, and GcmToken follows as the fourth
        // element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "CheckOTP", "UserKey", UserKey, "OTP", OTP, "NewTPin", NewTPin, "GcmToken", GcmToken);
    }

    public String CheckPrivacyPolicy(String UserKey, String TPin) {
        // Credential pair only, the same body AcceptPrivacyPolicy sends.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "CheckPrivacyPolicy", "UserKey", UserKey, "TPin", TPin);
    }

    public String CheckRemitterNumber(String UserKey, String TPin, String SenderMobile) {
        // Same three elements as checkMobile above, under a different method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "CheckRemitterNumber", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String CreateWalletNano(String UserKey, String TPin, String Mobile, String Name) {
        // Four elements, Name after Mobile.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "CreateWalletNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "Name", Name);
    }

    public String DistributorAddNewRetailer(String UserKey, String TPin, String FirstName, String LastName, String CompanyName, String PanCard, String Aadhaar, String VoterID, String Dob, String EmailId, String Mobile) {
        // Eleven elements, twenty-two varargs; an optional field passed as null, such as VoterID,
        // goes out empty.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorAddNewRetailer", "UserKey", UserKey, "TPin", TPin, "FirstName", FirstName, "LastName", LastName, "CompanyName", CompanyName, "PanCard", PanCard, "Aadhaar", Aadhaar, "VoterID", VoterID, "Dob", Dob, "EmailId", EmailId, "Mobile", Mobile);
    }

    public String DistributorBuyKitCheck(String UserKey, String TPin) {
        // Credential pair only; the caller reads the outcome from the returned text.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorBuyKitCheck", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorBuyKits(String UserKey, String TPin, String NoOfKits) {
        // NoOfKits is a string, so the count is sent exactly as entered: "05" stays "05".
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorBuyKits", "UserKey", UserKey, "TPin", TPin, "NoOfKits", NoOfKits);
    }

    public String DistributorBuyKitsReport(String UserKey, String TPin) {
        // Credential pair only; the report comes back as the Result element's text.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorBuyKitsReport", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorGetTransactionsByDate(String UserKey, String TPin, String Date) {
        // Date is one string element; its format is left to the caller.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorGetTransactionsByDate", "UserKey", UserKey, "TPin", TPin, "Date", Date);
    }

    public String DistributorInsertValueRequestToSuperNew(String UserKey, String TPin, String Amount, String PaymentMode, String ReferenceNumber, String PaymentDate, String BankValue) {
        // Seven elements; BankValue comes last, after PaymentDate.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorInsertValueRequestToSuperNew", "UserKey", UserKey, "TPin", TPin, "Amount", Amount, "PaymentMode", PaymentMode, "ReferenceNumber", ReferenceNumber, "PaymentDate", PaymentDate, "BankValue", BankValue);
    }

    public String DistributorSearchTransactionByNumber(String UserKey, String TPin, String Number) {
        // The element Number carries the searched value as text.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorSearchTransactionByNumber", "UserKey", UserKey, "TPin", TPin, "Number", Number);
    }

    public String DistributorSearchTransactionByRetailerAndDate(String UserKey, String TPin, String RetailerKey, String Date) {
        // RetailerKey precedes Date in the body, matching the parameter order.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorSearchTransactionByRetailerAndDate", "UserKey", UserKey, "TPin", TPin, "RetailerKey", RetailerKey, "Date", Date);
    }

    public String DistributorShowKits(String UserKey, String TPin) {
        // Credential pair only, returned as text.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorShowKits", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorShowLastTransfersByMe(String UserKey, String TPin) {
        // Credential pair only; the reply is returned unparsed.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorShowLastTransfersByMe", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorShowProductMargin(String UserKey, String TPin) {
        // Credential pair only, the same body as the super distributor margin call further down
        // under a different method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorShowProductMargin", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorShowRetailersList(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorShowRetailersList", "UserKey", UserKey, "TPin", TPin);
    }

    public String DistributorValueTransferByRetailerKey(String UserKey, String TPin, String RetailerKey, String Amount, String Type, String Remarks) {
        // Six elements with Remarks last; a null remark is sent as an empty element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DistributorValueTransferByRetailerKey", "UserKey", UserKey, "TPin", TPin, "RetailerKey", RetailerKey, "Amount", Amount, "Type", Type, "Remarks", Remarks);
    }

    public String EcapsCollectGetVPA(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EcapsCollectGetVPA", "UserKey", UserKey, "TPin", TPin);
    }

    public String EkoAddOtherDMRBeneficiary(String UserKey, String TPin, String RecipientName, String SenderMobile, String Ifsc, String Account, String RecipientMobile, String VerifyStatus) {
        // Eight elements; VerifyStatus goes last as plain text.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoAddOtherDMRBeneficiary", "UserKey", UserKey, "TPin", TPin, "RecipientName", RecipientName, "SenderMobile", SenderMobile, "Ifsc", Ifsc, "Account", Account, "RecipientMobile", RecipientMobile, "VerifyStatus", VerifyStatus);
    }

    public String EkoAddRecepientWithVerification(String UserKey, String TPin, String Name, String SenderMobile, String BankCode, String IFSC, String Account, String BenefMobile) {
        // Eight elements; BenefMobile comes last, after Account.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoAddRecepientWithVerification", "UserKey", UserKey, "TPin", TPin, "Name", Name, "SenderMobile", SenderMobile, "BankCode", BankCode, "IFSC", IFSC, "Account", Account, "BenefMobile", BenefMobile);
    }

    public String EkoGetBankItBeneficiary(String UserKey, String TPin, String SenderMobile) {
        // Three elements, the same shape as the other beneficiary-list calls in this section.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoGetBankItBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String EkoGetITZBeneficiary(String UserKey, String TPin, String SenderMobile) {
        // Same body as the call above under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoGetITZBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String EkoRefundNow(String UserKey, String TPin, String TransactionID, String TransCode, String OTP) {
        // Five elements: TransactionID, TransCode, then OTP.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoRefundNow", "UserKey", UserKey, "TPin", TPin, "TransactionID", TransactionID, "TransCode", TransCode, "OTP", OTP);
    }

    public String EkoResendRefundOTP(String UserKey, String TPin, String TransactionID) {
        // TransactionID is the only element besides the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "EkoResendRefundOTP", "UserKey", UserKey, "TPin", TPin, "TransactionID", TransactionID);
    }

    public String GenerateOTPCustomer(String UserKey, String TPin, String SenderMobile, String Name) {
        // Four elements; Name follows SenderMobile.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GenerateOTPCustomer", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Name", Name);
    }

    public String GetAllProducts(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetAllProducts", "UserKey", UserKey, "TPin", TPin);
    }

    public String GetBalance(String UserKey) {
        // The one call here that sends UserKey without TPin, so its body has a single element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetBalance", "UserKey", UserKey);
    }

    public String GetBank(String UserKey, String TPin, String BankCode) {
        // BankCode is the only element besides the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetBank", "UserKey", UserKey, "TPin", TPin, "BankCode", BankCode);
    }

    public String GetBanks() {
        // No arguments: the loop in call runs zero times, so the method element is sent empty, as
        // <GetBanks xmlns="…"></GetBanks>.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetBanks");
    }

    public String GetBeneficiaryList(String UserKey, String TPin, String SenderMobile) {
        // Three elements, SenderMobile last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetBeneficiaryList", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String GetBranchList(String UserKey, String TPin, String BankID, String StateID, String CityID) {
        // Same five elements as BankGetBranchList above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetBranchList", "UserKey", UserKey, "TPin", TPin, "BankID", BankID, "StateID", StateID, "CityID", CityID);
    }

    public String GetCityList(String UserKey, String TPin, String StateID) {
        // Same three-element shape as BankGetCityListByState, under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetCityList", "UserKey", UserKey, "TPin", TPin, "StateID", StateID);
    }

    public String GetDashboard(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetDashboard", "UserKey", UserKey, "TPin", TPin);
    }

    public String GetEkoTransactionByTransactionID(String UserKey, String TPin, String TransactionID) {
        // TransactionID is the only extra element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetEkoTransactionByTransactionID", "UserKey", UserKey, "TPin", TPin, "TransactionID", TransactionID);
    }

    public String GetPrepaidPlans(String UserKey, String TPin, String CircleCode, String ProdKey) {
        // Four elements: CircleCode before ProdKey.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetPrepaidPlans", "UserKey", UserKey, "TPin", TPin, "CircleCode", CircleCode, "ProdKey", ProdKey);
    }

    public String GetProdKeyByNumber(String Number, String UserKey, String TPin) {
        // Number is the first element here, ahead of UserKey and TPin, unlike most calls; the
        // parameter order matches the body order.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetProdKeyByNumber", "Number", Number, "UserKey", UserKey, "TPin", TPin);
    }

    public String GetPushNotifications(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetPushNotifications", "UserKey", UserKey, "TPin", TPin);
    }

    public String GetRecepients(String UserKey, String TPin, String SenderMobile) {
        // Three elements; the method element keeps the spelling GetRecepients, which must match
        // the server's name exactly.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetRecepients", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String GetRecepientsNano(String UserKey, String TPin, String Mobile) {
        // Same as the call above but with the element named Mobile.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetRecepientsNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile);
    }

    public String GetStates() {
        // No arguments, so the method element is empty and no credentials are sent.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetStates");
    }

    public String GetUserProfile(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "GetUserProfile", "UserKey", UserKey, "TPin", TPin);
    }

    public String ITZGetBankItBeneficiary(String UserKey, String TPin, String SenderMobile) {
        // Three elements, SenderMobile last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZGetBankItBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String ITZGetEKOBenef(String UserKey, String TPin, String SenderMobile) {
        // Same body as the call above, under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZGetEKOBenef", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String ITZProcessRefund(String UserKey, String TPin, String ITZTransactionID, String TransCode, String SenderMob, String OTP) {
        // Six elements; the mobile goes out under the element name SenderMob.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZProcessRefund", "UserKey", UserKey, "TPin", TPin, "ITZTransactionID", ITZTransactionID, "TransCode", TransCode, "SenderMob", SenderMob, "OTP", OTP);
    }

    public String ITZResendOTP(String UserKey, String TPin, String X) {
        // The third value is sent in an element named X.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZResendOTP", "UserKey", UserKey, "TPin", TPin, "X", X);
    }

    public String ITZSearchTransForRefund(String UserKey, String TPin, String Date, String AccountNumber, String Amount) {
        // Five elements; Date precedes AccountNumber and Amount here, while the search call near
        // the top of this section puts AccountNumber first.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZSearchTransForRefund", "UserKey", UserKey, "TPin", TPin, "Date", Date, "AccountNumber", AccountNumber, "Amount", Amount);
    }

    public String ITZShowConfirmation(String UserKey, String TPin, String SenderMobile, String SenderName, String SenderID, String BeneficiaryID, String Amount, String RemitType, String AccountNumber, String BenefName) {
        // Ten elements, twenty varargs.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZShowConfirmation", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "SenderName", SenderName, "SenderID", SenderID, "BeneficiaryID", BeneficiaryID, "Amount", Amount, "RemitType", RemitType, "AccountNumber", AccountNumber, "BenefName", BenefName);
    }

    public String ITZTransferMoney(String UserKey, String TPin, String SenderMobile, String SenderName, String SenderID, String BeneficiaryID, String Amount, String RemitType, String ProcessingFee, String NetAmount, String Remarks, String AccountNumber) {
        // Twelve elements; ProcessingFee and NetAmount come from the caller and are not computed
        // here.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ITZTransferMoney", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "SenderName", SenderName, "SenderID", SenderID, "BeneficiaryID", BeneficiaryID, "Amount", Amount, "RemitType", RemitType, "ProcessingFee", ProcessingFee, "NetAmount", NetAmount, "Remarks", Remarks, "AccountNumber", AccountNumber);
    }

    public String LoginCheckVersion(String UserID, String Password, String VersionNo) {
        // Credentials are UserID and Password instead of UserKey and TPin; a password such as
        // "a&b" is escaped to "a&amp;b" in the body.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "LoginCheckVersion", "UserID", UserID, "Password", Password, "VersionNo", VersionNo);
    }

    public String LoginWithAppHashString(String UserID, String Password, String VersionNo, String HashString) {
        // The same three elements as LoginCheckVersion, with HashString added at the end.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "LoginWithAppHashString", "UserID", UserID, "Password", Password, "VersionNo", VersionNo, "HashString", HashString);
    }

    public String MakeTransaction(String UserKey, String TPin, String CustomerNumber, String Amount, String ProdKey) {
        // Five elements, ProdKey last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "MakeTransaction", "UserKey", UserKey, "TPin", TPin, "CustomerNumber", CustomerNumber, "Amount", Amount, "ProdKey", ProdKey);
    }

    public String Method1SendOTP(String UserKey, String TPin, String Source, String Amount, String PaytmMobile) {
        // Five elements; Source precedes Amount and the mobile.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "Method1SendOTP", "UserKey", UserKey, "TPin", TPin, "Source", Source, "Amount", Amount, "PaytmMobile", PaytmMobile);
    }

    public String Method2Confirm(String UserKey, String TPin, String Source, String UniqueID, String OTP) {
        // Five elements; UniqueID then OTP close the body.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "Method2Confirm", "UserKey", UserKey, "TPin", TPin, "Source", Source, "UniqueID", UniqueID, "OTP", OTP);
    }

    public String MoneyTransferPIPE(String UserKey, String TPin, String SenderMobile, String Amount, String Channel) {
        // Five elements, Channel last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "MoneyTransferPIPE", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Amount", Amount, "Channel", Channel);
    }

    public String MTPProcessRefund(String UserKey, String TPin, String TransCode) {
        // TransCode is the only extra element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "MTPProcessRefund", "UserKey", UserKey, "TPin", TPin, "TransCode", TransCode);
    }

    public String Mymargins(String UserKey, String TPin) {
        // The method element is spelled Mymargins, case included, and the server name must match
        // it.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "Mymargins", "UserKey", UserKey, "TPin", TPin);
    }

    public String PayElectricityBill(String UserKey, String TPin, String CaNumber, String BillAmount, String ProdKey, String BillingUnit, String CycleNumber) {
        // Seven elements; BillingUnit and CycleNumber follow ProdKey.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "PayElectricityBill", "UserKey", UserKey, "TPin", TPin, "CaNumber", CaNumber, "BillAmount", BillAmount, "ProdKey", ProdKey, "BillingUnit", BillingUnit, "CycleNumber", CycleNumber);
    }

    public String PayInternetBill(String UserKey, String TPin, String CustomerNumber, String Amount, String ProdKey) {
        // Same element list as MakeTransaction above, sent under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "PayInternetBill", "UserKey", UserKey, "TPin", TPin, "CustomerNumber", CustomerNumber, "Amount", Amount, "ProdKey", ProdKey);
    }

    public String PayLandLineBill(String UserKey, String TPin, String StdCode, String Number, String CustomerAccountNumber, String Amount, String ProdKey) {
        // Seven elements: StdCode and Number before the customer account number.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "PayLandLineBill", "UserKey", UserKey, "TPin", TPin, "StdCode", StdCode, "Number", Number, "CustomerAccountNumber", CustomerAccountNumber, "Amount", Amount, "ProdKey", ProdKey);
    }

    public String ResendOTPCustomer(String UserKey, String TPin, String SenderMobile) {
        // Three elements: the customer OTP generate body above without Name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ResendOTPCustomer", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String ResendOTPNano(String UserKey, String TPin, String Mobile, String TempVariable) {
        // Four elements; TempVariable is sent as given.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ResendOTPNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "TempVariable", TempVariable);
    }

    public String RetailerValueTransfers(String UserKey, String TPin, String startDate, String endDate) {
        // Lower-camel startDate and endDate, like the ledger call above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "RetailerValueTransfers", "UserKey", UserKey, "TPin", TPin, "startDate", startDate, "endDate", endDate);
    }

    public String SearchTransactionByCustomerNumber(String UserKey, String TPin, String number) {
        // The element is named number, in lower case.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SearchTransactionByCustomerNumber", "UserKey", UserKey, "TPin", TPin, "number", number);
    }

    public String SearchTransactionByDate(String UserKey, String TPin, String startDate, String endDate) {
        // Two date strings after the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SearchTransactionByDate", "UserKey", UserKey, "TPin", TPin, "startDate", startDate, "endDate", endDate);
    }

    public String SearchTransactionByDateShowMore(String UserKey, String TPin, String startDate, String endDate, String lastSrNo) {
        // Same as the call above, with lastSrNo appended as the fifth element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SearchTransactionByDateShowMore", "UserKey", UserKey, "TPin", TPin, "startDate", startDate, "endDate", endDate, "lastSrNo", lastSrNo);
    }

    public String SenderConfirm(String UserKey, String TPin, String SenderMobile, String SenderID, String OTP) {
        // Five elements; SenderID sits between SenderMobile and OTP.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SenderConfirm", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "SenderID", SenderID, "OTP", OTP);
    }

    public String SenderRegistrationRequest(String UserKey, String TPin, String SenderMobile, String FirstName, String LastName) {
        // Five elements, FirstName before LastName.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SenderRegistrationRequest", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "FirstName", FirstName, "LastName", LastName);
    }

    public String ShowConfirmation(String UserKey, String TPin, String CustomerMobile, String RecipientId, String RecipientMobile, String Amount, String Name, String BankName, String AccountNumber, String Channel) {
        // Ten elements, twenty varargs, Channel last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ShowConfirmation", "UserKey", UserKey, "TPin", TPin, "CustomerMobile", CustomerMobile, "RecipientId", RecipientId, "RecipientMobile", RecipientMobile, "Amount", Amount, "Name", Name, "BankName", BankName, "AccountNumber", AccountNumber, "Channel", Channel);
    }

    public String ShowConfirmationNano(String UserKey, String TPin, String BeneficiaryCode, String Name, String AccountNumber, String AccountType, String IFSC, String Channel, String CustomerMobile, String Amount) {
        // Ten elements, the same list the transfer call with the same parameters sends further
        // down.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ShowConfirmationNano", "UserKey", UserKey, "TPin", TPin, "BeneficiaryCode", BeneficiaryCode, "Name", Name, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC, "Channel", Channel, "CustomerMobile", CustomerMobile, "Amount", Amount);
    }

    public String ShowEarnings(String UserKey, String TPin, String startDate, String endDate) {
        // Lower-camel date elements, like the ledger call.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ShowEarnings", "UserKey", UserKey, "TPin", TPin, "startDate", startDate, "endDate", endDate);
    }

    public String SMSLog(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SMSLog", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistAddNewDistributor(String UserKey, String TPin, String firstName, String lastName, String companyName, String PANCardNumber, String aadharNumber, String voterCard, String dateofBirth, String emailID, String mobileNumber, String paymentAmount, String securityAmount, String paymentDate, String modeOfPayment, String paymentRefNo, String paymentRemarks, String paymentBank) {
        // Eighteen elements, thirty-six varargs; a null optional value is sent as an empty
        // element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistAddNewDistributor", "UserKey", UserKey, "TPin", TPin, "firstName", firstName, "lastName", lastName, "companyName", companyName, "PANCardNumber", PANCardNumber, "aadharNumber", aadharNumber, "voterCard", voterCard, "dateofBirth", dateofBirth, "emailID", emailID, "mobileNumber", mobileNumber, "paymentAmount", paymentAmount, "securityAmount", securityAmount, "paymentDate", paymentDate, "modeOfPayment", modeOfPayment, "paymentRefNo", paymentRefNo, "paymentRemarks", paymentRemarks, "paymentBank", paymentBank);
    }

    public String SuperDistributorBuyKits(String UserKey, String userTPin, String EnterNoKit) {
        // The PIN goes out in an element named userTPin, not TPin, and the count in EnterNoKit.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorBuyKits", "UserKey", UserKey, "userTPin", userTPin, "EnterNoKit", EnterNoKit);
    }

    public String SuperDistributorBuyKitsReport(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorBuyKitsReport", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorGetRetailerByDistr(String UserKey, String TPin, String DistributorKey) {
        // DistributorKey is the only extra element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorGetRetailerByDistr", "UserKey", UserKey, "TPin", TPin, "DistributorKey", DistributorKey);
    }

    public String SuperDistributorRequestValueFromAccounts(String UserKey, String TPin, String amount, String paymentMode, String refrenceNumber, String bankvalue, String paymentDate) {
        // Seven elements, the five after the credentials starting lower case, with paymentDate
        // last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorRequestValueFromAccounts", "UserKey", UserKey, "TPin", TPin, "amount", amount, "paymentMode", paymentMode, "refrenceNumber", refrenceNumber, "bankvalue", bankvalue, "paymentDate", paymentDate);
    }

    public String SuperDistributorSearchByDate(String UserKey, String TPin, String chooseDateString, String lastSrNo) {
        // Four elements; lastSrNo follows the date string.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorSearchByDate", "UserKey", UserKey, "TPin", TPin, "chooseDateString", chooseDateString, "lastSrNo", lastSrNo);
    }

    public String SuperDistributorSearchTransaction(String UserKey, String TPin, String numberString) {
        // The searched value travels in numberString.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorSearchTransaction", "UserKey", UserKey, "TPin", TPin, "numberString", numberString);
    }

    public String SuperDistributorShowAllDistributors(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowAllDistributors", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorShowAvailableKits(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowAvailableKits", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorShowLastTransfersByMe(String UserKey, String TPin) {
        // Credential pair only, the same body as the distributor transfers call above under
        // another method name.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowLastTransfersByMe", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorShowProductMargin(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowProductMargin", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorShowRecentValueRequestsFromAccounts(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowRecentValueRequestsFromAccounts", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorTransferKits(String UserKey, String TPin, String DistributorKey, String Kit, String Remark) {
        // Five elements: DistributorKey, Kit, Remark.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorTransferKits", "UserKey", UserKey, "TPin", TPin, "DistributorKey", DistributorKey, "Kit", Kit, "Remark", Remark);
    }

    public String SuperDistributorValueTransferByDistrKey(String UserKey, String TPin, String distKey, String Amount, String Type, String Remarks) {
        // Six elements; the key goes in distKey.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorValueTransferByDistrKey", "UserKey", UserKey, "TPin", TPin, "distKey", distKey, "Amount", Amount, "Type", Type, "Remarks", Remarks);
    }

    public String TelemedicineSubmitCustomer(String UserKey, String TPin, String ProdKey, String Name, String DOB, String Mobile, String Email, String Address, String PinCode, String Gender) {
        // Ten elements, twenty varargs, Gender last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "TelemedicineSubmitCustomer", "UserKey", UserKey, "TPin", TPin, "ProdKey", ProdKey, "Name", Name, "DOB", DOB, "Mobile", Mobile, "Email", Email, "Address", Address, "PinCode", PinCode, "Gender", Gender);
    }

    public String TransferMoney(String UserKey, String TPin, String CustomerMobile, String RecipientId, String RecipientMobile, String Amount, String AccountNumber, String Channel) {
        // Eight elements; AccountNumber before Channel.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "TransferMoney", "UserKey", UserKey, "TPin", TPin, "CustomerMobile", CustomerMobile, "RecipientId", RecipientId, "RecipientMobile", RecipientMobile, "Amount", Amount, "AccountNumber", AccountNumber, "Channel", Channel);
    }

    public String TransferMoneyNano(String UserKey, String TPin, String BeneficiaryCode, String Name, String AccountNumber, String AccountType, String IFSC, String Channel, String CustomerMobile, String Amount) {
        // Ten elements, the same list as the confirmation call with the same parameters above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "TransferMoneyNano", "UserKey", UserKey, "TPin", TPin, "BeneficiaryCode", BeneficiaryCode, "Name", Name, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC, "Channel", Channel, "CustomerMobile", CustomerMobile, "Amount", Amount);
    }

    public String UltimaAddNewBeneficiary(String UserKey, String TPin, String SenderMobile, String Name, String IFSC, String AccountNumber) {
        // Six elements, AccountNumber last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaAddNewBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Name", Name, "IFSC", IFSC, "AccountNumber", AccountNumber);
    }

    public String UltimaAddNewRemitter(String UserKey, String TPin, String SenderMobile, String FirstName, String LastName, String Gender) {
        // Six elements, Gender last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaAddNewRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "FirstName", FirstName, "LastName", LastName, "Gender", Gender);
    }

    public String UltimaCheckRemitter(String UserKey, String TPin, String SenderMobile) {
        // Credentials plus SenderMobile, the same shape as the other remitter checks.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaCheckRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String UltimaProcessRefund(String UserKey, String TPin, String TransCode, String Amount, String RemittanceType, String BeneficiaryCode, String RemitterCode, String OTP) {
        // Eight elements, OTP last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaProcessRefund", "UserKey", UserKey, "TPin", TPin, "TransCode", TransCode, "Amount", Amount, "RemittanceType", RemittanceType, "BeneficiaryCode", BeneficiaryCode, "RemitterCode", RemitterCode, "OTP", OTP);
    }

    public String UltimaRefundOTP(String UserKey, String TPin, String TransCode, String Amount, String RemittanceType, String BeneficiaryCode, String RemitterCode) {
        // The same elements as the refund call above except OTP, seven in all.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaRefundOTP", "UserKey", UserKey, "TPin", TPin, "TransCode", TransCode, "Amount", Amount, "RemittanceType", RemittanceType, "BeneficiaryCode", BeneficiaryCode, "RemitterCode", RemitterCode);
    }

    public String UltimaResendBenefOTP(String UserKey, String TPin, String Mobile, String BeneficiaryCode) {
        // Four elements, BeneficiaryCode last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaResendBenefOTP", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "BeneficiaryCode", BeneficiaryCode);
    }

    public String UltimaSearchTransaction(String UserKey, String TPin, String Date, String AccountNumber, String Amount) {
        // Five elements; Date comes first after the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaSearchTransaction", "UserKey", UserKey, "TPin", TPin, "Date", Date, "AccountNumber", AccountNumber, "Amount", Amount);
    }

    public String UltimaShowConfirmation(String UserKey, String TPin, String BankName, String Amount, String Channel, String AccountNumber, String BenefName, String IfscCode) {
        // Eight elements, IfscCode last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaShowConfirmation", "UserKey", UserKey, "TPin", TPin, "BankName", BankName, "Amount", Amount, "Channel", Channel, "AccountNumber", AccountNumber, "BenefName", BenefName, "IfscCode", IfscCode);
    }

    public String UltimaTransferMoney(String UserKey, String TPin, String BeneficiaryCode, String BenefName, String AccountNumber, String IfscCode, String Channel, String CustomerMobile, String Amount, String OTP) {
        // Ten elements, OTP last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaTransferMoney", "UserKey", UserKey, "TPin", TPin, "BeneficiaryCode", BeneficiaryCode, "BenefName", BenefName, "AccountNumber", AccountNumber, "IfscCode", IfscCode, "Channel", Channel, "CustomerMobile", CustomerMobile, "Amount", Amount, "OTP", OTP);
    }

    public String UltimaValidateBenef(String UserKey, String TPin, String Mobile, String BeneficiaryCode, String OTP) {
        // Five elements; OTP after BeneficiaryCode.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaValidateBenef", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "BeneficiaryCode", BeneficiaryCode, "OTP", OTP);
    }

    public String ValidateIFSC(String UserKey, String TPin, String IFSC) {
        // Three elements, with no BankName, unlike BankValidateIFSC above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ValidateIFSC", "UserKey", UserKey, "TPin", TPin, "IFSC", IFSC);
    }

    public String VerifyOTPCustomer(String UserKey, String TPin, String SenderMobile, String OTP) {
        // Four elements, OTP last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "VerifyOTPCustomer", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "OTP", OTP);
    }

    public String VerifyOTPNano(String UserKey, String TPin, String Mobile, String TempVariable, String OTP) {
        // Five elements; TempVariable before OTP.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "VerifyOTPNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "TempVariable", TempVariable, "OTP", OTP);
    }

    // Bus booking: BUS_SERVICE
    public String AbhiBusBoardingPoints(String UserKey, String TPin, String SourceStationID, String DestStationID, String JourneyDate, String OperatorId, String ServiceId) {
        // The bus family uses the main namespace with the BUS_SERVICE path, so only the URL
        // differs from the calls above; seven elements.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusBoardingPoints", "UserKey", UserKey, "TPin", TPin, "SourceStationID", SourceStationID, "DestStationID", DestStationID, "JourneyDate", JourneyDate, "OperatorId", OperatorId, "ServiceId", ServiceId);
    }

    public String AbhiBusBookTicket(String UserKey, String TPin, String OperatorId, String JourneyDate, String ServiceId, String LayoutId, String SourceStationID, String DestStationID, String BoardingPointID, String DroppingPointID, String Address, String MobileNumber, String EmailId, String Names, String Genders, String Ages, String SeatNumbers, String SeatFares, String SeatTypeIds, String SeatTypes, String IsAcSeat, String SeatLayoutUniqueId, String ServiceTaxes, String TotalAmount, String TotalSeatFareAmount, String TotalServiceFee) {
        // Twenty-six elements, fifty-two varargs; Names, Genders, Ages and the seat fields are
        // each one string, passed through unchanged.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusBookTicket", "UserKey", UserKey, "TPin", TPin, "OperatorId", OperatorId, "JourneyDate", JourneyDate, "ServiceId", ServiceId, "LayoutId", LayoutId, "SourceStationID", SourceStationID, "DestStationID", DestStationID, "BoardingPointID", BoardingPointID, "DroppingPointID", DroppingPointID, "Address", Address, "MobileNumber", MobileNumber, "EmailId", EmailId, "Names", Names, "Genders", Genders, "Ages", Ages, "SeatNumbers", SeatNumbers, "SeatFares", SeatFares, "SeatTypeIds", SeatTypeIds, "SeatTypes", SeatTypes, "IsAcSeat", IsAcSeat, "SeatLayoutUniqueId", SeatLayoutUniqueId, "ServiceTaxes", ServiceTaxes, "TotalAmount", TotalAmount, "TotalSeatFareAmount", TotalSeatFareAmount, "TotalServiceFee", TotalServiceFee);
    }

    public String AbhiBusCancelTicket(String UserKey, String TPin, String TicketNo, String MobileNumber, String AdultSeats, String PartialCancellation) {
        // Six elements, PartialCancellation last.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusCancelTicket", "UserKey", UserKey, "TPin", TPin, "TicketNo", TicketNo, "MobileNumber", MobileNumber, "AdultSeats", AdultSeats, "PartialCancellation", PartialCancellation);
    }

    public String AbhiBusGetAllStations(String UserKey, String TPin) {
        // Credential pair only, sent to the bus service path.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusGetAllStations", "UserKey", UserKey, "TPin", TPin);
    }

    public String AbhiBusGetAvailableService(String UserKey, String TPin, String SourceStationID, String DestStationID, String JourneyDate) {
        // Five elements, JourneyDate last.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusGetAvailableService", "UserKey", UserKey, "TPin", TPin, "SourceStationID", SourceStationID, "DestStationID", DestStationID, "JourneyDate", JourneyDate);
    }

    public String AbhiBusGetMarginDetails(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusGetMarginDetails", "UserKey", UserKey, "TPin", TPin);
    }

    public String AbhiBusGetSeatLayout(String UserKey, String TPin, String OperatorId, String ServiceId, String SourceStationID, String DestStationID, String JourneyDate, String LayoutId, String SeatFare) {
        // Nine elements, SeatFare last.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusGetSeatLayout", "UserKey", UserKey, "TPin", TPin, "OperatorId", OperatorId, "ServiceId", ServiceId, "SourceStationID", SourceStationID, "DestStationID", DestStationID, "JourneyDate", JourneyDate, "LayoutId", LayoutId, "SeatFare", SeatFare);
    }

    public String AbhiBusGetTicketDetailsByTicketNumber(String UserKey, String TPin, String TicketNo) {
        // TicketNo is the only extra element.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusGetTicketDetailsByTicketNumber", "UserKey", UserKey, "TPin", TPin, "TicketNo", TicketNo);
    }

    public String AbhiBusPreCancellation(String UserKey, String TPin, String TicketNo, String MobileNumber) {
        // Four elements: the ticket and mobile of the cancel call, without the seat fields.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusPreCancellation", "UserKey", UserKey, "TPin", TPin, "TicketNo", TicketNo, "MobileNumber", MobileNumber);
    }

    public String AbhiBusSetRetailerMargin(String UserKey, String TPin, String MarginType, String MarginValue) {
        // Four elements: MarginType then MarginValue.
        return call(apiUtils.NAMESPACE, apiUtils.BUS_SERVICE, "AbhiBusSetRetailerMargin", "UserKey", UserKey, "TPin", TPin, "MarginType", MarginType, "MarginValue", MarginValue);
    }

    // Hotel booking: OYO_ROOM_SERVICE
    public String BookingCancellation(String BookingId, String Mobile, String Email, String UserKey, String TPin) {
        // In the hotel family the credentials come last, after the booking fields; the order of
        // the literals decides the order of elements in the body.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "BookingCancellation", "BookingId", BookingId, "Mobile", Mobile, "Email", Email, "UserKey", UserKey, "TPin", TPin);
    }

    public String BookingConfirmDetails(String BookingId, String UserKey, String TPin) {
        // BookingId first, then the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "BookingConfirmDetails", "BookingId", BookingId, "UserKey", UserKey, "TPin", TPin);
    }

    public String CancellationChargeDetails(String BookingId, String UserKey, String TPin) {
        // Same three elements as the call above, under another method name.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "CancellationChargeDetails", "BookingId", BookingId, "UserKey", UserKey, "TPin", TPin);
    }

    public String ClearMarkUp(String UserKey, String TPin) {
        // Credential pair only, sent to the hotel service path.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "ClearMarkUp", "UserKey", UserKey, "TPin", TPin);
    }

    public String ConfirmProvisionalBooking(String BookingId, String MobileNumber, String Email, String PayismPrice, String ExternalReferenceId, String UserKey, String TPin) {
        // Seven elements; UserKey and TPin are the last two.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "ConfirmProvisionalBooking", "BookingId", BookingId, "MobileNumber", MobileNumber, "Email", Email, "PayismPrice", PayismPrice, "ExternalReferenceId", ExternalReferenceId, "UserKey", UserKey, "TPin", TPin);
    }

    public String OyoGetCurrentMarkupSet(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "OyoGetCurrentMarkupSet", "UserKey", UserKey, "TPin", TPin);
    }

    public String OyoSetMarkUp(String MarkupType, String MarkupValue, String UserKey, String TPin) {
        // Markup type and value precede the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "OyoSetMarkUp", "MarkupType", MarkupType, "MarkupValue", MarkupValue, "UserKey", UserKey, "TPin", TPin);
    }

    public String ProvisionalBooking(String FirstName, String LastName, String EmailId, String MobileNo, String SingleRm, String DoubleRm, String ExtraBed, String CheckInDate, String CheckOutDate, String HotelId, String RetailerMarkedUpPayismPrice, String MarkupType, String MarkupRate, String PriceReceivedFromOyo, String PayismPrice, String IsExistCancellationPolicy, String UserKey, String TPin) {
        // Eighteen elements, thirty-six varargs, with the credentials last.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "ProvisionalBooking", "FirstName", FirstName, "LastName", LastName, "EmailId", EmailId, "MobileNo", MobileNo, "SingleRm", SingleRm, "DoubleRm", DoubleRm, "ExtraBed", ExtraBed, "CheckInDate", CheckInDate, "CheckOutDate", CheckOutDate, "HotelId", HotelId, "RetailerMarkedUpPayismPrice", RetailerMarkedUpPayismPrice, "MarkupType", MarkupType, "MarkupRate", MarkupRate, "PriceReceivedFromOyo", PriceReceivedFromOyo, "PayismPrice", PayismPrice, "IsExistCancellationPolicy", IsExistCancellationPolicy, "UserKey", UserKey, "TPin", TPin);
    }

    public String SearchByHotelName(String CityName, String CheckInDate, String CheckOutDate, String NoOfRooms, String NoOfAdults, String NoOfChildren, String HotelName, String UserKey, String TPin) {
        // Nine elements; HotelName is the seventh, before the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "SearchByHotelName", "CityName", CityName, "CheckInDate", CheckInDate, "CheckOutDate", CheckOutDate, "NoOfRooms", NoOfRooms, "NoOfAdults", NoOfAdults, "NoOfChildren", NoOfChildren, "HotelName", HotelName, "UserKey", UserKey, "TPin", TPin);
    }

    public String searchHotel(String CityName, String CheckInDate, String CheckOutDate, String NoOfRooms, String NoOfAdults, String NoOfChildren, int HotelsCount, String UserKey, String TPin) {
        // HotelsCount is an int turned into text by String.valueOf, so 10 is sent as "10"; the
        // method element starts in lower case.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "searchHotel", "CityName", CityName, "CheckInDate", CheckInDate, "CheckOutDate", CheckOutDate, "NoOfRooms", NoOfRooms, "NoOfAdults", NoOfAdults, "NoOfChildren", NoOfChildren, "HotelsCount", String.valueOf(HotelsCount), "UserKey", UserKey, "TPin", TPin);
    }

    public String SendEmailForBooking(String BookingId, String Mobile, String Email, String UserKey, String TPin) {
        // Same five elements as BookingCancellation above.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "SendEmailForBooking", "BookingId", BookingId, "Mobile", Mobile, "Email", Email, "UserKey", UserKey, "TPin", TPin);
    }

    public String ShowCityList(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.OYO_ROOM_SERVICE, "ShowCityList", "UserKey", UserKey, "TPin", TPin);
    }

    // BBPS bills: BBPS_SERVICE
    public String BBPSBillFetchInfo(String BillerId, String BillerName, String ParamNames, String ParamValues, String Mobile, String Email, String UserKey, String TPin) {
        // Eight elements, credentials last; ParamNames and ParamValues are single strings, sent as
        // given.
        return call(apiUtils.NAMESPACE, apiUtils.BBPS_SERVICE, "BBPSBillFetchInfo", "BillerId", BillerId, "BillerName", BillerName, "ParamNames", ParamNames, "ParamValues", ParamValues, "Mobile", Mobile, "Email", Email, "UserKey", UserKey, "TPin", TPin);
    }

    public String BBPSBillPay(String BillerId, String BillerName, String ParamNames, String ParamValues, String BillAmount, String BillDate, String BillNumber, String BillPeriod, String CustomerName, String DueDate, String Mobile, String Email, String RequestId, String AmountOptionNames, String AmountOptionValues, String AdditionalInfoNames, String AdditionalInfoValues, String UserKey, String TPin) {
        // Nineteen elements, thirty-eight varargs, credentials last.
        return call(apiUtils.NAMESPACE, apiUtils.BBPS_SERVICE, "BBPSBillPay", "BillerId", BillerId, "BillerName", BillerName, "ParamNames", ParamNames, "ParamValues", ParamValues, "BillAmount", BillAmount, "BillDate", BillDate, "BillNumber", BillNumber, "BillPeriod", BillPeriod, "CustomerName", CustomerName, "DueDate", DueDate, "Mobile", Mobile, "Email", Email, "RequestId", RequestId, "AmountOptionNames", AmountOptionNames, "AmountOptionValues", AmountOptionValues, "AdditionalInfoNames", AdditionalInfoNames, "AdditionalInfoValues", AdditionalInfoValues, "UserKey", UserKey, "TPin", TPin);
    }

    public String BBPSGetBillDetails(String AccountId, String UserKey, String TPin) {
        // AccountId, then the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.BBPS_SERVICE, "BBPSGetBillDetails", "AccountId", AccountId, "UserKey", UserKey, "TPin", TPin);
    }

    public String BBPSGetBillerInfo(String UserKey, String TPin) {
        // Credential pair only, sent to the bill service path.
        return call(apiUtils.NAMESPACE, apiUtils.BBPS_SERVICE, "BBPSGetBillerInfo", "UserKey", UserKey, "TPin", TPin);
    }

    public String BBPSGetBillerInfoByBillerId(String BillerId, String UserKey, String TPin) {
        // BillerId, then the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.BBPS_SERVICE, "BBPSGetBillerInfoByBillerId", "BillerId", BillerId, "UserKey", UserKey, "TPin", TPin);
    }

    // Loan repayment: LOAN_REPAYMENT_SERVICE
    public String PaysoCheckCustExists(String UserKey, String TPin, String mobile, String custID) {
        // Four elements; mobile and custID start in lower case.
        return call(apiUtils.NAMESPACE, apiUtils.LOAN_REPAYMENT_SERVICE, "PaysoCheckCustExists", "UserKey", UserKey, "TPin", TPin, "mobile", mobile, "custID", custID);
    }

    public String PaysoConfirmRepayment(String UserKey, String TPin, String custID, String mobile, String Amount) {
        // Five elements, Amount last.
        return call(apiUtils.NAMESPACE, apiUtils.LOAN_REPAYMENT_SERVICE, "PaysoConfirmRepayment", "UserKey", UserKey, "TPin", TPin, "custID", custID, "mobile", mobile, "Amount", Amount);
    }

    // Prime wallet: PAYTM_WALLET_SERVICE
    public String PWAddBeneficiary(String UserKey, String TPin, String SenderMobile, String Name, String AccountNumber, String AccountType, String IFSC) {
        // The wallet calls use their own namespace constant as well as their own service, so both
        // the xmlns and the SOAPAction differ from the main calls; seven elements.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWAddBeneficiary", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Name", Name, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC);
    }

    public String PWBeneficiaryResendOTP(String UserKey, String TPin, String SenderMobile, String RequestNo) {
        // Four elements, the same list as the other resend call below.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWBeneficiaryResendOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "RequestNo", RequestNo);
    }

    public String PWBeneficiaryVerifyOTP(String UserKey, String TPin, String SenderMobile, String OTP, String RequestNo) {
        // Five elements, the same list as the verify call below.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWBeneficiaryVerifyOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "OTP", OTP, "RequestNo", RequestNo);
    }

    public String PWCheckWalletExist(String UserKey, String TPin, String SenderMobile) {
        // Three elements in the wallet namespace.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWCheckWalletExist", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String PWRegisterRemitterOTP(String UserKey, String TPin, String SenderMobile, String Name) {
        // Four elements, Name last.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWRegisterRemitterOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "Name", Name);
    }

    public String PWResendOTP(String UserKey, String TPin, String SenderMobile, String RequestNo) {
        // Same four elements as the beneficiary resend above.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWResendOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "RequestNo", RequestNo);
    }

    public String PWShowConfirmation(String UserKey, String TPin, String BeneficiaryCode, String BeneficiaryName, String AccountNumber, String AccountType, String IFSC, String Channel, String RemitterMobile, String Amount) {
        // Ten elements, identical to the transfer call below; only the method name differs.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWShowConfirmation", "UserKey", UserKey, "TPin", TPin, "BeneficiaryCode", BeneficiaryCode, "BeneficiaryName", BeneficiaryName, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC, "Channel", Channel, "RemitterMobile", RemitterMobile, "Amount", Amount);
    }

    public String PWTransferMoney(String UserKey, String TPin, String BeneficiaryCode, String BeneficiaryName, String AccountNumber, String AccountType, String IFSC, String Channel, String RemitterMobile, String Amount) {
        // Same ten elements as the confirmation above.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWTransferMoney", "UserKey", UserKey, "TPin", TPin, "BeneficiaryCode", BeneficiaryCode, "BeneficiaryName", BeneficiaryName, "AccountNumber", AccountNumber, "AccountType", AccountType, "IFSC", IFSC, "Channel", Channel, "RemitterMobile", RemitterMobile, "Amount", Amount);
    }

    public String PWVerifyOTP(String UserKey, String TPin, String SenderMobile, String OTP, String RequestNo) {
        // Same five elements as the beneficiary verify above.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWVerifyOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "OTP", OTP, "RequestNo", RequestNo);
    }

    // New DMR (BankIt): NEW_DMR_SERVICE
    public String BankItAddNewBeneficiaryNEW(String UserKey, String EnteredTPin, String SenderMobile, String Name, String IFSC, String Account, String BankName, String BankCode) {
        // The new-service calls use their own namespace and service constants; here the PIN goes
        // in an element named EnteredTPin, and the body has eight elements.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "BankItAddNewBeneficiaryNEW", "UserKey", UserKey, "EnteredTPin", EnteredTPin, "SenderMobile", SenderMobile, "Name", Name, "IFSC", IFSC, "Account", Account, "BankName", BankName, "BankCode", BankCode);
    }

    public String BankItBankGetAllBanksNEW(String UserKey, String TPin) {
        // Credential pair only, in the new namespace.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "BankItBankGetAllBanksNEW", "UserKey", UserKey, "TPin", TPin);
    }

    public String BankItTransferMoneyNEW(String UserKey, String TPin, String RemitterMobile, String Channel, String AccountNumber, String Amount, String BenefCode, String BeneficiaryName, String IfscCode, String TransferRequestFrom, String BankName, String CustomerMobile) {
        // Twelve elements, twenty-four varargs, CustomerMobile last.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "BankItTransferMoneyNEW", "UserKey", UserKey, "TPin", TPin, "RemitterMobile", RemitterMobile, "Channel", Channel, "AccountNumber", AccountNumber, "Amount", Amount, "BenefCode", BenefCode, "BeneficiaryName", BeneficiaryName, "IfscCode", IfscCode, "TransferRequestFrom", TransferRequestFrom, "BankName", BankName, "CustomerMobile", CustomerMobile);
    }

    public String newDMRBankItAddNewRemitter(String UserKey, String TPin, String SenderMobile, String FirstName, String Address, String DOB, String OTP) {
        // Same seven elements as the remitter add call in the main section, sent to the new
        // service instead.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "newDMRBankItAddNewRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "FirstName", FirstName, "Address", Address, "DOB", DOB, "OTP", OTP);
    }

    public String newDMRBankItCheckRemitter(String UserKey, String TPin, String SenderMobile) {
        // Three elements in the new namespace.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "newDMRBankItCheckRemitter", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String NewDMRBankItGenerateOTP(String UserKey, String TPin, String SenderMobile) {
        // Three elements, the same as the check call above.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "NewDMRBankItGenerateOTP", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String NewDMRBankItShowConfirmation(String UserKey, String TPin, String BankName, String Amount, String Channel, String Account, String BenefName, String Ifsc, String RemitterMobile) {
        // Nine elements, RemitterMobile last.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "NewDMRBankItShowConfirmation", "UserKey", UserKey, "TPin", TPin, "BankName", BankName, "Amount", Amount, "Channel", Channel, "Account", Account, "BenefName", BenefName, "Ifsc", Ifsc, "RemitterMobile", RemitterMobile);
    }

    // Retailer details and AEPS settlement: RETAILER_DETAILS_SERVICE
    public String AddRetailerDetails(String UserKey, String TPin, String AadharNumber, String PanNumber, String GSTNumber, String EmailID, String Address, String PinCode, String Longitude, String Lattitude, String Accuracy) {
        // Eleven elements; the location values are strings formatted by the caller, not numbers.
        return call(apiUtils.NAMESPACE, apiUtils.RETAILER_DETAILS_SERVICE, "AddRetailerDetails", "UserKey", UserKey, "TPin", TPin, "AadharNumber", AadharNumber, "PanNumber", PanNumber, "GSTNumber", GSTNumber, "EmailID", EmailID, "Address", Address, "PinCode", PinCode, "Longitude", Longitude, "Lattitude", Lattitude, "Accuracy", Accuracy);
    }

    public String AEPSSettlementAddBankDetails(String UserKey, String TPin, String BankType, String AccountNumber, String IFSCCode, String HolderName, String UPI) {
        // Seven elements, the same list as the verify call below.
        return call(apiUtils.NAMESPACE, apiUtils.RETAILER_DETAILS_SERVICE, "AEPSSettlementAddBankDetails", "UserKey", UserKey, "TPin", TPin, "BankType", BankType, "AccountNumber", AccountNumber, "IFSCCode", IFSCCode, "HolderName", HolderName, "UPI", UPI);
    }

    public String AEPSSettlementBankDetailsGet(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.RETAILER_DETAILS_SERVICE, "AEPSSettlementBankDetailsGet", "UserKey", UserKey, "TPin", TPin);
    }

    public String AEPSSettlementVerifyBankDetails(String UserKey, String TPin, String BankType, String AccountNumber, String IFSCCode, String HolderName, String UPI) {
        // Same seven elements as the add call above.
        return call(apiUtils.NAMESPACE, apiUtils.RETAILER_DETAILS_SERVICE, "AEPSSettlementVerifyBankDetails", "UserKey", UserKey, "TPin", TPin, "BankType", BankType, "AccountNumber", AccountNumber, "IFSCCode", IFSCCode, "HolderName", HolderName, "UPI", UPI);
    }

    // Personal-loan leads: RUBIQUE_SERVICE
    public String ApplyLead(String productid, String leadID, String UserKey, String TPin) {
        // Lower-case productid and leadID precede the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "ApplyLead", "productid", productid, "leadID", leadID, "UserKey", UserKey, "TPin", TPin);
    }

    public String GetLeadsLog(int LeadCount, String UserKey, String TPin) {
        // LeadCount is an int sent through String.valueOf, so 20 goes out as "20", ahead of the
        // credentials.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "GetLeadsLog", "LeadCount", String.valueOf(LeadCount), "UserKey", UserKey, "TPin", TPin);
    }

    public String GetLeadsTrackingStatus(String leadId, String UserKey, String TPin) {
        // leadId, then the credentials.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "GetLeadsTrackingStatus", "leadId", leadId, "UserKey", UserKey, "TPin", TPin);
    }

    public String InsertReferStageDetails(String FirstName, String MobileNo, String EmailId, String cityID, String UserKey, String TPin) {
        // Six elements, credentials last.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "InsertReferStageDetails", "FirstName", FirstName, "MobileNo", MobileNo, "EmailId", EmailId, "cityID", cityID, "UserKey", UserKey, "TPin", TPin);
    }

    public String PrivacyPolicyAPI(String UserKey, String TPin) {
        // Credential pair only, sent to the lead service path; compare CheckPrivacyPolicy in the
        // main section.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "PrivacyPolicyAPI", "UserKey", UserKey, "TPin", TPin);
    }

    // Calls that the first commit's screens need and do not name (password reset, transfer hubs, loan form)
    public String ForgotPasswordGenerateOTP(String UserID) {
        // Only UserID is sent, with no UserKey or TPin; ForgotPasswordActivity treats "1" as OTP
        // sent and "-1" as an unknown user.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ForgotPasswordGenerateOTP", "UserID", UserID);
    }

    public String ForgotPasswordReset(String UserID, String OTP, String NewPassword) {
        // Three elements and no credentials; ForgotPasswordActivity treats "1" as changed and "0"
        // as a wrong OTP.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "ForgotPasswordReset", "UserID", UserID, "OTP", OTP, "NewPassword", NewPassword);
    }

    // hubs-A calls
    public String BankItGetBeneficiaryList(String UserKey, String TPin, String SenderMobile) {
        // Credentials plus SenderMobile, to the main service.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "BankItGetBeneficiaryList", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String NewDMRBankItGetBeneficiaryList(String UserKey, String TPin, String SenderMobile) {
        // Same three elements as the call above, in the new namespace and service.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "NewDMRBankItGetBeneficiaryList", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String NewDMRBankItAddSenderInEko(String UserKey, String TPin, String SenderMobile, String OTP) {
        // Four elements, OTP after SenderMobile.
        return call(apiUtils.NEW_DMR_NAMESPACE, apiUtils.NEW_DMR_SERVICE, "NewDMRBankItAddSenderInEko", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile, "OTP", OTP);
    }

    // hubs-B calls
    public String UltimaGetBeneficiaryList(String UserKey, String TPin, String SenderMobile) {
        // Credentials plus SenderMobile, to the main service.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaGetBeneficiaryList", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    public String UltimaCheckTransStatus(String UserKey, String TPin, String TransNumber) {
        // TransNumber is the only extra element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaCheckTransStatus", "UserKey", UserKey, "TPin", TPin, "TransNumber", TransNumber);
    }

    public String UltimaDeleteBeneficiary(String UserKey, String TPin, String Mobile, String BeneficiaryCode, String OTP) {
        // Five elements, OTP last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "UltimaDeleteBeneficiary", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "BeneficiaryCode", BeneficiaryCode, "OTP", OTP);
    }

    public String PWGetBeneficiaryList(String UserKey, String TPin, String SenderMobile) {
        // Three elements, in the wallet namespace and service.
        return call(apiUtils.PAYTM_WALLET_NAMESPACE, apiUtils.PAYTM_WALLET_SERVICE, "PWGetBeneficiaryList", "UserKey", UserKey, "TPin", TPin, "SenderMobile", SenderMobile);
    }

    // itz calls
    public String DeleteBenefNano(String UserKey, String TPin, String Mobile, String BeneficiaryCode) {
        // Four elements, BeneficiaryCode last.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "DeleteBenefNano", "UserKey", UserKey, "TPin", TPin, "Mobile", Mobile, "BeneficiaryCode", BeneficiaryCode);
    }

    // misc calls
    public String SuperDistributorShowValueRequests(String UserKey, String TPin) {
        // Credential pair only.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorShowValueRequests", "UserKey", UserKey, "TPin", TPin);
    }

    public String SuperDistributorApproveValueRequest(String UserKey, String TPin, String RequestID, String Remarks) {
        // Four elements; a null Remarks is sent as an empty element.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorApproveValueRequest", "UserKey", UserKey, "TPin", TPin, "RequestID", RequestID, "Remarks", Remarks);
    }

    public String SuperDistributorRejectValueRequest(String UserKey, String TPin, String RequestID) {
        // Three elements, with no Remarks, unlike the approve call above.
        return call(apiUtils.NAMESPACE, apiUtils.ANDROID_SERVICE_NOV_2017, "SuperDistributorRejectValueRequest", "UserKey", UserKey, "TPin", TPin, "RequestID", RequestID);
    }

    public String InsertApplicationFillStageDetails(String FirstName, String MobileNo, String EmailId, String cityID, String ResidentialCity, String OfficeCity, String Gender, String MaritalStatus, String Nationality, String HighestQualification, String TypeOfCompany, String TypeOfAccommodation, String TypeOfEmployment, String ProfessionType, String ModeOfSalary, String SalaryAccountType, String RequiredTenure, String ChequeBounce, String ICICIRelationship, String ExistingLoanWithBank, String ExistingLoanType, String UserKey, String TPin) {
        // Twenty-three elements, forty-six varargs, with the credentials last; each value is
        // escaped before it is written.
        return call(apiUtils.NAMESPACE, apiUtils.RUBIQUE_SERVICE, "InsertApplicationFillStageDetails", "FirstName", FirstName, "MobileNo", MobileNo, "EmailId", EmailId, "cityID", cityID, "ResidentialCity", ResidentialCity, "OfficeCity", OfficeCity, "Gender", Gender, "MaritalStatus", MaritalStatus, "Nationality", Nationality, "HighestQualification", HighestQualification, "TypeOfCompany", TypeOfCompany, "TypeOfAccommodation", TypeOfAccommodation, "TypeOfEmployment", TypeOfEmployment, "ProfessionType", ProfessionType, "ModeOfSalary", ModeOfSalary, "SalaryAccountType", SalaryAccountType, "RequiredTenure", RequiredTenure, "ChequeBounce", ChequeBounce, "ICICIRelationship", ICICIRelationship, "ExistingLoanWithBank", ExistingLoanWithBank, "ExistingLoanType", ExistingLoanType, "UserKey", UserKey, "TPin", TPin);
    }
}
