package model

/** Where a stored attribute of a StreamFully event goes when it is sent: the group's header (h), the event's own keys (et, ts, ei) or its attributes (at). */
enum class AttributeType { HEADER, EVENT, ATTRIBUTE }
