/*
 * Gson fills the two exposed fields by their JSON names; the class has no accessors of its own.
 */
package cn.sh.sis.globaleyes.entity;

import com.google.gson.annotations.Expose;

/**
 * 全球眼省份列表中的一项
 */
public class ProvinceAreaEntity {
    @Expose
    private String provinceId;
    @Expose
    private String provinceName;
}
