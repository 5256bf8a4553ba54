/*
 * Ties an MVPBlock to the activity's lifecycle: the block is created and bound to the content view
 * right after the base class builds that view, and on destroy it first destroys its view and then
 * releases.
 */
package com.tencent.qt.qtl.mvp;

import com.tencent.common.mvp.Browser;
import com.tencent.common.mvp.MVPBlock;
import com.tencent.common.mvp.Model;
import com.tencent.qt.qtl.activity.LolActivity;

public abstract class MVPActivity<M extends Model, B extends Browser>
        extends LolActivity implements MVPBlock.Delegator<M, B> {
    private MVPBlock<M, B> mvpBlock;

    @Override
    protected void initContentView() {
        super.initContentView();
        mvpBlock = new MVPBlock<M, B>(this);
        mvpBlock.bindView(getContentView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mvpBlock != null) {
            mvpBlock.destroyView();
            mvpBlock.release();
        }
    }
}
