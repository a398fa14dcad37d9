/*
 * Mutable holder for one notification, filled through setters and read by NotificationAdapter,
 * whose icon follows the read flag. Calling setRead changes nothing on screen by itself; the item
 * has to be passed to the adapter's updateItem.
 */
package com.w38s.data;

/** A notification of the user's, as the notifications list shows it. */
public class NotificationItem {
    private int id;
    private String title, message, link, date;
    /**
     * All three flags start false, so an item built without a call to setRead counts as unread.
     */
    private boolean read, feedback, forAdmin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setForAdmin(boolean forAdmin) {
        this.forAdmin = forAdmin;
    }
}
