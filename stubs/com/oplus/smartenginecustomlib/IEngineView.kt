// Stand-in for the smart-engine card SDK's custom view entity base (com.oplus.smartenginecustomlib.IEngineView).
// The app's entity classes only extend it; the engine that would inflate them is not on this host.
package com.oplus.smartenginecustomlib

open class IEngineView
