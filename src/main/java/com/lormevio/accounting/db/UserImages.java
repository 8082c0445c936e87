/*
 * A photo row of user_images as a bean, with id and userId fixed at construction and the other
 * fields settable.
 */
package com.lormevio.accounting.db;

/**
 * A photo attached to a record (pid is the record's id).
 */
public class UserImages {

    /**
     * The primary key; addUserImages replaces any stored row that has the same id.
     */
    private final String id;
    private final String userId;
    private String pid;
    private int imageType;
    /**
     * 2 marks the photo deleted, which makes getUserImages skip it.
     */
    private int operationType;
    private String imageUrl;

    public UserImages(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public int getImageType() { return imageType; }
    public void setImageType(int imageType) { this.imageType = imageType; }
    public int getOperationType() { return operationType; }
    public void setOperationType(int operationType) { this.operationType = operationType; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
