package lorrinex.shuttle.services.pojo

/**
 * User part of CommonResponse_Object; no caller reads its fields.
 */
class UserData
