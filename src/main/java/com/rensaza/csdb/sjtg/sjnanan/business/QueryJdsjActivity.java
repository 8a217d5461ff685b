/*
 * Runs the whole QueryNdsjActivity flow for progress data and changes only which resources it uses
 * and its chart type.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import com.rensaza.csdb.sjtg.sjnanan.R;

/**
 * 进度数据页面: 与年度数据页面相同, 使用进度数据的布局、请求地址、消息标识和图表类型"2"。
 */
public class QueryJdsjActivity extends QueryNdsjActivity {

	/**
	 * The parent's field initializers run before this body, so these assignments replace the
	 * annual ids; the parent reads them only from onCreate on.
	 */
	public QueryJdsjActivity() {
		layoutId = R.layout.queryjdsj;
		servicePartId = R.string.jdsj_service_part;
		themeReqId = R.string.jd_theme_req_page;
		categoryReqId = R.string.jd_category_req_part;
		zbReqPart1Id = R.string.jd_zb_req_part1;
		zbReqPart2Id = R.string.jd_zb_req_part2;
		zdListDataId = R.string.jd_zd_list_data;
		zdListThreadId = R.string.jd_zd_list_thread;
		categoryListDataId = R.string.jd_catogry_list_data;
		categoryListThreadId = R.string.jd_catogry_list_thread;
		zbListDataId = R.string.jd_zb_list_data;
		zbListThreadId = R.string.jd_zb_list_thread;
		themeType = "2";
	}
}
