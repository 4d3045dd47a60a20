package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

/**
 * One value of a product specification, e.g. a size or a colour. SpecificateAdapter posts the
 * chosen one through EventBus to SpecificationActivity.
 */
public class SPECIFICATION_VALUE extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public String label;
}
