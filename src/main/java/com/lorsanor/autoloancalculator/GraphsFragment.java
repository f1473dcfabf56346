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
import app.loan.LoanSchedule;
import util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a balance line chart and a bar chart for the host activity's loan. Drawing needs the chart
 * views, so it can only run while the view exists.
 */
public class GraphsFragment extends Fragment
{
    int years;
    /**
     * Set when the view is destroyed, so the next onCreateView redraws. It is false on the first
     * creation, so the first draw must come from the host calling refreshCharts.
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
     * Entries start at x = 1 in both branches. Each entry holds balance, then payment, matching
     * the order of the two colours and of the labels principal and interest.
     */
    private y0.b_2 buildBarData(Loan calc, ChartType chartType)
    {
        List<y0.c_2> entries = new ArrayList<>();
        int i = 1;
        if(chartType == ChartType.Prepay)
        {
            List<SummaryRow> rows = calc.buildComparison(
                    years, getString(R.string.normal), getString(R.string.prepay));
            for (SummaryRow row : rows)
                entries.add(new y0.c_2(i++, new float[]
                        {(float)row.getBalance(), (float)row.getPayment()}));
        }
        else
        {
            ArrayList<SummaryRow> rows;
            rows = calc.buildPeriodRows(years);
            for (i = 0; i < rows.size(); i++)
                entries.add(new y0.c_2(i + 1, new float[]
                        {(float)rows.get(i).getBalance(), (float)rows.get(i).getPayment()}));
        }

        y0.b_2 dataset = new y0.b_2(entries, "");

        dataset.n0(
                Color.rgb(22, 250, 26),
                Color.rgb(250, 22, 246));

        dataset.y0(new String[]
                {getString(R.string.principal), getString(R.string.interest)});

        return dataset;
    }

    public void drawLineChart(Loan calc)
    {
        ArrayList<Installment> installments = calc.getInstallments(years, true);
        ArrayList<y0.j_2> entries1 = new ArrayList<y0.j_2>();
        // The point at x = 0 is the starting balance, so the line begins before the first period.
        entries1.add(new y0.j_2(0, (float)calc.getBalance()));
        for (int i = 0; i < installments.size(); i++)
            entries1.add(new y0.j_2(installments.get(i).getPeriod(), (float)installments.get(i).getBalance()));

        y0.l_2 lds1 = new y0.l_2(entries1, "Normal");
        lds1.o0(false);
        lds1.w0(false);
        lds1.m0(Color.rgb(228, 34, 23));
        lds1.v0(2.0f);
        ArrayList<c1.e_2> allLines = new ArrayList<c1.e_2>();
        allLines.add(lds1);

        // A second line is added only when the extra interval is positive, and the legend shows
        // only under the same condition.
        if (calc.getExtraInterval() > 0)
        {
            ArrayList<Installment> compareInstallments = calc.getInstallments(years, false);
            ArrayList<y0.j_2> entries2 = new ArrayList<y0.j_2>();
            entries2.add(new y0.j_2(0, (float)calc.getBalance()));
            for (int i = 0; i < compareInstallments.size(); i++)
                entries2.add(new y0.j_2(compareInstallments.get(i).getPeriod(), (float)compareInstallments.get(i).getBalance()));

            y0.l_2 lds2 = new y0.l_2(entries2, "Prepay");
            lds2.o0(false);
            lds2.w0(false);
            lds2.m0(Color.rgb(23, 217, 227));
            lds2.v0(2.0f);
            allLines.add(lds2);
        }

        y0.k_2 lineData = new y0.k_2(allLines);

        lineChart.getDescription().g(false);

        x0.e_2 legend = lineChart.getLegend();
        legend.h(FormatUtils.getTextColor(requireActivity()));
        legend.i(14);
        legend.g(calc.getExtraInterval() > 0);

        lineChart.getAxisRight().F(false);
        lineChart.getAxisRight().H(false);

        x0.h_2 xAxis = lineChart.getXAxis();
        xAxis.S(x0.h_2.a_2.BOTTOM);
        xAxis.i(14);
        xAxis.L(8, false);
        xAxis.h(FormatUtils.getTextColor(requireActivity()));
        xAxis.G(true);
        xAxis.I(1f);
        xAxis.J(true);

        x0.b_2 leftAxis = lineChart.getAxisLeft();
        leftAxis.i(14);
        leftAxis.h(FormatUtils.getTextColor(requireActivity()));

        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setTouchEnabled(false);

        lineChart.setExtraBottomOffset(10);
        lineChart.setExtraRightOffset(8);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    public void drawBarChart(Loan calc, ChartType chartType)
    {
        y0.f_2 dataset = buildBarData(calc, chartType);
        dataset.o0(false);

        List dataSets = new ArrayList<>();
        dataSets.add(dataset);

        y0.a_2 barData = new y0.a_2(dataSets);
        barData.s(0.6f);

        barChart.getDescription().g(false);

        x0.h_2 xAxis = barChart.getXAxis();
        xAxis.S(x0.h_2.a_2.BOTTOM);
        xAxis.i(14);
        xAxis.h(FormatUtils.getTextColor(requireActivity()));
        if(chartType == ChartType.Prepay)
            xAxis.O(new   z0.e_2(new String[]{"","Normal", "Prepay"}));
        else
        {
            xAxis.O(new z0.f_2()
            {

                @Override
                public String d(float value) {
                    return "" + (int)value;
                }
            });
        }
        xAxis.G(true);
        xAxis.I(1f);
        xAxis.J(true);

        x0.b_2 leftAxis = barChart.getAxisLeft();
        leftAxis.i(14);
        leftAxis.h(FormatUtils.getTextColor(requireActivity()));

        x0.b_2 rightAxis = barChart.getAxisRight();
        rightAxis.G(false);

        x0.e_2 legend = barChart.getLegend();
        legend.h(FormatUtils.getTextColor(requireActivity()));
        legend.i(14);
        legend.j(-10f);
        legend.I(true);

        barChart.getAxisRight().F(false);
        barChart.getAxisRight().H(false);

        barChart.getDescription().g(false);

        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setTouchEnabled(false);


        barChart.setExtraBottomOffset(10);
        barChart.setData(barData);

    }

    public void refreshCharts()
    {
        // host.adHelper must be a LoanSchedule, or the cast throws.
        LoanSchedule calc = (LoanSchedule)host.adHelper;

        updateLineChart(calc);
        updateBarChart(calc);
    }

    public void updateBarChart(LoanSchedule calc)
    {
        barChart.removeAllViews();

        // Bar chart
        ChartType chartType;
        // Any nonzero extra interval gives the Normal versus Prepay comparison.
        if (calc.getExtraInterval() != 0)
        {
            barChartTitle.setText(requireActivity().getString(R.string.chart_total_payment));
            chartType = ChartType.Prepay;
        }
        else
        {
            chartType = ChartType.Normal;
            // More than 120 months gets the by-year title: 121 months does, 120 does not.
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
        // The host must be a CalculatorActivity, or the cast throws.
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
        years = 12;

        if (pendingRefresh)
        {
            // Redrawing waits until the chart views above are bound.
            refreshCharts();
            pendingRefresh = false;
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        pendingRefresh = true;
    }

    enum ChartType
    {
        Normal,
        Prepay
    }
}
