// Stand-in for the LeanCloud storage SDK (not served, a cloud service): the answer to a query.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T> {

    public abstract void done(List<T> objects, AVException e);
}
