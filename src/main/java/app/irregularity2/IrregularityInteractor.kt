/*
 * Interactor contract for the irregularity screen; it declares no operations.
 */
package app.irregularity2

interface IrregularityInteractor {
}
