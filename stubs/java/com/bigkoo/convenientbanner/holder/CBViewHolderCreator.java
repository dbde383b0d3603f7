// Stand-in for ConvenientBanner's holder factory (the library is not served): same name and member.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
