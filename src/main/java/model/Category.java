/*
 * Plain holder for one category: its id, display name and an image address that may be empty.
 */
package model;

public class Category {
    public int id;
    public String name;
    public String imageUrl;
}
