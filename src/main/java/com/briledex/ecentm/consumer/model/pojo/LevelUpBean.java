package com.briledex.ecentm.consumer.model.pojo;

/**
 * POST /circle/level-up: the screens only need success, so no field is read.
 */
public class LevelUpBean {
}
