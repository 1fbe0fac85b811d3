package converter

/**
 * Type converter of CarInfo's instructionList column (JSON text); CarInfoDaoImpl does the
 * conversion inline with Gson.
 */
class InstructionConverter
