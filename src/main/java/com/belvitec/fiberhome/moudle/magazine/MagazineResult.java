/*
 * Holds a num string together with a list of magazines; the constructor stores both references as
 * given.
 */
package com.belvitec.fiberhome.moudle.magazine;

import com.belvitec.fiberhome.http.response.HistoryMagazineResponse;

import java.util.List;

public class MagazineResult {

    public String num;
    public List<HistoryMagazineResponse.Magazine> list;

    public MagazineResult(String num, List<HistoryMagazineResponse.Magazine> list) {
        this.num = num;
        this.list = list;
    }
}
