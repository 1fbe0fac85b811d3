package converter

/**
 * Type converter of CarInfo's code2MessageList column (JSON text); CarInfoDaoImpl does the
 * conversion inline with Gson.
 */
class Code2MessageConverter
