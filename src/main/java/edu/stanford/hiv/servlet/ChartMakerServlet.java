package edu.stanford.hiv.servlet;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.text.NumberFormat;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.encoders.ImageEncoder;
import org.jfree.chart.encoders.ImageEncoderFactory;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * A servlet class which renders an encoded gene position chart as a PNG image
 */
public class ChartMakerServlet extends HttpServlet {  
	private static final Color grayColor = new Color(225, 225, 225);
	
	
	/**
	 * Handle an HTTP GET request 
	 * @param request - HTTP GET request
	 * @param response - HTTP GET response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		
		// respond to HTTP GET request
		ServletOutputStream outStream = response.getOutputStream();
		Object myObjs[] = null;
		
		/* graph ID used in the file name of the response */
		String graphId = null;
		
		/* retrieve the passed in data so it can be parsed in the 
		 * createDatasetFromEncodedString() method */
		String graphEncodedData = request.getParameter("ed");
		// Without the "ed" parameter, or with one too short to hold a gene name, an HTML message is
		// written instead of an image.
		if ((graphEncodedData == null) || (graphEncodedData.length() < 2)) {
			outStream.print("<HTML>No data</HTML>");
			outStream.close();
			return;
		}
		
		myObjs = createDatasetFromEncodedString(graphEncodedData);
		String geneName = (String) myObjs[0];
		IntervalXYDataset dataset = (IntervalXYDataset) myObjs[1];
		
		JFreeChart myChart = createChart(geneName, dataset, (Integer)myObjs[2], (Integer)myObjs[3],
				(Boolean)myObjs[4]);
		
		
	    /*
	     * set up the content type for a PNG response and encode the
	     * chart image to the output stream
	     */
	    response.setContentType("image/png");
	    response.setHeader("Content-Disposition", "filename=" + graphId + ".png");
	    
	    ImageEncoder myImageEncoder = ImageEncoderFactory.newInstance("png");
	    
