/*
 * Adds calls for an EMV trade to the plain swiper: starting with an amount, entering or cancelling
 * the PIN, cancelling, second issuance, and keeping the reader's AID list and CA public keys.
 */
package com.fenvetix.android.swiper.adapter;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

/**
 * A swiper that also reads IC and contactless cards (EMV) and takes the PIN.
 */
public interface ISwiperEmvAdapter extends ISwiperAdapter {
    void setConnectParams(String[] params);

    void setStartParameter(int key, Object value);

    void startSwiper(String amount);

    /**
     * types names the card modules the read may use.
     */
    void startSwiper(String amount, ModuleType[] types);

    void cancelCardRead();

    void startInputPIN();

    void cancelPininput();

    void cancelEmv(boolean isAppendicveCard);

    void doSecondIssuance(SecondIssuanceRequest request);

    void resetScreen();

    byte[] fetchProdAllocation();

    void addAID(AIDConfig aidConfig);

    void deleteAID(byte[] aid);

    void clearAllAID();

    void addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);

    /**
     * CA keys are kept per RID: one key goes by RID and index, and clearAllCAPublicKey drops all
     * keys of a RID.
     */
    void deleteCAPublicKey(byte[] rid, int index);

    void clearAllCAPublicKey(byte[] rid);
}
