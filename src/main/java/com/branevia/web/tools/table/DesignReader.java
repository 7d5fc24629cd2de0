/*
 * Turns table-config.xml into TableConfig objects. A reader is built from a file path or from a
 * servlet request. The request form may first regenerate table-config.xml from
 * table-config-ini.xml through parseXmlFile, which escapes &, < and > inside quoted attribute
 * values so the file parses, and it may cache the parsed JDOM document in the servlet context.
 * getConfig then finds one datatable element by name, layers its attributes over those of the
 * shared common element, and turns its column and filter children into Column and Filter objects.
 */
package com.branevia.web.tools.table;

import com.branevia.common.Config;
import com.branevia.utils.StringUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DesignReader {
	/**
	 * Set once by a constructor and only read afterwards; when caching is on, request-built
	 * readers share one instance through the servlet context.
	 */
	Document doc;

	/**
	 * Parses the given file directly, with no escaping pass and no caching.
	 */
	public DesignReader(String filename) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		this.doc = builder.build(filename);
	}

	/**
	 * With table.rebuild true, which is the default when the setting is absent, every call
	 * rewrites table-config.xml from table-config-ini.xml, reparses it and caches nothing. With it
	 * false, the first call parses the existing table-config.xml and stores the document under
	 * table_doc. Later calls reuse that document, so changes to the file are not seen by this
	 * path.
	 */
	public DesignReader(HttpServletRequest request) throws Exception {
		boolean rebuild = Config.getBoolean("table.rebuild", true);
		if (rebuild || request.getSession().getServletContext().getAttribute("table_doc") == null) {
			String filename = request.getSession().getServletContext().getRealPath("/WEB-INF/table-config.xml");
			// 同时只有一个请求重写并读取table-config.xml
			synchronized (DesignReader.class) {
				// The rewrite and the parse share one lock, so no request parses table-config.xml
				// while another request is partway through writing it.
				if (rebuild) {
					String filename_ini = request.getSession().getServletContext()
							.getRealPath("/WEB-INF/table-config-ini.xml");
					parseXmlFile(filename_ini, filename);
				}
				SAXBuilder builder = new SAXBuilder();
				this.doc = builder.build(filename);
			}
			// Caching happens only without rebuild; with rebuild on, the branch above is always
			// taken, so a cached copy would never be read.
			if (!rebuild)
				request.getSession().getServletContext().setAttribute("table_doc", this.doc);
		}
		else {
			this.doc = (Document) request.getSession().getServletContext().getAttribute("table_doc");
		}
	}

	/**
	 * Throws if the common element is missing or if no datatable's name matches. The match ignores
	 * case, and the first matching datatable wins. For most settings a datatable attribute
	 * overrides the common one, and when both are absent the TableConfig default stays.
	 */
	public TableConfig getConfig(String tablename) throws Exception {
		TableConfig tableConfig = new TableConfig();

		Element root = this.doc.getRootElement();
		Element common = root.getChild("common");

		List tables = root.getChildren("datatable");

		Element table = null;

		for (int i = 0; i < tables.size(); i++) {
			Element tb = (Element) tables.get(i);
			Attribute name = tb.getAttribute("name");

			if (tablename.equalsIgnoreCase(name.getValue())) {
				table = tb;
				break;
			}
		}

		// This check comes after the search but before any attribute is read, because every
		// fallback below reads from common.
		if (common == null)
			throw new Exception("element 'common' must be defined in table-config.xml");

		if (table == null) {
			throw new Exception("table named '" + tablename + "' not found in table-config.xml");
		}

		// Caption, head and foot come only from the datatable itself; when they are absent, the
		// empty-string defaults of TableConfig remain.
		if (table.getAttribute("caption") != null) {
			tableConfig.setCaption(table.getAttribute("caption").getValue());
		}

		// sql has no fallback to common and is read without a null check, so each datatable is
		// expected to carry it.
		tableConfig.setSql(table.getAttribute("sql").getValue());

		if (table.getAttribute("head") != null) {
			tableConfig.setHead(table.getAttribute("head").getValue());
		}

		if (table.getAttribute("foot") != null) {
			tableConfig.setFoot(table.getAttribute("foot").getValue());
		}
        
		//dbtype
		if (table.getAttribute("dbtype") != null) {
			tableConfig.setDbtype(table.getAttribute("dbtype").getValue());
		} else {
			if (common.getAttribute("dbtype") != null) {
				tableConfig.setDbtype(common.getAttribute("dbtype").getValue());
			}
		}

		//database
		if (table.getAttribute("database") != null) {
			tableConfig.setDatabase(table.getAttribute("database").getValue());
		} else {
			if (common.getAttribute("database") != null) {
				tableConfig.setDatabase(common.getAttribute("database").getValue());
			}
		}
		//table properties
		if (table.getAttribute("properties") != null) {
			tableConfig.setProperties(table.getAttribute("properties").getValue());
		} else {
			if (common.getAttribute("properties") != null) {
				tableConfig.setProperties(common.getAttribute("properties").getValue());
			}
		}
		//normal row properties
		if (table.getAttribute("rowProperties") != null) {
			tableConfig.setRowProperties(table.getAttribute("rowProperties").getValue());
		} else {
			if (common.getAttribute("rowProperties") != null) {
				tableConfig.setRowProperties(common.getAttribute("rowProperties").getValue());
			}
		}
		//column head properties
		if (table.getAttribute("colHeadProperties") != null) {
			tableConfig.setColHeadProperties(table.getAttribute("colHeadProperties").getValue());
		} else {
			if (common.getAttribute("colHeadProperties") != null) {
				tableConfig.setColHeadProperties(common.getAttribute("colHeadProperties").getValue());
			}
		}
		//column body properties
		if (table.getAttribute("colBodyProperties") != null) {
			tableConfig.setColBodyProperties(table.getAttribute("colBodyProperties").getValue());
		} else {
			if (common.getAttribute("colBodyProperties") != null) {
				tableConfig.setColBodyProperties(common.getAttribute("colBodyProperties").getValue());
			}
		}
		//group field
		if (table.getAttribute("groupField") != null) {
			tableConfig.setGroupField(table.getAttribute("groupField").getValue());
		} else {
			if (common.getAttribute("groupField") != null) {
				tableConfig.setGroupField(common.getAttribute("groupField").getValue());
			}
		}
		//group row properties
		if (table.getAttribute("groupRowProperties") != null) {
			tableConfig.setGroupRowProperties(table.getAttribute("groupRowProperties").getValue());
		} else {
			if (common.getAttribute("groupRowProperties") != null) {
				tableConfig.setGroupRowProperties(common.getAttribute("groupRowProperties").getValue());
			}
		}
		//group row text
		if (table.getAttribute("groupRowText") != null) {
			tableConfig.setGroupRowText(table.getAttribute("groupRowText").getValue());
		} else {
			if (common.getAttribute("groupRowText") != null) {
				tableConfig.setGroupRowText(common.getAttribute("groupRowText").getValue());
			}
		}
		//blank row text
		if (table.getAttribute("blankRowText") != null) {
			tableConfig.setBlankRowText(table.getAttribute("blankRowText").getValue());
		} else {
			if (common.getAttribute("blankRowText") != null) {
				tableConfig.setBlankRowText(common.getAttribute("blankRowText").getValue());
			}
		}
		
		//pagebar text
		if (table.getAttribute("pagebarText") != null) {
			tableConfig.setPagebarText(table.getAttribute("pagebarText").getValue());
		} else {
			if (common.getAttribute("pagebarText") != null) {
				tableConfig.setPagebarText(common.getAttribute("pagebarText").getValue());
			}
		}
		//button text
		if (table.getAttribute("buttonsText") != null) {
			tableConfig.setButtonsText(table.getAttribute("buttonsText").getValue());
		} else {
			if (common.getAttribute("buttonsText") != null) {
				tableConfig.setButtonsText(common.getAttribute("buttonsText").getValue());
			}
		}
		
		//pagesize
		if (table.getAttribute("pagesize") != null) {
			// Numeric settings go through Integer.parseInt, so a non-numeric value such as
			// pagesize="abc" makes getConfig throw NumberFormatException.
			tableConfig.setPageSize(Integer.parseInt(table.getAttribute("pagesize").getValue()));
		} else {
			if (common.getAttribute("pagesize") != null) {
				tableConfig.setPageSize(Integer.parseInt(common.getAttribute("pagesize").getValue()));
			}
		}
		//show pagebar
		if (table.getAttribute("showPagebar") != null && table.getAttribute("showPagebar").getValue().equalsIgnoreCase("yes")) {
			// Reached only when the datatable says yes, ignoring case. Any other table value, even
			// no, falls through to common, so no on the table with yes on common still turns the
			// pagebar on. Nothing here sets either flag to false.
			tableConfig.setShowPagebar(true);
		} else {
			if (common.getAttribute("showPagebar") != null && common.getAttribute("showPagebar").getValue().equalsIgnoreCase("yes")) {
				tableConfig.setShowPagebar(true);
			}
		}
		//show print
		if (table.getAttribute("showPrint") != null && table.getAttribute("showPrint").getValue().equalsIgnoreCase("yes")) {
			tableConfig.setShowPrint(true);
		} else {
			if (common.getAttribute("showPrint") != null && common.getAttribute("showPrint").getValue().equalsIgnoreCase("yes")) {
				tableConfig.setShowPrint(true);
			}
		}
		//row col
		if (table.getAttribute("col") != null) {
			tableConfig.setCol(Integer.parseInt(table.getAttribute("col").getValue()));
		} else {
			if (common.getAttribute("col") != null) {
				tableConfig.setCol(Integer.parseInt(common.getAttribute("col").getValue()));
			}
		}

		//page cache
		if (table.getAttribute("pageCache") != null) {
			tableConfig.setPageCache(Integer.parseInt(table.getAttribute("pageCache").getValue()));
		} else {
			if (common.getAttribute("pageCache") != null) {
				tableConfig.setPageCache(Integer.parseInt(common.getAttribute("pageCache").getValue()));
			}
		}

		//columns
		List cols = table.getChildren("column");

		List columns = new ArrayList();

		// Columns keep document order. Each attribute is copied only when present, so absent ones
		// keep Column's defaults. allowSort turns off only for a case-insensitive no, and length
		// must be an integer string when given.
		for (int i = 0; i < cols.size(); i++) {
			Element em = (Element) cols.get(i);

			Column col = new Column();

			if (em.getAttribute("head") != null)
				col.setHead(em.getAttribute("head").getValue());
			if (em.getAttribute("body") != null)
				col.setBody(em.getAttribute("body").getValue());
			if (em.getAttribute("width") != null)
				col.setWidth(em.getAttribute("width").getValue());
			if (em.getAttribute("align") != null)
				col.setAlign(em.getAttribute("align").getValue());
			if (em.getAttribute("headProperties") != null)
				col.setHeadProperties(em.getAttribute("headProperties").getValue());
			if (em.getAttribute("bodyProperties") != null)
				col.setBodyProperties(em.getAttribute("bodyProperties").getValue());
			if (em.getAttribute("allowSort") != null && em.getAttribute("allowSort").getValue().equalsIgnoreCase("no")) {
				col.setAllowSort(false);
			}
			if (em.getAttribute("length") != null)
				col.setLength(Integer.parseInt(em.getAttribute("length").getValue()));
			if (em.getAttribute("more") != null)
				col.setMore(em.getAttribute("more").getValue());

			columns.add(col);
		}

		tableConfig.setColumns(columns);

		//filters
		List fts = table.getChildren("filter");

		List filters = new ArrayList();
		// Filters follow the same pattern: document order, with absent attributes left unset on
		// the Filter.
		for (int i = 0; i < fts.size(); i++) {
			Element em = (Element) fts.get(i);

			Filter filter = new Filter();

			if (em.getAttribute("label") != null)
				filter.setLabel(em.getAttribute("label").getValue());
			if (em.getAttribute("field") != null)
				filter.setField(em.getAttribute("field").getValue());
			if (em.getAttribute("type") != null)
				filter.setType(em.getAttribute("type").getValue());
			if (em.getAttribute("data") != null)
				filter.setData(em.getAttribute("data").getValue());

			filters.add(filter);
		}

		tableConfig.setFilters(filters);

		return tableConfig;
	}
	
	/**
	 * Escapes &, < and > inside every double-quoted attribute value, then writes the result over
	 * fileOut. For example, sql="a<b & c" becomes sql="a&lt;b &amp; c". An existing &quot;
	 * survives the double escape, but other entities are escaped again, so &lt; becomes &amp;lt;.
	 */
	public static void parseXmlFile(String fileIn,String fileOut) throws Exception {
        try {
            // Works on raw text rather than a parsed tree, since a bare < or & inside an attribute
            // value is not well-formed XML and would stop SAXBuilder.
            String xml=StringUtils.getFileTxt(fileIn);
            
            // Matches = plus optional whitespace and a non-empty double-quoted value. An empty ""
            // value does not match and is copied unchanged, and neither does a single-quoted
            // value.
            Pattern p = Pattern.compile("=\\s*\"([^\"]+)\"");
            StringBuffer buf=new StringBuffer();
            Matcher m = p.matcher(xml);
            // Each match appends the text before it plus the escaped value to buf. xml is then cut
            // to what follows the match and a new matcher is built, so m.start() always counts
            // from the start of the remaining text.
            while(m.find()) {
            	// & is escaped first so that the &lt; and &gt; added next are not escaped again;
            	// the &amp;quot; step then restores quotes that were already escaped.
            	buf.append(xml.substring(0,m.start())+"=\""+m.group(1).replaceAll("&", "&amp;").replaceAll("&amp;quot;", "&quot;")
            			.replaceAll("<", "&lt;").replaceAll(">", "&gt;")+"\"");            	
            	xml=xml.substring(m.end());
            	m = p.matcher(xml);
            }
            // No appendReplacement ran on this last matcher, so appendTail copies all the text
            // remaining after the final match.
            xml = m.appendTail(buf).toString();
            
            // Passing false truncates fileOut. getBytes uses the platform default charset, so
            // non-ASCII text is written in that encoding.
            FileOutputStream fo=new FileOutputStream(fileOut,false);
        	fo.write(xml.getBytes());
        	fo.close();
        } catch(Exception e) {
            // Failures are printed and rethrown, so callers still receive the exception.
            e.printStackTrace();
            throw e;
        }
    }
}