	    try {
	    	// PR gets a narrower image (170 by 100) than the other genes (360 by 100).
	    	if(myObjs[0].equals("PR")) {
	    		myImageEncoder.encode(myChart.createBufferedImage(170, 100), outStream);
	    	}
	    	else
	    		myImageEncoder.encode(myChart.createBufferedImage(360, 100), outStream);
	    
	        
	        outStream.flush();
	        outStream.close();
	    } catch (IOException ioe) {
	        outStream.println("<HTML>" + "Problem encountered in trying to stream graph" + "</HTML>");
	        System.out.println("*** IOException thrown: " + ioe.getMessage());
	        outStream.flush();
	        outStream.close();
	    }
	}
	
	/**
	 * Convenience method used to create a chart dataset from a string
	 * @param inString - String representing encoded version of a chart dataset
	 * @return an array of gene name, XYSeriesCollection, min position, max position
	 *         and whether mutations are present
	 */
	private static Object[] createDatasetFromEncodedString(String inString) {
		XYSeriesCollection myColl = new XYSeriesCollection();
		XYSeries anomalies = null;
		XYSeries mutations = null;
		String geneName = null;
		// Positions read before the first marker keep type -1, go into no series, but still move
		// minX and maxX.
		int dataType = -1;  // 1=anomaly, 2=major, 3=minor
		// If no position is kept, minX stays 1000 and maxX stays 0, so callers receive an inverted
		// range.
		int minX = 1000;
		int maxX = 0;
		int position;
		Object retObjs[] = new Object[5];
		
		// first two alpha characters are gene name
		if(inString.length() > 1)
			geneName = inString.substring(0, 2);
		
		// iterate through rest of data and add data points to chart
		// data logic: data is read in pairs of characters
		//			 ".Q" = following positions are anomalies
		//			 ".D" = following positions are of type 2
		//			 ".M" = following positions are of type 3
		//			 otherwise the two lowercase letters encode a position in base 26
		for(int ii=2; ii<inString.length()-1; ii=ii+2) {
			
			// check for coding and set to correct mode
			if(inString.charAt(ii) == '.') {
				// A marker changes the type of every later position until the next marker; an
				// unknown letter after '.' leaves the current type as it is.
				if(inString.charAt(ii+1) == 'Q')
					dataType = 1;
				else if(inString.charAt(ii+1) == 'D')
					dataType = 2;
				else if(inString.charAt(ii+1) == 'M')
					dataType = 3;
			}
			else if(ii != (inString.length()-1)) {
				// Two lowercase letters give a base-26 position, 'a' = 0: "bc" = 1*26 + 2 = 28,
				// "zz" = 675. Other characters give values outside that range, and results of zero
				// or below are dropped.
				position = ((inString.charAt(ii) - 97) * 26 + (inString.charAt(ii+1)) - 97);
				
				/* skip positions of zero or below */
				if(position > 0) {
					// anomaly (not quite a mutation)
					if(dataType == 1) {
						if(anomalies == null)
							anomalies = new XYSeries("Anomalies");
						
						// Anomalies are drawn at 2.25, the top of the range axis, so they stand
						// above major (2.0) and minor (1.0) bars.
						anomalies.add(position, 2.25);
					}
					// major (2), minor (1)
					else if((dataType == 2) || (dataType == 3)) {
						if(mutations == null)
							mutations = new XYSeries("Mutations");
						
						if(dataType == 2)
							mutations.add(position, 2.0);
						else if(dataType == 3)
							mutations.add(position, 1.0);
					}
					
					// update min and/or max positions
					if(position < minX)
						minX = position;
					if(position > maxX)
						maxX = position;
				}
			}
		}
		
		// construct new XYSeriesCollection out of XYSeries based on above
		if(mutations != null)
			myColl.addSeries(mutations);
		// Mutations are added first, so when both exist mutations are series 0 and anomalies
		// series 1; createChart's colours depend on this order.
		if(anomalies != null)
			myColl.addSeries(anomalies);
		
		// create and return an object of chart info
		retObjs[0] = geneName;
		retObjs[1] = myColl;
		retObjs[2] = minX;
		retObjs[3] = maxX;
		// Index 4 is how createChart knows whether series 0 holds mutations or anomalies.
		if(mutations != null)
			retObjs[4] = new Boolean(true);
		else
			retObjs[4] = new Boolean(false);

		return retObjs;
	}
	
	/**
	 * Convenience method to create the chart
	 * @param geneName - gene name String used in chart title and axis determination
	 * @param dataset - the IntervalXYDataset to use in chart
	 * @param inMinX - lowest position in the dataset
	 * @param inMaxX - highest position in the dataset
	 * @param hasMutations - boolean variable indicating whether dataset has mutations
	 * @return JFreeChart
	 */
	private static JFreeChart createChart(String geneName, IntervalXYDataset dataset, 
			int inMinX, int inMaxX, boolean hasMutations) {
		
		// bar graph without legend, tooltips or URLs
		JFreeChart chart = ChartFactory.createXYBarChart(
			geneName,         // chart title
			"Position",       // x axis label
			false,            // x axis is not a date axis
			null,             // y axis label
			dataset,          // data
			PlotOrientation.VERTICAL, // orientation
			false,            // create legend
			false,            // generate tooltips
			false             // generate URLs
		);
		
		// background properties
		chart.setBackgroundPaint(Color.white);
		TextTitle myTextTitle = new TextTitle(geneName, new Font("Helvetica", Font.BOLD, 10));
		// The negative top padding pulls the title closer to the edge of the small image.
		myTextTitle.setPadding(-2.0, 0.0, 0.0, 0.0);
	    chart.setTitle(myTextTitle);
	    
	    XYPlot plot = chart.getXYPlot();
	    plot.setBackgroundPaint(grayColor);
	    
	    plot.setInsets(new RectangleInsets(0.0, 2.0, -2.0, 7.0));
	    // The left axis offset grows with the digit count of the lowest position, so its label
	    // fits: 0 for minX 0, 3 below 100, 5 otherwise. PR always uses 5.
	    if(geneName.equals("PR"))
	    	plot.setAxisOffset(new RectangleInsets(0.0, 5.0, 0.0, 1.0));
	    else if(inMinX == 0)
	    	plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 1.0));
	    else if(inMinX < 100)
	    	plot.setAxisOffset(new RectangleInsets(0.0, 3.0, 0.0, 1.0));
	    else
	    	plot.setAxisOffset(new RectangleInsets(0.0, 5.0, 0.0, 1.0));
	    plot.getRangeAxis().setVisible(false); // hide labels
	    plot.getRangeAxis().setLowerBound(0);
	    // The range is fixed at 0 to 2.25 so bar heights stay comparable across charts.
	    plot.getRangeAxis().setUpperBound(2.25);
	    plot.setRangeGridlinesVisible(false);
	    
	    double tickUnit = 25;
	    NumberAxis domainAxis = new NumberAxis();
	    if(geneName.equals("PR")) {
	    	domainAxis.setLowerBound(0);
	    	domainAxis.setUpperBound(100);
	    	tickUnit = 10;
	    }
	    else if(geneName.equals("RT")) {
	    	double rtLower = 25;
	    	double rtUpper = 375;
	    	// A span wider than 350 positions gets tick spacing 50, a lower bound 5 below minX (or
	    	// 0 when minX <= 6), and an upper bound 10 above maxX, capped at 450.
	    	if((inMaxX - inMinX + 1) > 350) {
	    		if(inMinX <= 6)
	    			rtLower = 0;
	    		else
	    			rtLower = inMinX-5;
	    		if(inMaxX > 450)
	    			rtUpper = 450;
	    		else
	    			rtUpper = inMaxX+10;
	    		tickUnit = 50;
	    	}
	    	else {
	    		// When neither branch applies, the axis stays at 25 to 375.
	    		if(inMaxX > 350) {
	    			// Rounds down to a multiple of 25: minX 130 gives 125. If minX is already a
	    			// multiple, 5 less is used, so the lowest bar does not sit on the axis edge.
	    			rtLower = (inMinX/25) * 25;
	    			if(rtLower == inMinX)
	    				rtLower = inMinX-5;
	    			rtUpper = inMaxX+10;
	    		}
	    		else if(inMinX < 25) {
	    			rtLower = 0;
	    			rtUpper = 350;
	    		}
	    		tickUnit = 25;
	    	}
	    	domainAxis.setLowerBound(rtLower);
	    	domainAxis.setUpperBound(rtUpper);
	    }
	    else if(geneName.equals("IN")) {
	    	domainAxis.setLowerBound(0);
	    	domainAxis.setUpperBound(300);
	    	tickUnit = 25;
	    }
	    NumberFormat myNumberFormat = NumberFormat.getInstance();
	    myNumberFormat.setMaximumFractionDigits(0);
	    myNumberFormat.setParseIntegerOnly(true);
	    // Ticks are whole numbers; a gene other than PR, RT or IN keeps the auto-ranged axis with
	    // spacing 25.
	    domainAxis.setTickUnit(new NumberTickUnit(tickUnit, myNumberFormat, 5));
	    plot.setDomainAxis(domainAxis);
	    
		XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
		StandardXYBarPainter myBarPainter = new StandardXYBarPainter();
		renderer.setBarPainter(myBarPainter);
		renderer.setShadowVisible(false);
		
		// Mutations are blue and anomalies red; with no mutations the only series, series 0, is
		// the anomalies and is drawn red.
		if(hasMutations) {
			renderer.setSeriesPaint(0, Color.BLUE);
			if(dataset.getSeriesCount() > 1)
				renderer.setSeriesPaint(1, Color.RED);
		}
		else
			renderer.setSeriesPaint(0, Color.RED);
		
		return chart;
	}
}
