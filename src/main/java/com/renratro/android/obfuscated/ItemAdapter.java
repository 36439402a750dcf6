/*
 * Passes ItemModel keyframes to AbstractKeyframeAnimation and leaves label lookup to the
 * superclass unchanged.
 */
package com.renratro.android.obfuscated;

public class ItemAdapter
    extends AbstractKeyframeAnimation<ItemModel>
{

    public ItemAdapter(ItemModel keyframes)
    {
        super(keyframes);
    }

    @Override
    public String getLabel(int keyframeId)
    {
        return super.getLabel(keyframeId);
    }

}
