/*
 * One decoded GIF as kept in the application's object cache: either a Movie or a GifDecoder,
 * with the byte size the loader estimated for it.
 */
package com.zallarix.lib.gif;

import android.graphics.Movie;

public class GifMovieInfo {

    public Movie movie;
    public GifDecoder gifDecoder;
    public int size;

    public GifMovieInfo(Movie movie, int size) {
        this.movie = movie;
        this.size = size;
    }

    public GifMovieInfo(GifDecoder gifDecoder, int size) {
        this.gifDecoder = gifDecoder;
        this.size = size;
    }
}
