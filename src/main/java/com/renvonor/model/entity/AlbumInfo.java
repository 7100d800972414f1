package com.renvonor.model.entity;

public class AlbumInfo extends BaseBean {
}
