/*
 * Draws two charts for the loan held by the host CalculatorActivity. One is a line chart of the
 * balance over the payment periods, the other a bar chart. refreshCharts is the entry point: it
 * reads host.currentLoan and redraws both charts with a fixed base of 12 months. The bar chart
 * compares normal and prepay totals when the loan has a nonzero extra interval, and otherwise
 * shows stacked amounts by period. When the view is destroyed, pendingRefresh makes the next
 * onCreateView redraw into the new views.
 */
package com.lorsanor.autoloancalculator;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import loan.amortization.Installment;
import loan.amortization.Loan;
import loan.amortization.SummaryRow;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import app.loan.LoanSchedule;
import util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GraphsFragment extends Fragment
{
    /**
     * Passed to every schedule and row builder. Set to 12 in onCreateView before any drawing.
     */
    int baseMonths;
    /**
     * Starts false, so the first view shows charts only after refreshCharts is called. Set again
     * on each onDestroyView.
     */
    boolean pendingRefresh;

    TextView barChartTitle;
    TextView lineChartTitle;
    LineChart lineChart;
    BarChart barChart;

    CalculatorActivity host;

    public static GraphsFragment newInstance()
    {
        return new GraphsFragment();
    }
    /**
     * Each bar stacks two values, the row's getBalance and getPayment, under the principal and
     * interest labels. Prepay rows get x positions from 1 so they line up with the index labels
     * set in drawBarChart.
     */
    private BarDataSet buildBarData(Loan calc, ChartType chartType)
    {
        List<BarEntry> entries = new ArrayList<>();
        int i = 1;
        if(chartType == ChartType.Prepay)
        {
            List<SummaryRow> rows = calc.buildComparison(
                    baseMonths, getString(R.string.normal), getString(R.string.prepay));
            for (SummaryRow row : rows)
                entries.add(new BarEntry(i++, new float[]
                        {(float)row.getBalance(), (float)row.getPayment()}));
        }
        else
        {
            ArrayList<SummaryRow> rows;
            rows = calc.buildPeriodRows(baseMonths);
            // x is i + 1, so the first period sits at 1 and the integer formatter labels it "1".
            for (i = 0; i < rows.size(); i++)
                entries.add(new BarEntry(i + 1, new float[]
                        {(float)rows.get(i).getBalance(), (float)rows.get(i).getPayment()}));
        }

        BarDataSet dataset = new BarDataSet(entries, "");

        dataset.setColors(
                Color.rgb(22, 250, 26),
                Color.rgb(250, 22, 246));

        dataset.setStackLabels(new String[]
                {getString(R.string.principal), getString(R.string.interest)});

        return dataset;
    }

    /**
     * Each line starts at period 0 with the loan's balance, followed by one point per installment
     * at its period. The second line and the legend appear only when getExtraInterval is above 0.
     */
    public void drawLineChart(Loan calc)
    {
        ArrayList<Installment> installments = calc.getInstallments(baseMonths, true);
        ArrayList<Entry> entries1 = new ArrayList<Entry>();
        entries1.add(new Entry(0, (float)calc.getBalance()));
        for (int i = 0; i < installments.size(); i++)
            entries1.add(new Entry(installments.get(i).getPeriod(), (float)installments.get(i).getBalance()));

        LineDataSet lds1 = new LineDataSet(entries1, "Normal");
        lds1.setDrawValues(false);
        lds1.setDrawCircles(false);
        lds1.setColor(Color.rgb(228, 34, 23));
        lds1.setLineWidth(2.0f);
        ArrayList<ILineDataSet> allLines = new ArrayList<ILineDataSet>();
        allLines.add(lds1);

        if (calc.getExtraInterval() > 0)
        {
            ArrayList<Installment> compareInstallments = calc.getInstallments(baseMonths, false);
            ArrayList<Entry> entries2 = new ArrayList<Entry>();
            entries2.add(new Entry(0, (float)calc.getBalance()));
            for (int i = 0; i < compareInstallments.size(); i++)
                entries2.add(new Entry(compareInstallments.get(i).getPeriod(), (float)compareInstallments.get(i).getBalance()));

            LineDataSet lds2 = new LineDataSet(entries2, "Prepay");
            lds2.setDrawValues(false);
            lds2.setDrawCircles(false);
            lds2.setColor(Color.rgb(23, 217, 227));
            lds2.setLineWidth(2.0f);
            allLines.add(lds2);
        }

        LineData lineData = new LineData(allLines);

        lineChart.getDescription().setEnabled(false);

        Legend legend = lineChart.getLegend();
        legend.setTextColor(FormatUtils.getTextColor(requireActivity()));
        legend.setTextSize(14);
        legend.setEnabled(calc.getExtraInterval() > 0);

        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setDrawLabels(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(14);
        // Caps the axis at 8 labels; with granularity 1 they fall on whole periods.
        xAxis.setLabelCount(8, false);
        xAxis.setTextColor(FormatUtils.getTextColor(requireActivity()));
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextSize(14);
        leftAxis.setTextColor(FormatUtils.getTextColor(requireActivity()));

        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        // Touch is off, so the chart cannot be panned or zoomed.
        lineChart.setTouchEnabled(false);

        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraRightOffset(8);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    public void drawBarChart(Loan calc, ChartType chartType)
    {
        DataSet dataset = buildBarData(calc, chartType);
        dataset.setDrawValues(false);

        List dataSets = new ArrayList<>();
        dataSets.add(dataset);

        BarData barData = new BarData(dataSets);
        barData.setBarWidth(0.6f);

        barChart.getDescription().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(14);
        xAxis.setTextColor(FormatUtils.getTextColor(requireActivity()));
        if(chartType == ChartType.Prepay)
            xAxis.setValueFormatter(new   IndexAxisValueFormatter(new String[]{"","Normal", "Prepay"}));
        else
        {
            xAxis.setValueFormatter(new ValueFormatter()
            {

                @Override
                public String getFormattedValue(float value) {
                    // Casts to int, which drops any fraction, so labels show whole period numbers.
                    return "" + (int)value;
                }
            });
        }
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTextSize(14);
        leftAxis.setTextColor(FormatUtils.getTextColor(requireActivity()));

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);

        Legend legend = barChart.getLegend();
        legend.setTextColor(FormatUtils.getTextColor(requireActivity()));
        legend.setTextSize(14);
        legend.setYOffset(-10f);
        legend.setWordWrapEnabled(true);

        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawLabels(false);

        barChart.getDescription().setEnabled(false);

        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setTouchEnabled(false);


        barChart.setExtraBottomOffset(10);
        barChart.setData(barData);

    }

    public void refreshCharts()
    {
        // Reads the current loan from the host each time, so changes made elsewhere show on the
        // next refresh.
        LoanSchedule calc = host.currentLoan;

        updateLineChart(calc);
        updateBarChart(calc);
    }

    public void updateBarChart(LoanSchedule calc)
    {
        barChart.removeAllViews();

        // Bar chart
        ChartType chartType;
        // A nonzero extra interval selects the comparison chart; otherwise the title depends on
        // the term length.
        if (calc.getExtraInterval() != 0)
        {
            barChartTitle.setText(requireActivity().getString(R.string.chart_total_payment));
            chartType = ChartType.Prepay;
        }
        else
        {
            chartType = ChartType.Normal;
            // Terms over 120 months get the by-year title. For example, 10 years 0 months is 120
            // and gets the by-payment title, while 10 years 1 month is 121 and gets the by-year
            // title.
            if (calc.getMonths() + calc.getYears() * 12 > 10 * 12)
                barChartTitle.setText(requireActivity().getString(R.string.chart_P_I_by_year));
            else
                barChartTitle.setText(requireActivity().getString(R.string.chart_P_I_by_payment));
        }
        drawBarChart(calc, chartType);
    }

    public void updateLineChart(LoanSchedule calc)
    {
        lineChart.removeAllViews();
        // Line Chart
        drawLineChart(calc);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException unless the fragment is hosted by CalculatorActivity.
        host = (CalculatorActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_calculator_graphs, container, false);

        barChartTitle = view.findViewById(R.id.bar_chart_title);
        lineChartTitle = view.findViewById(R.id.line_chart_title);
        lineChart = view.findViewById(R.id.line_chart);
        barChart = view.findViewById(R.id.bar_chart);

        // Bar chart
        // - when Prepay == 0 -> principal + Interest by period
        // - Prepay > 0 -> Compare Total Payment Normal vs Prepay
        baseMonths = 12;

        // Redraws into the new views when the previous view was destroyed, then clears the flag.
        if (pendingRefresh)
        {
            refreshCharts();
            pendingRefresh = false;
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The chart views go away with the view, so the next onCreateView must redraw them.
        pendingRefresh = true;
    }

    /**
     * Normal draws the stacked amounts for each period; Prepay draws the normal-versus-prepay
     * comparison.
     */
    enum ChartType
    {
        Normal,
        Prepay
    }
}
