package it.jalvatia.android.data.model.interfaces

/** An entry of a carousel the server sends. */
interface IGenericResource
