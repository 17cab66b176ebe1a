/*
 * Sends the device's inbox requests. Deleting and paged listing go over HTTP to URLs built from
 * configured templates keyed by the device udid, while marking a message read is passed to
 * InboxManager. Deletion lets failures in URL lookup propagate, whereas listing turns any failure
 * into null.
 */
package es.galrobex.android.data.repository

import android.content.Context
import com.google.gson.Gson
import es.galrobex.android.data.helper.WebHelper
import es.galrobex.android.data.jsonmodel.InboxResponseDTO
import es.galrobex.android.domain.repository.InboxRepository
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.InboxManager
import java.util.HashMap

class InboxRepositoryImpl(private val context: Context) : InboxRepository {

    companion object {
        private const val TAG = "InboxRepositoryImpl"
    }

    override fun deleteInboxMessage(id: String): Boolean {
        val udid = ConfigurationUtil.getUdid(context.applicationContext)
        val urlParams = HashMap<String, String>()
        urlParams["udid"] = udid
        urlParams["inboxid"] = id
        // The !! operators make a missing config instance or an unknown template key throw here,
        // before any request is sent; the method then returns whatever sendDeleteRequest reports.
        val url =
            BasicConfig.getInstance(context.applicationContext)!!.getTemplateUrlForKey("mobileUserInboxDelete", urlParams)!!
        return WebHelper.sendDeleteRequest(url)
    }

    override fun getInboxMessages(offset: Int, limit: Int): InboxResponseDTO? {
        val udid = ConfigurationUtil.getUdid(context)
        val urlParams = HashMap<String, String>()
        urlParams["udid"] = udid
       return try {
            // Paging is appended after the template's expansion, so limit 10 and offset 20 add
            // "&limit=10&offset=20" to the URL.
            val url = BasicConfig.getInstance(context)?.getTemplateUrlForKey("mobileUserInboxList", urlParams) + "&limit=" + limit + "&offset=" + offset
            Gson().fromJson("${WebHelper.getHttpJson(url)}", InboxResponseDTO::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun trackAsReadInboxMessage(id: String, fromInbox: Boolean) {
        InboxManager.trackReadEntry(context, id, fromInbox)
    }
}
