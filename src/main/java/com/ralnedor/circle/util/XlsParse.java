/*
 * Reads a binary table with DataInputStream: an int one above the row count, then for each row an
 * int cell count and that many UTF strings. The first string of a row becomes its key, kept in
 * file order in rowKeys, and the rest are stored under it, so cell indexes start at the row's
 * second string.
 */
package com.ralnedor.circle.util;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XlsParse {

	private Map<String, ArrayList> rows;
	private ArrayList<String> rowKeys;
	
	private XlsParse() {
		this.initRowKeys();
	}
	
	public static XlsParse parse(InputStream stream) {
		XlsParse xls = new XlsParse();
		xls.rows = xls.readRows(stream);
		return xls;
	}
	
	public String getCell(String rowKey, int cell) {
		ArrayList<String> rowArray = this.rows.get(rowKey);
		if (rowArray != null) {
			if (cell >= rowArray.size()) { 
				return null;
			}
			return rowArray.get(cell);
		} else {
			return null;
		}
	}
	
	public String getRowKey(int row) {
		if (row > rowKeys.size() - 1) {
			return null;
		}
		return rowKeys.get(row);
	}
	
	public int getRowCount() {
		return rows.size();
	}
	
	private void initRowKeys() {
		rowKeys = new ArrayList<String>();
	}
	
	@SuppressWarnings("unchecked")
	private Map readRows(InputStream stream) {
		Map map = new HashMap();
		try {
			DataInputStream dataStream = new DataInputStream(stream);
			if (dataStream != null) {
				// For example, a stored 3 reads two rows.
				int rowCount = dataStream.readInt() - 1;
				for (int i = 0; i < rowCount; ++i) {
					String rowKey = "";
					ArrayList rowArray = new ArrayList();
					int cellCount = dataStream.readInt();
					for (int j = 0; j < cellCount; ++j) {
						String data = dataStream.readUTF();
						if (j == 0) {
							rowKey = data;
							rowKeys.add(rowKey);
						} else {
							rowArray.add(data);
						}
					}
					map.put(rowKey, rowArray);
				}
			}
		} catch (Exception e) {
			// Any read error stops parsing; rows already read are kept.
			e.printStackTrace();
		}
		
		return map;
	}
	
}
