/*
 * Result whose designer_list reuses CaredDesignerModel.DesignDetail for each designer profile.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class DesignDetailModel extends BaseResult {
	private static final long serialVersionUID = 1L;
	public ArrayList<CaredDesignerModel.DesignDetail> designer_list;
}
