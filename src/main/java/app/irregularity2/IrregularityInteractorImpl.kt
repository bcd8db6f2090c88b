/*
 * Irregularity interactor with no behaviour, since the interface requires none.
 */
package app.irregularity2

class IrregularityInteractorImpl : IrregularityInteractor {

}
