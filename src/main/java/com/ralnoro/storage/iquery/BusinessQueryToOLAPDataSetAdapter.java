package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a business query as an OLAP cross table: the categories on the rows and on the columns
 * give the header tuples (in the order their values first appear in the model's rows), every
 * measure of the query is a column under each column tuple (a row under each row tuple when the
 * measures have the row role), and a cell holds the sum of the measure over the model rows of its
 * row and column tuples. The query runs when executeQuery is called, or when the result is first
 * read.
 */
public class BusinessQueryToOLAPDataSetAdapter implements OLAPDataSetInterface {
	private BusinessQuery query;
	private List<String[]> rowHeaders;
	private List<String[]> columnHeaders;
	private List<String> rowDimensions;
	private double[][] cells;

	public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query) {
		this.query = query;
	}

	public BusinessQuery getBusinessQuery() {
		return query;
	}

	/** Takes the query as it is now; the result is computed again. */
	public void refreshBusinessQuery(BusinessQuery query) {
		this.query = query;
		rowHeaders = null;
	}

	private static boolean isMeasure(Object item) {
		return ((DataItem) item).getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
	}

	public void executeQuery() {
		BusinessModel model = query.getBusinessModel();
		List<DataItem> rowItems = new ArrayList<>(), columnItems = new ArrayList<>(), measures = new ArrayList<>();
		for (Object item : query.getResultItems(Role.ROW))
			(isMeasure(item) ? measures : rowItems).add((DataItem) item);
		boolean measuresOnRows = !measures.isEmpty();
		for (Object item : query.getResultItems(Role.COLUMN))
			(isMeasure(item) ? measures : columnItems).add((DataItem) item);
		Map<List<String>, Integer> rowTuples = new LinkedHashMap<>(), columnTuples = new LinkedHashMap<>();
		List<int[]> places = new ArrayList<>();
		for (Object[] row : model.getRows()) {
			int r = rowTuples.computeIfAbsent(tuple(model, row, rowItems), t -> rowTuples.size());
			int c = columnTuples.computeIfAbsent(tuple(model, row, columnItems), t -> columnTuples.size());
			places.add(new int[] {r, c});
		}
		int measureCount = Math.max(measures.size(), 1);
		int rowMeasures = measuresOnRows ? measureCount : 1, columnMeasures = measuresOnRows ? 1 : measureCount;
		cells = new double[rowTuples.size() * rowMeasures][columnTuples.size() * columnMeasures];
		for (int i = 0; i < places.size(); i++) {
			for (int m = 0; m < measures.size(); m++) {
				Object value = model.getValue(model.getRows().get(i), measures.get(m));
				if (value instanceof Number)
					cells[places.get(i)[0] * rowMeasures + (measuresOnRows ? m : 0)][places.get(i)[1] * columnMeasures + (measuresOnRows ? 0 : m)]
							+= ((Number) value).doubleValue();
			}
		}
		rowHeaders = headers(rowTuples.keySet(), measuresOnRows ? measures : List.of());
		columnHeaders = headers(columnTuples.keySet(), measuresOnRows ? List.of() : measures);
		rowDimensions = new ArrayList<>();
		for (DataItem item : rowItems)
			rowDimensions.add(item.getName());
		if (measuresOnRows)
			rowDimensions.add("Measures");
	}

	/** The header tuples, each followed by every measure's name when there are measures. */
	private static List<String[]> headers(Collection<List<String>> tuples, List<DataItem> measures) {
		List<String[]> headers = new ArrayList<>();
		for (List<String> t : tuples) {
			for (int m = 0; m < Math.max(measures.size(), 1); m++) {
				List<String> header = new ArrayList<>(t);
				if (!measures.isEmpty())
					header.add(measures.get(m).getName());
				headers.add(header.toArray(new String[0]));
			}
		}
		return headers;
	}

	private static List<String> tuple(BusinessModel model, Object[] row, List<DataItem> items) {
		String[] values = new String[items.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = String.valueOf(model.getValue(row, items.get(i)));
		return Arrays.asList(values);
	}

	private void executeIfNeeded() {
		if (rowHeaders == null)
			executeQuery();
	}

	public List<String[]> getRowHeaders() {
		executeIfNeeded();
		return rowHeaders;
	}

	public List<String[]> getColumnHeaders() {
		executeIfNeeded();
		return columnHeaders;
	}

	public List<String> getRowDimensions() {
		executeIfNeeded();
		return rowDimensions;
	}

	public Object getCell(int row, int column) {
		executeIfNeeded();
		return cells[row][column];
	}
}
