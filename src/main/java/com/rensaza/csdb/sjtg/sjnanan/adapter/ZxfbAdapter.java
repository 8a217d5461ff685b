/*
 * Turns a JSON array of objects into list rows that show a name, an absolute value and a signed
 * change value. buildData parses the array once into RowValues, which hold the finished text,
 * colours, gravity and sizes for each row. It also keeps a parallel list of the source objects for
 * getJsonItem, and getView only copies the stored values onto recycled views. The context must
 * implement OnZxfbItemClickListener, because taps on a row's three text views are sent to it with
 * the row position while the rows themselves report as disabled. buildData does not refresh the
 * list, so a notifyDataSetChanged call must follow it.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.OnZxfbItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标数据列表显示Adapter
 * 
 */
public class ZxfbAdapter extends BaseAdapter {
	
	public static final String NO_DATA_FLAG = "--";
	public static final int BLANK_ROW_HEIGHT = 6; // 替换dp通用值
	public static final int NORMAL_ROW_HEIGHT = 28;
	public static final int ROW_TYPE_NORMAL = 1; // 正常文字条目
	public static final int ROW_TYPE_BLANK = 2; // 空白分隔条目

	private List<JSONObject> jsonValueList;
	
	private List<RowValues> rowValuesList;
	private Context context;
	private OnZxfbItemClickListener zxfbClickListener;
	private LayoutInflater mInflater;
	private int densityDpi;
	
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	//过滤非数字的正则
	private final Pattern pattern1 = Pattern.compile("[^0-9 .]");
	private final Pattern pattern2 = Pattern.compile("[0-9 . -]");
	
