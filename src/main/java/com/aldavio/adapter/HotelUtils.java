package com.aldavio.adapter;

import java.util.ArrayList;

/**
 * Small list helpers for the adapters.
 */
public class HotelUtils {

    /**
     * True for a null list or a list without elements.
     */
    public static boolean isEmpty(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }
}
