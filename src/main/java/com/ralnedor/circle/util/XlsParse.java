package com.ralnedor.circle.util;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XlsParse {

	private Map<String, ArrayList> sheets;
	private ArrayList<String> rowKeys;
	
	private XlsParse() {
		this.initRowKeys();
	}
	
	public static XlsParse parse(InputStream stream) {
		XlsParse xls = new XlsParse();
		xls.sheets = xls.readSheets(stream);
		return xls;
	}
	
	public String getCell(String rowKey, int cell) {
		ArrayList<String> rowArray = this.sheets.get(rowKey);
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
	
	public int getSheetCount() {
		return sheets.size();
	}
	
	private void initRowKeys() {
		rowKeys = new ArrayList<String>();
	}
	
	@SuppressWarnings("unchecked")
	private Map readSheets(InputStream stream) {
		Map map = new HashMap();
		try {
			DataInputStream dataStream = new DataInputStream(stream);
			if (dataStream != null) {
				int sheets = dataStream.readInt() - 1;
				for (int i = 0; i < sheets; ++i) {
					String rowKey = "";
					ArrayList rowArray = new ArrayList();
					int column = dataStream.readInt();
					for (int j = 0; j < column; ++j) {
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
			e.printStackTrace();
		}
		
		return map;
	}
	
}
