/*
 * Builds a table of coloured cells as an SVG file, written through the OutputStreamFactory, and
 * returns an HTML fragment: an object element pointing at that file, with a plain HTML table
 * inside it. Each cell holds one or more Active entries, which split the cell into coloured
 * segments with optional text, tooltip, id and onclick. Entries with a positive percent share
 * radial gradient definitions, collected into a sorted map keyed by Gradient. Each table call
 * takes the next number from imageNumber for its name and file name, and leaves that name in
 * tableName for the caller to return.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.app.OutputStreamFactory;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SvgTableWriter {

	/**
	 * Content of one grid slot. The list constructor keeps a read-only view of the caller's list,
	 * so later changes to that list still show through.
	 */
	static class Cell
	{
		final List<Active> actives;
		Cell(List<Active> actives)
		{
			this.actives = Collections.unmodifiableList(actives);
		}
		Cell(Active active)
		{
			this.actives = Collections.singletonList(active);
		}
	}
	
	/**
	 * One coloured segment of a cell. A bgCol1 of -1 draws no background, but the text is still
	 * drawn. Colours are 24-bit RGB values printed as six hex digits. A percent of 0 means a flat
	 * bgCol1, while a positive percent blends toward bgCol2.
	 */
	static class Active
	{
		final int bgCol1;
		final int bgCol2;
		final int percent;
		final String text;
		final String toolTip;
		final String id;
		final String onclick;
		Active(int bgColour, String text, String toolTip)
		{
			this(bgColour, text, toolTip, null, null);
		}
		/**
		 * Flat colour: both colours are the same and percent is 0, so no gradient is registered.
		 */
		public Active(int bgColour, String text, String toolTip, String id, String onclick)
		{
			this(bgColour, bgColour, 0, text, toolTip, id, onclick);
		}
		public Active(int bgCol1, int bgCol2, int percent, String text, String toolTip, String id, String onclick)
		{
			this.bgCol1 = bgCol1;
			this.bgCol2 = bgCol2;
			this.percent = percent;
			this.text = text;
			this.toolTip = toolTip;
			this.id = id;
			this.onclick = onclick;
		}
	}
	
	/**
	 * Key for the gradient map. equals and compareTo both use col1, col2 and percent, so identical
	 * segments share one SVG gradient definition.
	 */
	static class Gradient implements Comparable<Gradient>
	{
		final int col1;
		final int col2;
		final int percent;
		public Gradient(Active active)
		{
			this.col1 = active.bgCol1;
			this.col2 = active.bgCol2;
			this.percent = active.percent;
		}
		@Override
		public boolean equals(Object other)
		{
			if (!(other instanceof Gradient))
			{
				return false;
			}
			Gradient otherGradient = (Gradient)other;
			return this.col1 == otherGradient.col1 &&
				this.col2 == otherGradient.col2 &&
				this.percent == otherGradient.percent;
		}
		/**
		 * Orders by col1, then col2, then percent. TreeMap uses this ordering both to deduplicate
		 * keys and to look them up.
		 */
		@Override
		public int compareTo(Gradient other)
		{
			int rc;
			rc = this.col1 - other.col1;
			if (rc==0)
			{
				rc = this.col2 - other.col2;
			}
			if (rc==0)
			{
				rc = this.percent - other.percent;
			}
			return rc;
		}
		/**
		 * For example, col1 0xFF0000, col2 0x00FF00 and percent 50 give "#FF0000 #00FF00 50%".
		 */
		@Override
		public String toString()
		{
			return String.format("#%06X #%06X %d%%", col1, col2, percent);
		}
	}

	private String baseName;
	private OutputStreamFactory osf;
	/**
	 * Starts at 1 and grows by one per table, so each SVG file and object id within one writer is
	 * distinct.
	 */
	private int imageNumber;
	private String tableName;

	public SvgTableWriter(String baseName, OutputStreamFactory osf)
	{
		this.baseName = baseName;
		this.osf = osf;
		this.imageNumber = 1;
	}
	
	/**
	 * With no row names, rows are labelled by their index under a "Step" column.
	 */
	public String writeTable(PrintWriter w, 
		List<String> columns, List<List<Cell>> body, String script)
	{
		return writeTable(w, columns, null, body, script);
	}

	/**
	 * Writes the HTML fragment to w and returns the name used as the SVG object id, for example
	 * "table1".
	 */
	public String writeTable(PrintWriter w, 
		List<String> columns, List<String> rowNames, List<List<Cell>> body, String script)
	{
		String htmlText = writeTable(columns, rowNames, body, script);
		w.write(htmlText);
		return this.tableName;
	}

	public String writeTable(List<String> columns, List<List<Cell>> body)
	{
		return writeTable(columns, null, body, null);
	}

	private String writeTable(List<String> columns, List<String> rowNames, List<List<Cell>> body, String script)
	{
		// Post-increment: the first call gives "table1" and a baseName of "run" gives
		// "run.table1.svg"; the next call gives "table2".
		this.tableName = "table" + imageNumber++;
		String filename = baseName + "." + tableName + ".svg";

		// The row and column shade choices are added to index this array, so body cells use 0, 1
		// or 2.
		String [] shades = { "#FFFFCC", "#F8F8BE", "#F0F0D8" };

		// The header height comes from the widest label at 12pt plus 10px padding; 708/1000
		// approximates sin 45°. For example, a 60px label gives maxLength 70 and tableTop
		// (84*708)/1000 = 59, truncated.
		int maxLength = maxTextLength(columns, 12) + 10;
		// Height of the header area for labels rotated by 45 degrees
		int tableTop = (maxLength+14) * 708/1000;

		boolean showSteps = rowNames == null;
		
		if (rowNames==null)
		{
			rowNames = new ArrayList<String>(body.size());
			for (int i=0; i<body.size(); i++)
			{
				rowNames.add(Integer.toString(i));
			}
		}
		int colZeroWidth = showSteps ? 40 : maxTextLength(rowNames, 12) + 10;
		String colZeroName = showSteps ? "Step" : "Destination";
		
		// Every column starts 20px wide, and a cell widens its column to 10px per segment; three
		// segments give 30.
		int [] colWidths = new int[columns.size() + 1];

		for (int i=0; i<columns.size(); i++)
		{
			colWidths[i] = 20;
		}
		
		// Values start as null so that only distinct keys are collected first; the url references
		// are filled in once the defs are written.
		Map<Gradient, String> gradients = new TreeMap<Gradient, String>();
		for (List<Cell> row: body)
		{
			if (row==null)
			{
				continue;
			}
			for (int i=0; i<row.size(); i++)
			{
				Cell cell = row.get(i);
				if (cell != null)
				{
					int w = 10 * cell.actives.size();
					
					if (colWidths[i] < w)
					{
						colWidths[i] = w;
					}
					
					for (Active active: cell.actives)
					{
						// Only blended segments need a definition; flat ones are coloured directly
						// when drawn.
						if (active.percent > 0)
						{
							Gradient gradient = new Gradient(active);
							gradients.put(gradient, null);
						}
					}
				}
			}
		}
		
		// Each row is 20px high. The width adds tableTop because the 45° headers lean right by
		// that much past the last column.
		int totalHeight = tableTop + body.size()*20;
		int totalWidth = colZeroWidth;
		for (int i=0; i<columns.size(); i++)
		{
			totalWidth += colWidths[i];
		}
		totalWidth += tableTop;
		// If an IOException occurs while the SVG is written, it is dropped, and the HTML fragment
		// below is still built and returned.
		try
		{
			Writer svgWriter = osf.getReportWriter(filename);
			PrintWriter svg = new PrintWriter(svgWriter);

			svg.println("<?xml version=\"1.0\" standalone=\"no\"?>");
			svg.println("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">");
			svg.println("<svg width=\"100%\" height=\"100%\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\">");
			svg.println("<g>");

			// Define any gradients
			if (!gradients.isEmpty())
			{
				svg.println("<defs>");

				// Ids grad1, grad2 and so on follow the Gradient sort order. Replacing the value
				// of an existing key while iterating keySet is not a structural change to the
				// TreeMap.
				int i=0;
				for (Gradient gr: gradients.keySet())
				{
					String id = "grad" + (++i);
					gradients.put(gr, "url(#"+id+")");
					StringBuffer sb = new StringBuffer();
					sb.append("<radialGradient id='").append(id);
					sb.append("' cx='0' cy='8' fy='1' r='8' >");
					// The stop offsets move with percent. At 50 they are 80-40=40% and 100-40=60%;
					// at 100 they are 0% and 20%.
					sb.append(String.format("<stop offset='%d%%' stop-color='#%06X' />", 80-80*gr.percent/100, gr.col1));
					sb.append(String.format("<stop offset='%d%%' stop-color='#%06X' />", 100-80*gr.percent/100, gr.col2));
					sb.append("</radialGradient>");
					svg.println(sb.toString());
				}
				
				svg.println("</defs>");
			}

			// Skewed header backgrounds, one per column
			int x=0;
			// Index -1 is the row-name column. Each header is a parallelogram rising tableTop
			// pixels and shifted tableTop right, matching the 45° label slant. Widths lose 2px to
			// leave gaps.
			for (int i=-1; i<columns.size(); i++)
			{
				int width = (i<0 ? colZeroWidth : colWidths[i]) - 2;
				String colour = shades[ReportUtil.isLighterShade(i) ? 1 : 0];
				writeFilledSkewedRectangle(svg, x, tableTop, width, -tableTop, colour, tableTop);
				x+=width + 2;
			}
			
			// Write the rotated column labels
			int x1=0;
			// Each label is anchored at its column centre plus 4px at the header's base and
			// rotated up to the right. Empty labels are skipped, but x1 still advances.
			for (int i=-1; i<columns.size(); i++)
			{
				int width = i<0 ? colZeroWidth : colWidths[i]; 
				String text = i<0 ? colZeroName : columns.get(i);
				if (text!=null && text.length() > 0)
				{
					StringBuffer gtrans = new StringBuffer();
					gtrans.append("<g transform='translate(");
					gtrans.append(x1 + width/2 + 4).append(',').append(tableTop).append(") rotate(-45)' >");
					svg.println(gtrans.toString());
					svg.println("<text x='5' y='0' font-family='helvetica' font-size='12' fill='black'>"+text+"</text>");
					svg.println("</g>");
				}
				x1+=width;
			}
			
			// Write the rows
			for (int t=0; t<body.size(); t++)
			{
				List<Cell> row = body.get(t);
				
				// Rows are 20px apart, and their 18px boxes start 2px down, which leaves a 2px
				// gap.
				int y0 = tableTop+20*t+2;
				
				// First the row name
				String colour = shades[ReportUtil.isLighterShade(t) ? 1 : 0];
				writeFilledSkewedRectangle(svg, 0, y0, colZeroWidth-2, 18, colour, 0);
				writeCentredText(svg, colZeroWidth/2-1, y0+14, 12, rowNames.get(t), null);
				
				int x2 = colZeroWidth;
				for (int i=0; i<columns.size(); i++)
				{
					int width = colWidths[i];
					// When both the row and the column use the lighter shade, the index is 2, the
					// third shade.
					String boxColour = shades[(ReportUtil.isLighterShade(t) ? 1 : 0) + (ReportUtil.isLighterShade(i) ? 1 : 0)];
					writeFilledSkewedRectangle(svg, x2, y0, width-2, 18, boxColour, 0);
					
					// The loop stops at the first column the row lacks, after that column's
					// background box has already been drawn.
					if (row==null || i>=row.size())
					{
						break;
					}
					
					Cell cell = row.get(i);
					if (cell!=null && !cell.actives.isEmpty())
					{
						int xx = x2;
						// Segments share the width by integer division. Width 20 with three
						// segments gives 6px each at offsets 0, 6 and 12, each drawn 4px wide.
						int ww = width / cell.actives.size();
						for (Active active: cell.actives)
						{
							String toolTip = active.toolTip;
							if (active.bgCol1 != -1)
							{
								String cellColour;
								if (active.percent==0)
								{
									cellColour = String.format("#%06X", active.bgCol1);
								}
								else
								{
									// The new key compares equal to the one registered in the
									// first pass, so the TreeMap returns its url reference.
									cellColour = gradients.get(new Gradient(active));
								}
								writeFilledRectangle(svg, xx, y0, ww-2, 18, cellColour, 4, toolTip, active.id, active.onclick);
							}
							if (active.text != null)
							{
								writeCentredText(svg, xx+ww/2-1, y0+14, 14, active.text, toolTip);
							}
							xx += ww;
						}
					}
					x2+=width;
				}
			}
			
			svg.println("</g>");
			// The script is emitted verbatim inside the svg element, after the main group.
			if (script!=null)
			{
				svg.print(script);
			}
			
			svg.println("</svg>");
			svg.close();
		}
		
		catch (IOException e) {}
		
		StringBuffer object = new StringBuffer();
		object.append("<!-- SVG object is the best representation -->\n");
		// The object is sized with the same totals used for the SVG layout.
		object.append("<object id=\"" + tableName + "\" data=\""+filename+"\" type=\"image/svg+xml\" width=\""+ totalWidth + "\" height=\""+ totalHeight +"\">\n");
	
		// For those without svg, an inner table
		object.append("<!-- Inner table for use in non-svg browsers -->\n");
		object.append("<table cellpadding=0 class=tbl_mid>\n");
		object.append(" <tr valign=top>");
		object.append("<td class=tbl_edge></td>");
		for (int v=0; v<columns.size(); v++)
		{
			String text = columns.get(v);
			if (text==null)
			{
				text = "";
			}
			object.append("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(text) + "</td>");
		}
		
		object.append(" </tr>\n");
		
		for (int t=0; t<body.size(); t++)
		{
			List<Cell> row = body.get(t);
			// Rows shade in bands of five: rows 0–4 are plain, 5–9 shaded, 10–14 plain, and so on.
			boolean shadeRow = (t/5 & 1) != 0;
			String edgeStyle = shadeRow ? "tbl_edge1" : "tbl_edge";
			String data1Style = shadeRow ? " class=tbl_mid1" : "";
			String data2Style = shadeRow ? " class=tbl_mid2 " : " class=tbl_mid1 " ;
			
			// The id uses the row index even when row names were supplied.
			object.append(" <tr id=\"step"+t+"\"" + data1Style + ">");
			object.append("<td class="+edgeStyle+">" + rowNames.get(t) + "</td>\n");
			
			// Stops at whichever is shorter, the columns or the row; a null row gets only its name
			// cell.
			for (int v=0; v<columns.size() && row!=null && v<row.size(); v++)
			{
				Cell cell = row.get(v);
				if (cell==null || cell.actives.isEmpty())
				{
					String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
					object.append("  <td " + tdShade + " />\n");
				}
				else
				{
					object.append("  <td><table width=\"100%\" height=\"100%\" border=0><tr>");
					for (Active active: cell.actives)
					{
						if (active.bgCol1 != -1)
						{
							// Blends the packed RGB integers as whole numbers. With bgCol1
							// 0x000000, bgCol2 0x0000FF and percent 50, this gives 0x7F, printed
							// "#00007F".
							int col = (active.bgCol1 * (100-active.percent) + active.bgCol2 * active.percent) / 100;
							
							String cellColour = String.format("#%06X", col);
							
							String toolTip = xmlEscape(active.toolTip);
							String id = xmlEscape(active.id);
							String onclick = xmlEscape(active.onclick);
			
							object.append("<td bgcolor='"+cellColour+"' ");
							if (id!=null)
							{
								object.append("id='"+id+"' ");
							}
							if (onclick!=null)
							{
								object.append("onclick='"+onclick+"' ");
							}
							if (toolTip!=null)
							{
								object.append("title='"+toolTip+"' ");
							}
							object.append(">");
							String text = xmlEscape(active.text);
							// An empty cell body still gets a non-breaking space as content.
							if (text==null || text.length()==0)
							{
								text = "&nbsp;";
							}
							object.append(text);
							object.append("</td>");
						}
					}
					object.append("</tr></table></td>\n");
				}
			}
			object.append(" </tr>\n");
		}
		object.append("</table>\n");
		
		object.append("</object><br>");
		return object.toString();
	}

	/**
	 * Measures with SansSerif under an identity transform, without antialiasing or fractional
	 * metrics, and truncates widths to int. Null entries are skipped, and an empty list gives 0.
	 */
	private int maxTextLength(List<String> columns, int fontSize)
	{
		Font font = new Font("SansSerif", Font.PLAIN, fontSize);
		int maxLength = 0;
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, false);
		for (String colName: columns)
		{
			if (!(colName==null))
			{
				Rectangle2D rect = font.getStringBounds(colName, frc);
				int len = (int)rect.getWidth();
				if (maxLength < len)
				{
					maxLength = len;
				}
			}
		}
		return maxLength;

	}

	/**
	 * text-anchor middle centres the text on x, and y is the text baseline.
	 */
	private void writeCentredText(PrintWriter svg, int x, int y, int fontSize, String text, String title)
	{
		StringBuffer rect = new StringBuffer();
		rect.append("<text x='"+x+"' y='"+y + "' text-anchor='middle' font-family='helvetica' font-size='"+fontSize+"' fill='black' ");
		if (title!=null)
		{
			rect.append("title='").append(xmlEscape(title)).append("' ");
		}
		rect.append(">"+xmlEscape(text)+"</text>");
		
		svg.println(rect.toString());
	}

	/**
	 * Draws a parallelogram: a horizontal edge from (x0,y0) of the given width, with the opposite
	 * edge shifted by height vertically and skew horizontally. A skew of 0 gives a rectangle, and
	 * a negative height extends upward.
	 */
	private void writeFilledSkewedRectangle(PrintWriter svg, int x0, int y0, int width, int height, String colour, int skew)
	{
		StringBuffer poly = new StringBuffer();
		poly.append("<polygon fill='"+colour+"' stroke='none' points='");
		poly.append(x0).append(',').append(y0).append(' ');
		poly.append(x0+width).append(',').append(y0).append(' ');
		poly.append(x0+width+skew).append(',').append(y0+height).append(' ');
		poly.append(x0+skew).append(',').append(y0+height);
		poly.append("' />");
		
		svg.println(poly.toString());
	}

	private void writeFilledRectangle(PrintWriter svg, int x0, int y0, int width, int height, String colour, int round, String title, String id, String onclick)
	{
		StringBuffer rect = new StringBuffer();
		rect.append("<rect fill='"+colour+"' stroke='none' x='");
		rect.append(x0).append("' y='").append(y0).append("' width='");
		rect.append(width).append("' height='").append(height).append("' ");
		if (round > 0)
		{
			rect.append("rx='").append(round).append("' ");
		}
		if (id!=null)
		{
			rect.append("id='").append(id).append("' ");
		}
		if (onclick!=null)
		{
			rect.append("onclick='").append(onclick).append("' ");
		}
		if (title!=null)
		{
			rect.append("title='").append(xmlEscape(title)).append("' ");
		}
		rect.append("/>");
		svg.println(rect.toString());
	}
	

	/**
	 * Ampersands are replaced first, so the ampersands in the later entities are not escaped
	 * again. Apostrophes are escaped because the attributes use single quotes. Null passes through
	 * as null.
	 */
	private String xmlEscape(String toolTip)
	{
		if (toolTip==null)
		{
			return null;
		}
		toolTip = toolTip.replaceAll("\\&", "&amp;");
		toolTip = toolTip.replaceAll("\\<", "&lt;");
		toolTip = toolTip.replaceAll("\\>", "&gt;");
		toolTip = toolTip.replaceAll("\\'", "&apos;");
		return toolTip;
	}
}
