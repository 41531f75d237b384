/*
 * Defines a fixed set of error descriptors, each pairing a numeric code with a readable message.
 * Codes 0 to 4 cover signature, JSON content and database save or edit failures. Codes 20 to 31
 * cover missing account fields, absent or inactive accounts, a missing id, expired activation
 * codes and duplicate emails, and code 50 covers a missing category. Instances are plain objects
 * rather than throwables, so they are passed or returned instead of thrown.
 */
package com.miretor.callrecorder.util;

public class TorgException {

    public static final TorgException WRONG_SIGNATURE = new TorgException(0, "Wrong signature");
    public static final TorgException LACK_OF_DATA = new TorgException(1, "JSON does not contain all required data");
    public static final TorgException WRONG_JSON_FORMAT = new TorgException(2, "Wrong JSON format");
    public static final TorgException DB_SAVE_ERROR = new TorgException(3, "An error occurred while saving.");
    public static final TorgException UNABLE_TO_EDIT = new TorgException(4, "Unable to edit an object, because it does not exist in database");


    public static final TorgException NO_DEVICETOKEN = new TorgException(20, "Device token does not exist.");
    public static final TorgException NO_PASSWORD = new TorgException(21, "Password does not exist.");
    public static final TorgException NO_EMAIL = new TorgException(22, "Email does not exist.");
    public static final TorgException NO_USERNAME = new TorgException(23, "Username does not exist.");
    public static final TorgException NO_SORENAME = new TorgException(24, "Surname does not exist.");
    public static final TorgException NO_PHONENUMBER = new TorgException(25, "Phone Number does not exist.");
    public static final TorgException NO_DATA_FOR_UPDATE = new TorgException(26, "No data for update");
    public static final TorgException USER_NOT_EXIST = new TorgException(27, "History with such email address does not exist.");
    public static final TorgException USER_NOT_ACTIVATED = new TorgException(28, "History not activated");
    public static final TorgException NO_ID = new TorgException(29, "Unable to edit object, due of lack of id");
    public static final TorgException ACTIVATIONCODE = new TorgException(30, "Activation code does not exist or expired.");
    public static final TorgException USER_EXIST = new TorgException(31, "History already exist, try another email.");

    public static final TorgException NO_CATEGORY_TO_SAVE = new TorgException(50, "Ad must have category id");

    private Integer code;
    private String message;

    /**
     * The constructor is public, so more descriptors can be created elsewhere, and nothing checks
     * that a new code is not already in use.
     */
    public TorgException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
