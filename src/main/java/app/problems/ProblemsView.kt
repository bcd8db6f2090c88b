/*
 * Screen callbacks for the problems flow: the loading state, an error, or one of two success
 * shapes, EmptyResponse or the insert holder.
 */
package app.problems

import app.api.model.EmptyResponse
import app.api.model.StationInsertProblemResponseHolder
import app.model.ErrorMessage

interface ProblemsView {
    fun showProblems(responseHolder: EmptyResponse)
    fun showError(message: ErrorMessage)
    fun setLoading(loading: Boolean)
    fun showProblemsInsert(data: StationInsertProblemResponseHolder)
}
