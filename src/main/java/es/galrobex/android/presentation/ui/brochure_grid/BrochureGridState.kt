/*
 * Grid screen states: a success list of mixed items, progress, or error.
 */
package es.galrobex.android.presentation.ui.brochure_grid

sealed class BrochureGridState {
    class SuccessState(val brochuresList: List<Any>) : BrochureGridState()
    object ProgressState : BrochureGridState()
    object ErrorState : BrochureGridState()

}
