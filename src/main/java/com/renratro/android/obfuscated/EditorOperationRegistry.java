/*
 * Registers the editor's built-in filter list. It obtains one OperationChain from the builder's
 * AssetConfig state model and appends FilterMode.DEFAULT, then one new instance of each duotone
 * and LUT filter class. The method keeps no state, so every effect lands on that chain, and the
 * entries arrive in exactly the order written here.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

public final class EditorOperationRegistry {
   /**
    * Each call constructs fresh filter objects. The builder must already provide an AssetConfig
    * state model, since its result is used without a null check.
    */
   public static void registerOperations(EditorBuilder builder) {
      // m0 is called once with FilterMode.class, and the returned chain receives every add call
      // below.
      OperationChain chain = builder.getStateModel(AssetConfig.class).m0(FilterMode.class);
      // The default entry is added first, ahead of the eight duotone filters that follow it.
      chain.add(FilterMode.DEFAULT);
      chain.add(new DuotoneBreezyFilter());
      chain.add(new SecondDuotoneFilter());
      chain.add(new ThirdDuotoneFilter());
      chain.add(new FourthDuotoneFilter());
      chain.add(new FrogDuotoneFilter());
      chain.add(new SixthDuotoneFilter());
      chain.add(new SeventhDuotoneFilter());
      chain.add(new DuotoneSunsetFilter());
      // The remaining entries are LUT-based, including a few whose class names say texture, asset
      // or effect. Reordering these lines changes the order in which the chain receives them.
      chain.add(new FirstLutFilter());
      chain.add(new SecondLutFilter());
      chain.add(new ThirdLutFilter());
      chain.add(new BleachedBlueLutFilter());
      chain.add(new BluesLutFilter());
      chain.add(new SixthLutFilter());
      chain.add(new SeventhLutFilter());
      chain.add(new EighthLutFilter());
      chain.add(new CelsiusLutFilter());
      chain.add(new TenthLutFilter());
      chain.add(new EleventhLutFilter());
      chain.add(new TwelfthLutFilter());
      chain.add(new ThirteenthLutFilter());
      chain.add(new CottonCandyLutFilter());
      chain.add(new FifteenthLutFilter());
      chain.add(new EightiesLutFilter());
      chain.add(new SeventeenthLutFilter());
      chain.add(new EveningLutFilter());
      chain.add(new NineteenthLutFilter());
      chain.add(new TwentiethLutFilter());
      chain.add(new TwentyFirstLutFilter());
      chain.add(new TwentySecondLutFilter());
      chain.add(new ImgLyLutFrontTexture());
      chain.add(new TwentyFourthLutFilter());
      chain.add(new TwentyFifthLutFilter());
      chain.add(new HighCarbLutFilter());
      chain.add(new TwentySeventhLutFilter());
      chain.add(new TwentyEighthLutFilter());
      chain.add(new TwentyNinthLutFilter());
      chain.add(new ThirtiethLutFilter());
      chain.add(new DynamicLutAsset());
      chain.add(new KeenLutFilter());
      chain.add(new ThirtyThirdLutFilter());
      chain.add(new ThirtyFourthLutFilter());
      chain.add(new LomoLutFilter());
      chain.add(new LomoLut100Filter());
      chain.add(new LucidLutFilter());
      chain.add(new ThirtyEighthLutFilter());
      chain.add(new NeatLutFilter());
      chain.add(new FortiethLutFilter());
      chain.add(new FortyFirstLutFilter());
      chain.add(new PaleLutFilter());
      chain.add(new FortyThirdLutFilter());
      chain.add(new FortyFourthLutFilter());
      chain.add(new PolaroidLutFilter());
      chain.add(new PolaxLutFilter());
      chain.add(new Pro400LutFilter());
      chain.add(new QuoziLutEffect());
      chain.add(new FortyNinthLutFilter());
      chain.add(new FiftiethLutFilter());
      chain.add(new FiftyFirstLutFilter());
      chain.add(new FiftySecondLutFilter());
      chain.add(new FiftyThirdLutFilter());
      chain.add(new FiftyFourthLutFilter());
      chain.add(new FiftyFifthLutFilter());
      chain.add(new FiftySixthLutFilter());
      chain.add(new TenderLutFilter());
      chain.add(new FiftyEighthLutFilter());
      chain.add(new TwilightLutFilter());
      chain.add(new SixtiethLutFilter());
      chain.add(new X400LutFilter());
   }
}
