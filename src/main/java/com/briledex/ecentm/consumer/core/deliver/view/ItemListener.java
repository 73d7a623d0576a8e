/*
 * Callbacks a view invokes with the affected order bean for check, item and cancel actions.
 */
package com.briledex.ecentm.consumer.core.deliver.view;

import com.briledex.ecentm.consumer.model.api.DeliverOrderBean;

public interface ItemListener {


    void onCheck(DeliverOrderBean bean);

    void onItem(DeliverOrderBean bean);
    void onCancel(DeliverOrderBean bean);
}
