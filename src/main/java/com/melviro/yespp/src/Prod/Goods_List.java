package com.melviro.yespp.src.Prod;

import android.support.v4.app.Fragment;

/** TODO(issue 7): the goods tab; written in the products issue. */
public class Goods_List extends Fragment {
}
