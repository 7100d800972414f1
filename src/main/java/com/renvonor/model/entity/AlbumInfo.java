/*
 * id is an Integer that may be null; resource has to be joined to the file host's base before it
 * can be loaded.
 */
package com.renvonor.model.entity;

/** A photo of a user's album: resource is its file name on the file host. */
public class AlbumInfo extends BaseBean {
    private Integer id;
    private String resource;

    public Integer getId() {
        return id;
    }

    public String getResource() {
        return resource;
    }
}
