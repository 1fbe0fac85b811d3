// Stand-in for the IoT UI kit's link entry (LinkInfo): one value of a linked device, with its unit and name,
// as the car detail presenter fills it and IoTLinkWidget lists it.
package linkinfo

class LinkInfo {
    var value: String? = null
    var name: String? = null
    var unitValue: String? = null
}
