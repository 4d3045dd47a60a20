package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A bonus (red packet) chosen at checkout. The checkout screen only declares a field of this type;
 * no member is read or written.
 */
@Table(name = "BONUS")
public class BONUS extends Model implements Serializable {

	private static final long serialVersionUID = 1L;
}
