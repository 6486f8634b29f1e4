/*
 * Holds app-wide settings as public instance fields that are all set by initializers: base
 * addresses and relative service paths for .asmx endpoints with their XML namespaces, two
 * credential strings, storage key names, request-type labels, and many fixed choice lists. There
 * are no methods, and nothing is static or final, so each `new ApiUtils()` builds its own copies
 * and any holder can reassign a field or overwrite array entries. Most choice lists come in pairs:
 * a label array and a value array of equal length whose index 0 is a prompt entry, so one index is
 * valid in both.
 */
package com.bramerel.payism.app;

public class ApiUtils {

    /**
     * Ends with "/" as both namespaces below do; its host's first label is the same string as the
     * file name in ANDROID_SERVICE_NOV_2017, and NEW_DMR_NAMESPACE pairs with NEW_DMR_SERVICE in
     * the same way.
     */
    public String  NAMESPACE                        = "http://kq3G8uGD7m7M.service.example/";

    /**
     * Has no trailing slash while every relative path below starts with "/", so base plus path
     * yields exactly one slash between host and path. Instance initializers run top to bottom and
     * Java rejects a forward reference to a field by simple name, so this must stay above the two
     * fields built from it.
     */
    public String  LIVE_SOAP_BLOG                   = "https://www.service.example";
    /**
     * Unlike the other bases this already ends in a full path to an .asmx file, so appending one
     * of the relative service paths would give a second path after the first.
     */
    public String  ANDROID_GEO_BLOG                 = "https://geolocation.host.example/RetailerDetailsWebService.asmx";
    /**
     * Has no trailing slash, like LIVE_SOAP_BLOG, so the "/"-prefixed paths append cleanly; it and
     * DEMO_SOAP_BLOG use http where the live base uses https.
     */
    public String  ANDROID_SOAP_BLOG                = "http://android.service-net.example";
    public String  DEMO_SOAP_BLOG                   = "http://demo.service.example";

    /**
     * Ends with "/" and is a separate namespace from NAMESPACE, so calls to PAYTM_WALLET_SERVICE
     * would carry this namespace and not the general one.
     */
    public String  PAYTM_WALLET_NAMESPACE        = "http://paytmwallet.service.example/";
    public String  PAYTM_WALLET_SERVICE            = "/Android/PayTMAddMoneyToWallet.asmx";


    /**
     * Relative path that starts with "/", meant to be joined to a base address; its file name
     * matches the first host label of NAMESPACE.
     */
    public String  ANDROID_SERVICE_NOV_2017     ="/Vk7IIOrva1v0/kq3G8uGD7m7M.asmx";
    /**
     * These paths, through EX_SERVICE, share one pattern: a leading "/", an "/Android/" folder and
     * an .asmx file, with NEW_DMR_SERVICE the only one in another folder.
     */
    public String  RETAILER_DETAILS_SERVICE         = "/Android/RetailerDetailsWebService.asmx";
    public String  BUS_SERVICE                      = "/Android/AbhiBusService.asmx";
    public String  LOAN_REPAYMENT_SERVICE           = "/Android/LoanRepaymentService.asmx";
    /**
     * Uses the same folder as ANDROID_SERVICE_NOV_2017, and its file name matches the first host
     * label of NEW_DMR_NAMESPACE on the next line.
     */
    public String  NEW_DMR_SERVICE                  = "/Vk7IIOrva1v0/bYknr9FOHtiv.asmx";
    public String  NEW_DMR_NAMESPACE                = "http://bYknr9FOHtiv.service.example/";
    public String  OYO_ROOM_SERVICE                   = "/Android/OyoRoomsWebService.asmx";
    public String  RUBIQUE_SERVICE                   = "/Android/RubiqueWebService.asmx";
    public String  BBPS_SERVICE                   = "/Android/BBPSWebService.asmx";
    public String  EX_SERVICE                   = "/Android/ExampleWebService.asmx";

    /*
     *    URL DATA
     */
   public String AIRLINE_KN_CENTER          = LIVE_SOAP_BLOG+"/Retailer/KnowledgeCenter.html";
    /**
     * Ends with "/", unlike the SOAP bases, so joining it to one of the "/"-prefixed service paths
     * would produce a double slash.
     */
    public String PAYISM_GLOBAL_URL         = "http://serviceglobal.example/";

   /**
    * Built exactly like AIRLINE_KN_CENTER from LIVE_SOAP_BLOG and the same suffix, so both hold
    * equal strings; changing the live base changes both.
    */
   public String  PAYISM_SUPPORT_URL          = LIVE_SOAP_BLOG+"/Retailer/KnowledgeCenter.html";



