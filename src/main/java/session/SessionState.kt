package session

/** Where a StreamFully session is: events are processed only while it is STARTED. */
enum class SessionState { IDLE, STARTED, STOPPED, SHUT_DOWN }
