/*
 * Holds one game record as plain fields, with a getter and setter for each and no other logic;
 * GameDao is the DAO the session registers for this class. Values pass through unchanged in both
 * directions, and nothing here parses, checks or defaults them, so the text fields keep whatever
 * form they were given.
 */
package com.milevex.app.db.dao;

public class Game {

    /**
     * A nullable wrapper, so a Game can exist before it has a local key; the one-argument
     * constructor sets only this field.
     */
    private Long local_id;
    /**
     * Primitive, so it is never null and reads 0 until set, unlike the Long fields local_id, cp_id
     * and ch_id.
     */
    private long item_id;
    private String package_name;
    private String name;
    private String origin_name;
    /**
     * Kept as text, like file_size and the URLs; no conversion to a date or number happens in this
     * class.
     */
    private String update_time;
    private String info;
    private String file_size;
    private String official_url;
    private String download_url;
    private String thumbnail;
    private Long cp_id;
    private String productor;
    private String version_name;
    /**
     * Integer rather than int, so an unset version code stays null, and unboxing a null
     * getVersion_code result to int throws NullPointerException.
     */
    private Integer version_code;
    private String ch_text;
    private String ch_group;
    private Long ch_id;

    /**
     * Leaves every reference field null and item_id at 0; the setters fill the fields in
     * afterwards.
     */
    public Game() {
    }

    public Game(Long local_id) {
        this.local_id = local_id;
    }

    /**
     * Parameters follow the field declaration order, and many neighbours are plain Strings, so
     * swapping two of them compiles but stores values in the wrong fields; callers must keep this
     * exact order.
     */
    public Game(Long local_id, long item_id, String package_name, String name, String origin_name, String update_time, String info, String file_size, String official_url, String download_url, String thumbnail, Long cp_id, String productor, String version_name, Integer version_code, String ch_text, String ch_group, Long ch_id) {
        this.local_id = local_id;
        this.item_id = item_id;
        this.package_name = package_name;
        this.name = name;
        this.origin_name = origin_name;
        this.update_time = update_time;
        this.info = info;
        this.file_size = file_size;
        this.official_url = official_url;
        this.download_url = download_url;
        this.thumbnail = thumbnail;
        this.cp_id = cp_id;
        this.productor = productor;
        this.version_name = version_name;
        this.version_code = version_code;
        this.ch_text = ch_text;
        this.ch_group = ch_group;
        this.ch_id = ch_id;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public long getItem_id() {
        return item_id;
    }

    /**
     * Takes a primitive, so item_id cannot be cleared to null the way local_id can.
     */
    public void setItem_id(long item_id) {
        this.item_id = item_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getOfficial_url() {
        return official_url;
    }

    public void setOfficial_url(String official_url) {
        this.official_url = official_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Long getCp_id() {
        return cp_id;
    }

    public void setCp_id(Long cp_id) {
        this.cp_id = cp_id;
    }

    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public Integer getVersion_code() {
        return version_code;
    }

    public void setVersion_code(Integer version_code) {
        this.version_code = version_code;
    }

    public String getCh_text() {
        return ch_text;
    }

    public void setCh_text(String ch_text) {
        this.ch_text = ch_text;
    }

    public String getCh_group() {
        return ch_group;
    }

    public void setCh_group(String ch_group) {
        this.ch_group = ch_group;
    }

    public Long getCh_id() {
        return ch_id;
    }

    public void setCh_id(Long ch_id) {
        this.ch_id = ch_id;
    }

}