    /*
        Bank it Credential
     */
    public String BANKIT_DEVELOPER_ID = "BANKIT_DEVELOPER_ID_PLACEHOLDER";
    public String BANKIT_PASSWORD = "BANKIT_PASSWORD_PLACEHOLDER";

    /*
      ---------- Preference Key ------------
     */
    public String prefrence_file_key        = "AcharyaShri_Payism";
    /**
     * Each key name here and those at the bottom of this block is a distinct string, some with
     * spaces, so no two collide when used in one key-value store; renaming one would stop existing
     * stored entries from being found under it.
     */
    public String prefrence_user_id         = "User ID";
    public String prefrence_user_password   = "User Password";
    public String prefrence_user_key        = "User Key";
    public String prefrence_t_pin           = "T-Pin";
    public String prefrence_distributor_buy_kit_response = "buy_kit_response";

    public String prefrence_user_image      = "User Image";
    public String prefrence_gcm             = "GCM";
    public String prefrence_name            = "UserName";
    public String preference_user_role      = "User Role";
    public String prefrence_pre_lang             = "primary language";
    public String pref_isUpdateKYC          = "Updated KYC";

    public String pref_appPermission          = "App Permissions";


    /**
     * Its first entry, "SELECT BANK", is the same string as the first entry of banks_value, so the
     * prompt position carries the prompt text as its value too.
     */
    public String [] banks_name = {"SELECT BANK","ABHYUDAYA CO-OP BANK LTD","ABU DHABI COMMERCIAL BANK"
            ,"Ahmedabad District Central Co-op Bank Ltd.","ALLAHABAD BANK","Allahabad UP Gramin Bank","ANDHRA BANK"
            ,"Andhra Pradesh Grameena Vikas Bank","Andhra Pragathi Grameena Bank","APNA Sahakari Bank Ltd","Arunachal Pradesh Rural Bank"
            ,"Aryavart Gramin Bank","Assam Gramin Vikash Bank","AXIS BANK","Baitarani Gramin Bank","Ballia Etawah Gramin Bank","Bandhan Bank"
            ,"Bangiya Gramin Bank","BANK OF AMERICA","BANK OF BAHRAIN AND KUWAIT","BANK OF BARODA","BANK OF CEYLON","BANK OF INDIA"
            ,"BANK OF MAHARASHTRA","BANK OF TOKYO-MITSUBISHI UFJ LTD","BARCLAYS BANK PLC","Baroda Gujarat Gramin Bank"
            ,"Baroda Rajasthan Kshetriya Gramin Bank","Baroda Uttar Pradesh Gramin Bank","BASSEIN CATHOLIC CO-OP BANK LTD"
            ,"Bhartiya Mahila bank","Bihar Kshetriya Gramin Bank","BNP PARIBAS","CANARA BANK","CATHOLIC SYRIAN BANK LTD","Cauvery Kalpatharu Grameena Bank"
            ,"CENTRAL BANK OF INDIA","Chaitanya Godavari Grameena Bank","Chhattisgarh Gramin Bank","Chickmangalur Kodagu Gramin Bank"
            ,"CHINATRUST COMMERCIAL BANK","CITIBANK NA","CITIZEN CREDIT CO-OP BANK LTD","CITY UNION BANK LTD","CORPORATION BANK","CREDIT AGRICOLE CORP N INVSMNT BANK","CREDIT CARD - ABN Amro Bank","CREDIT CARD - AMERICAN EXPRESS"
            ,"CREDIT CARD - Barclays","CREDIT CARD - Citibank","CREDIT CARD - HDFC Bank","CREDIT CARD - HSBC","CREDIT CARD - ICICI Bank"
            ,"CREDIT CARD - Kotak Mahindra Bank","CREDIT CARD - SBI","CREDIT CARD - Standard Chartered","CREDIT CARD - UTI Axis Bank"
            ,"CREDIT CARD - Vijaya Bank","Dapoli Urban Co-Op Bank, Dapoli","DBS BANK LTD","Deccan Grameena Bank","DENA BANK","Dena Gujarat Gramin Bank","DEUTSCHE BANK AG"
            ,"DEVELOPMENT CREDIT BANK LIMITED","DHANLAXMI BANK LTD","DICGC","DOMBIVLI EAST","DOMBIVLI NAGARI SAHAKARI BANK LIMITED","Dr. Annasaheb Chougule Urban Co-op Bank Ltd."
            ,"Durg Rajnandgaon Gramin Bank","Ellaqui Dehati Bank","FARIDABAD","FIRSTRAND BANK LIMITED","Gayatri Bank","Gurgaon Gramin Bank"
            ,"Hadoti Kshetriya Gramin Bank","HAMIRPUR DISTRICT CO OPERATIVE BANK LTD MAHOBA","Haryana Gramin Bank","HDFC BANK LTD","Himachal Gramin Bank","Himachal Pradesh Co-op Bank","HSBC","Hutatma Sahakari Bank Ltd."
            ,"ICICI BANK LTD","IDBI BANK LTD","IDFC Bank","INDIAN BANK","INDIAN OVERSEAS BANK","INDUSIND BANK LIMITED","ING VYSYA BANK","J &amp; K Grameen Bank","Jaipur Thar Gramin Bank","Jalore Nagrik Sahakari Bank Ltd."
            ,"JANAKALYAN SAHAKARI BANK LTD","Janaseva Sahakari Bank Ltd.","Janata Co-operative Bank Ltd., Malegaon","JANATA SAHAKARI BANK LTD (PUNE)"
            ,"Jhabua Dhar Kshetriya Gramin Bank","Jharkhand Gramin Bank","JPMORGAN CHASE BANK NA","Kalinga Gramya Bank","Kallapana Ichalkaranji Awade Janaseva Sahakari Bank"
            ,"KANGRA CENTRAL CO-OP BANK LIMITED (THE)","KAPOLE CO OP BANK","KARNATAKA BANK LTD","Karnataka Vikas Grameena Bank"
            ,"KARUR VYSYA BANK","Kashi Gomati Samyut Gramin Bank","Kerala Gramin Bank","KOTAK MAHINDRA BANK","Krishna Gramin Bank","Langpi Dehangi Rural Bank","Madhya Bharat Gramin Bank"
            ,"Madhya Bihar Gramin Bank","Mahakaushal Kshetriya Gramin Bank","MAHANAGAR CO-OP BANK LTD","Maharashtra Gramin Bank","MAHARASHTRA STATE CO OPERATIVE BANK"
            ,"Malwa Gramin Bank","Manipur Rural ank","MASHREQ BANK PSC","Meghalaya Rural Bank","Mewar Anchalik Gramin Bank","MG Baroda Gramin Bank","Mgcb Main","MIZUHO CORPORATE BANK LTD"
            ,"Nainital Almora Kshetriya Gramin Bank","Narmada Malwa Gramin Bank","Neelachal Gramya Bank","NEFT MALWA GRAMIN BANK"
            ,"NEW INDIA CO-OPERATIVE BANK LTD","NKGSB CO-OP BANK LTD","North Malabar Gramin Bank","NUTAN NAGARIK SAHAKARI BANK LTD"
            ,"OMAN INTERNATIONAL BANK SAOG","ORIENTAL BANK OF COMMERCE","Pallavan Grama Bank","Pandharpur Merchant Co-operative Bank"
            ,"Pandyan Gramin Bank","Parshwanath Co-operative Bank Ltd.","PARSIK JANATA SAHAKARI BANK LTD"
            ,"Parvatiya Gramin Bank","Paschim Banga Gramin Bank","Pochampally Co-op Urban Bank Ltd.","Pragathi Gramin Bank"
            ,"Pragathi Krishna Gramin Bank","PRATHAMA BANK","Puduvai Bharathiar Grama Bank","PUNE DISTRICT CENTRAL CO-OP BANK"
            ,"Pune Peoples Co-Operative Bank","PUNJAB AND MAHARASHTRA CO-OP BANK LTD","PUNJAB AND SIND BANK","PUNJAB GRAMIN BANK"
            ,"PUNJAB NATIONAL BANK","Purvanchal Gramin Bank","Raipur Urban Mercantile Co-operative Bank Ltd.","Rajapur Urban Co-op Bank Ltd."
            ,"Rajasthan Gramin Bank","Rajasthan Marudhara Gramin Bank","Rajgurunagar Sahakari Bank Ltd.","RAJKOT NAGARIK SAHAKARI BANK LTD"
            ,"RESERVE BANK OF INDIA","Rewa-Sidhi Gramin Bank","Rushikulya Gramin Bank","Samastipur Kshetriya GB","Sarva UP Gramin Bank"
            ,"Satpura Narmada Kshetriya Gramin Bank","Saurashtra Gramin Bank","Sharda Gramin Bank","SHINHAN BANK","SHIVALIK MERCANTILE CO-OP. BANK LTD"
            ,"Shree Veershaiv Co-op Bank Ltd","Shreyas Gramin Bank","Shri Arihant Co-operative Bank Ltd."
            ,"Shri Basaveshwar Sahakari Bank Niyamit, Bagalkot","SINDHUDURG DIST CENT COOP BANK LTD","SOCIETE GENERALE","SOUTH INDIAN BANK"
            ,"South Malabar Gramin Bank","STANDARD CHARTERED BANK","STATE BANK OF BIKANER AND JAIPUR","STATE BANK OF HYDERABAD"
            ,"STATE BANK OF INDIA","STATE BANK OF MAURITIUS LTD","STATE BANK OF MYSORE","STATE BANK OF PATIALA","STATE BANK OF TRAVANCORE"
            ,"Suco Souharda Sahakari Bank Ltd","Surat District Co-op Bank","Surguja Kshetriya Gramin Bank"
            ,"Sutlej Gramin Bank","Suvarnayug Sahakari Bank Ltd.","SWARNA BHARAT TRUST CYBER GRAMEEN","SYNDICATE BANK"
            ,"TAMILNAD MERCANTILE BANK LTD","THE A.P. MAHESH CO-OP URBAN BANK LTD.","The Adarsh Urban Co-op. Bank Ltd., Hyderabad"
            ,"THE AHMEDABAD MERCANTILE CO-OPERATIVE BANK LTD","THE BANK OF NOVA SCOTIA","THE BHARAT CO-OPERATIVE BANK (MUMBAI) LTD"
            ,"THE COSMOS CO-OPERATIVE BANK LTD","THE FEDERAL BANK LTD","THE GREATER BOMBAY CO-OP BANK LTD","The Gujarat State Co-op Bank Ltd."
            ,"The Hasti Co-op Bank Ltd.","THE JAMMU AND KASHMIR BANK LTD","THE KALUPUR COMMERCIAL CO OP BANK LTD","THE KALYAN JANATA SAHAKARI BANK LTD"
            ,"The Kangra Co-Operative Bank Ltd"
            ,"THE KARAD URBAN CO-OP BANK LTD","THE KARNATAKA STATE APEX COOP BANK","THE KARNATAKA STATE CO-OPERATIVE APEX BANK LTD BANGALORE"
            ,"THE LAKSHMI VILAS BANK LTD","The Mayani Urban Co-operative Bank Ltd","THE MEHSANA URBAN COOPERATIVE BANK LTD"
            ,"The Municipal Co-operative Bank Ltd.","THE NAINITAL BANK LIMITED","THE NASIK MERCHANTS CO-OP BANK LTD. NASHIK"
            ,"The National Co-operative Bank Ltd.","The Pandharpur Urban Co-op Bank Ltd"
            ,"THE RATNAKAR BANK LTD","THE ROYAL BANK OF SCOTLAND","The Sangamner Merchant Co Op Bank Ltd","THE SARASWAT CO-OPERATIVE BANK LTD"
            ,"THE SHAMRAO VITHAL CO-OPERATIVE BANK","The Shirpur Peoples’ Co-op Bank Ltd","THE SURAT PEOPLES CO-OPERATIVE BANK","The Sutex Co-operative Bank Ltd."
            ,"THE TAMILNADU STATE APEX COOPERATVE BANK","THE THANE JANATA SAHAKARI BANK LTD", "Thrissur District Central Co-op Bank Ltd"
            ,"TITWALA","Tripura Gramin Bank","UBS AG","UCO BANK","UNION BANK OF INDIA","UNITED BANK OF INDIA"
            ,"Utkal Gramya Bank","Uttar Banga Kshetriya Gramin Bank","Uttar Bihar Gramin Bank","Uttaranchal Gramin Bank"
            ,"VANANCHAL GRAMIN BANK","Varachha Co-op Bank Ltd.","Vidharbha Kshetriya Gramin Bank","Vidisha Bhopal Kshetriya Gramin Bank","VIJAYA BANK"
            ,"Vishweshwar Co-op. Bank Ltd.","Visveshwaraya Gramin Bank","Wainganga Krishna Gramin Bank","WEST BENGAL STATE CO-OPERATIVE BANK"
            ,"Yadagiri Lakshmi Narasimha Swamy Co Op Urban Bank Ltd","YES BANK","Zila Sahkari bank"

    };

