/*
 * Builds a JFreeChart bar chart panel with three series per accounting period: income, expenses
 * and result. The values are the content handler's per-period transaction totals for two account
 * ranges. getIncomeChart creates the chart from initDataset and widens the stored bounds to cover
 * the chart's computed range. It then fixes the range axis to those bounds and applies bar colours
 * and a background image showing the share of periods covered. The private helpers all read the
 * incomeChart field, so they only work after getIncomeChart has created it.
 */
package se.calrelix.venus.accounting.gui.support;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

import se.calrelix.venus.accounting.model.table.BalanceAndIncomeContentHandler;
import se.calrelix.venus.core.domain.AccountingPeriod;

/**
 * Creates a gui component to display a bar chart containing incomes, expenditures
 * and the result by accounting period.
 */
public class BarChartCreator {

	/**
	 * Supplies both the period list and the value lists; its period count is the default for
	 * nbrOfPeriods.
	 */
	private BalanceAndIncomeContentHandler balanceAndIncomeContentHandler;
	private JFreeChart incomeChart;

	/**
	 * Both bounds start at zero, so the fixed axis range always includes zero.
	 */
	private double lowerBound = 0.0d;
	private double upperBound = 0.0d;
	/**
	 * Each row holds two RGB triples, the two colours of one gradient paint; row n is applied to
	 * series n in the order the series are first added: income, expenses, result.
	 */
	private int[][] colorCodes = new int[][] { { 150, 150, 250, 50, 50, 100}, { 250, 150, 150, 100, 50, 50 }, { 150, 250, 150, 50, 100, 50 } };
	
	/**
	 * Number of periods counted as covered for the background image; the one-argument constructor
	 * uses every period, closing period included.
	 */
	private final int nbrOfPeriods; 
	
	public BarChartCreator(BalanceAndIncomeContentHandler balanceAndIncomeContentHandler) {
		this(balanceAndIncomeContentHandler, balanceAndIncomeContentHandler.getAccountingPeriods().size());
	}
	
	public BarChartCreator(
			BalanceAndIncomeContentHandler balanceAndIncomeContentHandler, int nbrOfPeriods) {
		this.balanceAndIncomeContentHandler = balanceAndIncomeContentHandler;
		this.nbrOfPeriods = nbrOfPeriods;
	}

	private void setAxisResolution() {
		CategoryPlot plot = incomeChart.getCategoryPlot();
        NumberAxis localAxis = (NumberAxis) plot.getRangeAxis();
        localAxis.setLowerBound(lowerBound);
        localAxis.setUpperBound(upperBound);
	}
	
	/**
	 * OBS:s The object data given determines the axis upper and lower resolution.
	 */
	private void setBounds() {
		// Keeps the smaller of zero and the axis lower bound, and the larger of zero and the upper
		// bound: an auto range of 100..1200 becomes 0..1200, and -500..1200 stays as it is.
		// Repeated calls can only widen the bounds.
		this.lowerBound = (((NumberAxis)incomeChart.getCategoryPlot().getRangeAxis()).getLowerBound() > lowerBound) ?  lowerBound : ((NumberAxis)incomeChart.getCategoryPlot().getRangeAxis()).getLowerBound();
		this.upperBound = (((NumberAxis)incomeChart.getCategoryPlot().getRangeAxis()).getUpperBound() < upperBound) ?  upperBound : ((NumberAxis)incomeChart.getCategoryPlot().getRangeAxis()).getUpperBound();
	}
	
	private void setRenderingProperties() {
		//Removes shadow effects in chart.
		((BarRenderer)incomeChart.getCategoryPlot().getRenderer()).setShadowVisible(false);
	}
	
