package lorrinex.shuttle.services.pojo

/**
 * Result part of LoginModel; no caller reads its fields.
 */
class Result
