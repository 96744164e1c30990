/*
 * Fetches one page of JSON from a search endpoint and turns it into rows. init reads the URL, API
 * key, limit and offset parameters, issues a GET, registers itself as the reader's callback, and
 * parses either the four fixed sections of the "search" table or the caller's numbered XPaths.
 * nextRow counts each row against the limit and a cap of 1000, emits it, and when a page looks
 * full stores a next-page link of the form url|offset under rows@next.
 */
package SelroTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BingSearchSource implements RowProvider, OperationCallback, ItemName {
	private int maxResults = -1;
	/**
	 * Never reset, so in the search table it keeps counting across all four sections.
	 */
	private int rowCount = 0;
	/**
	 * Offset of this page in the whole result; it is added to every limit and next-link check.
	 */
	private int resultsSoFar = 0;
	private JsonResultReader jsonReader;
	private String url = "";
	private static int MAX_RESULTS_CAP = 1000;
	public static final String CONTENT_TYPE_JSON = "application/json";
	private static final int PAGE_SIZE = 100;
	public static final int PAGE_LIMIT = 50;
	public static int DEFAULT_COUNT = 15;
	public static final int DEFAULT_MULTI_COUNT = 15;
	/**
	 * Rows seen in the current section; init resets it before each search section.
	 */
	private int webPageCount;
	private String searchType = "";
	private String nextLinkKey = "rows@next";
	private String queryTable = "";
	private Hashtable<String, Integer> aggregateCounts = new Hashtable<String, Integer>();

	/*
	 * Run a GET request for the input URL when the request type is GET. The
	 * response text is returned directly.
	 */
	private String fetchPage(WebRequest webreq, String urlIn, String requestType)
			throws RssbusBaseException {
		String pagedata = "";

		try {
			// Only GET fetches anything; any other request type returns the empty string.
			if (StringUtils.equalsIgnoreCase(requestType, "get")) {
				pagedata = webreq.get(urlIn);
			}

		} catch (RssbusBaseException e) {
			// The caught exception is replaced by one with code 500 and the request's own message.
			throw new RssbusBaseException("500", webreq.getMessage());
		}

		return pagedata;
	}

	@Override
	public void nextRow(RssbusCall ctx) throws RssbusBaseException {
		rowCount++;

		if (StringUtils.equalsIgnoreCase(queryTable, "search")
				|| StringUtils.equalsIgnoreCase(queryTable, "websearch")) {
			// If the web page count reaches the number of parsed rows and the
			// maxResults value allows more, then set the next link.
			webPageCount++;

			// Only emit row if we haven't hit a limit.
			if ((rowCount + resultsSoFar <= maxResults || maxResults == -1)
					&& rowCount + resultsSoFar <= MAX_RESULTS_CAP) {

				// A next link is written only for the WebPages section or the websearch table,
				// once this section's count equals the reader's row total and the limit still
				// leaves room. For example, with resultsSoFar 0, no limit and 10 web pages, the
				// tenth row sets url|10.
				if (jsonReader.getRows().size() == webPageCount
						&& (StringUtils.equalsIgnoreCase(searchType, "WebPages")
								|| StringUtils.equalsIgnoreCase(queryTable, "websearch"))
						&& (maxResults > 0 && (rowCount + resultsSoFar) < maxResults || maxResults == -1)
						&& jsonReader.getRows().size() != 0) {
					ctx.setParameter(nextLinkKey, url + "|"
							+ (webPageCount + resultsSoFar));
				}

				// only used when paging is in use
				if (maxResults > -1 && (rowCount + resultsSoFar > maxResults)) {
					return;
				}

				// Only the search table gets a SearchType column, taken from the section init is
				// parsing.
				if (StringUtils.equalsIgnoreCase(queryTable, "search")) {
					ctx.getRowSet().setValue("SearchType",
							searchType);
				}
				ctx.emitRow();
			}

		} else {
			// With limit 20 and resultsSoFar 10, rows 1 to 10 pass because 11 to 20 are all <= 20;
			// row 11 gives 21 and is dropped.
			if ((rowCount + resultsSoFar <= maxResults || maxResults == -1)
					&& rowCount + resultsSoFar <= MAX_RESULTS_CAP) {
				// Only the 100th row of a full page can set a link. With resultsSoFar 0 and no
				// limit, it sets url|100; with limit 100 it sets none, because 100 < 100 fails.
				if (((jsonReader.getRows().size() == rowCount)
						&& (maxResults > 0 && (rowCount + resultsSoFar) < maxResults
								|| maxResults == -1 && rowCount <= PAGE_SIZE)
						&& (rowCount == PAGE_SIZE))) {
					ctx.setParameter(nextLinkKey, url + "|"
							+ (rowCount + resultsSoFar));
				}
				// only used when paging is in use
				if (maxResults > -1 && (rowCount + resultsSoFar > maxResults)) {
					return;
				}

				ctx.emitRow();
			}
		}
	}

	@Override
	public void init(RssbusCall context) throws RssbusBaseException {
		LanguageService languageService = (LanguageService) context
				.getService("language.service");
		WebRequest wr = new WebRequest(context.getContext());
		wr.setContentType(CONTENT_TYPE_JSON);
		
		// This is the URL to be hit.
		url = context.getParameter("url");
		queryTable = context.getParameter("query:table");
		
		webPageCount = 0;

		wr.setHeader("Ocp-Apim-Subscription-Key",
				context.getParameter("ApiKey"));

		String requestType = context.getParameter("requesttype");
		String pageData = "";
		jsonReader = new JsonResultReader(context);

		// This is specific to a GET operation
		if (requestType.equals("GET")) {
			// Default the limit.
			if (!StringUtils.isEmpty(context
					.getParameter("limit"))) {
				// A non-numeric limit makes Integer.parseInt throw; an empty one leaves -1.
				maxResults = Integer.parseInt(context
						.getParameter("limit"));
			}

			// Default to 0.
			if (!StringUtils.isEmpty(context
					.getParameter("resultsSoFar"))) {
				resultsSoFar = Integer.parseInt(context
						.getParameter("resultsSoFar"));
			}

			pageData = fetchPage(wr, url, "GET");

			// A single JSON object is wrapped in brackets so the parsed text is always a JSON
			// array.
			if (pageData.trim().startsWith("{")) {
				pageData = "[" + pageData + "]";
			}
			
			jsonReader.setCallback(this);
			jsonReader.setCaseSensitive(false);

			jsonReader.useRootElement = true;
			jsonReader.setRootElement("json");

			Hashtable<String, String> names = new Hashtable<String, String>();
			// Pairs aggregatexpaths with aggregatenames by index, both lowercased; a repeated path
			// keeps the last name.
			for (int i = 0; i < context.getParameterCount("aggregatexpaths"); i++) {
				names.put(context.getParameterAt("aggregatexpaths",
						i).toLowerCase(), context.getParameterAt(
						"aggregatenames", i).toLowerCase());
			}
			
			jsonReader.setAggregates(names);
		}
		int i = 1;
		// parse the result sets.
		if (StringUtils.equalsIgnoreCase(queryTable, "search")) {
			// All four sections are parsed from the same page in turn. searchType is set before
			// each parse so nextRow tags the rows. After each of the first three, webPageCount and
			// the reader's rows are cleared so the next-link test sees only the current section.
			ArrayList<String> paths = new ArrayList<String>();
			paths.add("/json/images/value");
			searchType = "Images";
			jsonReader.parse(pageData, null, paths, true);
			webPageCount = 0;
			jsonReader.getRows().clear();

			paths = new ArrayList<String>();
			paths.add("/json/videos/value");
			searchType = "Videos";
			jsonReader.parse(pageData, null, paths, true);
			webPageCount = 0;
			jsonReader.getRows().clear();

			paths = new ArrayList<String>();
			paths.add("/json/news/value");
			searchType = "News";
			jsonReader.parse(pageData, null, paths, true);
			webPageCount = 0;
			jsonReader.getRows().clear();

			paths = new ArrayList<String>();
			paths.add("/json/webPages/value");
			searchType = "WebPages";
			jsonReader.parse(pageData, null, paths, true);
		} else {
			// Collect the XPaths parameters.
			ArrayList<String> paths = new ArrayList<String>();
			// Reads XPaths1, XPaths2 and so on, stopping at the first empty one, so a gap drops
			// every later path.
			while (!StringUtils.isEmpty(context.getParameter("XPaths" + i))) {
				paths.add(context.getParameter("XPaths" + i));
				i++;
			}
			jsonReader.parse(pageData, null, paths, true);
		}
	}

	public int getTotalCount() {
		int retval = 0;
		for (Enumeration<String> keys = aggregateCounts.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			retval += aggregateCounts.get(key).intValue();
		}
		return retval;
	}

	@Override
	public void setFilters(ArrayList<RssbusValue> filters) {
		return;
	}

	@Override
	public void setListener(RssbusValue listener) {
		return;
	}

	@Override
	public String getDescriptor() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<rsb:info                     "
				+ "desc='Executes a request against Bing.'>");
		buffer.append("<input name='*'               "
				+ "desc='Inputs may vary depending on the request being executed.' />");
		buffer.append("<output name='*'              "
				+ "desc='Outputs may vary depending on the request being executed.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}
}
