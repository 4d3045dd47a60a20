package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * One logistics-tracking entry of an order. OrderModel only keeps a list of this type; no member is
 * read or written.
 */
@Table(name = "EXPRESS")
public class EXPRESS extends Model implements Serializable {

	private static final long serialVersionUID = 1L;
}
