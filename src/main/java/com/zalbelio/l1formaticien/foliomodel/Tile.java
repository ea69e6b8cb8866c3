package com.zalbelio.l1formaticien.foliomodel;

/**
 * One piece of an article page: its content (raster, PDF or HTML), an optional raster thumbnail
 * shown while the content loads, and its placement in the page in px.
 */
public class Tile {
    public Asset browseThumbnail;
    public Asset content;
    public int x;
    public int y;
    public int width;
    public int height;
}
