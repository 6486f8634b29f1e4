/*
 * Edits one passenger entry inside a list received as the "mylist" extra, at the index given by
 * "position". InIt binds the views, fills the meal, seat and country spinners from the label
 * arrays, and restores the form when the chosen entry is already filled. Gender is a two-state
 * toggle, and the birth and passport-expiry dates come from date picker dialogs. Each date is kept
 * both as a display string and as year, month and day fields that seed the next dialog.
 * AddPassenger validates the form and replaces the entry in the list. It then broadcasts the whole
 * list back under "mylist" and finishes.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class FlightAddPassengerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = this.getClass().getSimpleName();
    Button addPassengerDetails;
    SearchableSpinner flightSeatTypeSpinner,mealPreferenceSpinner,countrySpinner;
    EditText passExpDate,passportNumber,dateOfBirth,lastName,firstName;
    ArrayAdapter<String> mealsAdapter,seatAdapter,countryAdapter;
    LinearLayout layoutMale,layoutFemale,mainLayout;
    ImageView femalePassengerImage,malePassengerImage;
    TextView malePassengerView,femalePassengerView;
    /**
     * Either "M" or "F", changed only by SetMaleSelected and SetFemaleMaleSelected; this value is
     * what gets saved as the gender.
     */
    String isGenderSelected="M";
    /**
     * Empty until a date is picked or prefilled; AddPassenger validates this string, not the
     * EditText.
     */
    String DobString="";
    AppManager appManager;
    Activity activity;
    /**
     * Initial date for the birth-date picker, with a zero-based month as Calendar uses; updated on
     * each pick so the dialog reopens at the last choice.
     */
    int dialogYear,dialogMonth,dialogDay;
    int passExpYear,passExpMonth,passExpDay;
    /**
     * Same role as DobString, for the passport expiry date.
     */
    String PassExpDateString="";
    PassengersItemModel passengersItemModel;
    ArrayList<PassengersItemModel> passengersList;
    /**
     * Index of the edited entry in passengersList; defaults to 0 when the intent has no
     * "position".
     */
    Integer ItemPos;
    String mobile;


    /**
     * Twenty-five codes, one for each of the 25 labels in mealsPrefList. The spinner holds only
     * the labels, and the selected label text is what gets saved.
     */
    String [] mealsPrefValues={"AVML","BBML","BLML","CHML","DBML","FPML","GFML","HFML","HNML","KSML","LCML","LFML","LPML","LSML","MOML","NLML","ORML","PRML","RVML","SFML","SPML","VGML","VJML","VLML","VOML"};

    String[] mealsPrefList={"Vegetarian Hindu","Baby/Infant Food","Bland","Child Food","Diabetic","Fruit Meal",
            "Gluten Intolerant","High Fiber","Hindu - Non Veg", "Kosher","Low Calorie","Low Fat","Low Protein",
            "Low Salt Meal","Moslem", "Low Lactose Meal","Oriental", "Low Purin", "Raw Vegetarian","Seafood","Special Meal","Veg/Non Dairy",
            "Vegetarian Jain", "Veg/Milk/Eggs", "Vegetarian Oriental"};

    String [] seatPrefValues={"A","W"};

    String[] seatPrefList={"Aisle","Window"};

    /**
     * Country labels are matched back to spinner positions by text in SelectedCountry, so the
     * order of this array fixes those positions.
     */
    String [] countryPrefValues={"1","2","3","4","36"};
    String[] countryPrefList={"French Polynesia","Algeria","Denmark","United Arab Emirates","India"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flight_add_passenger_details_activity);
        InIt();

    }

    /**
     * Order matters here: views must be found before SetMaleSelected and the prefill touch them.
     */
    private void InIt() {

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        addPassengerDetails=findViewById(R.id.add_passenger_details);
        flightSeatTypeSpinner=findViewById(R.id.flight_seat_type);
        mealPreferenceSpinner=findViewById(R.id.meal_preference);
        passExpDate=findViewById(R.id.pass_exp_date);
        passportNumber=findViewById(R.id.passport_id);
        countrySpinner=findViewById(R.id.country_spinner);
        dateOfBirth=findViewById(R.id.date_of_birth);
        lastName=findViewById(R.id.lastName);
        firstName=findViewById(R.id.firstName);
        layoutMale=findViewById(R.id.layout_male);
        layoutFemale=findViewById(R.id.layout_female);
        femalePassengerImage=findViewById(R.id.female_passenger_image);
        malePassengerImage=findViewById(R.id.male_passenger_image);
        malePassengerView=findViewById(R.id.male_passenger_view);
        femalePassengerView=findViewById(R.id.female_passenger_view);
        mainLayout=findViewById(R.id.mainLayout);

        setSupportActionBar(toolbar);

        layoutMale.setOnClickListener(this);
        layoutFemale.setOnClickListener(this);
        dateOfBirth.setOnClickListener(this);
        passExpDate.setOnClickListener(this);
        addPassengerDetails.setOnClickListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager=new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        activity=this;
        // Both pickers start at today's date until the user picks one.
        Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);

        passExpYear = c.get(Calendar.YEAR);
        passExpMonth = c.get(Calendar.MONTH);
        passExpDay = c.get(Calendar.DAY_OF_MONTH);

        // Male is the default and may be replaced by the prefill below.
        SetMaleSelected();

        toolbar.setTitle("Add Passenger");

        //Meal preference
        mealsAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item){

            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        mealsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Adding the labels in array order makes spinner position i equal to mealsPrefList[i],
        // which SelectedMealPref relies on.
        mealsAdapter.addAll(mealsPrefList);
        mealPreferenceSpinner.setAdapter(mealsAdapter);

        //Seat preference
        seatAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item){

            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        seatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        seatAdapter.addAll(seatPrefList);
        flightSeatTypeSpinner.setAdapter(seatAdapter);

        //Country
        countryAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item){
            @Override
            public int getCount() {
                return super.getCount();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryAdapter.addAll(countryPrefList);
        countrySpinner.setAdapter(countryAdapter);

        // The form is only prefilled when the list exists and is non-empty, and the fields are
        // restored only if the chosen entry reports isFilled.
        passengersList = (ArrayList<PassengersItemModel>)getIntent().getSerializableExtra("mylist");
        ItemPos=getIntent().getIntExtra("position",0);
        if(passengersList!=null&&passengersList.size()>0){
            passengersItemModel=passengersList.get(ItemPos);
            toolbar.setSubtitle("("+passengersItemModel.getPassType()+" "+passengersItemModel.getPassPos()+")");

            if(passengersItemModel.isFilled()){

                // Any gender other than "M" is shown as female.
                if(passengersItemModel.getPassGender().trim().equals("M")){
                    SetMaleSelected();

                }else{
                    SetFemaleMaleSelected();
                }
                firstName.setText(passengersItemModel.getPassFirstName());
                lastName.setText(passengersItemModel.getPassLastName());
                dateOfBirth.setText(passengersItemModel.getDob());
                // Setting DobString together with the text lets the form validate without picking
                // the date again. The picker fields still hold today's date, so the dialog opens
                // on today.
                DobString=passengersItemModel.getDob();
                if(passengersItemModel.getCountry()!=null){
                    countrySpinner.setSelection(SelectedCountry(passengersItemModel.getCountry()));
                }
                passportNumber.setText(passengersItemModel.getPassportNo());
                passExpDate.setText(passengersItemModel.getPassportExp());

                PassExpDateString=passengersItemModel.getPassportExp();

                if(passengersItemModel.getMealPref()!=null){
                    mealPreferenceSpinner.setSelection(SelectedMealPref(passengersItemModel.getMealPref()));
                }
                if(passengersItemModel.getSeatPref()!=null){
                    flightSeatTypeSpinner.setSelection(SelectedSeatPref(passengersItemModel.getSeatPref()));
                }

            }

        }
    }

    /**
     * Returns the index of the first label equal to the input after trimming and lowercasing, or 0
     * when none matches. For example, " india " becomes "india", which matches "India" at index 4.
     * An unknown name selects French Polynesia at index 0.
     */
    private int SelectedCountry(String country) {

        for(int i=0;i<countryPrefList.length;i++){
            if(countryPrefList[i].trim().toLowerCase().equals(country.trim().toLowerCase()))
                return i;
        }
        return 0;
    }

    /**
     * Same matching as SelectedCountry over mealsPrefList; for example, "kosher" gives 9.
     */
    private int SelectedMealPref(String meal) {

        for(int i=0;i<mealsPrefList.length;i++){
            if(mealsPrefList[i].trim().toLowerCase().equals(meal.trim().toLowerCase()))
                return i;
        }
        return 0;
    }

    /**
     * Same matching over seatPrefList; "window" gives 1, and anything unknown falls back to
     * "Aisle".
     */
    private int SelectedSeatPref(String seat) {

        for(int i=0;i<seatPrefList.length;i++){
            if(seatPrefList[i].trim().toLowerCase().equals(seat.trim().toLowerCase()))
                return i;
        }
        return 0;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_male:
                SetMaleSelected();
                break;

            case R.id.layout_female:

                SetFemaleMaleSelected();
                break;
            case R.id.add_passenger_details:
                AddPassenger();
                break;

            case R.id.date_of_birth:

                try {
                    // On pick, the date is formatted by makeDate and saved both as DobString and
                    // as the seed fields. Focus then moves on to the passport number.
                    DatePickerFragmentDialog mfDialog = DatePickerFragmentDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {

                        String dobString = makeDate(dayOfMonth ,monthOfYear, year );
                        DobString = dobString;
                        dialogYear = year;
                        dialogMonth = monthOfYear;
                        dialogDay = dayOfMonth;
                        dateOfBirth.setText(dobString);
                        passportNumber.requestFocus();
                    } , dialogYear, dialogMonth, dialogDay);

                    // Capping the dialog at today prevents a birth date in the future.
                    mfDialog.setMaxDate(Calendar.getInstance());
                    mfDialog.autoDismiss(true);
                    mfDialog.show(getSupportFragmentManager(),"tag");



                } catch (Exception e) {
                    // If the dialog fails to open, the error is printed and the click has no other
                    // effect.
                    e.printStackTrace();
                }

                break;

            case R.id.pass_exp_date:

                try {
                    DatePickerFragmentDialog mfDialog = DatePickerFragmentDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {

                        String dobString = makeDate(dayOfMonth ,monthOfYear, year );
                        PassExpDateString = dobString;
                        passExpYear = year;
                        passExpMonth = monthOfYear;
                        passExpDay = dayOfMonth;
                        passExpDate.setText(dobString);
                    } , passExpYear, passExpMonth, passExpDay);

                    // Expiry dates before today cannot be picked.
                    mfDialog.setMinDate(Calendar.getInstance());
                    mfDialog.autoDismiss(true);
                    mfDialog.show(getSupportFragmentManager(),"tag");



                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
                default:
                    break;
        }
    }

    /**
     * Updates the flag and both icon and label pairs together, so only one gender looks selected.
     */
    private void SetMaleSelected(){

        isGenderSelected = "M";
        malePassengerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_selected_male));
        malePassengerView.setTextColor(getResources().getColor(R.color.colorAccent));
        femalePassengerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_female));
        femalePassengerView.setTextColor(getResources().getColor(R.color.colorLightPink));
    }

    private void SetFemaleMaleSelected(){
        femalePassengerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_selected_female));
        femalePassengerView.setTextColor(getResources().getColor(R.color.colorAccent));
        isGenderSelected = "F";
        malePassengerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_male));
        malePassengerView.setTextColor(getResources().getColor(R.color.colorLightPink));
    }

    /**
     * Checks run in order and stop at the first failure with a snackbar. The dates are checked
     * through their stored strings rather than the EditTexts.
     */
    private void AddPassenger() {

        if(firstName.getText().toString().trim().equals("")){
            ShowSnackBar("Please Enter First Name");
            return;
        }

        if(lastName.getText().toString().trim().equals("")){
            ShowSnackBar("Please Enter Last Name");
            return;
        }

        if(countrySpinner.getSelectedItem().toString().equals("")){
            ShowSnackBar("Please Select Country");
            return;
        }

        if(passportNumber.getText().toString().trim().equals("")){
            ShowSnackBar("Please Enter Passport Number");
            return;
        }

        if(DobString.trim().equals("")){
            ShowSnackBar("Please Select Date Of Birth");
            return;
        }

        if(PassExpDateString.trim().equals("")){
            ShowSnackBar("Please Select Passport Expire Date");
            return;
        }

       // Passenger type and position are carried over from the original entry; every other field
       // comes from the form.
       String passType= passengersItemModel.getPassType();
       String firstName= this.firstName.getText().toString();
       String lastName= this.lastName.getText().toString();
       String gender= isGenderSelected;
       String dob= DobString;
       String country= this.countrySpinner.getSelectedItem().toString();
       String passportNo= this.passportNumber.getText().toString();
       String passportExp= PassExpDateString;
       // The meal and seat are saved as their display labels, such as "Window", which is the text
       // SelectedSeatPref matches on the next edit.
       String mealPref= this.mealPreferenceSpinner.getSelectedItem().toString();
       String seatPref= this.flightSeatTypeSpinner.getSelectedItem().toString();
       boolean isFilled= true;
       Integer passPos= passengersItemModel.getPassPos();
        // The new model replaces the element at ItemPos in place. The whole list is then sent back
        // under the same "mylist" key it arrived with.
        PassengersItemModel passengersItemModel=new PassengersItemModel(passType,firstName,lastName,gender,dob,country,passportNo,passportExp,mealPref,seatPref,isFilled,passPos);
        passengersList.set(this.ItemPos,passengersItemModel);
        Intent broadCastInfo = new Intent(FlightPassengerDetailsActivity.BroadCastAction);
        // Restricting the intent to this app's package keeps the broadcast within this
        // application.
        broadCastInfo.setPackage(getPackageName());
        broadCastInfo.putExtra("mylist",passengersList);
        sendBroadcast(broadCastInfo);
        finish();
    }

    /**
     * Same as the contact screen's snackbar, but without the elevation change.
     */
    private void ShowSnackBar(String message) {

        Snackbar mSnackBar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView snackbar_text = mView.findViewById(R.id.snackbar_text);
        snackbar_text.setTextColor(getResources().getColor(R.color.colorPrimary));
        mSnackBar.show();
    }

    /**
     * Produces day/month/year with two-digit padding; the month arrives zero-based, so 1 is added.
     * For example, day 5 with monthOfYear 8 gives "05/09/" followed by the year, and the year
     * keeps all of its digits.
     */
    private String makeDate(int day, int monthOfYear, int year) {

        String dateFull = "" ;
        dateFull =  String.format("%02d", day)+ "/" +  String.format("%02d", monthOfYear + 1) + "/" + String.format("%02d", year);
        return dateFull;
    }

}