    /**
     * After the shared "SELECT BANK" entry every value is a short uppercase code; entries are
     * matched to banks_name only by position, so inserting or removing a name without the matching
     * code shifts every later pair.
     */
    public String [] banks_value= {"SELECT BANK","ABHY","ADCB","GSAD","ALLA","ALLG","ANDB","SAPG","SYNG","ASBL","SBAP","BKIG","UASG","UTIB","BKIB","CBIG","BDBL","UTBB","BOFA","BBKM","BARB","BCEY","BKID","MAHB","BOTM"
    ,"BARC","BGGB","BARR","BARU","BACB","BMBL","UCBK","BNPA","CNRB","CSBK","SBMG","CBIN","ACGG","SBIC","CORG","CTCB","CITI","CCBL","CIUB","CORP","CRLY","ABCC","AMEX","BACC","CICC","HDCC","HSCC","ICCC","KKCC"
    ,"SBCC","SCCC","UTCC","VICC","IBDU","DBSS","SBHG","BKDN","BKDD","DEUT","DCBL","DLXB","DICG","SBDO","DNSB","HDFA","BKDR","SBIE","SBFA","FIRN","HDGB","GGBG","CBIH","ICMA","PUNH","HDFC","PUHG","YESH","HSBC","ICIH","ICIC","IBKL","IDFB"
    ,"IDIB","IOBA","INDB","VYSA","JAKG","UJTG","HDJC","JSBL","JANA","HDFJ","JSBP","BJDG","SBIJ","CHAS","UCKG","KAIJ","KACE","KCBL","KARB","SYKG","KVBL","UBKG","KLGB","KKBK","SKRG","SLDR","FBIG","PUNG","UCBG","MCBL","MAHG","MSCI"
    ,"HDFG","UTBG","MSHQ","SMEG","ICIG","SBBG","WBMG","MHCB","BARG","SBIG","INGB","NMGB","NICB","NKGS","SYNM","NNSB","OIBA","ORBC","IDIG","ICIP","IOBG","HDPA","PJSB","SPGB","UPBG","HDFP","CPGB","PKGB","PRTH","IPBG","PDCC","IBKP"
    ,"PMCB","PSIB","PPGB","PUNB","SRGB","HDRU","ICRU","PRGB","SBRM","RSBL","RNSB","RBIS","URSG","ANDG","SSKG","PSGB","CSUG","SSGB","ASGB","SHBK","IBSM","CVCB","CSGB","ICSA","ICIS","HDSI","SOGE","SIBL","CMGB","SCBL","SBBJ","SBHY"
    ,"SBIN","STCB","SBMY","STBP","SBTR","HDFS","SDCB","CKGB","PSIG","SUSB","SBCG","SYNB","TMBL","APMC","ICIA","AMCB","NOSC","BCBM","COSB","FDRL","GBCB","GSCB","HCBL","JAKA","KCCB","KJSB","KANG","KUCB","KSBC","KSCB","LAVB","ICIM"
    ,"MSNU","MUBL","NTBL","NMCB","KKBN","ICPU","RATN","ABNA","TSMC","SRCB","SVCB","KKBS","SPCB","SUCO","TNSC","TJSB","TDCB","SBIT","UTGB","UBSW","UCBA","UBIN","UTBI","SUUG","CUKG","CBBB","SUTG","SVAG","VARA","CVAG","SBOG","VIJB"
    ,"VSBL","VIJG","BWKG","WBSC","YESP","YESB","ICZS"};

