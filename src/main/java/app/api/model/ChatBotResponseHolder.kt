/*
 * Holds a chat-bot reply that carries only the shared message and error.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class ChatBotResponseHolder {
    @SerializedName("chatBotResponse")
    var response = ChatBotResponse()

    inner class ChatBotResponse : ApiResponse2()
}
