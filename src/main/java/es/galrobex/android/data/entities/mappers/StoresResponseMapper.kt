/*
 * Turns one result of the generated stores GraphQL query into the data-layer StoreEntityResponse,
 * copying each source field into the matching entity field. It keeps no state, and each call
 * builds a fresh entity tree. Only the nested objects and the two coordinates are reshaped.
 * Distance, opening-hours flags, phone, id and normalized name are copied unchanged. The brochure
 * is reduced to its name, id and action, and every other BrochureEntityResponse parameter falls to
 * that constructor's defaults. Its output therefore holds less than BrochureResponseMap produces
 * for a recommended brochure.
 */
package es.galrobex.android.data.entities.mappers

import es.galrobex.android.data.entities.AddressEntityResponse
import es.galrobex.android.data.entities.BrochureActionEntityResponse
import es.galrobex.android.data.entities.BrochureEntityResponse
import es.galrobex.android.data.entities.MunicipalityEntityResponse
import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.data.entities.StoreImagesEntityResponse
import es.galrobex.android.data.entities.StoreRetailerEntityResponse
import es.galrobex.graphql.queries.GetStoresQuery

/**
 * Stateless holder for the store mapping. The parameter type is non-null, so callers holding a
 * nullable query result must check or drop it before calling. Apart from latitude and longitude,
 * no value is converted. Image marker widths, heights and URLs, and the address location, pass
 * through in whatever type the query declares. Adding a field to StoreEntityResponse without a
 * default means adding a matching argument here.
 */
object StoresResponseMapper {
    /**
     * The store result must be non-null, but each nested branch may be missing. Retailer,
     * municipality, address and images are always built, with null fields when the source branch
     * is absent. The brochure action and url fall back to empty strings instead of null, so an
     * absent action reads as "". Coordinates become text through toString. A Double of 40.4 gives
     * "40.4", and a missing coordinate stays null.
     */
    fun mapToStoreEntityResponse(storeResult: GetStoresQuery.Result) =
        StoreEntityResponse(
            retailer = StoreRetailerEntityResponse(
                sectorNormalizedName = storeResult.retailer?.sectorNormalizedName,
                image = storeResult.retailer?.image,
                sectorId = storeResult.retailer?.sectorId,
                folder = storeResult.retailer?.folder,
                name = storeResult.retailer?.name,
                active = storeResult.retailer?.active,
                id = storeResult.retailer?.id,
                isBrand = storeResult.retailer?.isBrand,
                sectorName = storeResult.retailer?.sectorName,
                normalizedName = storeResult.retailer?.normalizedName
            ),
            distance = storeResult.distance,
            brochure = BrochureEntityResponse(
                name = storeResult.brochure?.name,
                id = storeResult.brochure?.id,
                brochureAction = BrochureActionEntityResponse(
                    action = storeResult.brochure?.brochureAction?.action?.rawValue ?: "",
                    url = storeResult.brochure?.brochureAction?.url ?: ""
                )
            ),
            municipality = MunicipalityEntityResponse(
                name = storeResult.municipality?.name,
                id = storeResult.municipality?.id,
                normalizedName = storeResult.municipality?.normalizedName
            ),
            address = AddressEntityResponse(
                postCode = storeResult.address?.postCode,
                locality = storeResult.address?.locality,
                location = storeResult.address?.location
            ),
            images = StoreImagesEntityResponse(
                mobileHighResLogoUrl = storeResult.images?.mobileHighResLogoUrl,
                markerShadowWidth = storeResult.images?.markerShadowWidth,
                markerShadowHeight = storeResult.images?.markerShadowHeight,
                mobileLogoUrl = storeResult.images?.mobileLogoUrl,
                markerHeight = storeResult.images?.markerHeight,
                largeLogoUrl = storeResult.images?.largeLogoUrl,
                markerWidth = storeResult.images?.markerWidth,
                markerHighResUrl = storeResult.images?.markerHighResUrl,
                xlargeLogoUrl = storeResult.images?.xlargeLogoUrl,
                markerUrl = storeResult.images?.markerUrl,
                markerShadowUrl = storeResult.images?.markerShadowUrl,
                smallLogoUrl = storeResult.images?.smallLogoUrl
            ),
            hasOpeningHours = storeResult.hasOpeningHours,
            isOpen = storeResult.isOpen,
            phone = storeResult.phone,
            id = storeResult.id,
            normalizedName = storeResult.normalizedName,
            latitude = storeResult.latitude?.toString(),
            longitude = storeResult.longitude?.toString()
        )

}