    /**
     * Three more key names, again distinct from the preference keys above.
     */
    public String prefrence_user_bankit_id = "Bankit_User_ID";
    public String prefrence_hash_string = "HASH STRING";
    public String prefrence_i_sccept= "I ACCEPT TERMS";

    /*
        SERVICE TYPE
     */
    public String prepaid   = "Prepaid";
    /**
     * Labels are mixed case ("TopUp", "Postpaid"), so any exact string compare against them is
     * case sensitive.
     */
    public String postpaid  = "Postpaid";
    public String topup     = "TopUp";
    public String special   = "Special";


    /**
     * Equal to payment_mode[4] and channel_type[1], while imps equals channel_type[0] but not the
     * "IMPS/UPI" entry of payment_mode.
     */
    public String neft = "NEFT";
    public String imps = "IMPS";
    public String re_initiate = "REINITIATE";


    /**
     * Package-private, unlike most fields, so only classes in com.bramerel.payism.app can read
     * it.
     */
    String [] retailer_value    = {"Choose Retailer","Example Inc","Sample Retailer"};
    /**
     * Has no prompt entry at index 0, unlike most lists here, so index 0 is already a real choice,
     * "Forward".
     */
    public String[] type_value  = {"Forward","Reverse"};
    /**
     * Eight entries with the prompt at index 0; compare imps_upi, which equals the entry at index
     * 5.
     */
    public String[] payment_mode = {"Choose Payment Mode","CASH","BANK TRANSFER","RTGS","NEFT","IMPS/UPI","Cheque","CAPITAL FLOAT"};
    /**
     * Equal to payment_mode[5] (index 0 prompt, 1 CASH, 2 BANK TRANSFER, 3 RTGS, 4 NEFT, 5
     * IMPS/UPI), so a test against this field picks out that one mode.
     */
    public String imps_upi = "IMPS/UPI";

