package com.melmerio.sdk.crm

/** Where the dismiss button of an in-app message sits. */
enum class MessageDismissButtonLocation { LEFT, RIGHT }
