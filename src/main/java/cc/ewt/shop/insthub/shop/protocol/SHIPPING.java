package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A shipping method as the checkout screen holds it; support_cod "0" means it takes no cash on
 * delivery.
 */
@Table(name = "SHIPPING")
public class SHIPPING extends Model implements Serializable {

	private static final long serialVersionUID = 1L;
	@Column(name = "support_cod")
	public String support_cod;
}