    // General Bank Names
    public String[] super_bank_name = {"Choose Bank",
            "Axis Bank",
            "ICICI Bank",
            "Karur Vysya Bank",
            "State Bank of India",
            "Indusind Bank",

            "SBI CDM",
            "SBI Branch",
            "KVB CDM",
            "KVB Branch",
            "AXIS CDM",
            "AXIS Branch",
            "ICICI CDM",
            "ICICI Branch",

            "New Loan",
            "Repayment"};

    /**
     * Sixteen entries, as in super_bank_name, matched by position: index 14 "New Loan" gives
     * "NEWLOAN"; the last two values also appear in capital_float_bank_name_value.
     */
    public String[] super_bank_name_value   = {"Choose Bank",
            "Axis",
            "ICICI",
            "KVB",
            "SBI",
            "INDUSIND",

            "SBICDM",
            "SBIBranch",
            "KVBCDM",
            "KVBBranch",
            "AXISCDM",
            "AXISBranch",
            "ICICICDM",
            "ICICIBranch",

            "NEWLOAN",
            "CAPITALFLOATREPAYMENT"};


    // Capital Float Bank Names
    public String[] capital_float_super_bank_name = {"Choose Bank",
            "New Loan",
            "Repayment"};

    /**
     * Three entries matching capital_float_super_bank_name by position; its last two strings equal
     * the last two of super_bank_name_value, so both lists send the same value for those choices.
     */
    public String[] capital_float_bank_name_value   = {"Choose Bank",
            "NEWLOAN",
            "CAPITALFLOATREPAYMENT"};



