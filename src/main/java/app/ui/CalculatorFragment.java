/*
 * Actions the host activity's menu invokes on its calculator screen.
 */
package app.ui;

public interface CalculatorFragment {

    void calculate();

    boolean canCalculate();

    void reset();

    void setResultVisible(boolean showResult);
}
