/*
 * Declares no members, so deserializing into it keeps no fields of the reply.
 */
package app.api.model

class EmptyResponse
