package com.veldania.priritor.live.net.resp;

import com.veldania.priritor.live.model.ColumnInfo;

import java.util.ArrayList;

/** 10042 栏目，从不为 null */
public class LiveColumnsResp extends LiveBaseResp {
	/**
	 * Created empty, so it stays a list when the parser leaves it unset.
	 */
	private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public ArrayList<ColumnInfo> getColumns() { return columns; }
}
