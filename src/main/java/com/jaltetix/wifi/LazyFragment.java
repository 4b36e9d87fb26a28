/*
 * Fragment base that calls loadData every time setUserVisibleHint reports the fragment as visible.
 * Before calling onVisible or onInvisible it copies the hint into userVisible, so subclass code
 * can read it there.
 */
package com.jaltetix.wifi;

public abstract class LazyFragment extends BaseFragment {

    /**
     * 当前是否可见
     */
    protected boolean userVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            userVisible = true;
            onVisible();
        }else{
            userVisible = false;
            onInvisible();
        }
    }

    protected abstract void loadData();

    protected void onVisible(){
        loadData();
    }

    protected void onInvisible(){
    }
}
