/*
 * Checks that the graphs fragment draws its charts from the calculator's current loan. openGraphs
 * attaches the fragment to a fresh calculator, sets the loan and redraws, then assertLine and
 * assertBars compare each chart data set, entry by entry, with the schedule that the same loan
 * computes itself. A loan without extras yields one balance line, no legend and one bar per
 * payment or per year. A loan with extras yields a normal and a prepaid line plus two comparison
 * bars.
 */
package com.lorsanor.autoloancalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.loan.LoanSchedule;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import loan.amortization.Installment;
import loan.amortization.SummaryRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The graphs of the calculator's current loan: balance lines and principal/interest bars drawn
 * from the loan's own schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphsFragmentTest {

    // 25000 at 6% over the given years, 12 payments a year; extras of 200 with every payment.
    private static LoanSchedule loan(int years, boolean extras) {
        return new LoanSchedule("car", "new", true, 0, 0, 0, 25000, 0, years, 0, 6, 12,
                new GregorianCalendar(2026, Calendar.JANUARY, 1).getTime(), 0, 0, 0, 0, 0, 0,
                false, false, false, extras ? 12 : 0, extras ? 200 : 0, 1);
    }

    private static GraphsFragment openGraphs(LoanSchedule loan) {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        GraphsFragment graphs = GraphsFragment.newInstance();
        // commitNow attaches the fragment at once, so its chart views exist when refreshCharts
        // runs below.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, graphs).commitNow();
        // The loan is set only after the fragment is attached, so the explicit refreshCharts is
        // what redraws the charts from it.
        activity.currentLoan = loan;
        graphs.refreshCharts();
        return graphs;
    }

    private static void assertLine(LoanSchedule loan, List<Installment> installments, ILineDataSet line) {
        // A line holds one entry more than there are installments. Index 0 is the loan's starting
        // balance, and entry i + 1 is installment i, with its period on x and its remaining
        // balance on y.
        assertEquals(installments.size() + 1, line.getEntryCount());
        assertEquals((float) loan.getBalance(), line.getEntryForIndex(0).getY(), 0.01f);
        for (int i = 0; i < installments.size(); i++) {
            Entry entry = line.getEntryForIndex(i + 1);
            assertEquals(installments.get(i).getPeriod(), entry.getX(), 0f);
            assertEquals((float) installments.get(i).getBalance(), entry.getY(), 0.01f);
        }
    }

    private static void assertBars(List<SummaryRow> rows, IBarDataSet bars) {
        assertEquals(rows.size(), bars.getEntryCount());
        for (int i = 0; i < rows.size(); i++) {
            BarEntry entry = bars.getEntryForIndex(i);
            // Bars sit at x 1, 2 and so on, one per row. Each is a stack of the row's balance and
            // payment, in that order, within 0.01.
            assertEquals(i + 1, entry.getX(), 0f);
            assertArrayEquals(new float[] {(float) rows.get(i).getBalance(), (float) rows.get(i).getPayment()},
                    entry.getYVals(), 0.01f);
        }
    }

    @Test
    public void withoutExtrasOneLineAndBarsPerPaymentOrPerYear() {
        LoanSchedule loan = loan(5, false);
        GraphsFragment graphs = openGraphs(loan);
        List<ILineDataSet> lines = graphs.lineChart.getData().getDataSets();
        assertEquals(1, lines.size());
        // Payments (true) give the single line; 5 years at 12 a year make 60 installments, hence
        // 61 entries.
        assertLine(loan, loan.getInstallments(12, true), lines.get(0));
        assertFalse(graphs.lineChart.getLegend().isEnabled());
        List<SummaryRow> rows = loan.buildPeriodRows(12);
        // Up to 5 years the bars follow each of the 60 payments, and the x axis labels a bar by
        // its plain number, so bar 7 reads "7".
        assertEquals(60, rows.size());
        assertBars(rows, graphs.barChart.getData().getDataSets().get(0));
        assertEquals("7", graphs.barChart.getXAxis().getValueFormatter().getFormattedValue(7f));
        assertEquals(graphs.getString(R.string.chart_P_I_by_payment), graphs.barChartTitle.getText().toString());

        // Over 10 years the bars sum each year.
        loan = loan(15, false);
        graphs = openGraphs(loan);
        rows = loan.buildPeriodRows(12);
        // 15 years of 12 payments give 180 installments but only 15 rows, one per year.
        assertEquals(15, rows.size());
        assertBars(rows, graphs.barChart.getData().getDataSets().get(0));
        assertEquals(graphs.getString(R.string.chart_P_I_by_year), graphs.barChartTitle.getText().toString());
    }

    @Test
    public void withExtrasNormalAndPrepayLinesAndBars() {
        LoanSchedule loan = loan(5, true);
        GraphsFragment graphs = openGraphs(loan);
        List<ILineDataSet> lines = graphs.lineChart.getData().getDataSets();
        assertEquals(2, lines.size());
        assertLine(loan, loan.getInstallments(12, true), lines.get(0));
        List<Installment> prepaid = loan.getInstallments(12, false);
        assertTrue(prepaid.size() < 60);
        assertLine(loan, prepaid, lines.get(1));
        // With two lines, the legend is what tells them apart.
        assertTrue(graphs.lineChart.getLegend().isEnabled());
        // The bars now compare the two schedules from buildComparison, called with blank labels,
        // yet the x axis names bar 1 Normal and bar 2 Prepay.
        assertBars(loan.buildComparison(12, "", ""), graphs.barChart.getData().getDataSets().get(0));
        ValueFormatter labels = graphs.barChart.getXAxis().getValueFormatter();
        assertEquals("Normal", labels.getFormattedValue(1f));
        assertEquals("Prepay", labels.getFormattedValue(2f));
        assertEquals(graphs.getString(R.string.chart_total_payment), graphs.barChartTitle.getText().toString());
    }
}
