/*
 * Turns one brochure from the generated recommended-brochures GraphQL query into the data-layer
 * BrochureEntityResponse by copying fields one by one. It keeps no state, and each call builds a
 * new tree of entity objects. The input is nullable. Parent product, both image sets, retailer,
 * brochure action and sector are always built, and each gets null fields when its source branch,
 * or the whole brochure, is missing. Highlights is the one nested value that stays null when
 * absent. The action enum is stored as its rawValue string, and every other value is passed
 * through unchanged.
 */
package es.galrobex.android.data.entities.mappers

import es.galrobex.android.data.entities.BrochureActionEntityResponse
import es.galrobex.android.data.entities.BrochureEntityResponse
import es.galrobex.android.data.entities.BrochureImagesEntityResponse
import es.galrobex.android.data.entities.BrochureParentProductEntityResponse
import es.galrobex.android.data.entities.BrochureRetailerEntityResponse
import es.galrobex.android.data.entities.HighlightsItemEntityResponse
import es.galrobex.android.data.entities.SectorEntityResponse
import es.galrobex.graphql.queries.GetRecommendedBrochuresQuery

/**
 * Stateless holder for a single mapping function, so callers use it directly without creating or
 * sharing an instance.
 */
object BrochureResponseMap {

    /**
     * A null argument still yields a full BrochureEntityResponse whose leaves are all null. The
     * parent product's images come from brochurePageImages, while the top-level images come from
     * the brochure's own images branch, and both use BrochureImagesEntityResponse. Highlights keep
     * their length and order, and a null element becomes an item with all-null fields rather than
     * being dropped. For example, three highlights with the second null give three entries, the
     * middle one empty. A missing brochure action gives a null action here, whereas
     * StoresResponseMapper substitutes "".
     */
    fun mapToBrochureEntityResponse(brochureQueryResponse: GetRecommendedBrochuresQuery.Brochure?) =
        BrochureEntityResponse(
            parentProduct = BrochureParentProductEntityResponse(
                images = BrochureImagesEntityResponse(
                    ipad = brochureQueryResponse?.parentProduct?.brochurePageImages?.ipad,
                    ipadSize = brochureQueryResponse?.parentProduct?.brochurePageImages?.ipadSize,
                    iphone = brochureQueryResponse?.parentProduct?.brochurePageImages?.iphone,
                    iphoneSize = brochureQueryResponse?.parentProduct?.brochurePageImages?.iphoneSize,
                    normal = brochureQueryResponse?.parentProduct?.brochurePageImages?.normal,
                    normalSize = brochureQueryResponse?.parentProduct?.brochurePageImages?.normalSize,
                    small = brochureQueryResponse?.parentProduct?.brochurePageImages?.small,
                    w375 = brochureQueryResponse?.parentProduct?.brochurePageImages?.w375,
                    w375Size = brochureQueryResponse?.parentProduct?.brochurePageImages?.w375Size
                ),
                id = brochureQueryResponse?.parentProduct?.id,
                brochurePageNum = brochureQueryResponse?.parentProduct?.brochurePageNum,
                countBrochureProducts = brochureQueryResponse?.parentProduct?.countBrochureProducts
            ),
            images = BrochureImagesEntityResponse(
                ipad = brochureQueryResponse?.images?.ipad,
                ipadSize = brochureQueryResponse?.images?.ipadSize,
                iphone = brochureQueryResponse?.images?.iphone,
                iphoneSize = brochureQueryResponse?.images?.iphoneSize,
                normal = brochureQueryResponse?.images?.normal,
                normalSize = brochureQueryResponse?.images?.normalSize,
                small = brochureQueryResponse?.images?.small,
                w375 = brochureQueryResponse?.images?.w375,
                w375Size = brochureQueryResponse?.images?.w375Size
            ),
            validFrom = brochureQueryResponse?.validFrom,
            retailer = BrochureRetailerEntityResponse(
                image = brochureQueryResponse?.retailer?.image,
                name = brochureQueryResponse?.retailer?.name,
                id = brochureQueryResponse?.retailer?.id
            ),
            brochureAction = BrochureActionEntityResponse(
                action = brochureQueryResponse?.brochureAction?.action?.rawValue,
                url = brochureQueryResponse?.brochureAction?.url,
            ),
            highlights = brochureQueryResponse?.highlights?.map { highlightsItem ->
                HighlightsItemEntityResponse(
                    brochurePageNum = highlightsItem?.brochurePageNum,
                    price = highlightsItem?.price,
                    name = highlightsItem?.name,
                    description = highlightsItem?.description,
                    id = highlightsItem?.id
                )
            },
            id = brochureQueryResponse?.id,
            popularity = brochureQueryResponse?.popularity,
            publication = brochureQueryResponse?.publication,
            name = brochureQueryResponse?.name,
            expiration = brochureQueryResponse?.expiration,
            folderName = brochureQueryResponse?.folderName,
            sector = SectorEntityResponse(
                name = brochureQueryResponse?.sector?.name,
                id = brochureQueryResponse?.sector?.id
            ),
            validTo = brochureQueryResponse?.validTo
        )

}
