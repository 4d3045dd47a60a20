package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product specification (its name, "1" in attr_type for a single choice) and its values.
 */
public class SPECIFICATION extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public String attr_type;
	public String name;
	public ArrayList<SPECIFICATION_VALUE> value = new ArrayList<SPECIFICATION_VALUE>();
}