    // CASH Deposit Bank Names
    public String[] cash_super_bank_name = {"Choose Bank",
            "AXIS CDM",
            "AXIS Branch",
            "ICICI CDM",
            "ICICI Branch",

            "KVB CDM",
            "KVB Branch",
            "Karnataka Bank CDM",
            "Karnataka Bank Branch",
            "IDFC CDM",
            "IDFC Bank Branch",

            "BOB Bank Branch",
            "BOB CDM",
            "PNB Branch",
            "PNB CDM",
            "Andhra Branch",
            "Andhra CDM"};

    /**
     * Seventeen entries matched by position to cash_super_bank_name. Case differs between entries
     * ("AXISBranch" but "KARNATAKABRANCH"), and the later groups list branch before CDM, so each
     * value must be kept at exactly its label's index.
     */
    public String[] cash_super_bank_name_value   = {"Choose Bank",
            "AXISCDM",
            "AXISBranch",
            "ICICICDM",
            "ICICIBranch",

            "KVBCDM",
            "KVBBranch",
            "KARNATAKACDM",
            "KARNATAKABRANCH",
            "IDFCCDM",
            "IDFCBRANCH",

            "BOBBRANCH",
            "BOBCDM",
            "PNBBRANCH",
            "PNBCDM",
            "ANDHRABRANCH",
            "ANDHRACDM"};


    // IMPS NEFT and RTGS Bank Names
    public String[] BNRIC_super_bank_name = {"Choose Bank",
            "Axis Bank",
            "ICICI Bank",
            "Karur Vysya Bank",
            "IDFC Bank",
            "Karnataka Bank",
            "BOB Bank",
            "PNB Bank",
            "Andhra Bank"};

    /**
     * Nine entries matching BNRIC_super_bank_name by position, with index 0 the shared "Choose
     * Bank" prompt.
     */
    public String[] BNRIC_super_bank_name_value   = {"Choose Bank",
            "Axis",
            "ICICI",
            "KVB",
            "IDFC",
            "KARNATAKA",
            "BOB",
            "PNB",
            "ANDHRA"};



    /////////////// IRN Add Money
    public String[] IRNBankNames    = {"Choose Bank",
            "ICICI Bank",
            "Axis Bank",
            "Karur Vysya Bank",
            "State Bank of India"};


    /**
     * Five entries matching IRNBankNames by position; note the label order starts with index 1
     * "ICICI Bank" giving "ICICI".
     */
    public String[] IRNBankNames_Value  = {"Choose Bank",
            "ICICI",
            "Axis",
            "KVB",
            "SBI"};



