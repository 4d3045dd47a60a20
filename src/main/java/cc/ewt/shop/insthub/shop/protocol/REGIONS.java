package cc.ewt.shop.insthub.shop.protocol;

/**
 * A region of the province, city and area lists.
 */
public class REGIONS {
}
