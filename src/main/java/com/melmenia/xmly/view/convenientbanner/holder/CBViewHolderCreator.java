package com.melmenia.xmly.view.convenientbanner.holder;

/**
 * Gives the banner a new Holder for each page it builds.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
