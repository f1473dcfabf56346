/*
 * Keeps one process-wide list of saved loan schedules and one working "current" loan, and stores
 * both as XML in the app's private files directory. The constructor fills the list from
 * loanStore.xml. It takes the current loan from the first entry of tempLoanStore.xml, or builds
 * one from resource defaults when that file has no entries. readLoans reads a whole file into a
 * string and hands a pull parser to readLoanList, which calls readLoan once per loan element;
 * writeLoans goes the other way with an XmlSerializer. Changes made through addLoan,
 * setCurrentLoan or resetLoans stay in memory until saveLoans or saveTempLoan is called.
 */
package app.loan;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import com.lorsanor.autoloancalculator.R;

import app.loan.LoanSchedule;
import util.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LoanStore {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares the same list and current loan.
     */
    private static LoanStore instance;

    /**
     * Saved loans in file order, with later additions appended. After addLoan exactly one of them
     * is selected; after resetLoans none is.
     */
    private ArrayList<LoanSchedule> loans;
    /**
     * Working loan persisted alone in tempLoanStore.xml. getSelectedLoan falls back to it when no
     * saved loan is selected.
     */
    private LoanSchedule currentLoan;

    private LoanStore(Context context) {
        // readLoans returns an empty list rather than null when the file is missing, empty or
        // fails to parse.
        this.loans = this.readLoans("loanStore.xml", context);
        ArrayList<LoanSchedule> tempLoans = this.readLoans("tempLoanStore.xml", context);
        // Only the first loan in the temp file is used; any others in it are ignored.
        if(tempLoans != null && tempLoans.size() > 0)
            this.currentLoan = tempLoans.get(0);
        else
            this.currentLoan = this.createDefaultLoan(context);
    }

    /**
     * String defaults are parsed with Locale.US whatever the device locale, so those resource
     * values must use US number formatting.
     */
    private LoanSchedule createDefaultLoan(Context context) {
        final Resources resources = context.getResources();
        // Get default values
        final double mPurchasePrice = FormatUtils.parseDouble(resources.getString(R.string.default_purchase_price), Locale.US);
        final double mDownPayment = FormatUtils.parseDouble(resources.getString(R.string.default_down_payment), Locale.US);
        //noinspection SuspiciousNameCombination
        final double mLoanAmount = mPurchasePrice - mDownPayment;
        final int mYears = resources.getInteger(R.integer.default_term_year);
        final int mMonths = resources.getInteger(R.integer.default_term_month);
        final double mRate = FormatUtils.parseDouble(resources.getString(R.string.default_rate), Locale.US);
        final int mPaymentFrequency = resources.getInteger(R.integer.default_payment_frequency);
        final double mTaxRate = FormatUtils.parseDouble(resources.getString(R.string.default_sale_tax_rate), Locale.US);
        final double mRebate = FormatUtils.parseDouble(resources.getString(R.string.default_rebates), Locale.US);
        final double mTaxableTradeValue = FormatUtils.parseDouble(resources.getString(R.string.default_trade_allowance), Locale.US);
        final double mTradeOwed = FormatUtils.parseDouble(resources.getString(R.string.default_amount_owed_on_trade), Locale.US);
        final double mFees = FormatUtils.parseDouble(resources.getString(R.string.default_fee_nontaxable), Locale.US);
        final double mTaxableFees = FormatUtils.parseDouble(resources.getString(R.string.default_fee_taxable), Locale.US);
        final int prepayFrequency = resources.getInteger(R.integer.default_prepayment_frequency);
        final double prepayAmount = FormatUtils.parseDouble(resources.getString(R.string.default_prepayment), Locale.US);
        final int prepayStartPeriod = resources.getInteger(R.integer.default_prepay_start_no);
        //noinspection SuspiciousNameCombination
        LoanSchedule loan = new LoanSchedule("", "", true, mPurchasePrice, mDownPayment, 0, mLoanAmount,
                0.0, mYears, mMonths, mRate,
                mPaymentFrequency, new Date(), mRebate, mTaxableTradeValue, mTradeOwed,
                mFees, mTaxableFees, mTaxRate, false, true, true,
                prepayFrequency, prepayAmount, prepayStartPeriod);
        // Every new loan gets a random UUID code. addLoan and hasDuplicateName tell loans apart by
        // this code, not by name.
        loan.setAdjusted(false);

        // The current loan has a code
        loan.setCode(UUID.randomUUID().toString());
        return loan;
    }


    /**
     * The application context is stored instead of the caller's context; contexts passed on later
     * calls are not used for construction.
     */
    public static LoanStore getInstance(Context context) {
        if(instance == null)
            instance = new LoanStore(context.getApplicationContext());
        return instance;
    }

    /**
     * Builds an empty list up front and returns it on every failure path. A read error, an empty
     * file or a parse error part-way through all yield an empty list, never a partly filled one.
     */
    private ArrayList<LoanSchedule> readLoans(String fileName, Context context) {
        final ArrayList<LoanSchedule> rst = new ArrayList<LoanSchedule>();
        // Existence is checked first so that a missing file counts as no loans instead of an error
        // from openFileInput.
        File fileCheck = new File(context.getFilesDir(), fileName);
        if (fileCheck.exists()) {
            String loansAsString = "";
            try {
                FileInputStream fis = context.openFileInput(fileName);
                // available() is used as the length of the whole file. An empty file leaves the
                // string empty, nextTag then throws, and that is caught below.
                if(fis.available()>0) {
                    InputStreamReader isr = new InputStreamReader(fis);
                    char[] data = new char[fis.available()];
                    isr.read(data);
                    loansAsString = new String(data);
                    isr.close();
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return rst;
            }
            XmlPullParserFactory factory = null;
            try {
                factory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            assert factory != null;
            // Namespace awareness does not affect the lookups below, since every require call
            // passes a null namespace and so matches on name alone.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = null;
            try {
                xpp = factory.newPullParser();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                assert xpp != null;
                xpp.setInput(new StringReader(loansAsString));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                assert xpp != null;
                // nextTag skips the XML declaration and whitespace to the root start tag, which
                // readLoanList requires to be loanData.
                xpp.nextTag();
                return this.readLoanList(xpp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    /**
     * Needs the parser on the start tag named tagName and leaves it on the matching end tag, which
     * the caller's next() then moves past. A child element in place of text makes the second
     * require throw.
     */
    private String readTagText(XmlPullParser xpp, String tagName)
            throws IOException, XmlPullParserException {
        xpp.require(XmlPullParser.START_TAG, null, tagName);
        String value = this.readText(xpp);
        xpp.require(XmlPullParser.END_TAG, null, tagName);
        return value;
    }

    /**
     * Each local holds the value used when its tag is absent. A missing mPrepayFrequency gives -1,
     * a missing mStartDate gives the current time, and a missing name or description stays null.
     * Tags may come in any order.
     */
    private LoanSchedule readLoan(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // writeLoans formats with this same US NumberFormat, which adds grouping separators, so a
        // saved "25,000" parses back to 25000.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        String mName = null;
        String mDesc = null;
        boolean mCalculatePayment = true;
        double mPurchasePrice = 0.0;
        double mDownPayment = 0.0;
        int mDownPaymentType = 0;
        double mLoanAmount = 0.0;
        double mPayment = 0.0;
        int mYears = 0;
        int mMonths = 0;
        double mRate = 0.0;
        int mPaymentFrequency = 0;
        Date mStartDate = new Date();
        double mRebates = 0.0;
        double mTradeAllowance = 0.0;
        double mAmountOwedOnTrade = 0.0;
        double mFeesNonTaxable = 0;
        double mFeesTaxable = 0;
        double mSaleTaxRate = 0;
        boolean mNoSaleTaxDeductionOnTrade = true;
        boolean mNoSaleTaxDeductionOnRebate = true;
        boolean mSelected = false;
        int mPrepayFrequency = -1;
        double mPrepayAmount = 0;
        int mPrepayStartAtPayment = 0;

        xpp.require(XmlPullParser.START_TAG, null, "loan");
        // Each handled child is consumed up to its own end tag by readTagText, so the next END_TAG
        // seen here is the loan's own. Text and whitespace events are passed over by the continue.
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xpp.getName();
            switch(name){
                case "mName":
                    mName = this.readTagText(xpp, name);
                    break;
                case "mDesc":
                    mDesc = this.readTagText(xpp, name);
                    break;
                case "mCalculatePayment":
                    mCalculatePayment = Boolean.parseBoolean(this.readTagText(xpp, name));
                    break;
                case "mPurchasePrice":
                    mPurchasePrice = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mDownPayment":
                    mDownPayment = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name),nf);
                    break;
                case "mDownPaymentType":
                    mDownPaymentType = FormatUtils.parseFormattedInt(this.readTagText(xpp, name),nf);
                    break;
                case "mLoanAmount":
                    mLoanAmount = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mPayment":
                    mPayment = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mTermYear":
                    mYears = FormatUtils.parseFormattedInt(this.readTagText(xpp, name), nf);
                    break;
                case "mTermMonth":
                    mMonths = FormatUtils.parseFormattedInt(this.readTagText(xpp, name), nf);
                    break;
                case "mRate":
                    mRate = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mPaymentFrequency":
                    mPaymentFrequency = FormatUtils.parseFormattedInt(this.readTagText(xpp, name), nf);
                    break;
                case "mStartDate":
                    mStartDate = FormatUtils.parseDate(this.readTagText(xpp, name), Locale.US);
                    break;
                case "mRebates":
                    mRebates = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mTradeAllowance":
                    mTradeAllowance = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mAmountOwedOnTrade":
                    mAmountOwedOnTrade = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mFeesNonTaxable":
                    mFeesNonTaxable = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mFeesTaxable":
                    mFeesTaxable = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mSaleTaxRate":
                    mSaleTaxRate = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name), nf);
                    break;
                case "mNoSaleTaxDeductionOnTrade":
                    mNoSaleTaxDeductionOnTrade = Boolean.parseBoolean(this.readTagText(xpp, name));
                    break;
                case "mNoSaleTaxDeductionOnRebate":
                    mNoSaleTaxDeductionOnRebate = Boolean.parseBoolean(this.readTagText(xpp, name));
                    break;
                case "mSelected":
                    mSelected = Boolean.parseBoolean(this.readTagText(xpp, name));
                    break;
                case "mPrepayFrequency":
                    mPrepayFrequency = FormatUtils.parseFormattedInt(this.readTagText(xpp, name),nf);
                    break;
                case "mPrepayAmount":
                    mPrepayAmount = FormatUtils.parseFormattedDouble(this.readTagText(xpp, name),nf);
                    break;
                case "mPrepayStartAtPayment":
                    mPrepayStartAtPayment = FormatUtils.parseFormattedInt(this.readTagText(xpp, name),nf);
                    break;
            }
        }
        // The argument order must match the LoanSchedule constructor and createDefaultLoan's call;
        // swapping two doubles here would compile silently.
        LoanSchedule loan = new LoanSchedule(mName, mDesc, mCalculatePayment, mPurchasePrice, mDownPayment, mDownPaymentType,
                mLoanAmount, mPayment, mYears, mMonths, mRate,
                mPaymentFrequency, mStartDate, mRebates, mTradeAllowance, mAmountOwedOnTrade, mFeesNonTaxable,
                mFeesTaxable, mSaleTaxRate, mNoSaleTaxDeductionOnTrade, mNoSaleTaxDeductionOnRebate, mSelected,
                mPrepayFrequency, mPrepayAmount, mPrepayStartAtPayment);
        loan.setAdjusted(false);
        // Codes are not saved, so every load gives each loan a fresh code and codes from an
        // earlier run never match.
        loan.setCode(UUID.randomUUID().toString());
        return loan;
    }

    /**
     * Collects every loan child of loanData in order. Any other child element is skipped whole,
     * including its nested content.
     */
    private ArrayList<LoanSchedule> readLoanList(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ArrayList<LoanSchedule> rst = new ArrayList<LoanSchedule>();
        xpp.require(XmlPullParser.START_TAG, null, "loanData");
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xpp.getName();
            if (name.equals("loan")) {
                rst.add(this.readLoan(xpp));
            } else {
                this.skipElement(xpp);
            }
        }
        return rst;
    }

    /**
     * On <mName>Car</mName> this returns "Car" and leaves the parser on the end tag. On an empty
     * element the first next() already lands on the end tag, so it returns "" with the parser in
     * the position readTagText expects.
     */
    private String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Tag names here must match the cases in readLoan, though their order does not matter. Some
     * tags differ from their getters (mDesc from getDescription, mLoanAmount from getBalance), so
     * keep both sides in step when renaming. The code and the adjusted flag are not written.
     */
    private void writeLoans(String fileName, ArrayList<LoanSchedule> loans, Context context) {
        // With the default NumberFormat a value keeps at most three fraction digits and gets
        // grouping, so a rate of 4.12345 is saved as "4.123" and reads back rounded.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        try {
            // The file is opened, and so truncated, before any XML is built. MODE_PRIVATE keeps it
            // readable only by this app.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // The declaration names UTF-8. getBytes below uses the platform default charset, which
            // on Android is UTF-8, so the two agree.
            serializer.startDocument("UTF-8", Boolean.TRUE);

            serializer.startTag(null, "loanData");
            // Tag order here differs from readLoan's defaults and is free, since readLoan matches
            // tags by name.
            for(LoanSchedule loan: loans) {
                serializer.startTag(null, "loan");
                serializer.startTag(null, "mCalculatePayment");
                serializer.text(Boolean.valueOf(loan.getAmortizing()).toString());
                serializer.endTag(null, "mCalculatePayment");
                serializer.startTag(null, "mName");
                serializer.text(loan.getName());
                serializer.endTag(null, "mName");
                serializer.startTag(null, "mDesc");
                serializer.text(loan.getDescription());
                serializer.endTag(null, "mDesc");
                serializer.startTag(null, "mLoanAmount");
                serializer.text(nf.format(loan.getBalance()));
                serializer.endTag(null, "mLoanAmount");
                serializer.startTag(null, "mPayment");
                serializer.text(nf.format(loan.getPayment()));
                serializer.endTag(null, "mPayment");
                serializer.startTag(null, "mTermYear");
                serializer.text(nf.format(loan.getYears()));
                serializer.endTag(null, "mTermYear");
                serializer.startTag(null, "mTermMonth");
                serializer.text(nf.format(loan.getMonths()));
                serializer.endTag(null, "mTermMonth");
                serializer.startTag(null, "mRate");
                serializer.text(nf.format(loan.getRate()));
                serializer.endTag(null, "mRate");
                serializer.startTag(null, "mSelected");
                serializer.text(Boolean.valueOf(loan.isSelected()).toString());
                serializer.endTag(null, "mSelected");
                serializer.startTag(null, "mStartDate");
                serializer.text(FormatUtils.formatDate(loan.getStartDate(), Locale.US));
                serializer.endTag(null, "mStartDate");
                serializer.startTag(null, "mPaymentFrequency");
                serializer.text(nf.format(loan.getPaymentsPerYear()));
                serializer.endTag(null, "mPaymentFrequency");
                serializer.startTag(null, "mPrepayFrequency");
                serializer.text(nf.format(loan.getExtraInterval()));
                serializer.endTag(null, "mPrepayFrequency");
                serializer.startTag(null, "mPrepayAmount");
                serializer.text(nf.format(loan.getExtraAmount()));
                serializer.endTag(null, "mPrepayAmount");
                serializer.startTag(null, "mPrepayStartAtPayment");
                serializer.text(nf.format(loan.getNextExtraPeriod()));
                serializer.endTag(null, "mPrepayStartAtPayment");
                serializer.startTag(null, "mPurchasePrice");
                serializer.text(nf.format(loan.getPurchasePrice()));
                serializer.endTag(null, "mPurchasePrice");
                serializer.startTag(null, "mDownPayment");
                serializer.text(nf.format(loan.getDownPayment()));
                serializer.endTag(null, "mDownPayment");
                serializer.startTag(null, "mDownPaymentType");
                serializer.text(nf.format(loan.getDownPaymentType()));
                serializer.endTag(null, "mDownPaymentType");
                serializer.startTag(null, "mRebates");
                serializer.text(nf.format(loan.getRebates()));
                serializer.endTag(null, "mRebates");
                serializer.startTag(null, "mTradeAllowance");
                serializer.text(nf.format(loan.getTradeAllowance()));
                serializer.endTag(null, "mTradeAllowance");
                serializer.startTag(null, "mAmountOwedOnTrade");
                serializer.text(nf.format(loan.getAmountOwedOnTrade()));
                serializer.endTag(null, "mAmountOwedOnTrade");
                serializer.startTag(null, "mFeesNonTaxable");
                serializer.text(nf.format(loan.getFeesNonTaxable()));
                serializer.endTag(null, "mFeesNonTaxable");
                serializer.startTag(null, "mFeesTaxable");
                serializer.text(nf.format(loan.getFeesTaxable()));
                serializer.endTag(null, "mFeesTaxable");
                serializer.startTag(null, "mSaleTaxRate");
                serializer.text(nf.format(loan.getSaleTaxRate()));
                serializer.endTag(null, "mSaleTaxRate");
                serializer.startTag(null, "mNoSaleTaxDeductionOnTrade");
                serializer.text(Boolean.valueOf(loan.isNoSaleTaxDeductionOnTrade()).toString());
                serializer.endTag(null, "mNoSaleTaxDeductionOnTrade");
                serializer.startTag(null, "mNoSaleTaxDeductionOnRebate");
                serializer.text(Boolean.valueOf(loan.isNoSaleTaxDeductionOnRebate()).toString());
                serializer.endTag(null, "mNoSaleTaxDeductionOnRebate");
                serializer.endTag(null, "loan");
            }
            serializer.endTag(null, "loanData");
            serializer.endDocument();
            serializer.flush();
            String dataWrite = writer.toString();
            // The XML is built whole in a StringWriter and written in one call, so the file only
            // gets content once serialization has finished.
            fos.write(dataWrite.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must start on a start tag and ends on the matching end tag. For <extra><a></a></extra> the
     * depth goes 1, 2, 1, 0 and stops at </extra>.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Clears the selection on every stored loan and removes the first one with the same code. It
     * then appends a selected clone, so a replaced loan moves to the end of the list. For
     * [A(code1), B(code2)], adding B' with code2 gives [A, B'] with only B' selected. The caller's
     * object has its adjusted flag cleared but keeps its own selection flag.
     */
    public void addLoan(LoanSchedule loan) {
        if(loans == null)
            loans = new ArrayList<>();
        else {
            LoanSchedule dupLoan = null;
            for (LoanSchedule aLoan : loans) {
                aLoan.setSelected(false);
                if(dupLoan == null) { // only the first loan with the same code is replaced
                    if(loan.getCode().equals(aLoan.getCode())) {
                        dupLoan = aLoan;
                    }
                }
            }
            if(dupLoan != null)
                loans.remove(dupLoan);
        }
        loan.setAdjusted(false);
        // The clone means that later edits to the caller's object do not change the stored loan.
        LoanSchedule newLoan = loan.clone();
        newLoan.setSelected(true);
        loans.add(newLoan);
    }

    /**
     * The store keeps its own clone, which is written only when saveTempLoan runs.
     */
    public void setCurrentLoan(LoanSchedule loan) {
        currentLoan = loan.clone();
    }

    /**
     * Names are compared after trimming and with case taken into account, so " Car " clashes with
     * "Car" but not with "car". A loan with the same code as in is passed over, so a loan being
     * edited does not clash with its own saved copy. A null or empty name never counts as a
     * duplicate.
     */
    public boolean hasDuplicateName(String name, LoanSchedule in) {
        if(name == null || name.isEmpty())
            return false;
        for(LoanSchedule loan: loans) {
            if(name.trim().equals(loan.getName().trim()) && !loan.getCode().equals(in.getCode()) )
                return true;
        }
        return false;
    }

    /**
     * The first selected loan in list order wins. A clone is returned either way, so edits by the
     * caller leave the store unchanged.
     */
    public LoanSchedule getSelectedLoan() {
        for(LoanSchedule loan: loans) {
            if(loan.isSelected())
                return loan.clone();
        }
        return this.currentLoan.clone();
    }

    /**
     * Returns the live list, not a copy; changes made through it affect the store and the next
     * saveLoans.
     */
    public ArrayList<LoanSchedule> getLoans() {
        return loans;
    }

    public boolean hasLoans() {
        return this.loans != null && this.loans.size() > 0;
    }

    /**
     * Returns true for an empty list as well as for one where no loan is selected.
     */
    public boolean isNoneSelected() {
        boolean rst = true;
        for(LoanSchedule loan: loans) {
            if(loan.isSelected()) {
                rst = false;
                break;
            }
        }
        return rst;
    }

    /**
     * The cleared selections are saved to loanStore.xml at once. The new default current loan
     * stays in memory until saveTempLoan is called.
     */
    public void resetLoans(Context context) {
        for(LoanSchedule loan: loans) {
            loan.setSelected(false);
        }
        this.saveLoans(context);
        this.currentLoan = this.createDefaultLoan(context);
    }

    /**
     * Overwrites loanStore.xml with the whole list, including the selection flags.
     */
    public void saveLoans(Context context) {
        this.writeLoans("loanStore.xml", this.loans, context);
    }

    /**
     * Wraps the current loan in a one-element list because writeLoans takes a list; the
     * constructor reads back only element 0.
     */
    public void saveTempLoan(Context context) {
        ArrayList<LoanSchedule> loans = new ArrayList<LoanSchedule>();
        loans.add(this.currentLoan);
        this.writeLoans("tempLoanStore.xml", loans, context);
    }

}