    /**
     * Seven entries; differs from payment_mode in having "IMPS" rather than "IMPS/UPI" and no
     * eighth entry, so imps_upi never matches an entry here.
     */
    public String[] create_dist_payment_mode = {"Choose Payment Mode","CASH","BANK TRANSFER","RTGS","NEFT","IMPS","Cheque"};
    /**
     * Thirteen labels, matched by position with the thirteen values on the next line.
     */
    public String[] create_dist_super_bank_name = {"Choose Bank","ICICI Bank","Axis Bank","Karur Vysya Bank","KVB CDM","KVB Branch","State Bank of India","SBI CDM","SBI Branch","Bank of Baroda","Indusind Bank","Capital Float","Capital Float Repayment"};
    /**
     * Index 4 "KVB CDM" gives "KVBCDM" and index 11 gives "CAPITALFLOAT", a value that appears in
     * no other list here.
     */
    public String[] create_dist_super_bank_name_value = {"Choose Bank","ICICI","Axis","KVB","KVBCDM","KVBBranch","SBI","SBICDM","SBIBranch","BOB","INDUSIND","CAPITALFLOAT","CAPITALFLOATREPAYMENT"};
    /**
     * Eleven strings of 15 characters each, with no prompt entry; no label array shown in this
     * class has eleven entries, so none pairs with it by position.
     */
    public String[] bank_ifsc_codes = {"RBI000000000075","RBI000000000006","RBI000000000039","RBI000000000041","RBI000000000106","RBI000000000042","RBI000000000109","RBI000000000071","RBI000000000110","RBI000000000004","RBI000000000087"};

    public String[] account_type = {"Current","Savings"};
    public String[] channel_type = {"IMPS","NEFT"};
    /**
     * Two entries with no prompt, matched by position to selected_markup_value: index 0 gives "F",
     * index 1 gives "P".
     */
    public String[] select_markup = {"Fixed","Percentage"};
    public  String[] selected_markup_value = {"F","P"};
    /**
     * Two entries with no prompt, unlike selected_Gender below, which has a prompt and a third
     * choice.
     */
    public String []select_gender = {"Male","Female"};

    /**
     * Package-private like retailer_value, so only classes in the same package can read it; index
     * 0 is a prompt.
     */
    String[]provisional = {"Choose Provisional Type","Provisional", "Without Provisional"};

    /**
     * Nine entries with no prompt; index 0 is "English" and each other entry puts the
     * native-script name before the English name in parentheses.
     */
    public String[] languages = {"English","ગુજરાતી(Gujarati)","हिंदी(Hindi)","ಕನ್ನಡ(kannada)", "മലയാളം(Malayalam)","मराठी(Marathi)","தமிழ்(Tamil)","తెలుగు(Telugu)","ਪੰਜਾਬੀ(Punjabi)"};


    /**
     * This and the next two arrays have seven entries each with the same six cities at indices 1
     * to 6; only the index 0 prompt differs.
     */
    public String[] Available_CitiesName = {"Select City","Bangalore","Delhi","Mumbai","Pune","Hyderabad","Kolkata"};
    public String []Residential_City = {"Select Residential City","Bangalore","Delhi","Mumbai","Pune","Hyderabad","Kolkata"};
    public String []office_city = {"Select Office City","Bangalore","Delhi","Mumbai","Pune","Hyderabad","Kolkata"};

    /**
     * Seven entries, so one value array lines up with all three city lists: index 4 "Pune" gives
     * "10000926" in each, and any prompt gives "0".
     */
    public  String[] selected_city_value = {"0","10000580","10000337","10000894","10000926","10001359","10001587"};

    public  String []selected_Gender = {"Select Gender","Male","Female","Others"};
    /**
     * Four entries matching selected_Gender; "Others" gives "8", the same string that "Others"
     * gives in the nationality and qualification lists.
     */
    public  String[] selected_Gender_Value = {"0","6","7","8"};

    public  String[] selected_marital_status = {"Select Marital Status","Single","Married","Divorced","Widow","Seperated"};
    /**
     * Codes are not sequential: "Divorced" at index 3 gives "11" but "Widow" at index 4 gives
     * "645", so a code cannot be computed from an index.
     */
    public  String[] selected_marital_value = {"0","9","10","11","645","646"};

