/*
 * Describes one brochure page by its brochure id, page number, image URLs, products and tags, and
 * compares, hashes and prints it by all five values.
 */
package es.galrobex.android.data.entities

data class PageDetailsResponse(
    val brochureId: Int,
    val imageUrls: ImageUrlsResponse,
    val page: Int,
    val products: List<ProductsResponse>,
    val tags: List<TagResponse>
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            // Lists compare element by element and in order, so the same products or tags in a
            // different order make two pages unequal.
            if (!(other is PageDetailsResponse && brochureId == other.brochureId && imageUrls == other.imageUrls && page == other.page && products == other.products && tags == other.tags)) {
                return false
            }
        }
        return true
    }
    override fun hashCode(): Int {
        // Int properties enter the hash unchanged. For example, brochureId 2 starts result at 2,
        // and the next step gives 62 plus the hash of imageUrls.
        var result = brochureId
        result = 31 * result + imageUrls.hashCode()
        result = 31 * result + page
        result = 31 * result + products.hashCode()
        result = 31 * result + tags.hashCode()
        return result
    }
    override fun toString(): String = "PageDetailsResponse(brochureId=$brochureId, imageUrls=$imageUrls, page=$page, products=$products, tags=$tags)"
}