	public ZxfbAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Throws ClassCastException at construction when the context does not implement the
		// listener interface.
		zxfbClickListener = (OnZxfbItemClickListener) context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
	}

	/**
	 * 初始化data, 组织行数据
	 * 
	 * @param originalDataArray
	 *            源数据
	 */
	public void buildData(JSONArray originalDataArray) {

		// No data leaves rowValuesList null, which getCount reports as zero rows.
		if (originalDataArray == null || originalDataArray.length() == 0) {
			rowValuesList = null;
			return;
		}

		// 生成table行数据
		rowValuesList = new ArrayList<RowValues>();
		jsonValueList = new ArrayList<JSONObject>();

		for (int i = 0; i < originalDataArray.length(); i++) {
			JSONObject originalData;
			try {
				// When an element fails to load, its stack trace is printed and it is added to
				// neither list, so both lists keep the same index for each row.
				originalData = (JSONObject) originalDataArray.get(i);
		
				jsonValueList.add(originalData);
				
				RowValues rowValues = extractRowValues(originalData);
			
				rowValuesList.add(rowValues);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public int getCount() {
		return rowValuesList == null ? 0 : rowValuesList.size();
	}

	public Object getItem(int position) {
		return rowValuesList == null ? null : rowValuesList.get(position);
	}
	
	public JSONObject getJsonItem(int position) {
		return jsonValueList == null ? null : jsonValueList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows ignore list clicks themselves; the listeners set on the three text views below
		// handle taps instead.
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.zxfb_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.indicatrixName = (TextView) rowView.findViewById(R.id.indicatrixName);
			viewHolder.indicatrixValueAbs = (TextView) rowView.findViewById(R.id.indicatrixValueAbs);
			viewHolder.indicatrixValueTongbi = (TextView) rowView.findViewById(R.id.indicatrixValueTongbi);
			rowView.setTag(viewHolder);
			
			// Set once at inflation, so a long name can scroll inside its view.
			viewHolder.indicatrixName.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		if (rowValuesList != null) {
			RowValues rowValues = rowValuesList.get(position);

			rowView.setBackgroundColor(rowValues.rowBgColor);
			// A recycled row may still hold a fixed height, so it is reset to wrap its content; a
			// fresh row gets full-width, content-height params.
			if (rowView.getLayoutParams() == null) {
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rowView.setLayoutParams(layoutParams);
			} else {
				rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			// New listeners are set on each bind, because a recycled view would otherwise report
			// the position it was first bound to.
			viewHolder.indicatrixName.setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
		    });
			
			viewHolder.indicatrixValueAbs.setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
		    });
			
			viewHolder.indicatrixValueTongbi.setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zxfbClickListener.onZxfbItemClick(position);
				}
		    });
			viewHolder.indicatrixName.setHeight(rowValues.rowHeight);
			viewHolder.indicatrixName.setText(rowValues.indicatrixName);
			viewHolder.indicatrixName.setTextSize(rowValues.indicatrixTextSize);

			viewHolder.indicatrixValueAbs.setText(rowValues.indicatrixAbs);
			viewHolder.indicatrixValueAbs.setTextColor(rowValues.indicatrixAbsTextColor);
			viewHolder.indicatrixValueAbs.setGravity(rowValues.indicatrixAbsGravity);
			
			viewHolder.indicatrixValueTongbi.setText(rowValues.indicatrixTongbi);
			viewHolder.indicatrixValueTongbi.setTextColor(rowValues.indicatrixTongbiTextColor);
		}

		return rowView;
	}

    /**
     * 为每行数据组装数据
     * @param originalData
     * @return
     */
	private RowValues extractRowValues(JSONObject originalData) {
		RowValues rowValues = new RowValues();
		rowValues.type = ROW_TYPE_NORMAL;
		rowValues.rowBgColor = Color.parseColor("#F5F5F5");
		// e.g. 28dp becomes 49px at a density of 1.75 through dip2px.
		rowValues.rowHeight = dip2px(context, NORMAL_ROW_HEIGHT);
		
		String indicatrixName ="";
		String indicatrixValueAbs ="";
		Object indicatrixValueTongbi = null;
		String indicatrixAbxMean ="";
		JSONObject indicatrixNewsValuePairs = null;
		
		try {
			// A missing "indicatrixName" throws and is logged, leaving the name "", so the row
			// shows "--".
			indicatrixName = (String) originalData.get("indicatrixName");
			indicatrixNewsValuePairs = originalData.optJSONObject("indicatrixNewsValuePairs");
			
			// Without this object the absolute value stays "" and the change value stays null, so
			// both show "--".
			if(indicatrixNewsValuePairs!=null){
				indicatrixValueAbs = indicatrixNewsValuePairs.optString("indicatrixValueAbs");
				indicatrixValueTongbi = indicatrixNewsValuePairs.opt("indicatrixValueTongbi");
				indicatrixAbxMean = indicatrixNewsValuePairs.optString("indicatrixAbxMean");
			}
			
		} catch (JSONException e) {
			Log.e("ZxfbAdapter transformData", "取json数据异常");
		}
		
		processIndicatrixName(rowValues, indicatrixName, indicatrixAbxMean);
		processIndicatrixValueAbs(rowValues, indicatrixValueAbs);
		processIndicatrixValueTongbi(rowValues, indicatrixValueTongbi);
		return rowValues;
	}
    
    /**
     * 对名称进行处理
     * @param rowValues 组装结果
     * @param indicatrixName 原始名称
     * @param indicatrixAbxMean 原始标准名称
     */
    private void processIndicatrixName(RowValues rowValues, String indicatrixName, String indicatrixAbxMean) {
    	String valueStr;
    	if(indicatrixName==null||"".equals(indicatrixName)){
    		valueStr = NO_DATA_FLAG;
    	} else {
    		valueStr = indicatrixName;
        	// A non-empty indicatrixAbxMean is appended in brackets, e.g. "GDP" with "亿元" becomes
        	// "GDP(亿元)".
        	if(!"".equals(indicatrixAbxMean)){
        		valueStr+="("+indicatrixAbxMean + ")";
        	}
    	}
    	rowValues.indicatrixName = valueStr;
    	// Below the xhigh density bucket (320 dpi) the text is 14sp, otherwise 15sp.
    	rowValues.indicatrixTextSize = densityDpi < DisplayMetrics.DENSITY_XHIGH ? 14 : 15;
	}
	
    /**
     * 对绝对值进行处理
     * @param rowValues 组装结果
     * @param indicatrixValueAbs 原始绝对值
     */
	private void processIndicatrixValueAbs(RowValues rowValues, String indicatrixValueAbs) {
		// e.g. "1,234.5亿" becomes "1234.5" and is right-aligned; a value that is empty after
		// stripping and trimming shows "--" centred.
		String s = filterUnNumber(indicatrixValueAbs);
		if(!"".equals(s)){
			rowValues.indicatrixAbs = s;
			rowValues.indicatrixAbsGravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		}else {
			rowValues.indicatrixAbs = NO_DATA_FLAG;
			rowValues.indicatrixAbsGravity = Gravity.CENTER;
		}
		rowValues.indicatrixAbsTextColor = context.getResources().getColor(R.color.zxfb_abs_color);
		
	}
	/**
	 * 去除非数字
	 * @param str
	 * @return
	 */
	public String filterUnNumber(String str) {
		// pattern1 matches every character other than a digit, a space or a dot, so all of those
		// are deleted before trimming.
		Matcher m = pattern1.matcher(str);
		String s = m.replaceAll("");
		return s.trim();
	}
	

    /**
     * 对同比进行处理
     * @param rowValues 组装结果
     * @param indicatrixValueTongbi 原始同比值
     */
	private void processIndicatrixValueTongbi(RowValues rowValues, Object indicatrixValueTongbi) {
		String valuetStr = "";
		boolean isNoData = false;
		boolean isNegative = false;
		// Null, blank, a lone "-" or text that is not a number counts as no data and shows a grey
		// "--".
		if (indicatrixValueTongbi == null || "".equals(indicatrixValueTongbi.toString().trim())) {
			isNoData = true;
		} else if (indicatrixValueTongbi.toString().trim().equals("-")) {
			isNoData = true;
		} else try {
			// A dot selects double parsing: "3.456" formats to one decimal as "3.5" and gets a
			// "+". Without a dot the value is parsed as an int, so "-2" becomes "-2.0", and "0"
			// becomes "0.0" with no sign.
			if(indicatrixValueTongbi.toString().contains(".")){
				double value = Double.parseDouble(indicatrixValueTongbi.toString());
				valuetStr= decimalFormat.format(value);
				if (value > 0) {
					valuetStr = "+" + valuetStr;
				} else if (value < 0) {
					isNegative = true;
				}
			}else{
				int value = Integer.parseInt(indicatrixValueTongbi.toString());
				valuetStr= decimalFormat.format(value);
				if (value > 0) {
					valuetStr = "+" + valuetStr;
				} else if (value < 0) {
					isNegative = true;
				} else {
					valuetStr = "" + valuetStr;
				}
			}
			
			
		} catch (NumberFormatException e) {
			// Also reached for integers beyond int range, such as "3000000000", which then show
			// "--".
			isNoData = true;
		}
		if (!isNoData) {
			// Only negative values turn green; zero and positive values both use the red colour.
			if (isNegative) {
				rowValues.indicatrixTongbiBg = 2;
				rowValues.indicatrixTongbiTextColor = context.getResources().getColor(R.color.green);
			} else {
				rowValues.indicatrixTongbiBg = 1;
				rowValues.indicatrixTongbiTextColor = context.getResources().getColor(R.color.red);
			}
		} else {
			valuetStr = NO_DATA_FLAG;
			rowValues.indicatrixTongbiBg = 0;
			// Every no-data case shows "--" in grey with a change background of 0.
			rowValues.indicatrixTongbiTextColor = Color.parseColor("#8C8C8C");
		}
		rowValues.indicatrixTongbi = valuetStr;
	}
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
           // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 6dp at density 1.75
           // gives 10.5 + 0.5 = 11px.
           final float scale = context.getResources().getDisplayMetrics().density;  
           return (int) (dpValue * scale + 0.5f);  
    } 

	
	/**
	 * Holds the three text views found at inflation, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		TextView indicatrixName;
		TextView indicatrixValueAbs;
		TextView indicatrixValueTongbi;
	}
	
	// 用于存放每行显示的数据和属性, 在填充数据是初始化
	class RowValues {
		int type;
		int rowHeight; // 行高度
		int rowBgColor; // 行背景色

		String indicatrixName;
		int indicatrixTextSize;
		
		String indicatrixAbs;
		int indicatrixAbsGravity;
		int indicatrixAbsTextColor;
		
		String indicatrixTongbi;
		int indicatrixTongbiBg; // 0:无背景, 1:红色 2:绿色
		int indicatrixTongbiTextColor; 
		
	}
}
