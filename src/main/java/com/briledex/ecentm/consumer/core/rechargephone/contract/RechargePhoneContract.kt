/*
 * Declares the view callbacks and the presenter interface shared by the phone, flow and video-card
 * recharge screens. Each presenter method takes the view or PayManager.PayCallBack to report to as
 * an argument, so one presenter instance can serve several screens. Results come back through that
 * view's methods, as with showVideoCardItemList after getVideoCardItemList.
 */
package com.briledex.ecentm.consumer.core.rechargephone.contract

import android.app.Activity
import com.daotangbill.exlib.base.DtBasePresenter
import com.briledex.ecentm.consumer.conmmon.contract.RegistPresenter
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.model.api.ToPayVideoCardBean
import com.briledex.ecentm.consumer.model.api.ToRecargePhoneBean
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.utils.PhoneUtils

interface RechargePhoneContract{


    /**
     * RechargeVideoCard2Activity implements this view. It passes the selected card name as
     * itemCode to getVideoCardItemList and replaces its grid contents in showVideoCardItemList.
     */
    interface VideoCardView{
        fun backPhone(phone:String?)
        fun checkPhoneSuccess(name:String)
        fun checkPhoneError(name:String)
        fun showVideoCardItemList(list:List<ItemVedioCardDoBean>)



    }
    interface AddressView{
        fun backPhone(phone:String?)
        fun checkPhoneSuccess(name:String)
        fun checkPhoneError(name:String)
        fun showCostList(list:List<PhoneRecargeBean>)



    }
    /**
     * Extending AddressView lets a flow screen also be passed to checkPhone and getCostList.
     */
    interface FlowView:AddressView{
        fun showFlowType(list:List<String>)

    }

    interface ShowAddressView{
        fun showList(list:List<PhoneUtils.ContactsInfo>)

    }

    interface RechargePresenter:DtBasePresenter,RegistPresenter {
        fun getList(act:Activity)
        fun getList2(view:ShowAddressView)
        fun checkPhone(view:AddressView,num:String)
        fun getNum():String?
        fun getCostList(view:AddressView)
        fun getCostList(view:AddressView,phoneNumbers:String,phoneEt:String)
        fun getTypeList(view:FlowView)
        fun getPost():ToRecargePhoneBean
        fun putNum(num:String)
        fun toPay(payCall:PayManager.PayCallBack, bean:ToRecargePhoneBean,code:String?)
        fun toPayFlow(payCall:PayManager.PayCallBack, bean:ToRecargePhoneBean,code:String?)
        fun getVideoCardItemList(view: VideoCardView,itemCode:String)
        fun getPostVideoCard():ToPayVideoCardBean
        /**
         * RechargeVideoCard2Activity passes the chosen payment channel id as code. In paySuccess
         * it reads getPostVideoCard to build its result event.
         */
        fun toPayVideoCard(payCall:PayManager.PayCallBack, bean:ToPayVideoCardBean,code:String?)
        fun getResult():ErrorRsps?

    }


    interface  PayView{
        fun payError(s: ErrorRsps?)


    }

}
