/*
 * Groups package-visible static settings: the like limit and its period, whether rewind, passport
 * and calling are on or premium, and credits.
 */
package com.norlavik.behiv;

public class AppConfig {

    static boolean shouldLimitLikes = true;
    static int likeLimit = 20;
    static int likeLimitTime = 86400;
    static boolean rewindEnabled = true;
    static boolean rewindIsPremium = true;
    static boolean passportEnabled = true;
    static boolean passportIsPremium = true;
    static boolean callingEnabled = true;
    static boolean callingIsPremium = false;
    static boolean enableCredits = true;
}
