package com.renvonor.model.entity;

public class TalentInfo extends BaseBean {
}
