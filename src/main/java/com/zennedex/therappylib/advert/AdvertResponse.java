/*
 * Parses one semicolon-separated advert line into ID, phone image URL, tablet image URL and link,
 * in that order, and rejects any other column count.
 */
package com.zennedex.therappylib.advert;

/**
 * A single advertisement. Each string contains:
 *
 *  "Semi colon separated values
 *  - ID,
 *  - phone url,
 *  - tablet url,
 *  - link"
 */
public class AdvertResponse {

    private static int COLUMN_ID = 0;
    private static int COLUMN_IMAGE = 1;
    private static int COLUMN_IMAGE_TABLET = 2;
    private static int COLUMN_LINK = 3;
    private static int COLUMN_COUNT = 4;

    String image;
    String imageTablet;
    String link;
    String id;

    public AdvertResponse(String response) {
        // split drops trailing empty strings. So "a;b;c;" yields three columns and is rejected,
        // while "a;;c;d" yields four columns with an empty phone image URL.
        String[] columns = response.split(";");
        if (columns.length != COLUMN_COUNT) {
            throw new IllegalArgumentException("Wrong column count" + columns.length);
        }
        id = columns[COLUMN_ID];
        image = columns[COLUMN_IMAGE];
        imageTablet = columns[COLUMN_IMAGE_TABLET];
        link = columns[COLUMN_LINK];
    }
}
