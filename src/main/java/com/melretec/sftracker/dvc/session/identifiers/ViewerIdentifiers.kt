package com.melretec.sftracker.dvc.session.identifiers

import com.melretec.core.sftracker.ExitMethod

/** The flyer viewer as the source of what it opens. */
object ViewerSessionIdentifier : ExitMethod("viewer")
object StoreSessionIdentifier : ExitMethod("viewer_store")
