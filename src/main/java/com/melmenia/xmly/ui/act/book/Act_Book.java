/*
 * Tab screen titled mine_book whose three fragment pages are registered in addPages. Its pager
 * adapter, BookAdapter, decides which page holds the menu and the user-visible hint as the pager's
 * primary item changes.
 */
package com.melmenia.xmly.ui.act.book;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseTabAct;
import com.melmenia.xmly.ui.fgt.book.Fgt_CharacteristicMerchant;
import com.melmenia.xmly.ui.fgt.book.Fgt_FeaturedProducts;
import com.melmenia.xmly.ui.fgt.book.Fgt_More;

/**
 * 预订：特色商品、特色商户、更多分页
 */
public class Act_Book extends BaseTabAct {

    @Override
    public int titleId() {
        return R.string.mine_book;
    }

    @Override
    public void addPages() {
        // Pages are added in tab order, each with a Chinese and an English label.
        addPage(new Fgt_FeaturedProducts(), "特色商品", "Products");
        addPage(new Fgt_CharacteristicMerchant(), "特色商户", "Merchants");
        addPage(new Fgt_More(), "更多", "More");
    }

    @Override
    public TabAdapter newAdapter() {
        return new BookAdapter();
    }

    /**
     * 商品和商户页在 setUserVisibleHint(true) 时用 context 加载列表，而 context 要到 onAttach 才有。
     * 所以只对已附加的页面通知"可见"；第一次显示的当前页还没附加，它在 initData 里自己加载。
     */
    public class BookAdapter extends TabAdapter {
        private Fragment current;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment == current) {
                return;
            }
            // current is null only before any page has been primary.
            if (current != null) {
                current.setMenuVisibility(false);
                current.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            if (fragment.isAdded()) {
                fragment.setUserVisibleHint(true);
            }
            // Stored even when the visible hint was skipped, so the next switch still sends this
            // page setUserVisibleHint(false).
            current = fragment;
        }
    }
}
