/*
 * Declares CreationExtras as a subclass of ButtonAdapter that adds no members.
 */
package app.viewmodel

class CreationExtras : ButtonAdapter()
