/*
 * Shows a three-level province, city and county picker and hands the chosen positions to the
 * caller's listener. A new picker is built, filled and shown on every call, and no state is kept
 * between calls.
 */
package com.briledex.ecentm.consumer.core.seller;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.briledex.ecentm.consumer.model.pojo.DeliverCityBean;
import com.briledex.ecentm.consumer.model.pojo.DeliverCountyBean;
import com.briledex.ecentm.consumer.model.pojo.DeliverProvinceBean;

import java.util.ArrayList;

public class PickerViewUtil
{
    /**
     * The three lists are linked by position: cities.get(i) holds the cities of provinces.get(i),
     * and counties.get(i).get(j) holds the counties of city j in that province. Their outer sizes
     * must line up with the level above.
     */
    public static void showProvincePickerView(Context activity, ArrayList<DeliverProvinceBean> provinces,
                                              ArrayList<ArrayList<DeliverCityBean>> cities, ArrayList<ArrayList<ArrayList<DeliverCountyBean>>> counties,
                                              OnOptionsSelectListener onOptionsSelectListener)
    {

        //返回的分别是三个级别的选中位置
        OptionsPickerView pickerView = new OptionsPickerBuilder(activity, onOptionsSelectListener)
                .setTitleText("省市区选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        //设置三级数据
        pickerView.setPicker(provinces, cities, counties);
        // The positions passed to the listener index into the same three lists given here.
        pickerView.show();
    }

}
