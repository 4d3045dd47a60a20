/*
 * An AjaxCallback under the framework's own name that adds no behaviour.
 */
package cc.ewt.shop.insthub.BeeFramework.model;

import com.androidquery.callback.AjaxCallback;

public class BeeCallback<T> extends AjaxCallback<T> {
}