	public ChartPanel getIncomeChart() {

		incomeChart = ChartFactory
				.createBarChart(
						"",
						"",
						"",
						initDataset(),
						PlotOrientation.VERTICAL,
						false, true, true);
		// setBounds must run before setAxisResolution, because it reads the range the axis
		// computed from the dataset before that range is replaced by the fixed bounds.
		setBounds();
		setAxisResolution();
		setRenderingProperties();

		incomeChart.setBackgroundPaint(Color.white);

		setBarColors();

		ChartPanel result = new ChartPanel(incomeChart);
		result.setLayout(new GridLayout(1,1));
		result.setPreferredSize(new Dimension(200, 100));
		result.addChartMouseListener(new ChartMouseListener() {
			public void chartMouseClicked(ChartMouseEvent cme) {
				// A double click or faster repeat re-applies the stored bounds to the range axis.
				if (cme.getTrigger().getClickCount() >= 2) setAxisResolution();
			}

			public void chartMouseMoved(ChartMouseEvent arg0) { }
		});
		return result;
	}

	private void setBarColors() {
		CategoryPlot plot = incomeChart.getCategoryPlot();
		
		/*
		 * Background bar showing the share of the accounting periods covered.
		 * A closing last period is not counted.
		 */
		
		
		final List<AccountingPeriod> periods = balanceAndIncomeContentHandler.getAccountingPeriods();

		if (periods.size() > 0) {

			// A closing last period is excluded from the total. With 13 periods, the last one
			// closing, the total is 12, and nbrOfPeriods 6 gives 50 %. The default of 13 gives 108
			// %, which Math.min caps at 100.
			int totalPeriods = periods.get(periods.size() - 1).isClosingPeriod() ? (periods.size() - 1) : periods.size();
			plot.setBackgroundImage(getPercentageImage(Math.min(100d, (100d * nbrOfPeriods / (double)totalPeriods))));
			plot.setDomainGridlinesVisible(false);
			plot.setRangeGridlinePaint(Color.darkGray);
		}
		
		BarRenderer renderer = ((BarRenderer) plot.getRenderer());
		renderer.setDrawBarOutline(false);
        
        int counter = 0;
        for (int[] cols : colorCodes) {
	        GradientPaint paint = new GradientPaint(
	           0.0f, 0.0f, new Color(cols[0], cols[1], cols[2]), 
	           0.0f, 0.0f, new Color(cols[3], cols[4], cols[5]),
	           false
	        );
	
	        renderer.setSeriesPaint(counter++, paint);
        }

	}

	
	private Image getPercentageImage(double percentage) {
		final int MARGIN = 44;
		
		//Evenly sized image
		BufferedImage result = new BufferedImage(1000, 500, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = (Graphics2D) result.getGraphics();
		graphics.setColor(Color.lightGray);
		graphics.fillRect(0, 0, 1000, 500);
		graphics.setColor(Color.darkGray);
		graphics.fillRect(0, 0, MARGIN, 500);
		// The 1000 x 500 image has a 44 px dark left margin and a light area 912 px wide at 100 %,
		// with dark to the right of it. At 50 % the dark part starts at x = 500; at 100 % it
		// starts at 956, leaving equal 44 px margins.
		graphics.fillRect((int) (912 * percentage / 100 + MARGIN), 0, result.getWidth(), result.getHeight());

		return result;
	}

	private DefaultCategoryDataset initDataset() {
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		final List<AccountingPeriod> periods = balanceAndIncomeContentHandler.getAccountingPeriods();
		final List<Double> incomeValues = balanceAndIncomeContentHandler.getTransactionValuesByPeriod("3000-3999");		
		final List<Double> expenseValues = balanceAndIncomeContentHandler.getTransactionValuesByPeriod("4000-8989");
			
		int count = 0;
		// Index 0 of the value lists is the opening balance, so value i belongs to period i - 1.
		// With income -1000 and expenses 600 the bars are 1000, -600 and a result of 400.
		for (int i = 1; i < incomeValues.size(); i++) {
			// Assumes the expense list is at least as long as the income list and that there are
			// at least incomeValues.size() - 1 periods. Periods with the same name share one
			// category, so later values overwrite earlier ones.
			dataset.setValue(-incomeValues.get(i), "Int\u00e4kter", periods.get(i - 1).getName());
			dataset.setValue(-expenseValues.get(i), "Kostnader", periods.get(i - 1).getName());
			//Count income, expenditures and result as negative values
			dataset.addValue(-incomeValues.get(i) - expenseValues.get(i), "Resultat", periods.get(i - 1).getName());					
		}
				    
		return dataset;
	}
	
	
}
