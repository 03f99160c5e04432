/*
 * Serializable language or category entry with a selection flag that starts false.
 */
package pojo;

import java.io.Serializable;

public class ModelLanguageAndCategory implements Serializable
{
    public boolean selected=false;

    public String name;
    public String url;
    public String localName;
    public String languageName;
    public int id;
 }