    public  String []selected_nationality = {"Select Nationality","INDIAN","NRI","Others"};
    /**
     * Four entries, so "INDIAN" at index 1 gives "2006009" and "NRI" gives "95".
     */
    public  String[] selected_nationality_Value = {"0","2006009","95","8"};

    public  String[] selected_hightestQuali = {"Select Highest Qualification","Bachelor Degree","Master Degree","Doctoral Degree","Diploma","High School","Others"};
    /**
     * Codes do not rise with the index: "High School" at index 5 gives "18", lower than "Bachelor
     * Degree" at index 1, which gives "19".
     */
    public  String []selected_hightestQuali_Value = {"0","19","20","21","22","18","8"};

    public  String[] selected_Type_Of_Company = {"Select Type Of Company","Public Limited Company","Private Limited Company","Government","Proprietorship","Partnership"};
    /**
     * Six entries; "Proprietorship" at index 4 gives "29", below "Public Limited Company" at "31".
     */
    public  String[] selected_Type_Of_Company_Value = {"0","31","32","33","29","30"};

    public  String[]selected_Type_Of_Accommodation = {"Select Type Of Accommodation","Owned","Ancestral/Family","Rented","Company Provided","Paying Guest","Resi Cum Office"};
    /**
     * Seven entries, here rising one by one from "12" at index 1 to "17" at index 6.
     */
    public  String[]selected_Type_Of_Accommodation_Value = {"0","12","13","14","15","16","17"};

    public  String[] selected_Type_OfEmployment = {"Select Type Of Employment","Salaried","Self Employed","Retired"};
    /**
     * Four entries: "Salaried" "23", "Self Employed" "24", "Retired" "25".
     */
    public  String []selected_Type_OfEmployment_Value = {"0","23","24","25"};

    public  String[]selected_Proffession_Type = {"Select Profession Type","Supervisory level","Entry/Junior Level","Non-Supervisory levels","Intermediary level","Senior level","Top Senior level"};
    /**
     * Seven entries, not in order: "Supervisory level" at index 1 gives "605" while "Entry/Junior
     * Level" at index 2 gives "604".
     */
    public  String []selected_Proffession_Type_Value= {"0","605","604","603","606","607","608"};


    public  String[] selected_Mode_Of_Salary = {"Select Mode Of Salary","Cash Payment","Bank Account Transfer","Cheque Payment"};
    /**
     * "55" and "56" here are the same strings that selected_Salary_Account_Type_Value uses, so a
     * code alone does not say which list it came from.
     */
    public  String[] selected_Mode_Of_Salary_Value  = {"0","55","56","57"};

    public  String[] selected_RequiredTenureMonths = {"Select Required Tenure(In Months)","6 months","12 months","24 months","36 months","48 months","60 months"};
    /**
     * Each code here equals its own index, so "24 months" at index 3 gives "3"; the month count
     * itself must be read from the label.
     */
    public  String[] selected_RequiredTenureMonths_Value = {"0","1","2","3","4","5","6"};



    public  String[] selected_Any_cheque_bounce  = {"Select Cheque Bounce","NO","YES"};
    /**
     * "NO" gives "5" and "YES" gives "4", the reverse of label order; the next two value arrays
     * use the same codes.
     */
    public  String[] selected_chequebounce_Value = {"0","5","4"};

    public  String[] selected_Any_ICICI_Relationship = {"Select ICICI Bank Relationship","NO","YES"};
    /**
     * Same three codes as selected_chequebounce_Value, with "NO" at index 1 giving "5".
     */
    public  String[] selected_Any_ICICI_Relationship_Value = {"0","5","4"};


    public  String[] selected_Any_Existing_Loan_With_Bank = {"Select Existing Loan ","NO","YES"};
    /**
     * Same codes again: index 2 "YES" gives "4".
     */
    public  String[] selected_Any_Existing_Loan_With_Bank_Value = {"0","5","4"};

    public  String[] selected_Salary_Account_Type = {"Select Salary Account Type" ,"Saving","Current Account"};
    /**
     * Three entries; "Current Account" at index 2 gives "56".
     */
    public  String[] selected_Salary_Account_Type_Value = {"0","55","56"};

    public  String[]selected_Existing_Loan_Type = {"Select Existing Loan Type","Loan Against Property","Car Loan",
            "Two Wheeler Loan","Educational Loan","Personal Loan","Home Loan"};

    /**
     * Seven entries matching selected_Existing_Loan_Type; "Educational Loan" gives "4" and
     * "Personal Loan" gives "5", the same strings as YES and NO in the lists above.
     */
    public  String[] selected_Existing_Loan_Type_Value = {"0","84","150","151","4","5","6"};

}
