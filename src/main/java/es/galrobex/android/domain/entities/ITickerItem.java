package es.galrobex.android.domain.entities;

import org.json.JSONObject;

/**
 * Interface for classes to be used in ticker
 *
 */
public interface ITickerItem {

	/**
	 * Implementations fill their own fields from the given object.
	 */
	void fromJSON(JSONObject jsonObject);
}
