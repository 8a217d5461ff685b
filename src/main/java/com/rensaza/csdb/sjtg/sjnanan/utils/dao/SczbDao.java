/*
 * Stores, counts, lists and deletes saved indicator rows in the ZBSC table through BaseDao. Each
 * of the first three methods reads the if_download_region string resource and picks the
 * region-aware or the category column set from it. The arguments callers pass must match that
 * mode.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.dao;

import android.content.Context;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.Map;

public class SczbDao extends BaseDao{

    private Context context;

    public SczbDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 添加数据到本地数据库中
     * @param params
     */
    public void savaDataToDb(ArrayList<String> params) {
        StringBuffer sqlBuffer;
        // The if_download_region resource switches the column set: seven columns with the region,
        // six without.
        if (Boolean.parseBoolean(this.context.getString(R.string.if_download_region)))
            sqlBuffer = new StringBuffer("insert into ZBSC (ZB_ID,XZQH_ID,THEME_MC,ZB_MC,XZQH_MC,THEME_TYE,ZB_DATA) values(");
        else
            sqlBuffer = new StringBuffer("insert into ZBSC (ZB_ID,THEME_MC,ZB_MC,CATEGORY_MC,THEME_TYE,ZB_DATA) values(");
        // 参数以占位符绑定
        for (int i = 0; i < params.size(); i++) {
            // Adds one placeholder per parameter; for example, seven params build
            // values(?,?,?,?,?,?,?), and the count must equal the seven or six columns named
            // above. An empty list adds none and leaves values( unclosed, so SQLite rejects the
            // insert and execSql rethrows the error.
            if (i != params.size() - 1) {
                sqlBuffer.append("?,");
            } else {
                sqlBuffer.append("?)");
            }
        }

        this.insert(sqlBuffer.toString(), params.toArray());
    }

    /**
     * 查询是否该数据已收藏
     * @param selectionArgs
     * @return
     */
    public ArrayList<Map<String, String>> getDataCount(String[] selectionArgs) {
        String sql;
        if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region)))
            sql = "select count(1) as COUNT from ZBSC where XZQH_ID = ? "
                    + " and ZB_ID = ?";
        else
            sql = "select count(1) as COUNT from ZBSC where "
                    + " ZB_ID = ?";
        // In region mode selectionArgs is the region id followed by the indicator id; otherwise it
        // is the indicator id alone. The single returned row holds the total under the key COUNT.
        ArrayList<Map<String, String>> list = this.query(sql, selectionArgs);
        return list;
    }

    /**
     * 查询已收藏指标
     * @param selectionArgs
     * @return
     */
    public ArrayList<Map<String, String>> getAllData(String[] selectionArgs) {
        String sql;
        if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region)))
            sql = "select sc_id,zb_mc,theme_mc,xzqh_mc,theme_tye,zb_data from ZBSC ";
        else
            sql = "select sc_id,zb_mc,theme_mc,category_mc,theme_tye,zb_data from ZBSC ";
        // The statement has no placeholders, so selectionArgs is expected to be null or empty. Map
        // keys come back upper-cased, such as SC_ID and ZB_DATA.
        ArrayList<Map<String, String>> list = this.query(sql, selectionArgs);
        return list;
    }

    /**
     * 删除已收藏指标
     * @param selectionArgs
     */
    public void deleteData(String[] selectionArgs) {
        StringBuffer sql = new StringBuffer();
        sql.append("delete from ZBSC where sc_id in(");
        // Builds one placeholder per id; for example, two ids give in(?,?).
        for (int i = 0; i < selectionArgs.length; i++) {
            if (i != selectionArgs.length - 1) {
                sql.append("?,");
            } else {
                sql.append("?)");
            }
        }
        this.delete(sql.toString(), selectionArgs);
    }

}
