package com.fenvetix.protocol;

/**
 * Builds the frames sent to a reader and decodes the frames it answers with.
 */
public interface FrameProtocol {
    byte[] buildFrame(CommandType command);

    CommandType parseFrame(byte[] bytes);

    ResultCode getResult();

    String getIdText();

    String getNameText();

    String getDataText();

    String getFlagText();

    String getLabelText();

    String getSeedText();

    String getCardNumberText();

    int getPageCount();

    int getPageLimit();

    int getPageNo();
}
