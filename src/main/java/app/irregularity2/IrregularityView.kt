/*
 * View contract for the irregularity screen; it declares no methods.
 */
package app.irregularity2

interface IrregularityView {

}
