/*
 * Wraps two SharedPreferences files plus the app's resources. String values live in the file named
 * by the MY_PRIVATE resource, with keys taken from string resources, and a missing key returns the
 * DEFAULT_VALUE resource. Id arrays are joined with '#' and kept in a file named data. The current
 * entry is stored as a decimal index into the region name array, and the selected list as such
 * indices joined by the split flag. getcurrentRegionId and getcurrentRegionName turn that index
 * into an id or a name, while the remaining getters read strings, drawables and dimensions
 * straight from resources.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.rensaza.csdb.sjtg.sjnanan.R;

public class MySharedPreferences {
	private Context context;
	private SharedPreferences sharedPreferences;
	private Resources resources;
	
	
	public MySharedPreferences(Context context){
		this.context = context;
		this.init();
		
	}
	
	private void init(){
		this.resources = this.context.getResources();
		// The file name and every key come from string resources, so changing a resource value
		// changes which stored data is read.
		this.sharedPreferences = this.context.getSharedPreferences(this.resources.getString(R.string.MY_PRIVATE),Context.MODE_PRIVATE);
	}
	
	/**
	 * Writes synchronously with commit, so the value is on disk when this returns and the caller's
	 * thread waits for the write.
	 */
	public void put(String key,String value){
		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	
	/**
	 * A missing key yields the DEFAULT_VALUE resource rather than null, so callers compare against
	 * getDefValue to detect an unset key.
	 */
	public String get(String key){
		String defValue = this.resources.getString(R.string.DEFAULT_VALUE);
		return this.sharedPreferences.getString(key, defValue);
		
	}
	
	//获得当前区县
	public String getCurrentQx(){
		String key = this.resources.getString(R.string.CURRENT_QX);
		return this.get(key);
	}
	
	//设置当前区县
	public void setCurrentQx(String value){
		String key = this.resources.getString(R.string.CURRENT_QX);
		this.put(key, value);
	}
	
	public String getDefValue(){
		return this.resources.getString(R.string.DEFAULT_VALUE);
	}
	
	/**
	 * A blank or unset list becomes "0", the split flag, then "1", so the result is never blank.
	 * For example, with a comma as the split flag an empty store gives "0,1".
	 */
	public String getSelectedQxs(){
		String key = resources.getString(R.string.SELECTED_QXLIST_KEY);
		String str = this.get(key);
		
		if("".equals(str.trim())){
			str = getDefValue();
		}
		String split = this.getSplitFlag();
		// Until a list is stored the first two regions are selected.
		if(str.equals(getDefValue())){
			str = "0"+split+"1";
		}
		return str;
	}	
	
	//设置选定的区县列表
	public void setSelectedQxs(String value){
		String key = resources.getString(R.string.SELECTED_QXLIST_KEY);
		put(key, value);
	}
	
	//获得选定区县的分隔符
	public String getSplitFlag(){
		return resources.getString(R.string.SPLIT_QXLIST);
	}
	
	//获得网络连接提示信息
	public String getcheckNetContent(){
		return resources.getString(R.string.checkNet);
	}
	
	public String getPDialogTitleContent(){
		return resources.getString(R.string.region_progressdialog_title);
	}
	
	public String getPDialogMsgContent(){
		return resources.getString(R.string.region_progressdialog_message);
	}
	
	public String getGPSDialogTitleContent(){
		return resources.getString(R.string.gps_progressdialog_title);
	}
	
	public String getGPSDialogMsgContent(){
		return resources.getString(R.string.gps_progressdialog_message);
	}
	
	public String getNetworkTipMsg(){
		return resources.getString(R.string.getresultstr_network);
	}
	
	//区县json数据下载标志
	public String getDownloadDataFlag(){
		return resources.getString(R.string.download_region_data);
	}
	
	//区县json的下载线程标识
	public String getDownloadThreadFlag(){
		return resources.getString(R.string.download_region_thread);
	}
	
	//GPS定位服务的线程标识
	public String getGPSThreadFlag(){
		return resources.getString(R.string.gps_thread);
	}
	
	//GPS定位数据标识
	public String getGPSDataFlag(){
		return resources.getString(R.string.gps_data);
	}

	//获得标识
	public String getCheckDownloadRegionDataFlag(){
		return get(getCheckDownloadRegionDataFlagStr());
	}
	
	//设置标识
	public void setCheckDownloadRegionDataFlag(String value){
		put(getCheckDownloadRegionDataFlagStr(),value);
	}
		
	//获得标识
	public String getCheckDownloadRegionDataFlagStr(){
		return resources.getString(R.string.check_download_region_data);
	}
	
	//获得行政区划json下载URL
	public String getDownloadRegionDataUrl(){
		return resources.getString(R.string.download_region_data_url);
	}
	
	//获得所有行政区划名称
	public String[] getSjqxArr(){
		return resources.getStringArray(R.array.sjwq_regionname_arr);
	}
	
	//保存区县id共享集合
	public void setSpRegionIdArr(String[] qxIdArr){
		// Each id is followed by '#', e.g. 11 and 12 become "11#12#". A null or empty array leaves
		// the stored value as it was.
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if(qxIdArr != null && qxIdArr.length > 0){
			
			for (String qxId : qxIdArr) {
				str += qxId;
				str += regularEx;			
			}
			
			SharedPreferences.Editor et= sp.edit();
			et.putString(resources.getString(R.string.region_sp_arr), str);
			et.commit();			
		}
	}
	
	//获得区县id共享集合
	public String[] getSpRegionIdArr(){
		// String.split drops trailing empty strings, so "11#12#" reads back as 11 and 12. When
		// nothing is stored, the result is one empty string.
		String regularEx = "#";
		SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String str = sp.getString(resources.getString(R.string.region_sp_arr), "");
		return str.split(regularEx);
	}
	
	/**
	 * Uses the same '#'-joined format as setSpRegionIdArr, stored under the qy_region_arr key of
	 * the data file.
	 */
	public void setQyRegionIdArr(String[] qyRegionIdArr){
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if(qyRegionIdArr != null && qyRegionIdArr.length > 0){
			
			for (String qxId : qyRegionIdArr) {
				str += qxId;
				str += regularEx;			
			}
			
			SharedPreferences.Editor et= sp.edit();
			et.putString(resources.getString(R.string.qy_region_arr), str);
			et.commit();			
		}
	}
	
	public String[] getQyRegionIdArr(){
		String regularEx = "#";
		SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String str = sp.getString(resources.getString(R.string.qy_region_arr), "");
		return str.split(regularEx);
	}
	
	//返回当前区域的区域id
	public String getcurrentRegionId(){
		// When if_download_region parses as true, the current entry indexes the stored region id
		// array. An unset entry selects the first id and stores "0" as current, so later calls
		// take the index path. Example: current "1" with stored ids 11 and 12 gives 12. Otherwise
		// the fixed xzqh_id resource is returned.
		String currentRegionId = null;
		if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region))){
			currentRegionId = this.getCurrentQx();
			String[] regionIdArr = this.getSpRegionIdArr();
			if(currentRegionId == null || currentRegionId.equals(getDefValue())){
				currentRegionId = regionIdArr[0];
				this.setCurrentQx("0");
			}else{
				currentRegionId = regionIdArr[Integer.parseInt(currentRegionId)];
			}
		}else{
			currentRegionId = this.context.getString(R.string.xzqh_id);
		}
		Log.d("TAG", "getcurrentRegionId===" + currentRegionId);
		return currentRegionId;
	}
	
	//返回当前区域的区域名
	public String getcurrentRegionName(){
		// Returns null while the current entry is unset; otherwise the entry is parsed as an index
		// into the region name array.
		String currentRegionName = null;
		String currentQx = this.getCurrentQx();
		if(currentQx != null && !currentQx.equals(getDefValue())){
			String[] xzqhs = getSjqxArr();
			currentRegionName = xzqhs[Integer.parseInt(currentQx)];
		}
		Log.d("TAG", "getcurrentRegionName===" + currentRegionName);
		return currentRegionName;
	}
	
	//获得GPS定位标识
	public String getGPSAddressFlag(){
		return resources.getString(R.string.gps_address);
	}
	
	public String getGPSAddress(){
		return get(getGPSAddressFlag());
	}
	
	public void setGPSAddress(String value){
		put(getGPSAddressFlag(),value);
	}
	
	//获取发送邮件主题
	public String getEmailSubject(){
		return resources.getString(R.string.emailSubject);
	}
	
	//获取接收邮件的邮箱
	public String[] getEmailReciver(){
		return resources.getStringArray(R.array.emailReciver);
	}
	
	
	//编辑按钮的背景
	public Drawable getEditBgDrawable(){
		return resources.getDrawable(R.drawable.bianji);
	}

	
	//取消按钮的背景
	public Drawable getCancelBgDrawable(){
		return resources.getDrawable(R.drawable.quxiao);
	}
	
	
	//完成按钮的背景
	public Drawable getCompleteBgDrawable(){
		return resources.getDrawable(R.drawable.wc);
	}
	
	
	//选定行政区划的标志背景
	public Drawable getSelectedBgDrawable(){
		return resources.getDrawable(R.drawable.yuan);
	}

	//行政区划选择项背景
	public Drawable getSjqxItemBgDrawable(){
		return resources.getDrawable(R.drawable.sjqx_item_bg);
	}
	
	//行政区划用常用按钮的背景
	public Drawable getSjqxButtonBgDrawable(){
		return resources.getDrawable(R.drawable.sjqx_item_btn_bg);
	}
	
	//增加、删除常用行政区划的按钮的背景
	public Drawable getSjqxButtonDrawable(){
		return resources.getDrawable(R.drawable.jiahao);
	}

	/**
	 * dp转换成px
	 * @dpValue dp像素值
	 * @return：int 转换后的px像素值
	 **/  
	
	public int dp2px(int dpValue) {  
	    // Adding 0.5 before the cast rounds positive results to the nearest whole number, e.g.
	    // density 1.5 and 11 dp give 16.5 + 0.5, which truncates to 17 px.
	    float scale = this.resources.getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	}
	
	/** 
     * px转换成dp 
     * @pxValue 像素值 
     * @return：int 转换后的dp 
     **/  
    public int px2dp(int pxValue) {  
        // Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5, which truncates to 17
        // dp.
        float scale = this.resources.getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
    
    /** 
     * sp转换成px 
     * @spValue sp像素值 
     * @return：int 转换后的px像素值 
     **/  
    public int sp2px(int spValue) {  
        // scaledDensity includes the user's font size setting, so the result follows that setting.
        float fontScale = this.resources.getDisplayMetrics().scaledDensity;  
        return (int) (spValue * fontScale + 0.5f);  
    }  
	
	
	//获取宽度
	public int getSjwqWidth(){
		// getDimension returns pixels for the current display as a float, and the cast drops the
		// fraction.
		return (int)this.resources.getDimension(R.dimen.sjwq_width);
	}
	
	//获取高度
	public int getSjwqHeight(){
		return (int)this.resources.getDimension(R.dimen.sjwq_height);
	}
	
	//获取边距大小
	public int getSjwqMargin1(){
		return (int)this.resources.getDimension(R.dimen.sjwq_margin1);
	}
	
	//获取边距大小
	public int getSjwqMargin2(){
		return (int)this.resources.getDimension(R.dimen.sjwq_margin2);
	}
	
	//获取边距大小
	public int getSjwqMargin3(){
		return (int)this.resources.getDimension(R.dimen.sjwq_margin3);
	}
	
	//获取边距大小
	public int getSjwqMargin5(){
		return (int)this.resources.getDimension(R.dimen.sjwq_margin5);
	}
	
	//获取边距大小
	public int getSjwqMargin10(){
		return (int)this.resources.getDimension(R.dimen.sjwq_margin10);
	}
	
}
